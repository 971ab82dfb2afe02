/*
 * Shows an action menu for one contact: follow or unfollow, share by SMS, add to a group, edit, or
 * cancel. The contact is loaded once in initViews, either from the intent extra or from
 * ContactPersonService by id, and every click handler works on that same bean. Cancel, follow and
 * a finished group choice close the menu, and so does any touch outside the buttons.
 */
package com.welvatra.hx.contact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.crms.contact.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailOperateActivity extends Activity implements
		View.OnClickListener {
	

	private static final String TAG = "ContactDetailOperateActivity";
	
	/**
	 * Used for the person lookup, the group queries, group membership and the attention flag.
	 */
	private ContactPersonService personService;
	
	private Intent intent;
	
	private PersonBean bean;

	// 联系人关注
	private TextView contactAttentionBtn;
	// 联系人分享
	private TextView contactShareBtn;
	// 添加到群组
	private TextView addGroupBtn;
	// 编辑资料
	private TextView editBtn;

	/**
	 * Reloaded on each add-group click and read again inside the dialog listener to turn the
	 * chosen name back into an id.
	 */
	private List<GroupBean> groupList;

	private String groupId;

	private List<String> groups;

	/**
	 * Dialog item labels in the same order as groupList, so the dialog's position index points
	 * into both.
	 */
	private String[] arr;
	
	private TextView cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_operate);
		Log.d(TAG, "in onCreate method");
		initViews();
	}

	private void initViews() {
		intent = getIntent();
		
		personService = new ContactPersonService(this);
		
		// The "personBeanId" extra must resolve to a stored person, since bean is read without a
		// null check below. 个人通讯录（flag "3"）的人不在组织机构里，用传来的 personDetailInfo。
		if ("3".equals(intent.getStringExtra("flag"))) {
			bean = (PersonBean) intent.getSerializableExtra("personDetailInfo");
		} else {
			bean = personService.queryPersonById(intent.getStringExtra("personBeanId"));
		}
		
		contactAttentionBtn = (TextView) findViewById(R.id.contact_attention_btn);
		// The attention state is read from getSkype(): "1" means the contact is followed, so the
		// label is switched to the unfollow text.
		if("1".equals(bean.getSkype())){
			contactAttentionBtn.setText("取消关注");
		}
		contactAttentionBtn.setOnClickListener(this);

		contactShareBtn = (TextView) findViewById(R.id.contact_share_btn);
		contactShareBtn.setOnClickListener(this);

		addGroupBtn = (TextView) findViewById(R.id.add_group_btn);
		addGroupBtn.setOnClickListener(this);

		editBtn = (TextView) findViewById(R.id.contact_edit_btn);
		editBtn.setOnClickListener(this);
		
		cancel = (TextView) findViewById(R.id.contact_edit_cancle);
		cancel.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches not consumed by a child view end the activity, so tapping outside the buttons
		// dismisses the menu; returning true consumes the event.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_edit_cancle:
			finish();
			break;
		case R.id.add_group_btn:
			groupList = personService.queryAllGroup(null);

			// With no groups the dialog would be empty, so the user is told to create one and the
			// menu closes.
			if(groupList.size()==0){
				Toast.makeText(this,"您还未建立分组，请先创建分组",Toast.LENGTH_LONG).show();
				finish();
				break;
			}
			groups = new ArrayList<String>();
			for (GroupBean gb : groupList) {
				groups.add(gb.getGroupName());
			}
			arr = groups.toArray(new String[groups.size()]);
			new AlertDialog.Builder(this)
					.setTitle("选择")
					.setItems(arr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							//根据groupName查询groupId
							for (GroupBean gb : groupList) {
								// Maps the chosen position back to a group by scanning groupList
								// for the name at arr[which].
								if(gb.getGroupName()==arr[which]){
									groupId = gb.getPrimaryId();
									break;
								}
							}
							// A false result is shown to the user as the contact already being in
							// that group.
							boolean flag = personService.saveGroupByPerson(groupId, bean.getPrimaryId());
							if(!flag){
							Toast.makeText(ContactDetailOperateActivity.this, "该联系人已在该分组中", Toast.LENGTH_LONG).show();}
							else{
							Toast.makeText(ContactDetailOperateActivity.this, "成功加入该分组", Toast.LENGTH_LONG).show();}
							// The menu closes after either outcome.
							dialog.dismiss();
							finish();
						}
					}).show();
			break;
		case R.id.contact_share_btn:
			//发送短信信息包括，姓名、移动电话、办公电话、邮箱
			Uri smsToUri = Uri.parse("smsto:");  
	        Intent employeeMsgintent = new Intent(android.content.Intent.ACTION_SENDTO, 
	        		smsToUri); 
	        // The left operand is already a String, so each char is appended as text: name "A" and
	        // mobile "138" start the body with "A", a newline, then "移动电话:138".
	        employeeMsgintent.putExtra("sms_body", bean.getName()+'\n'+'移'+'动'+'电'+'话'+':'+bean.getMobile()+'\n'+'办'+'公'+'电'+'话'+':'+bean.getWorkPhone()+'\n'+'邮'+'箱'+':'+bean.getEmail());
	        startActivity(employeeMsgintent);
	        break;
		case R.id.contact_attention_btn:
			// Toggles the flag: a followed contact is saved as "0", any other value as "1".
			if("1".equals(bean.getSkype())){
				personService.setAttentionPerson("0", bean.getPrimaryId());
				Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
			}else{
				personService.setAttentionPerson("1", bean.getPrimaryId());
				Toast.makeText(this, "添加关注成功", Toast.LENGTH_SHORT).show();
			}
			finish();
			break;
		case R.id.contact_edit_btn:
			// This local intent hides the field of the same name; the menu stays open behind the
			// edit screen.
			Intent intent = new Intent(this, UpdateInfoActivity.class);
			intent.putExtra("bean", bean);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
