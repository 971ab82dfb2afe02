/*
 * Feeds a ListView from a list of PersonBean, one row per person, showing a one-character badge,
 * the name and the first mobile number. setDataChanged replaces the list wholesale and asks the
 * view to redraw. A null list is stored as empty, so getCount never fails. Rows are recycled, with
 * a ViewHolder kept in each view's tag.
 */
package com.welvatra.hx.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表：头像（姓名最后一个字）、姓名、手机
 */
public class ContactListAdapter extends BaseAdapter {
	private Context context;
	private List<PersonBean> personList;

	public ContactListAdapter(Context context, List<PersonBean> personList) {
		this.context = context;
		this.personList = personList == null ? new ArrayList<PersonBean>() : personList;
	}

	/**
	 * 换成新的数据并刷新
	 */
	public void setDataChanged(List<PersonBean> personList) {
		this.personList = personList == null ? new ArrayList<PersonBean>() : personList;
		notifyDataSetChanged();
	}

	/**
	 * 同 setDataChanged
	 */
	public void dataChangeNotify(List<PersonBean> personList) {
		setDataChanged(personList);
	}

	@Override
	public int getCount() {
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay with a person when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
			holder = new ViewHolder();
			holder.nameBgTv = (TextView) convertView.findViewById(R.id.contactNameBgTv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.contactNameTv);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.contactPhoneTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonBean bean = personList.get(position);
		String name = bean.getName() == null ? "" : bean.getName();
		// The badge is the name's last character; for a name of length 3 it is the character at
		// index 2. An empty or null name shows nothing.
		holder.nameBgTv.setText(name.length() > 0 ? name.substring(name.length() - 1) : "");
		holder.nameTv.setText(name);
		holder.phoneTv.setText(firstOf(bean.getMobile()));
		return convertView;
	}

	/** 多个号码以逗号分隔，列表只显示第一个 */
	static String firstOf(String numbers) {
		if (numbers == null) {
			return "";
		}
		// For "138,139" this returns "138"; a string without a comma is returned whole, and an
		// empty string gives an empty result.
		int i = numbers.indexOf(',');
		return i < 0 ? numbers : numbers.substring(0, i);
	}

	static class ViewHolder {
		TextView nameBgTv; // 头像
		TextView nameTv; // 姓名
		TextView phoneTv; // 手机
	}
}
