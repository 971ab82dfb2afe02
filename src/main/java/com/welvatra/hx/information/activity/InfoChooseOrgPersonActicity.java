/*
 * Lets the user pick people and departments as share recipients by drilling through an
 * organisation tree. The top level comes from PersonService.queryInterDept. Tapping a department
 * loads its members as a new list view pushed on internalPersonStack, and tapping a person toggles
 * its checkbox and its entry in InfoSelectedUserID. The select-all button marks or clears every
 * row of the current level, and the back button pops one level or closes the screen. The confirm
 * button joins all selected ids and names into a PersonBean returned with result code 1 under
 * "sendPerson".
 */
package com.welvatra.hx.information.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.information.adapter.InfoSelectedUserID;
import com.welvatra.hx.outinfomation.view.InfoInternalPersonListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 选择分享的用户，用以分享文件
 * 
 */
public class InfoChooseOrgPersonActicity extends BaseActivity {
	private static final String TAG = "ShareFileChooseOrgPersonActicity";
	/**
	 * Rows of the level currently shown; clicked positions and select-all index into it, so it is
	 * replaced whenever a different level is displayed.
	 */
	private List<PersonBean> personList;
	private PersonBean bean;
	/**
	 * 点击内部机构列表项时所显示的列表以及其栈
	 */
	private InfoInternalPersonListView internalPersonLv;
	/**
	 * One list view per drill-down level, with the top-level departments at the bottom; back()
	 * pops it to return to the previous level.
	 */
	private Stack<InfoInternalPersonListView> internalPersonStack;
	// 添加获取数据的方法
	private PersonService personService;
	private Intent intent;
	/**
	 * Stays 0 in this class, so clicked positions map straight into personList; any other value
	 * would shift them by one and is also passed to queryPersonByType.
	 */
	private int personType = 0;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		personService = new PersonService(this);
		intent = getIntent();
		bean = new PersonBean();
		personList = new ArrayList<PersonBean>();
		internalPersonLv = new InfoInternalPersonListView(this, personList);
		internalPersonStack = new Stack<InfoInternalPersonListView>();
		// This call always pushes one view, even when no departments are found, so the peek below
		// never hits an empty stack.
		initDataFromLocal(false, false);
		// 展示成员、组织机构
		InfoInternalPersonListView view = null;
		view = internalPersonStack.peek();
		refreshInternalView(view);
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector, returnButtonClickListener);
		setTitleRightButton("确定", R.drawable.title_rightbutton_selector, returnButtonClickListener);
		setTitleRight1Button("全选", R.drawable.title_rightbutton_selector, returnButtonClickListener);
		isSelectAllBtn = (Button) findViewById(R.id.title_rightBtn1);
	}

	// 从本地获取联系人、成员等
	private void initDataFromLocal(boolean isContactPersonStack, boolean isAllPerson) {
		if (isContactPersonStack) {
			Log.i(TAG, "isContactPersonStack is true");
		} else {
			// 加载成员
			personList = personService.queryInterDept();
			if (personList != null && !personList.isEmpty()) {
				internalPersonLv = new InfoInternalPersonListView(this, personList);
				internalPersonLv.setOnItemClickListener(internalPersonListClickListener);
				refreshInternalView(internalPersonLv);
			} else {
				mainView.removeAllViews();
				setTitleText("组织机构");
				Toast.makeText(this, "暂无成员", Toast.LENGTH_SHORT).show();
			}
			internalPersonStack.push(internalPersonLv);
		}
	}

	/**
	 * 刷新内容视图
	 */
	private void refreshInternalView(View view) {
		mainView.removeAllViews();
		LayoutParams layoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainView.addView(view, layoutParam);
	}

	/**
	 * 内部人员列表ITEM点击事件
	 */
	OnItemClickListener internalPersonListClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PersonBean bean;
			if (personType == 0 ){
				bean = personList.get(position);
			} else {
				bean = personList.get(position - 1);
			}
			// 判定是人还是部门
			if ("".equals(bean.getGroupId())) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_selected_person);
				if (cb.isChecked()) {
					cb.setChecked(false);
					InfoSelectedUserID.unSelectedUser(bean.getUserId());
				} else {
					cb.setChecked(true);
					InfoSelectedUserID.selectedUser(bean.getUserId(), bean.getName());
				}
			} else {
				// 如果是部门
				List<PersonBean> personDataList = personService.queryPersonByType(personType, bean.getGroupId(), "", 4, false);
				if (personDataList == null || personDataList.isEmpty()) {
					Toast.makeText(InfoChooseOrgPersonActicity.this, "暂无联系人", Toast.LENGTH_SHORT).show();
				} else {
					internalPersonLv = new InfoInternalPersonListView(InfoChooseOrgPersonActicity.this, personDataList);
					personList = personDataList;
					refreshInternalView(internalPersonLv);
					if (!internalPersonStack.contains(internalPersonLv)) {
						internalPersonStack.push(internalPersonLv);
					}
					
					internalPersonLv.setOnItemClickListener(internalPersonListClickListener);
				}
			}
		}
	};

	/**
	 * 全选或全不选
	 */

	private Button isSelectAllBtn;

	/**
	 * 标题按钮点击事件
	 */
	MOAOnClickListener returnButtonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_leftBtn:
				back();
				break;
			case R.id.title_rightBtn:
				// 把选中的id和名字封装到一个bean对象中传到发送的activity中
				// 创建一个StringBuilder存储所有的用户id
				StringBuilder ids = new StringBuilder();
				// 创建一个StringBuilder存储所有的用户名字
				StringBuilder names = new StringBuilder();
				// 创建一个StringBuilder存储所有的部门id
				StringBuilder deptIds = new StringBuilder();
				// Ids end with a trailing comma and names with a trailing space, in each map's
				// iteration order: users {u1:A, u2:B} and department {d1:D} give userId "u1,u2,",
				// groupId "d1," and names "A B D ".
				if (!InfoSelectedUserID.infoSelectMap.isEmpty() || !InfoSelectedUserID.deptSelectMap.isEmpty()) {
					Set<Map.Entry<String, String>> set = InfoSelectedUserID.infoSelectMap.entrySet();
					Iterator<Map.Entry<String, String>> i = set.iterator();
					while (i.hasNext()) {
						Map.Entry<String, String> me = (Map.Entry<String, String>) i.next();
						ids.append(me.getKey() + ",");
						names.append(me.getValue() + " ");
					}
					// 获取部门id
					Set<Map.Entry<String, String>> set1 = InfoSelectedUserID.deptSelectMap.entrySet();
					Iterator<Map.Entry<String, String>> i1 = set1.iterator();
					while (i1.hasNext()) {
						Map.Entry<String, String> me = (Map.Entry<String, String>) i1.next();
						deptIds.append(me.getKey() + ",");
						names.append(me.getValue() + " ");
					}
				} else {
					// Even with nothing selected, execution continues below and the caller
					// receives a bean whose three fields are empty strings.
					Toast.makeText(InfoChooseOrgPersonActicity.this, "请选择需要分享的人或部门", Toast.LENGTH_SHORT).show();
				}
				// 设置分享接收人员的id和名字
				bean.setName(names.toString());
				bean.setUserId(ids.toString());
				bean.setGroupId(deptIds.toString());
				
				// 传值给调用此活动的Activtiy
				intent = new Intent(InfoChooseOrgPersonActicity.this , ReplyInfoActivity.class);
				intent.putExtra("sendPerson", bean);//发送的接收人
				setResult(1, intent);
				finish();
				break;
				case R.id.title_rightBtn1:
			    // The button label doubles as the toggle state: "全选" means this tap selects
			    // everything in personList and relabels to "全不选", and the reverse clears it.
			    if("全选".equals(isSelectAllBtn.getText())){
					 // Only the current level is affected; departments are selected by group id,
					 // not expanded into their members.
					 for(int i =0;i<personList.size();i++){
							PersonBean bean = personList.get(i);
							// 判定是人还是部门
							if ("".equals(bean.getGroupId())) {
								InfoSelectedUserID.selectedUser(bean.getUserId(), bean.getName());
							} else{
								InfoSelectedUserID.selectedDept(bean.getGroupId(), bean.getName());
							}
						}
					 isSelectAllBtn.setText("全不选");
				}else{
					 for(int i =0;i<personList.size();i++){
						 PersonBean bean = personList.get(i);
							// 判定是人还是部门
							if ("".equals(bean.getGroupId())) {
								InfoSelectedUserID.unSelectedUser(bean.getUserId());
							} else{
								InfoSelectedUserID.unSelectedDept(bean.getGroupId());
							}
					}
					 isSelectAllBtn.setText("全选");
					
				}
				// 刷新列表
				internalPersonLv = new InfoInternalPersonListView(InfoChooseOrgPersonActicity.this,personList);
				internalPersonLv.setOnItemClickListener(internalPersonListClickListener);
				refreshInternalView(internalPersonLv);
				break;
			}
		}

	};

	/**
	 * 点击按钮返回展示的列表
	 */
	private void back() {
		InfoInternalPersonListView view = null;
		// Popping removes the level on screen; if a previous level remains it is shown again and
		// its list restored into personList, otherwise the activity closes.
		if (!internalPersonStack.empty()) {
			internalPersonStack.pop();
			if (!internalPersonStack.empty()) {
				view = internalPersonStack.peek();
				personList = view.getPersonList();
				refreshInternalView(view);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

}
