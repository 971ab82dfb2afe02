/*
 * Shows one level of an organisation tree from a list of PersonBean, each row being either a
 * department or a person. setDataChanged swaps in the next level and redraws, and a null list
 * becomes empty. The row kind is decided by groupId alone. Each branch sets the visibility of
 * every toggled view, because a recycled row may come from the other kind.
 */
package com.welvatra.hx.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.bean.PersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织机构列表：部门行（图标、名称）与人员行（头像、姓名、职务）
 */
public class ContactOrganizeAdapter extends BaseAdapter {
	private Context context;
	private List<PersonBean> personList;

	public ContactOrganizeAdapter(List<PersonBean> personList, Context context) {
		this.context = context;
		this.personList = personList == null ? new ArrayList<PersonBean>() : personList;
	}

	/**
	 * 换成新的一层并刷新
	 */
	public void setDataChanged(List<PersonBean> personList) {
		this.personList = personList == null ? new ArrayList<PersonBean>() : personList;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up with findViewById on every call, since no holder is stored in the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_organize_item, null);
		}
		PersonBean bean = personList.get(position);
		ImageView iconIv = (ImageView) convertView.findViewById(R.id.orgIconIv);
		TextView nameBgTv = (TextView) convertView.findViewById(R.id.contactNameBgTv);
		TextView nameTv = (TextView) convertView.findViewById(R.id.orgNameTv);
		TextView postTv = (TextView) convertView.findViewById(R.id.orgPostTv);
		String name = bean.getName() == null ? "" : bean.getName();
		nameTv.setText(name);
		// A null or empty groupId marks a person; any other value, even "0", gives a department
		// row.
		if (bean.getGroupId() == null || "".equals(bean.getGroupId())) {
			// 人员
			iconIv.setVisibility(View.GONE);
			nameBgTv.setVisibility(View.VISIBLE);
			nameBgTv.setText(name.length() > 0 ? name.substring(name.length() - 1) : "");
			postTv.setVisibility(View.VISIBLE);
			postTv.setText(bean.getPost());
		} else {
			// 部门
			iconIv.setVisibility(View.VISIBLE);
			nameBgTv.setVisibility(View.GONE);
			// The department branch leaves the badge and post text from a recycled person row in
			// place, but hidden.
			postTv.setVisibility(View.GONE);
		}
		return convertView;
	}
}
