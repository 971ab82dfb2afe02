/*
 * Shows the members of one group, taken from the "GroupData" extra, and hosts a bottom radio
 * switch whose two tabs embed child activities through the local activity manager. The "select"
 * tab shows a GroupManaActivity view and the "group" tab a GroupPersonActivity view. Each view is
 * cached in a static stack in Constants, so switching tabs reuses it. initView adds this screen's
 * own view to groupManaStack, so at start the select branch reuses a cached view instead of
 * launching another instance. onDestroy empties both stacks so the next group builds fresh views.
 */
package com.welvatra.hx.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.RefreshListView.IOnRefreshListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.adapter.GroupContactListAdapter;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.contact.view.RightCharacterListView;
import com.welvatra.hx.contact.view.RightCharacterListView.OnTouchingLetterChangedListener;
import com.welvatra.hx.crms.contact.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class GroupManaActivity extends BaseActivity implements OnItemClickListener,OnCheckedChangeListener,IOnRefreshListener{
	
	private static final String TAG = "GroupManaActivity";
	private ContactPersonService m_personDb;
	private GroupContactListAdapter m_contactAdapter;
	private ListView m_contactListView;
	private RightCharacterListView m_rightCharacterListView;
	private RelativeLayout.LayoutParams params;
	private View view;
	private GroupBean m_groupBean;
	private Intent intent;
	private List<PersonBean> m_personList = new ArrayList<PersonBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		initView();
		initData();
		m_contactAdapter = new GroupContactListAdapter(this, m_personList);
		m_contactListView.setAdapter(m_contactAdapter);
		
		registerForContextMenu(m_contactListView);
		// 底部“选择/分组”切换，先显示选择
		((RadioGroup) contactBottomView.findViewById(R.id.contact_bottom_radio)).setOnCheckedChangeListener(this);
		// Calls the handler directly once to show the select tab at start, without waiting for a
		// check change. group is passed as null, which the handler never reads.
		onCheckedChanged(null, R.id.radioSelectPerson);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 分组页属于本分组，下一个分组重新嵌入
		Constants.groupPersonStack.clear();
		Constants.groupManaStack.clear();
	}
     
	
	@Override
	protected void onResume() {

		super.onResume();
	}

	private void initView() {
		
		view = getLayoutInflater().inflate(R.layout.activity_group_mana_main, null);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainView.addView(view);
		m_contactListView = (ListView) view.findViewById(R.id.listViewContacts);
		m_rightCharacterListView = (RightCharacterListView) view.findViewById(R.id.listViewContactRightCharacter);
		m_contactListView.setOnItemClickListener(this);
		// Returning false leaves the long press unconsumed, so the list falls through to the
		// context menu registered in onCreate.
		m_contactListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				return false;
			}
		});
		
		m_rightCharacterListView
		.setOnTouchingLetterChangedListener(new LetterListViewListener());
		

		setTitleText("分组成员");
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,returnClickListener);
		Constants.groupManaStack.add(view);

	}
	
	private OnClickListener returnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();
		}
	};

	
	/**
	 * 右侧字母列表监听类
	 */
	public class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
            Log.i(TAG, "列表快速定位");
			int num = 0;

			// Uses the same lookup as ContactsActivity's letter bar. It counts members whose sort
			// index encodes below the touched letter's code plus 32 and puts that row at the top;
			// touching "a" jumps to row 0.
			for (int i = 0; i < m_personList.size(); i++) {

				if ("a".equals(s)) {
					num = 0;
				} else {
					if (character2ASCII(m_personList.get(i).getSortIndex()) < character2ASCII(s) + 32) {
						num++;
					}
				}
			}
			m_contactListView.setSelectionFromTop(num, 0);
		}
	}
	

	/**
	 * Joins each char's decimal code and parses it, so "c" gives 99 and "ab" gives 9798. An empty
	 * or very long input throws NumberFormatException.
	 */
	public static int character2ASCII(String input) {
		char[] temp = input.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char ch : temp) {
			sb.append((int) ch);
		}
		String asciis = sb.toString();
		return  Integer.parseInt(asciis);
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "进入人员详细列表");
		// position indexes m_personList, the same list the adapter was built with in onCreate.
		PersonBean selectedPerson = m_personList.get(position);
		Intent intent = new Intent();
		intent.setClass(this, ContactDetailActivity.class);
		intent.putExtra("personDetailInfo", selectedPerson);
		startActivity(intent); 
	}
	

	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
		m_groupBean = (GroupBean) bundle.getSerializable("GroupData");
		}
		
		m_personDb = new ContactPersonService(getApplicationContext());
		// Precondition: the starting intent must carry "GroupData", because m_groupBean is
		// dereferenced here and is set only from that extra.
		m_personList = m_personDb.queryPersonByGroup(m_groupBean.getPrimaryId());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioSelectPerson:
			// 选择
			if (Constants.groupManaStack.isEmpty()) {
				intent = new Intent(this, GroupManaActivity.class);
				view = getLocalActivityManager().startActivity("contactPerson",intent).getDecorView();
				Constants.groupManaStack.add(view);
			} else {
				view = Constants.groupManaStack.peek();
			}
			// A View can have only one parent, and addView throws IllegalStateException for a
			// child that still has one. So the cached view is detached from wherever it was last
			// shown before it is re-added below.
			ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

			break;
		case R.id.radioGroupPerson:
			// 分组
			if (Constants.groupPersonStack.isEmpty()) {
				intent = new Intent(this, GroupPersonActivity.class);
				view = getLocalActivityManager().startActivity("groupPerson",intent).getDecorView();
				Constants.groupPersonStack.add(view);
			} else {
				view = Constants.groupPersonStack.peek();
			}
			ViewGroup parent1 = (ViewGroup) view.getParent();
            if (parent1 != null) {
                parent1.removeView(view);
            }
			break;

		default:
			break;
		}
		// Both tabs share the same bottom bar and main area. The inherited bottomView is refilled
		// with the radio bar, and mainView's content is replaced by the chosen view at full size.
		bottomView.setVisibility(View.VISIBLE);
		bottomView.removeAllViews();
		bottomView.addView(contactBottomView);
		mainView.removeAllViews();
		mainView.addView(view, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}

	@Override
	public void OnRefresh() {
		
	}

}
