/*
 * Shows a menu of actions for one contact, loaded by the id in the "personBeanId1" extra. Each
 * button is routed through onClick. The person snapshot taken in initViews is read by every
 * handler, and group and attention changes go through ContactAllPersonService. Most actions close
 * the screen when they finish, but sharing and editing leave it open underneath the screen they
 * launch.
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
import com.welvatra.hx.contact.service.ContactAllPersonService;
import com.welvatra.hx.crms.contact.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class ContactAllDetailOperateActivity extends Activity implements View.OnClickListener{

	private TextView contactAttentionBtn,contactShareBtn,addGroupBtn,editBtn,cancel;
	private ContactAllPersonService personService;
	private List<String> grarrayList;
	private String groupId;
	/**
	 * Kept as fields so the dialog's listener can still read the group list and names after
	 * onClick has returned.
	 */
	private List<GroupBean> gbList;
	private String[] arr;
	
	private Intent intent;
	private PersonBean bean;
	private static final String TAG = "ContactDetailOperateActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.chinamobile.salary.R.layout.contact_detail_operate);
		Log.d(TAG,"in onCreate method");
		initViews();
	}
	
	private void initViews(){
		intent = getIntent();
		personService = new ContactAllPersonService(ContactAllDetailOperateActivity.this);
		// The bean is read once, when the screen opens. Later handlers act on this snapshot, so a
		// change saved elsewhere is not seen until the screen is reopened.
		bean = personService.queryPersonById(intent.getStringExtra("personBeanId1"));
		
		contactAttentionBtn = (TextView) this.findViewById(R.id.contact_attention_btn);
		// the skype field holds the attention flag ("1" = followed)
		if("1".equals(bean.getSkype())){
			// The label is only replaced when the contact is followed; otherwise the layout's own
			// text stays.
			contactAttentionBtn.setText("取消关注");
		}
		contactAttentionBtn.setOnClickListener(this);
		contactShareBtn = (TextView) this.findViewById(R.id.contact_share_btn);
		contactShareBtn.setOnClickListener(this);
		addGroupBtn = (TextView) this.findViewById(R.id.add_group_btn);
		addGroupBtn.setOnClickListener(this);
		editBtn = (TextView) this.findViewById(R.id.contact_edit_btn);
		editBtn.setOnClickListener(this);
		cancel = (TextView) this.findViewById(R.id.contact_edit_cancle);
		cancel.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// A touch that no child view consumes closes the screen, so tapping outside the buttons
		// dismisses the menu.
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
			gbList = personService.queryAllGroup(null);
			// With no groups there is nothing to choose, so the user is told to create a group
			// first and the screen closes.
			if(gbList.size()==0){
				  Toast.makeText(ContactAllDetailOperateActivity.this, "您还未建立分组，请先创建分组", Toast.LENGTH_LONG).show();
				  finish();
			}else{
				grarrayList = new ArrayList<String>();
				 for(GroupBean gb:gbList){
					 grarrayList.add(gb.getGroupName());
				 }
				  
				  // The names are built in gbList order, so the dialog's index which points at the
				  // same position in both arr and gbList.
				  arr = grarrayList.toArray(new String[grarrayList.size()]);
				  
				  new AlertDialog.Builder(this).setTitle("选择")
			      .setItems(arr, new DialogInterface.OnClickListener() {
			          
				      @Override
				      public void onClick(DialogInterface dialog, int which) {
				    	  
				    	  for(GroupBean gb:gbList){
				    		  if(gb.getGroupName() == arr[which]){
				    			  groupId = gb.getPrimaryId();
				    			  break;
				    		  }
				    	  }
				    	  // A false result is reported as the contact already being in that group.
				    	  boolean flag = personService.saveGroupByPerson(groupId, bean.getPrimaryId());
				    	  if(!flag){
				    		  Toast.makeText(ContactAllDetailOperateActivity.this, "该联系人已在该分组中", Toast.LENGTH_LONG).show();
				    	  }else{
				    		  Toast.makeText(ContactAllDetailOperateActivity.this, "成功加入该分组", Toast.LENGTH_LONG).show();
				    	  }
				          dialog.dismiss();
				          finish();
				      }
			   }).show();
			}
			  
			break;
		case R.id.contact_share_btn:
			// An "smsto:" URI with no number opens the SMS composer with no recipient. The body
			// puts the name, mobile, work phone and email on separate lines.
			Uri smsToUri1 = Uri.parse("smsto:");
			Intent employeeMsgIntent = new Intent(Intent.ACTION_SENDTO, smsToUri1);
			employeeMsgIntent.putExtra("sms_body", bean.getName()
					+"\n移动电话:"
					+ bean.getMobile()
					+"\n办公电话:"
					+ bean.getWorkPhone()+ "\n邮箱:" + bean.getEmail());
			startActivity(employeeMsgIntent);
			break;
		case R.id.contact_attention_btn:
			// Writes the opposite flag ("0" or "1") based on the snapshot, then closes, so
			// reopening picks up the new state.
			if("1".equals(bean.getSkype())){
				//已关注
				personService.setAttentionPerson("0", bean.getPrimaryId());
				Toast.makeText(ContactAllDetailOperateActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
			}else{
				//未关注
				personService.setAttentionPerson("1", bean.getPrimaryId());
				Toast.makeText(ContactAllDetailOperateActivity.this, "添加关注成功", Toast.LENGTH_SHORT).show();
			}
			finish();
			break;
		case R.id.contact_edit_btn:
			Intent intent=new Intent(ContactAllDetailOperateActivity.this,UpdateInfoActivity.class);
        	// The whole bean goes to UpdateInfoActivity under the key "bean", and this menu stays
        	// open behind it.
        	intent.putExtra("bean", bean);
        	startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	
}
