/*
 * Shows one contact's details from a PersonBean passed in the launching intent, and lets the user
 * dial, text, mail or chat with that contact. onCreate inflates the layout into the inherited
 * mainView, reads the bean, then calls initView. initView fills each row from the bean and hides
 * rows with no data, attaching click listeners that build dial, SMS or mail intents. The shared
 * buttonClickListener, the sendMsg listener and titleRightBtnClickListener start the next screens,
 * each reading the same bean field that onCreate set.
 */
package com.welvatra.hx.contact.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.openfire.activity.ChatActivity;
import com.welvatra.hx.information.activity.InfoWriteActivity;

public class ContactSelfDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ContactDetailActivity";
	private TextView mobilePhoneTv,workPhoneTv,mailTv,qqTv,nameTv,postTv,mobilePhoneTv1,workPhoneTv1;
  	private TextView departmentTv;
  	private ImageView messageIv,mobilePhoneIv,iv_workPhoneIv,messageIv1,messageIv2,mobilePhoneIv1,mobilePhoneIv2,iv_workPhoneIv1,iv_workPhoneIv2;
  	private TextView moblieTextView,workPhoneTextView,workFaxTv,skypeTv;
  	private RelativeLayout mobileLayout,workPhoneLayout,emailLayou,workFaxLayout,skypeLayout,qqLayout,mobileLayout1,workPhoneLayout1,send_mes,mobileLayout2,workPhoneLayout2;
  	private ImageView nameBgTv;
  	/**
  	 * The contact being shown. It is set once in onCreate and read by initView and every click
  	 * handler, so it must be set before initView runs.
  	 */
  	private PersonBean bean;
   	/**
   	 * Holds the launching intent after onCreate; titleRightBtnClickListener later overwrites it
   	 * with the intent it starts.
   	 */
   	private Intent intent;//跳转
	private ImageView emailLine,qQLine,sendMailIv;//邮箱、QQ的分割线及发邮件按钮
	private ImageView workPhoneLine3, workPhoneLine4, workPhoneLine5, mobilePhoneLine, mobilePhoneLine1, mobilePhoneLine2;
	private TextView mobilePhoneTv2;
	private Button infosend;
	private TextView workPhoneTv2;
	private SharedPreferences sf1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		// Inflated with no parent and then added to mainView, which comes from BaseActivity, at
		// full width and content height.
		View hostView = getLayoutInflater().inflate(R.layout.contact_detail_v3, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainView.addView(hostView, layoutParams);
		
		intent = getIntent();
		// initView calls methods on bean without a null check, so any caller must put a PersonBean
		// under "personDetailInfo".
		bean = (PersonBean)intent.getSerializableExtra("personDetailInfo");
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Looks up every view, fills texts from bean, and decides per section which rows stay visible.
	 * A section with no data hides both its rows and their divider lines, so the page shows no
	 * empty gaps.
	 */
	private void initView() {
		mobilePhoneLine = (ImageView)findViewById(R.id.mobilePhoneLine);
		mobilePhoneLine1 = (ImageView)findViewById(R.id.mobilePhoneLine1);
		mobilePhoneLine2 = (ImageView)findViewById(R.id.mobilePhoneLine2);
		workPhoneLine3 = (ImageView)findViewById(R.id.workPhoneLine3);
		workPhoneLine4 = (ImageView)findViewById(R.id.workPhoneLine4);
		workPhoneLine5 = (ImageView)findViewById(R.id.workPhoneLine5);
		emailLine = (ImageView)findViewById(R.id.emailLine);
		qQLine = (ImageView)findViewById(R.id.qQLine);
		
		setTitleText("详情");
		send_mes = (RelativeLayout)findViewById(R.id.send_mes);
		// The send_mes row opens the chat screen through the inner sendMsg listener.
		send_mes.setOnClickListener(new sendMsg());
		workPhoneLayout = (RelativeLayout)findViewById(R.id.workPhoneLayout);
		workPhoneLayout1 = (RelativeLayout)findViewById(R.id.workPhoneLayout1);
		workPhoneLayout2 = (RelativeLayout)findViewById(R.id.workPhoneLayout2);
		mobileLayout = (RelativeLayout)findViewById(R.id.mobileLayout);
		mobileLayout1 = (RelativeLayout)findViewById(R.id.mobileLayout1);
		mobileLayout2 = (RelativeLayout)findViewById(R.id.mobileLayout2);
		emailLayou = (RelativeLayout)findViewById(R.id.emailLayout);
		workFaxLayout = (RelativeLayout)findViewById(R.id.workFaxLayout);
		skypeLayout = (RelativeLayout)findViewById(R.id.skypeLayout);
		qqLayout = (RelativeLayout)findViewById(R.id.qqLayout);
	
		departmentTv=(TextView)findViewById(R.id.departmentTv);
		departmentTv.setText(bean.getText());
		nameTv = (TextView)findViewById(R.id.nameTv);
		nameTv.setText(bean.getName());
	    nameBgTv = (ImageView)findViewById(R.id.nameBgTv);
	    // Mode 0 is MODE_PRIVATE. The stored "ip" value is the server address used for the avatar
	    // URL, with Constants.IP as the fallback.
	    sf1 =getSharedPreferences("client_preferences", 0);
	    imageLoader.displayImage("http://"+sf1.getString("ip", Constants.IP)+bean.getAvatar(), nameBgTv, options);
		setTitleLeftButton("通讯录", R.drawable.title_leftbutton_selector, null);
		setTitleRightButton("设置", R.drawable.title_rightbutton_selector, null);
		
		sendMailIv = (ImageView)findViewById(R.id.sendMailIv);
		sendMailIv.setOnClickListener(buttonClickListener);
		
		iv_workPhoneIv = (ImageView)findViewById(R.id.iv_workPhoneIv);
		iv_workPhoneIv1 = (ImageView)findViewById(R.id.iv_workPhoneIv1);
		iv_workPhoneIv2 = (ImageView)findViewById(R.id.iv_workPhoneIv2);
		messageIv= (ImageView)findViewById(R.id.messageIv);
		messageIv1= (ImageView)findViewById(R.id.messageIv1);
		messageIv2= (ImageView)findViewById(R.id.messageIv2);
		mobilePhoneIv= (ImageView)findViewById(R.id.mobilePhoneIv);
		mobilePhoneIv1= (ImageView)findViewById(R.id.mobilePhoneIv1);
		mobilePhoneIv2= (ImageView)findViewById(R.id.mobilePhoneIv2);
		// These shared-listener settings only last while there is no mobile number; the mobile
		// section below replaces them with listeners that dial the number shown in the row.
		mobilePhoneIv.setOnClickListener(buttonClickListener);
		mobilePhoneIv1.setOnClickListener(buttonClickListener);
		mobilePhoneTv = (TextView)findViewById(R.id.mobilePhoneTv);
		mobilePhoneTv1 = (TextView)findViewById(R.id.mobilePhoneTv1);
		mobilePhoneTv2 = (TextView)findViewById(R.id.mobilePhoneTv2);
		moblieTextView = (TextView)findViewById(R.id.moblieTextView);
		workPhoneTextView = (TextView)findViewById(R.id.workPhoneTextView);
		workFaxTv =  (TextView)findViewById(R.id.workFaxTv);
		skypeTv =  (TextView)findViewById(R.id.skypeTv);
		qqTv =  (TextView)findViewById(R.id.qqTv);
		//判断传递过来的信息是否为空，如果为空，隐藏该TextView
		if(bean.getMobile() != null && !"".equals(bean.getMobile())){
			
			 
			 // The mobile field may hold several numbers separated by commas; it is trimmed before
			 // splitting. For example "13800000000,13900000000" gives two entries, so rows 0 and 1
			 // are filled and row 2 and its line are hidden.
			 String [] ss = (bean.getMobile()).toString().trim().split(",");
			 new ContactDetailActivity();
			 for(int i =0; i< ss.length; i++){
				 if(ss.length>0){
					 mobilePhoneTv.setText(ss[0]);
					 moblieTextView.setText("移动电话");
					 // Each listener reads the TextView text when clicked rather than capturing
					 // ss, so it always uses the number that is shown.
					 messageIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Uri smsToUri = Uri.parse("smsto:"+mobilePhoneTv.getText().toString());  
						        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
						        startActivity(mIntent);  
							}
						});
						mobilePhoneIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// ACTION_DIAL only opens the dialer with the number filled in. The
								// user still has to place the call, so no call permission is
								// needed.
								Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+mobilePhoneTv.getText().toString()));
					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            startActivity(intent);
							}
						});
				 	} else {
						mobilePhoneLine.setVisibility(View.GONE); 
						mobileLayout.setVisibility(View.GONE); 
					}
					// The second row is made visible explicitly because it is only shown when a
					// second number exists.
					if(ss.length>1){
						mobileLayout1.setVisibility(View.VISIBLE); 
				 		mobilePhoneTv1.setText(ss[1]);
						mobilePhoneIv1.setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
								Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+mobilePhoneTv1.getText().toString()));
					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            startActivity(intent);
							}
						});
						
						messageIv1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Uri smsToUri = Uri.parse("smsto:"+mobilePhoneTv1.getText().toString());  
								Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri); 
								startActivity(mIntent);
							}
						});
						
				 	} else {
						mobilePhoneLine1.setVisibility(View.GONE); 
						mobileLayout1.setVisibility(View.GONE); 
					}
					
					// Only the first three numbers are shown. A fourth comma-separated entry and
					// any after it have no row.
					if(ss.length>2){
				 		mobilePhoneTv2.setText(ss[2]);
				 		mobilePhoneIv2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+mobilePhoneTv2.getText().toString()));
					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            startActivity(intent);
							}
						});
						
				 		messageIv2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Uri smsToUri = Uri.parse("smsto:"+mobilePhoneTv2.getText().toString());  
								Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri); 
								startActivity(mIntent);
							}
						});
						
				 	} else {
						mobilePhoneLine2.setVisibility(View.GONE); 
						mobileLayout2.setVisibility(View.GONE); 
					}
					
				 }
		 } else {
				// With no mobile string at all, all three rows and their divider lines are hidden.
				mobileLayout.setVisibility(View.GONE); 
				mobileLayout1.setVisibility(View.GONE); 
				mobileLayout2.setVisibility(View.GONE); 
				
				mobilePhoneLine.setVisibility(View.GONE); 
				mobilePhoneLine1.setVisibility(View.GONE); 
				mobilePhoneLine2.setVisibility(View.GONE); 
			}
		
		workPhoneTv = (TextView)findViewById(R.id.workPhoneTv);
		workPhoneTv1 = (TextView)findViewById(R.id.workPhoneTv1);
		
		workPhoneTv2 = (TextView)findViewById(R.id.workPhoneTv2);
		
		//判断传递过来的信息是否为空，如果为空，隐藏该TextView
		if(bean.getWorkPhone() != null && !"".equals(bean.getWorkPhone())){
			 // Unlike the mobile string, the work phone string is not trimmed before splitting, so
			 // spaces next to commas stay in the displayed numbers.
			 String [] ss = (bean.getWorkPhone()).split(",");
			 new ContactDetailActivity();
			 for(int i =0; i< ss.length; i++){
				 if(ss.length>0){
					 workPhoneTextView.setText("办公电话");
					 // Each work-phone row and its divider line are set to VISIBLE or GONE in
					 // every case, so their state never depends on the layout defaults.
					 workPhoneLayout.setVisibility(View.VISIBLE);
					 workPhoneLine3.setVisibility(View.VISIBLE);
		 			 workPhoneTv.setText(ss[0]);
		 			 iv_workPhoneIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+workPhoneTv.getText().toString()));
					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            startActivity(intent);
							}
						});
				 	} else {
						workPhoneLine3.setVisibility(View.GONE); 
						workPhoneLayout.setVisibility(View.GONE); 
					}
					if(ss.length>1){
						workPhoneLayout1.setVisibility(View.VISIBLE);
				 		workPhoneTv1.setText(ss[1]);
				 		workPhoneLine4.setVisibility(View.VISIBLE);
				 		iv_workPhoneIv1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+workPhoneTv1.getText().toString()));
					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            startActivity(intent);
							}
						});
				 	} else {
						workPhoneLine4.setVisibility(View.GONE); 
						workPhoneLayout1.setVisibility(View.GONE); 
					}
					
					if(ss.length>2){
						workPhoneLayout2.setVisibility(View.VISIBLE); 
				 		workPhoneTv2.setText(ss[2]);
				 		workPhoneLine5.setVisibility(View.VISIBLE);
				 		iv_workPhoneIv2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+workPhoneTv2.getText().toString()));
					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            startActivity(intent);
							}
						});
						
				 	} else {
						workPhoneLine5.setVisibility(View.GONE); 
						workPhoneLayout2.setVisibility(View.GONE); 
					}
					
				 }
		 } else {
				workPhoneLayout.setVisibility(View.GONE); 
				workPhoneLayout1.setVisibility(View.GONE); 
				workPhoneLayout2.setVisibility(View.GONE); 
				
				workPhoneLine3.setVisibility(View.GONE); 
				workPhoneLine4.setVisibility(View.GONE); 
				workPhoneLine5.setVisibility(View.GONE); 
			}
		
		mailTv = (TextView)findViewById(R.id.mailTv);
		// 0 is the value of View.VISIBLE. The row is shown first and then hidden below if there is
		// no email.
		emailLayou.setVisibility(0);
		mailTv.setVisibility(0);
		//判断传递过来的信息是否为空，如果为空，隐藏该TextView
		if( bean.getEmail() != null && !"".equals(bean.getEmail())){
			  // The mail button is shown only when an email exists. This is what keeps the
			  // sendMailIv click handler from seeing an empty address.
			  sendMailIv.setVisibility(View.VISIBLE);
			  mailTv.setText(bean.getEmail());
		  }
		  else{
			  sendMailIv.setVisibility(View.GONE);
			  emailLayou.setVisibility(View.GONE);
			  emailLine.setVisibility(View.GONE);
			  mailTv.setVisibility(View.GONE);
		  }
		
		// The QQ row, its text and its divider follow the same rule: they are shown only for a
		// non-empty value.
		if( bean.getQq() != null && !"".equals(bean.getQq())){
			qqTv.setText(bean.getQq());
			qqLayout.setVisibility(View.VISIBLE);
			qqTv.setVisibility(View.VISIBLE);
		}else{
			qqLayout.setVisibility(View.GONE);
			qqTv.setVisibility(View.GONE);
			qQLine.setVisibility(View.GONE);
		}
		
		postTv = (TextView)findViewById(R.id.postTv);
		postTv.setText(bean.getPost());
		
		infosend =(Button)findViewById(R.id.infosend);
		infosend.setOnClickListener(buttonClickListener);
		
		// getEnable() must return non-null. The compose button appears only for "0"; any other
		// value makes it INVISIBLE, which keeps its space in the layout, unlike GONE.
		if(bean.getEnable().equals("0")){
			infosend.setVisibility(View.VISIBLE);
		}else{
			infosend.setVisibility(View.INVISIBLE);
		}
		
	}
	
	
	/**
	 * One listener serves several views and dispatches on the clicked view's id. An id with no
	 * case falls through to default and does nothing.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_workPhoneIv:
				Intent intentcall = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+bean.getMobile()));
				intentcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentcall);
				break;
			case R.id.sendMailIv:
				sendMailIv.setVisibility(View.VISIBLE);
				Log.i(TAG, "邮箱为：" + bean.getEmail());
				// This click can only happen while sendMailIv is visible, which initView allows
				// only for a non-empty email. The address is trimmed and sent as a mailto URI with
				// ACTION_SENDTO.
				Uri uri = Uri.parse("mailto:" +  bean.getEmail().toString().trim());
				Intent mailintent = new Intent(android.content.Intent.ACTION_SENDTO);
				mailintent.setData(uri);
				Intent.createChooser(mailintent, "请选择邮件客户端");
				startActivity(mailintent);
			break;
			case R.id.title_leftBtn:
				finish();
				break;
			// Opens InfoWriteActivity with infoType 4 and the whole bean, so the compose screen
			// gets this contact's details.
			case R.id.infosend:
				//搭建信息栏
				Intent intentinfosend = new Intent();
				intentinfosend.putExtra("infoType", 4);
				intentinfosend.putExtra("infoBean", bean);
				intentinfosend.setClass(ContactSelfDetailActivity.this, InfoWriteActivity.class);
				startActivity(intentinfosend);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens ContactDetailOperateActivity with the contact's primary id, the bean and the flag "3",
	 * passed as a string rather than a number.
	 */
	public void titleRightBtnClickListener(View v) {
		intent = new Intent();
		intent.setClass(ContactSelfDetailActivity.this,
				ContactDetailOperateActivity.class);
		intent.putExtra("personBeanId", bean.getPrimaryId());
		intent.putExtra("personDetailInfo", bean);
		intent.putExtra("flag", "3");
		startActivity(intent);
		
	}
	
	/**
	 * Starts the chat screen for this contact. Only the avatar travels as an intent extra.
	 */
	class sendMsg implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The login name and display name go into static fields of Constants before
			// ChatActivity starts. Any code that reads them sees whichever contact was opened most
			// recently.
			Constants.openName = bean.getLoginName();
			Log.e(TAG, "--Constants.openName---" + "\t" + Constants.openName);
			Constants.openRelName = bean.getName();
			Intent intent = new Intent();
			intent.putExtra("avatar", bean.getAvatar());
			intent.setClass(ContactSelfDetailActivity.this,ChatActivity.class);
			startActivity(intent);
		}
	}
}
