/*
 * Binds a list of MyAgentTransPathBean rows to myagent_list_item views, one row per path, with the
 * title view showing the path and the step view showing the handlers' names. Each name comes from
 * PersonService, which is looked up once per comma-separated user id every time a row is drawn.
 * Callers push a new list through setDataChanged, which swaps the reference and asks the list view
 * to redraw.
 */
package com.welvatra.hx.myagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.myagent.bean.MyAgentTransPathBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会签的办结人员：每条路径及其办理人姓名
 */
public class CounterPersonAdapter extends BaseAdapter {
	private Context context;
	private PersonService ps;
	/**
	 * Starts empty so getCount is 0 before the first setDataChanged; later it holds the caller's
	 * own list object, not a copy.
	 */
	private List<MyAgentTransPathBean> list = new ArrayList<MyAgentTransPathBean>();

	public CounterPersonAdapter(Context context) {
		this.context = context;
		// One PersonService is built per adapter and reused for every name lookup in getView,
		// rather than being created per row.
		this.ps = new PersonService(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myagent_list_item, null);
		}
		MyAgentTransPathBean bean = list.get(position);
		// 办理人 ids 以逗号分隔，逐个查姓名
		StringBuilder names = new StringBuilder();
		// Empty pieces from leading, trailing or doubled commas are skipped, so "a,,b," gives two
		// lookups joined as "nameA,nameB"; a comma is added only before the second and later
		// names.
		for (String userId : bean.getUserIds().split(",")) {
			if (!"".equals(userId)) {
				if (names.length() > 0) {
					names.append(",");
				}
				names.append(ps.queryPerson(userId));
			}
		}
		((TextView) convertView.findViewById(R.id.agentTitleTv)).setText(bean.getPath());
		((TextView) convertView.findViewById(R.id.agentStepTv)).setText(names.toString());
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void setDataChanged(List<MyAgentTransPathBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
