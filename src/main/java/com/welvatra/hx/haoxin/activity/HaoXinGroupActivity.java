/*
 * Lists one row per conversation from the local group table, newest first. Each row shows the
 * contact's display name when it is known and the login name otherwise. The activity registers
 * itself with OpenfireSession on create so it can be told to refresh, and on destroy it clears
 * that registration only if it is still the registered instance. msgList and rows stay in the same
 * order, so one tapped position indexes both, and setDataChange rebuilds them together.
 */
package com.welvatra.hx.haoxin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.openfire.activity.ChatActivity;
import com.welvatra.hx.contact.openfire.biz.OpenfireSession;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.haoxin.bean.HaoXinMsgBean;
import com.welvatra.hx.haoxin.db.HaoXinGroupDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好信会话：每个联系人最近一条即时通讯消息；点击打开与其聊天。OpenfireReceiver 收到消息后调 setDataChange 刷新。
 */
public class HaoXinGroupActivity extends Activity {
	private ListView groupListView;
	private List<HaoXinMsgBean> msgList = new ArrayList<HaoXinMsgBean>();
	/**
	 * SimpleAdapter was built with this list, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haoxin_group);
		groupListView = (ListView) findViewById(R.id.haoxinGroupList);
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "name", "title" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		groupListView.setAdapter(adapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 与 ContactSelfDetailActivity 发消息相同：对方经 Constants 传给聊天界面
				Constants.openName = msgList.get(position).getMessageObjName();
				// The display name is taken from the row, so it matches what the user tapped.
				Constants.openRelName = rows.get(position).get("name").toString();
				startActivity(new Intent(HaoXinGroupActivity.this, ChatActivity.class));
			}
		});
		OpenfireSession.getInstance().setHaoXinGroupActivity(this);
		setDataChange();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaves a newer instance's registration in place; only this instance's own registration
		// is removed.
		if (OpenfireSession.getInstance().getHaoXinGroupActivity() == this) {
			OpenfireSession.getInstance().setHaoXinGroupActivity(null);
		}
	}

	/**
	 * 重新读取会话
	 */
	public void setDataChange() {
		msgList = new HaoXinGroupDb(this).queryChatMsg();
		ContactPersonService personService = new ContactPersonService(this);
		rows.clear();
		for (HaoXinMsgBean bean : msgList) {
			PersonBean person = personService.queryPersonByUserLogin(bean.getMessageObjName());
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("name", person != null ? person.getName() : bean.getMessageObjName());
			// The subtitle joins the message and the time with two spaces, as in "hello  12:30".
			row.put("title", bean.getMessageTitle() + "  " + bean.getMessageCreateTime());
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}
}
