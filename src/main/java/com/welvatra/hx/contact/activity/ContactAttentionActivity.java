/*
 * Lists the contacts the user follows, read from the local database through ContactPersonService.
 * Tapping a row opens ContactDetailActivity with that PersonBean. onResume queries the list again,
 * so on first start it is loaded twice, and changes made in the detail screen appear on return.
 */
package com.welvatra.hx.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.adapter.ContactListAdapter;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;

import java.util.List;

/**
 *  我的关注联系人列表界面
 */
public class ContactAttentionActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "ContactAttentionActivity";

	private ListView contactListView; // 关注联系人的ListView
	
	private ContactPersonService personService; // 通讯录人员操作Service
	
	private List<PersonBean> personList; // 通讯录人员列表
	
	private ContactListAdapter contactListAdapter; // ContactListAdapter


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		View view = getLayoutInflater().inflate(R.layout.contact_attention_list, null);
		mainView.addView(view, layoutParams);
		contactListView = (ListView) view.findViewById(R.id.contact_attention_list);
		contactListView.setOnItemClickListener(this);
		personService = new ContactPersonService(this);
		// The adapter is built from this first result. Later loads replace the list through
		// setDataChanged.
		personList = personService.queryAttentionPersonList();
		contactListAdapter = new ContactListAdapter(this, personList);
		contactListView.setAdapter(contactListAdapter);
		setTitleText("我的关注");
		setTitleLeftButton("", R.drawable.back_selector, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 当 listview的某项条目被点击的时触发的事件方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes personList, which stays in step with the adapter because onResume
		// replaces both together.
		PersonBean bean = personList.get(position);
		// 进入联系人详细信息主界面
		Intent intent = new Intent();
		intent.setClass(this, ContactDetailActivity.class);
		// 将人员信息封装在bean对象中传送给详细信息界面
		intent.putExtra("personDetailInfo", bean);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is read again on every resume, so contacts unfollowed or followed in the detail
		// screen are reflected.
		personList = personService.queryAttentionPersonList();
		contactListAdapter.setDataChanged(personList);
	}
}
