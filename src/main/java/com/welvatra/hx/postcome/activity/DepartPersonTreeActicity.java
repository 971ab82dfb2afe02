/*
 * Lets the user pick departments from a tree shown one level at a time and returns them through an
 * "确定" title button with result code 3. Each level is the list from
 * ContactPersonTreeService.selectNodeByEnable for a parent id, starting at "1". Tapping a
 * department stores its checkbox state and opens its children; tapping a person changes only the
 * select-all label. The back and select-all actions reload personList from the service, and the
 * handler sets the select-all label from messages 0 and 1. onDestroy sets all collected ids back
 * to "0".
 */
package com.welvatra.hx.postcome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.service.ContactPersonTreeService;
import com.welvatra.hx.postcome.adapter.DepartPersonListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DepartPersonTreeActicity extends BaseActivity {
	private static final String TAG = "ContactPersonTreeActicity";
	private ListView listView;
	private DepartPersonListAdapter nodeAdapter;
	private List<PersonBean> personList;
	private PersonBean bean;
	private ContactPersonTreeService service;
	private List<String> updatePrimaryId;
	private Button isSelectAllBtn;
	private Button leftButton;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		// Message 0 shows the select-all label and message 1 shows the select-none label; the
		// handler is also passed to the adapter.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					isSelectAllBtn.setText("全选");
					break;
				case 1:
					isSelectAllBtn.setText("全不选");
					break;
				}
				return false;
			}
		});
		initView();
	}

	private void initView() {

		setTitleText("选择部门");
		// The confirm button is wired to returnButtonClickListener, whose title_rightBtn branch
		// builds the result.
		setTitleRightButton("确定", R.drawable.title_rightbutton_selector, returnButtonClickListener);
		View treeNodeView = getLayoutInflater().inflate(R.layout.contact_tree_list, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mainView.addView(treeNodeView, params);

		listView = (ListView) findViewById(R.id.contactTreeListView);
		listView.setOnItemClickListener(treeNodeClickListener);
		service = new ContactPersonTreeService(this);
		// Loading starts at parent id "1" with flag 0, the flag used for every level shown.
		personList = service.selectNodeByEnable("1", 0);
		// The toast appears only for an empty list; a null list reaches the adapter unchanged.
		if ((personList != null && personList.isEmpty())) {
			Toast.makeText(this, getString(R.string.stringLoadContact), Toast.LENGTH_SHORT).show();
		}
		nodeAdapter = new DepartPersonListAdapter(this, personList, handler);
		listView.setAdapter(nodeAdapter);
		bean = new PersonBean();
		updatePrimaryId = new ArrayList<String>();
		isSelectAllBtn = (Button) findViewById(R.id.title_rightBtn1);
		leftButton = (Button) findViewById(R.id.title_leftBtnBack);
		// A "ComePost" extra hides the select-all button.
		if (getIntent().hasExtra("ComePost")) {
			isSelectAllBtn.setVisibility(View.GONE);
		}
	}

	MOAOnClickListener returnButtonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_leftBtnBack:
				childNodeBack();
				break;
			case R.id.title_rightBtn:
				StringBuilder userIds = new StringBuilder();
				StringBuilder names = new StringBuilder();
				StringBuilder deptIds = new StringBuilder();
				// The entries to send replace personList, and the screen finishes without
				// redrawing.
				personList = service.querySendNode(0);
				for (int i = 0; i < personList.size(); i++) {
					PersonBean tempBean = personList.get(i);
					// An empty group id marks a person and any other value marks a department. Ids
					// and names are joined with commas, so "12" and "34" give "12,34".
					if ("".equals(tempBean.getGroupId())) {
						userIds.append(userIds.length() > 0 ? "," : "").append(tempBean.getUserId());
					} else {
						deptIds.append(deptIds.length() > 0 ? "," : "").append(tempBean.getGroupId());
					}
					names.append(names.length() > 0 ? "," : "").append(tempBean.getName());
				}
				bean.setUserId(userIds.toString());
				// One entry whose parent id is "0" is returned under the fixed label for everyone.
				if (personList.size() == 1 && "0".equals(personList.get(0).getParentId())) {
					bean.setName("所有人");
				} else
					bean.setName(names.toString());
				bean.setGroupId(deptIds.toString());
				// The Intent carries no target; it only carries the result bean back with code 3.
				Intent intent = new Intent();
				intent.putExtra("sendPerson", bean);
				setResult(3, intent);
				finish();
				break;
			case R.id.title_rightBtn1:
				if (personList == null || personList.isEmpty()) {
					break;
				}
				String isCheck;
				// While the label reads "全选", every row on this level is set to "1" and the label
				// flips; otherwise they are set to "0".
				if ("全选".equals(isSelectAllBtn.getText())) {
					isCheck = "1";
					isSelectAllBtn.setText("全不选");
				} else {
					isCheck = "0";
					isSelectAllBtn.setText("全选");
				}
				ArrayList<String> levelIds = new ArrayList<String>();
				for (int j = 0; j < personList.size(); j++) {
					PersonBean tempBean = personList.get(j);
					levelIds.add(tempBean.getPrimaryId());
				}
				// updatePrimaryId keeps every toggled id so onDestroy can reset them, while only
				// this level's ids are changed now.
				updatePrimaryId.addAll(levelIds);
				service.changeNodeState(levelIds, isCheck);
				// The level is reloaded by the first row's parent id to show the new states.
				personList = service.selectNodeByEnable(personList.get(0).getParentId(), 0);
				nodeAdapter.setPersonList(personList);
				nodeAdapter.notifyDataSetChanged();
				// The bean field now holds this level's first row, which is passed to the parent
				// update.
				bean = personList.get(0);
				service.changeParentNodeState(bean);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @des:树节点监听
	 */
	AdapterView.OnItemClickListener treeNodeClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PersonBean bean = personList.get(position);
			// Only rows with a non-empty group id, the departments, are acted on; a person tap
			// goes straight to the label update.
			if (bean.getGroupId() != null && !"".equals(bean.getGroupId())) {
				DepartPersonListAdapter.ViewHolder vHolder = (DepartPersonListAdapter.ViewHolder) view
						.getTag();
				// The checkbox in the row's ViewHolder becomes person type "1" when checked and
				// "0" otherwise.
				if (vHolder.orgChooseCb.isChecked()) {
					bean.setPersonType("1");
				} else {
					bean.setPersonType("0");
				}
				service.updateSelectDirectNode(bean);
				// An empty child list keeps the current level and shows a toast instead.
				List<PersonBean> list = service.selectNodeByEnable(bean.getGroupId(), 0);
				if (list != null && !list.isEmpty()) {
					personList = list;
					nodeAdapter.setPersonList(personList);
					nodeAdapter.notifyDataSetChanged();
					// After descending, the title back button runs childNodeBack.
					setTitleLeftButtonBack("", R.drawable.back_selector, returnButtonClickListener);
				} else {
					Toast.makeText(DepartPersonTreeActicity.this, "该部门下暂无人员", Toast.LENGTH_SHORT).show();
				}
			}
			// The label follows the tapped entry's person type.
			if ("1".equals(bean.getPersonType())) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}

	};

	/**
	 * @des:子节点返回
	 */
	private void childNodeBack() {
		// The first row's parent id with flag 1 gives a list whose first parent id is then loaded
		// with flag 0 as the level above.
		PersonBean bean = personList.get(0);
		personList = service.selectNodeByEnable(bean.getParentId(), 1);
		// Parent id "1" is the top level, so the back button is hidden there.
		if (personList.get(0).getParentId() != null && "1".equals(personList.get(0).getParentId())) {
			leftButton.setVisibility(View.GONE);
		}
		personList = service.selectNodeByEnable(personList.get(0).getParentId(), 0);
		nodeAdapter.setPersonList(personList);
		nodeAdapter.notifyDataSetChanged();
		// The label follows the first row's person type on the reloaded level.
		if ("1".equals(service.selectNodeByEnable(personList.get(0).getParentId(), 0).get(0).getPersonType())) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDestroy() {
		// The ids from querySendNode(1) and those toggled by select-all are all set to "0".
		ArrayList<PersonBean> list = service.querySendNode(1);
		for (int j = 0; j < list.size(); j++) {
			PersonBean tempBean = list.get(j);
			updatePrimaryId.add(tempBean.getPrimaryId());
		}
		service.changeNodeState((ArrayList<String>) updatePrimaryId, "0");
		super.onDestroy();
	}

}
