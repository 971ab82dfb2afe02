/*
 * Lists the contacts that belong to the group held in Constants.CurrentGroup. Membership rows from
 * GroupPersonDb give person IDs, each resolved through ContactPersonService, and IDs with no
 * matching contact are dropped. onCreate fills m_personList before building GroupPersonAdapter on
 * it. A receiver registered for "RefreshGroupPerson" rebuilds the list and notifies the adapter,
 * and onDestroy unregisters it.
 */
package com.welvatra.hx.contact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.crms.contact.adaptor.GroupPersonAdapter;
import com.welvatra.hx.crms.contact.bean.GroupBean;
import com.welvatra.hx.crms.contact.bean.GroupPersonBean;
import com.welvatra.hx.crms.contact.db.GroupPersonDb;

import java.util.ArrayList;
import java.util.List;

public class GroupPersonActivity extends BaseActivity {

	private GroupBean m_groupBean;
	private GroupPersonDb m_groupPersonDb;
	private ContactPersonService m_personDb;
	private ListView m_personListView;
	private GroupPersonAdapter m_personAdapter;
	private RelativeLayout.LayoutParams params;
	private Intent intent;
	private RefreshPersonReceiver m_refreshPersonReceiver;
	private static final String TAG = "GroupPersonActivity";
	private View view;
	private List<PersonBean> m_personList = new ArrayList<PersonBean>();
	private List<GroupPersonBean> m_groupPersonList = new ArrayList<GroupPersonBean>();
	private List<GroupPersonBean> groupPersonList = new ArrayList<GroupPersonBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();

		// Built after initData, so the adapter starts with the loaded members.
		m_personAdapter = new GroupPersonAdapter(this, m_personList);
		m_personListView.setAdapter(m_personAdapter);

		m_refreshPersonReceiver = new RefreshPersonReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RefreshGroupPerson");
		registerReceiver(m_refreshPersonReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(m_refreshPersonReceiver);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void initView() {

		view = getLayoutInflater().inflate(R.layout.activity_group_person_main, null);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainView.addView(view, params);
		m_personListView = (ListView) view.findViewById(R.id.listViewGroupPerson);

	}

	/**
	 * 遍历列表选择群组成员
	 */
	private void initData() {

		m_groupPersonDb = new GroupPersonDb(getApplicationContext());
		m_personDb = new ContactPersonService(getApplicationContext());
		// Reads the shared static field set by GroupActivity rather than an intent extra; when it
		// is null the list stays empty.
		m_groupBean = Constants.CurrentGroup;
		if(m_groupBean != null ){
			m_groupPersonList = m_groupPersonDb.getPersonByGroupId(m_groupBean.getPrimaryId());
			if (m_groupPersonList != null && m_groupPersonList.size() > 0) {
				// For example, membership IDs p1, p2, p3 where p2 has no contact record give a
				// two-row list in membership order.
				for (int i = 0; i < m_groupPersonList.size(); i++) {
					PersonBean admin = m_personDb.queryPersonById(m_groupPersonList.get(i).getPersonId());
					if (admin != null) {
						m_personList.add(admin);
					}
				}
			}
		}
		   
	}

	private class RefreshPersonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			m_groupBean = Constants.CurrentGroup;
			if(m_groupBean != null){
				// 重新加载前清空旧数据，避免重复
				m_personList.clear();
				m_groupPersonList = m_groupPersonDb.getPersonByGroupId(m_groupBean.getPrimaryId());
				if(m_groupPersonList != null && m_groupPersonList.size() > 0){
					for(int i = 0; i < m_groupPersonList.size(); i++){
						PersonBean admin = m_personDb.queryPersonById(m_groupPersonList.get(i).getPersonId());
						if(admin != null){
							m_personList.add(admin);
						}
					}
				}
			}
			// Notifies even when CurrentGroup is null, in which case the previous rows are left
			// untouched.
			m_personAdapter.dataNotifyChange(m_personList);
		}

	}

}
