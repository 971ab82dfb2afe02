/*
 * Shows an organizational contact tree one level at a time and returns the chosen person to the
 * caller. onCreate builds a Handler whose message 0 loads the top level from PersonService and
 * shows it, and initView sets the title, creates the service and the view stack, then posts that
 * message. Tapping an entry with an empty parent id returns that person and finishes; any other
 * entry loads its group's members, saves the current list view on the stack and shows the new
 * level. back pops the stack to restore both the view and personList, and finishes once the stack
 * is empty.
 */
package com.welvatra.hx.information.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.contact.view.InternalPersonListView;
import com.welvatra.hx.contact.view.RightCharacterListView;

import java.util.List;
import java.util.Stack;

/**
 * 内部人员列表（组织结构）
 */
public class OrganizationalContactListActivity extends BaseActivity {
	/***调试类ID**/
	private static final String TAG = "ContactListActivity";
	/**人员Service层**/
	private PersonService personService;
	/**进度条**/
	private ProgressDialog pd;
	/**消息处理**/
	private Handler handler;
	/**所有联系人兼同事**/
	private List<PersonBean> personList;
	/**内部人员List视图**/
	private InternalPersonListView internalPersonLv;
	/**
	 * Reused to carry the chosen person back to the caller through setResult.
	 */
	private Intent intent;
	/**同事类别标识**/
	private int personType = 0;
	/**内部人员List视图栈**/
	private Stack<InternalPersonListView> internalPersonLvStack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// 组织结构消息处理
				switch (msg.what) {
				case 0:
					// Loads the top level with group id "0" and the final flag true; child levels
					// are queried with false.
					personList = personService.queryPersonByType(personType,
							"0","",4,true);
					// An empty result only shows a prompt to sync organization contacts and leaves
					// the main view as it is.
					if(personList != null && personList.isEmpty()){
						Toast.makeText(OrganizationalContactListActivity.this, "请先同步组织机构联系人", 0).show();
						break;
					}
					internalPersonLv = new InternalPersonListView(
							OrganizationalContactListActivity.this, personList);
					internalPersonLv.setOnItemClickListener(internalPersonListClickListener);
					refreshMainView(internalPersonLv);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// initView must run after the handler exists, because it posts message 0 to it.
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		setTitleText("组织结构");
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,
				buttonClickListener);
		personService = new PersonService(
				OrganizationalContactListActivity.this);
		internalPersonLvStack = new Stack<InternalPersonListView>();
		// Posting the message defers the first query until onCreate has returned, instead of
		// loading inline.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 控件点击事件
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtn:
				back();
				break;
			}
		}
	};
		
	/**
	 * 内部联系人点击事件
	 */
	AdapterView.OnItemClickListener internalPersonListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes personList, so personList must always match the list on screen; the
			// folder branch and back() keep them in step.
			PersonBean p = personList.get(position);
			String parentId = p.getParentId();
			//点击字段类型（具体的人员信息）
			if("".equals(parentId)){
				intent = new Intent(OrganizationalContactListActivity.this,ReplyInfoActivity.class);
				intent.putExtra("sendPerson", p);
				// The caller receives result code 1 with the person stored under "sendPerson".
				setResult(1,intent);
				finish();
			}else{//文件夹
				List<PersonBean> persons = personService.queryPersonByType(personType,
						p.getGroupId(),"",4,false);
				
				if (persons != null && !persons.isEmpty()) {
					internalPersonLv = new InternalPersonListView(
							OrganizationalContactListActivity.this, persons);
					// Switching personList here keeps later clicks indexing into the new level.
					personList = persons;
					refreshMainView(internalPersonLv);
					// The clicked list (parent) is saved so back() can show it again together with
					// its own person list.
					internalPersonLvStack.push((InternalPersonListView) parent);
					internalPersonLv.setOnItemClickListener(internalPersonListClickListener);
				} else {
					// An empty or null group shows a notice and stays on the current level without
					// pushing anything.
					Toast.makeText(OrganizationalContactListActivity.this, "暂无联系人", 0)
							.show();
				}
			}
		}
	};
	
	/**
	 * 刷新联系人列表视图
	 */
	private void refreshMainView(View view) {
		mainView.removeAllViews();
		mainView.addView(view);
	}
	
	/**
	 * Concatenates the decimal code of each char and parses the digits, e.g. "A" gives 65 and "AB"
	 * gives "6566", so 6566; an empty string or a long one whose digits exceed int range makes
	 * parseInt throw NumberFormatException.
	 */
	public static int character2ASCII(String c) {
		char[] tempC = c.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char chr : tempC) {
			sb.append((int) chr);
		}
		String str = sb.toString();
		int result = Integer.parseInt(str);
		return result;
	}

	/**
	 * 字母导航
	 */
	public class LetterListViewListener implements
			RightCharacterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Counts entries whose sort index code is below the touched letter's code plus 32,
			// e.g. touching "b" compares against 98 + 32 = 130; touching "a" keeps the count at 0
			// for every entry.
			int m = 0;
			for (int i = 0; i < personList.size(); i++) {
				if ("a".equals(s)) {
					m = 0;
					continue;
				}
				if (character2ASCII(personList.get(i).getSortIndex()) < (character2ASCII(s) + 32)) {
					m++;
				}
			}
		}
	}
	
	/**
	 * 监听返回键事件,返回上一页
	 */
	@Override
	public void onBackPressed() {
		back();
	}
	
	/**
	 * 后退
	 */
	private void back() {
		// Each pop restores the previous level's view and its list; with nothing stacked, the
		// activity closes.
		if (!internalPersonLvStack.empty()) {
			InternalPersonListView view = internalPersonLvStack.pop();
			personList = view.getPersonList();
			refreshMainView(view);
		} else {
			finish();
		}
	}
}
