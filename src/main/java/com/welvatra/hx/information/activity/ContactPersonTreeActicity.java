/*
 * Lets the user pick people and departments from a tree kept by ContactPersonTreeService and
 * returns the picks to the calling screen. The list shows one level at a time in personList:
 * tapping a department stores its checked state and descends into it, the back button climbs one
 * level, and select-all marks every node of the current level. The selection state lives in the
 * service rather than in this activity, so confirm gathers it with querySendNode(0) and onDestroy
 * resets it. Handler messages 0 and 1 only switch the select-all label, and the adapter receives
 * the same handler.
 */
package com.welvatra.hx.information.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.information.adapter.InfoInternalPersonListAdapter;
import com.welvatra.hx.information.service.ContactPersonTreeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示联系人树的列表
 */
public class ContactPersonTreeActicity extends BaseActivity {
	private static final String TAG = "ContactPersonTreeActicity";
	private ListView listView;
	private Button isSelectAllBtn;
	/**
	 * Created in initView and filled on confirm; select-all reassigns it to the first node of the
	 * current level.
	 */
	private PersonBean bean;
	private List<PersonBean> personList;
	private Button leftButton;
	private String userIds = "";
	private ContactPersonTreeService service;
	private PersonService ps = null;
	/**
	 * Scratch list of primary ids for changeNodeState. It is created as an ArrayList in initView,
	 * which makes the casts to ArrayList hold.
	 */
	private List<String> updatePrimaryId;
	private InfoInternalPersonListAdapter nodeAdapter;
	private Handler handler;
	/**
	 * Value of the "flag" extra; it picks the title and decides whether confirm turns departments
	 * into their people.
	 */
	private String flag = "";

	MOAOnClickListener returnButtonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			// 处理按键点击
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				childNodeBack();
				break;// 返回按钮
			case R.id.title_rightBtn1:
				// An empty level has nothing to mark, and the steps below need personList.get(0).
				if (personList.isEmpty()) {
					break;
				}
				String isCheck = "0";
				// The label, not a field, holds the toggle state: 全选 marks all nodes with 1 and
				// flips the label, and any other label clears them with 0.
				if ("全选".equals(isSelectAllBtn.getText())) {
					isCheck = "1";
					isSelectAllBtn.setText("全不选");
				} else {
					isSelectAllBtn.setText("全选");
				}
				updatePrimaryId.clear();
				for (int j = 0; j < personList.size(); j++) {
					PersonBean tempBean = personList.get(j);
					updatePrimaryId.add(tempBean.getPrimaryId());
				}
				service.changeNodeState((ArrayList<String>) updatePrimaryId, isCheck);
				// Reloads the level from the service so the adapter shows the stored states, then
				// lets the parent node follow its children.
				personList = service.selectNodeByEnable(personList.get(0).getParentId(), 0);
				nodeAdapter.setPersonList(personList);
				nodeAdapter.notifyDataSetChanged();
				bean = personList.get(0);
				service.changeParentNodeState(bean);
				break;// 全选按钮
			case R.id.title_rightBtn:
				StringBuilder userIds = new StringBuilder();
				StringBuilder names = new StringBuilder();
				StringBuilder deptIds = new StringBuilder();
				// Returns the selected nodes across the whole tree, not just the current level.
				personList = service.querySendNode(0);
				// 执行人、请假人（flag 0、2）只交回人：选中的部门换成其下的人
				if ("0".equals(flag) || "2".equals(flag)) {
					personList = service.queryPersons(personList);
				}
				// Persons have an empty groupId and go to userIds; all other nodes go to deptIds.
				// A single node gets no separator, while with several nodes each id is followed by
				// a comma. Example: persons u1 and u2 plus department d1, named A, B and C, give
				// userIds "u1,u2,", deptIds "d1," and names "A B C ".
				if (personList.size() == 1) {
					for (int i = 0; i < personList.size(); i++) {
						PersonBean tempBean = personList.get(i);
						if ("".equals(tempBean.getGroupId())) {
							userIds.append(tempBean.getUserId());
						} else {
							deptIds.append(tempBean.getGroupId());
						}
						names.append(tempBean.getName() + " ");
					}
				} else {
					for (int i = 0; i < personList.size(); i++) {
						PersonBean tempBean = personList.get(i);
						if ("".equals(tempBean.getGroupId())) {
							userIds.append(tempBean.getUserId() + ",");
						} else {
							deptIds.append(tempBean.getGroupId() + ",");
						}
						names.append(tempBean.getName() + " ");
					}
				}
				bean.setUserId(userIds.toString());
				// 如果为根节点的 ，赋值名字为所有人
				if (personList.size() == 1 && "0".equals(personList.get(0).getParentId())) {
					bean.setName("所有人");
				} else {
					bean.setName(names.toString());
				}
				bean.setGroupId(deptIds.toString());
				// The ReplyInfoActivity target starts nothing; the intent only carries the result
				// data through setResult.
				Intent intent = new Intent(ContactPersonTreeActicity.this, ReplyInfoActivity.class);
				intent.putExtra("sendPerson", bean);
				// 返回值 正常为1
				ContactPersonTreeActicity.this.setResult(1, intent);
				ContactPersonTreeActicity.this.finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		// Created before initView, because the adapter built there receives this handler.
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
				default:
					break;
				}
				return false;
			}
		});
		initView();
	}

	private void initView() {
		// 根据标志或者类型，设置对应的标题栏显示
		flag = (String) getIntent().getSerializableExtra("flag");
		if ("0".equals(flag)) {
			setTitleText("执行人");
		} else if ("1".equals(flag)) {
			setTitleText("收件人");
		} else if ("2".equals(flag)) {
			setTitleText("请假人");
		} else if ("3".equals(flag)) {
			setTitleText("部门");
		}
		setTitleRightButton("确定", R.drawable.title_rightbutton_selector, returnButtonClickListener);
		setTitleRight1Button("全选", R.drawable.title_rightbutton_selector, returnButtonClickListener);
		// 设置内容区域的view
		LayoutInflater inflater = getLayoutInflater();
		View treeNodeView = inflater.inflate(R.layout.contact_tree_list, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainView.addView(treeNodeView, lp);
		// leftButton is hidden again by childNodeBack once the root level is reached.
		isSelectAllBtn = (Button) findViewById(R.id.title_rightBtn1);
		leftButton = (Button) findViewById(R.id.title_leftBtnBack);// 返回按键事件
		// 显示下级节点的listview
		listView = (ListView) findViewById(R.id.contactTreeListView);

		listView.setOnItemClickListener(treeNodeClickListener);
		// 获得service对象
		service = new ContactPersonTreeService(this);
		// 接收通过intent传递过来的已经选定的人id
		userIds = (String) getIntent().getSerializableExtra("userIds");
		// 获得对应的子部门节点
		personList = service.selectNodeByEnable("0", 0);
		if (personList != null)
		{
			if (personList.isEmpty())
			{
				Toast.makeText(ContactPersonTreeActicity.this, getString(R.string.stringLoadContact), Toast.LENGTH_SHORT).show();
			}
		}
		nodeAdapter = new InfoInternalPersonListAdapter(this, personList, handler);
		listView.setAdapter(nodeAdapter);
		// Both must exist before any click, because the click handlers above read them.
		bean = new PersonBean();
		updatePrimaryId = new ArrayList<String>();
	}

	/**
	 * Climbs one level. selectNodeByEnable(..., 1) finds the node above the first node, and that
	 * node's parent id is then listed with 0. A parent id of "0" means the root level, so the back
	 * button is hidden. The local bean shadows the field, which leaves the result object
	 * untouched.
	 */
	private void childNodeBack() {
		PersonBean bean = personList.get(0);
		personList = service.selectNodeByEnable(bean.getParentId(), 1);
		if (personList.get(0).getParentId() != null && "0".equals(personList.get(0).getParentId())) {
			leftButton.setVisibility(Button.GONE);
		}
		personList = service.selectNodeByEnable(personList.get(0).getParentId(), 0);
		nodeAdapter.setPersonList(personList);
		nodeAdapter.notifyDataSetChanged();
		bean = personList.get(0);
		// Rereads the first node of the level just shown, and the select-all label follows its
		// personType.
		bean = service.selectNodeByEnable(bean.getParentId(), 0).get(0);
		if ("1".equals(bean.getPersonType())) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Department rows carry a non-empty groupId; person rows skip straight to the label update.
	 */
	AdapterView.OnItemClickListener treeNodeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PersonBean bean = personList.get(position);
			if (bean.getGroupId() != null && !"".equals(bean.getGroupId())) {
				// 如果为部门节点，设置节点的选定状态
				InfoInternalPersonListAdapter.ViewHolder vHolder = (InfoInternalPersonListAdapter.ViewHolder) view.getTag();
				if (vHolder.orgChooseCb.isChecked()) {
					bean.setPersonType("1");
				} else {
					bean.setPersonType("0");
				}
				service.updateSelectDirectNode(bean);
				//如果部门下有人，进入其下级节点
				List<PersonBean> list = service.selectNodeByEnable(bean.getGroupId(), 0);
				// Descends and shows the back button only if the department has children;
				// otherwise a toast appears and the level stays as it is.
				if (null != list && !list.isEmpty()){
					personList = list; 
					nodeAdapter.setPersonList(personList);
					nodeAdapter.notifyDataSetChanged();
					setTitleLeftButtonBack("",R.drawable.back_selector, returnButtonClickListener);
				}else {
					Toast.makeText(ContactPersonTreeActicity.this, "该部门下暂无人员", Toast.LENGTH_SHORT).show();
				}
			}
			// The label follows the clicked node's personType, as set above for departments or as
			// stored for persons.
			if ("1".equals(bean.getPersonType())) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Resets every node returned by querySendNode(1) to 0, so the next opening starts with
		// nothing picked. Confirm has already built its result before finishing, so this reset
		// does not change the returned data.
		ArrayList<PersonBean> list = service.querySendNode(1);
		for (int j = 0; j < list.size(); j++) {
			PersonBean tempBean = list.get(j);
			updatePrimaryId.add(tempBean.getPrimaryId());
		}
		service.changeNodeState((ArrayList<String>) updatePrimaryId, "0");
		super.onDestroy();
	}
}
