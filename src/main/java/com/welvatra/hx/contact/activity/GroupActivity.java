/*
 * Lists the groups stored in GroupDb and lets the user add one or open one. onCreate loads the
 * groups, binds GroupAdapter, and registers a receiver for the "RefreshGroup" action that reloads
 * them. onDestroy unregisters that receiver, so the two calls must stay paired. Opening a group
 * publishes it in Constants.CurrentGroup and also sends it as the "GroupData" extra to
 * GroupManaActivity.
 */
package com.welvatra.hx.contact.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.contact.adaptor.GroupAdapter;
import com.welvatra.hx.crms.contact.bean.GroupBean;
import com.welvatra.hx.crms.contact.db.GroupDb;
import com.welvatra.hx.crms.customer.view.AddGroupDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private ListView m_groupListView;
	private GroupDb m_groupDb;
	private GroupAdapter m_groupAdapter;
	private EditText m_groupNameEdt;
	private Button m_addGroupBtn;
	private Button m_cancelBtn;
	private Button m_sureBtn;
	private View view;
	private AddGroupDialog m_addGroupDialog;
	private RefreshGroupReceiver m_refreshGroupReceiver;
	private static final String TAG = "GroupActivity";
	private List<GroupBean> m_groupList = new ArrayList<GroupBean>();
	private RelativeLayout rl_addnew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();

		m_groupAdapter = new GroupAdapter(this, m_groupList);
		m_groupListView.setAdapter(m_groupAdapter);
		m_groupListView.setOnItemClickListener(this);

		m_refreshGroupReceiver = new RefreshGroupReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RefreshGroup");
		registerReceiver(m_refreshGroupReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; Android reports a receiver still registered
		// when its activity is destroyed as leaked.
		unregisterReceiver(m_refreshGroupReceiver);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Does the same as the add-new row's listener: each tap builds a fresh AddGroupDialog.
		case R.id.btnGroupAdd:

			m_addGroupDialog = new AddGroupDialog(this);
			m_addGroupDialog.show();

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View rowView, int position,
			long id) {

		// position maps straight into m_groupList. That list stays the adapter's list because the
		// refresh receiver also hands each reloaded list to the adapter.
		GroupBean selectedGroup = m_groupList.get(position);
		// GroupPersonActivity reads this static field rather than an extra, so it must be set
		// before GroupManaActivity starts.
		Constants.CurrentGroup = selectedGroup;
		Intent intent = new Intent(this, GroupManaActivity.class);
		Bundle bundle = new Bundle();
		// GroupManaActivity reads this key in initData and needs it present to query the group's
		// members.
		bundle.putSerializable("GroupData", selectedGroup);
		intent.putExtras(bundle);
		startActivity(intent);
	}
    
	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view = getLayoutInflater().inflate(R.layout.activity_group_main, null);
		mainView.addView(view, params);
		m_groupListView = (ListView) view.findViewById(R.id.listViewGroup);
		m_addGroupBtn = (Button) view.findViewById(R.id.btnGroupAdd);
		rl_addnew = (RelativeLayout) view.findViewById(R.id.rl_addnew);
		setTitleText("群组");
		
		setTitleLeftButtonBack("", R.drawable.back_selector, new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("测试+++");
				finish();
			}
		});
		
		// The "add new" row and its "+" open the add-group dialog. A "RefreshGroup" broadcast is
		// what brings a new group into this list.
		rl_addnew.setOnClickListener(addGroupClickListener);
		m_addGroupBtn.setOnClickListener(this);
	}
    
	
	//  新建分组
	private OnClickListener addGroupClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG, "弹出新增分组对话框");
			m_addGroupDialog = new AddGroupDialog(GroupActivity.this);
			m_addGroupDialog.show();
		}
	};

	private void initData() {
		m_groupDb = new GroupDb(getApplicationContext());
		// Replaces the initial empty list. onCreate binds the adapter only after this call, so the
		// adapter starts with the stored groups.
		m_groupList = m_groupDb.selectAllGroup();
	}
   
	
	private void addGroup() {

		View view = getLayoutInflater().inflate(R.layout.activity_add_group,
				null);
		m_groupNameEdt = (EditText) view.findViewById(R.id.edtAddGroupName);
		m_cancelBtn = (Button) view.findViewById(R.id.btnAddGroupCancel);
		m_sureBtn = (Button) view.findViewById(R.id.btnAddGroupSure);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.show();

		m_cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		m_sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private class RefreshGroupReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads every group and passes the new list to the adapter, which keeps m_groupList
			// and the displayed rows matched for onItemClick.
			m_groupList = m_groupDb.selectAllGroup();
			m_groupAdapter.dataNotifyChange(m_groupList);
		}

	}
}
