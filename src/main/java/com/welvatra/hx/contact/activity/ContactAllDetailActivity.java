/*
 * Shows one contact's full details from the PersonBean passed in the launching Intent and turns
 * each value into an action. onCreate inflates the layout into the inherited mainView and then
 * calls initView. initView fills name, department, post and avatar, splits the comma-separated
 * mobile and work phone fields into up to three rows each, and hides every row, and its dashed
 * divider, that has no value. The row icons open the dialer, SMS or mail apps, and the bottom
 * buttons open InfoWriteActivity. The chat button logs in to the chat service with the contact's
 * login name and the stored party id, then opens ChatMainActivity.
 */
package com.welvatra.hx.contact.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.haoqee.thinkchat.ChatMainActivity;
import com.haoqee.thinkchat.entity.LoginResult;
import com.haoqee.thinkchat.global.Common;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.activity.InfoWriteActivity;
import com.xizue.thinkchatsdk.entity.TCSession;

public class ContactAllDetailActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "ContactDetailActivity";
	private TextView nameTv;
	private TextView mobilePhoneTv;
	private TextView mobilePhoneTv1;
	private TextView mobilePhoneTv2;
	private TextView workPhoneTv;
	private TextView workPhoneTv1;
	private TextView workPhoneTv2;
	private TextView workFaxTv;
	private TextView skypeTv;

	private TextView qqTv;
	private TextView mailTv;
	private ImageView messageIv;
	private ImageView messageIv1;
	private ImageView messageIv2;
	private TextView postTv;
	/**
	 * The contact being shown, read once in onCreate; initView and every click handler dereference
	 * it, so it must not be null.
	 */
	private PersonBean bean;
	/**
	 * Shared Intent field that titleRightBtnClickListener and sendMsg overwrite before each start;
	 * onCreate first uses it to hold the launching Intent.
	 */
	private Intent intent;
	/**
	 * Party id read from preferences in initView; send_mes passes it to the chat login, so
	 * initView must run before any click.
	 */
	private String partId ="";

	private ImageView nameBgTv;

	private Button infosend; // 发送信息
	private RelativeLayout emailLayou; // 有电子邮件时显示
	private RelativeLayout workPhoneLayout; // 办公电话
	private RelativeLayout workFaxLayout; // 办公传真
	private RelativeLayout mobileLayout; // 手机1
	private RelativeLayout mobileLayout1; // 手机2
	private RelativeLayout mobileLayout2; // 手机3
	private RelativeLayout workPhoneLayout1; // 办公电话1
	private RelativeLayout workPhoneLayout2; // 办公电话2
	private RelativeLayout skypeLayout; // Skype
	private RelativeLayout qqLayout;

	private TextView departmentTv; // 部门
	private RelativeLayout departmentLayout; // 部门选择

	private TextView moblieTextView;
	private TextView workPhoneTextView;

	private ImageView sendMailIv; // 发送邮件或电子邮件
	private ImageView iv_workPhoneIv; // 办公电话拨打电话
	private ImageView iv_workPhoneIv1; // 办公电话拨打电话
	private ImageView iv_workPhoneIv2; // 办公电话拨打电话
	private ImageView qQLine;

	private ImageView mobilePhoneIv; // 手机
	private ImageView mobilePhoneIv1; // 手机
	private ImageView mobilePhoneIv2; // 手机

	private ImageView mobilePhoneLine; // 手机虚线
	private ImageView mobilePhoneLine1; // 手机虚线
	private ImageView mobilePhoneLine2; // 手机虚线

	private ImageView workPhoneLine3; // 座机虚线
	private ImageView workPhoneLine4; // 座机虚线
	private ImageView workPhoneLine5; // 座机虚线

	private ImageView emailLine; // 电子邮件

	private RelativeLayout send_mes; // 发消息
	private RelativeLayout send_email; // 发邮件

	/**
	 * Preference store named "client_preferences", used here only for the server host that
	 * prefixes avatar paths.
	 */
	private SharedPreferences sf1;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		// The detail layout must be attached to mainView before initView, because every
		// findViewById there looks up views in this inflated tree.
		View v = getLayoutInflater().inflate(R.layout.contact_detail_v3, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		this.mainView.addView(v, params);
		intent = getIntent();
		// The caller must put a serialized PersonBean under "personDetailInfo"; if it is missing,
		// bean is null and initView fails on its first getter call.
		bean = (PersonBean) intent.getSerializableExtra("personDetailInfo");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView(){
		// Falls back to Constants.partyId when the inherited preference store sp has no "partyId"
		// entry.
		partId = sp.getString("partyId", Constants.partyId);
		mobilePhoneLine = (ImageView) this.findViewById(R.id.mobilePhoneLine); // 手机虚线
		mobilePhoneLine1 = (ImageView) this.findViewById(R.id.mobilePhoneLine1); // 手机虚线
		mobilePhoneLine2 = (ImageView) this.findViewById(R.id.mobilePhoneLine2); // 手机虚线
		workPhoneLine3 = (ImageView) this.findViewById(R.id.workPhoneLine3); // 座机虚线
		workPhoneLine4 = (ImageView) this.findViewById(R.id.workPhoneLine4); // 座机虚线
		workPhoneLine5 = (ImageView) this.findViewById(R.id.workPhoneLine5); // 座机虚线

		emailLine = (ImageView) this.findViewById(R.id.emailLine); // 电子邮件线
		qQLine = (ImageView) this.findViewById(R.id.qQLine);

		setTitleText("详情");
		send_mes = (RelativeLayout) findViewById(R.id.send_mes);
		// Both bottom rows share the sendMsg class, which picks its action from the clicked view's
		// id.
		send_mes.setOnClickListener(new sendMsg());
		send_email = (RelativeLayout) findViewById(R.id.send_email);
		send_email.setOnClickListener(new sendMsg());

		workPhoneLayout = (RelativeLayout) this.findViewById(R.id.workPhoneLayout); // 办公电话
		workPhoneLayout1 = (RelativeLayout) this.findViewById(R.id.workPhoneLayout1); // 办公电话
		workPhoneLayout2 = (RelativeLayout) this.findViewById(R.id.workPhoneLayout2); // 办公电话

		mobileLayout = (RelativeLayout) this.findViewById(R.id.mobileLayout); // 手机
		mobileLayout1 = (RelativeLayout) this.findViewById(R.id.mobileLayout1); // 手机
		mobileLayout2 = (RelativeLayout) this.findViewById(R.id.mobileLayout2); // 手机

		emailLayou = (RelativeLayout) this.findViewById(R.id.emailLayout); // 电子邮件
		workFaxLayout = (RelativeLayout) this.findViewById(R.id.workFaxLayout); //办公传真
		skypeLayout = (RelativeLayout) this.findViewById(R.id.skypeLayout);
		qqLayout = (RelativeLayout) this.findViewById(R.id.qqLayout);

		departmentTv = (TextView) findViewById(R.id.departmentTv);
		departmentTv.setText(bean.getText());

		nameTv = (TextView) findViewById(R.id.nameTv);
		nameTv.setText(bean.getName());

		nameBgTv = (ImageView) findViewById(R.id.nameBgTv);
		sf1 = getSharedPreferences("client_preferences", Activity.MODE_PRIVATE);
		imageLoader.displayImage("http://" + sf1.getString("ip", Constants.IP)+ bean.getAvatar(), nameBgTv, options);
		setTitleLeftButton("通讯录",R.drawable.title_leftbutton_selector, null);
		setTitleRightButton("设置",R.drawable.title_rightbutton_selector, null);

		sendMailIv = (ImageView) findViewById(R.id.sendMailIv); //发送邮件
		sendMailIv.setOnClickListener(buttonClickListener);

		iv_workPhoneIv = (ImageView) findViewById(R.id.iv_workPhoneIv); // 办公电话
		iv_workPhoneIv1 = (ImageView) findViewById(R.id.iv_workPhoneIv1); // 办公电话1
		iv_workPhoneIv2 = (ImageView) findViewById(R.id.iv_workPhoneIv2); // 办公电话2

		messageIv = (ImageView) findViewById(R.id.messageIv); // 发送短信
		messageIv1 = (ImageView) findViewById(R.id.messageIv1); // 发送短信
		messageIv2 = (ImageView) findViewById(R.id.messageIv2); // 发送短信

		mobilePhoneIv = (ImageView) findViewById(R.id.mobilePhoneIv); // 拨打手机
		mobilePhoneIv1 = (ImageView) findViewById(R.id.mobilePhoneIv1); // 拨打手机
		mobilePhoneIv2 = (ImageView) findViewById(R.id.mobilePhoneIv2); // 拨打手机

		// These generic listeners are provisional: a View holds a single click listener, so the
		// mobile block below replaces them whenever a number exists for that row.
		mobilePhoneIv.setOnClickListener(buttonClickListener); // 拨打手机
		mobilePhoneIv1.setOnClickListener(buttonClickListener); // 拨打手机

		mobilePhoneTv = (TextView) findViewById(R.id.mobilePhoneTv); // 手机
		mobilePhoneTv1 = (TextView) findViewById(R.id.mobilePhoneTv1); // 手机
		mobilePhoneTv2 = (TextView) findViewById(R.id.mobilePhoneTv2); // 手机

		moblieTextView = (TextView) findViewById(R.id.moblieTextView); // 移动电话
		workPhoneTextView = (TextView) findViewById(R.id.workPhoneTextView); // 办公电话

		workFaxTv = (TextView) findViewById(R.id.workFaxTv); // 办公传真
		skypeTv = (TextView) findViewById(R.id.skypeTv);

		qqTv = (TextView) findViewById(R.id.qqTv); //QQ

		// Mobile numbers arrive as one comma-separated string; null and "" both take the else
		// branch, which hides all three mobile rows.
		if(bean.getMobile()!=null && !"".equals(bean.getMobile())){ //判断电话是否有值
			// Trimming removes only outer whitespace, so "a, b" yields "a" and " b". A value like
			// "a,b" fills rows 0 and 1, and row 2 is hidden.
			String[] ss = bean.getMobile().toString().trim().split(",");
			new ContactDetailActivity();
			// The body checks ss.length and fixed indexes rather than i, so every pass sets the
			// same texts and listeners; the result is that of a single pass.
			for (int i = 0; i < ss.length; i++) {
				if(ss.length>0){
					mobilePhoneTv.setText(ss[0]);
					moblieTextView.setText("移动电话");
					//手机短信
					messageIv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The number is read from the TextView when the icon is clicked, not
							// captured from ss, so the action always uses whatever text the row
							// shows.
							Uri smsToUri = Uri.parse("smsto:"+mobilePhoneTv.getText().toString());
							Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
							startActivity(mIntent);
						}
					});
					// 拨打手机号码
					mobilePhoneIv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点击通讯录上的按钮，拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mobilePhoneTv.getText().toString()));
							// NEW_TASK makes the dialer start as its own task; the SMS intents
							// below are started without it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
				}else{
					mobilePhoneLine.setVisibility(View.GONE);
					mobileLayout.setVisibility(View.GONE);
				}
				// A second number makes row 1 visible explicitly. With only one number, row 1 and
				// its dashed divider are removed from the layout (GONE).
				if(ss.length>1){
					mobileLayout1.setVisibility(View.VISIBLE);
					mobilePhoneTv1.setText(ss[1]);
					mobilePhoneIv1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点击通讯录上的按钮，拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mobilePhoneTv1.getText().toString()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
					messageIv1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri smsToUri = Uri.parse("smsto:"+mobilePhoneTv1.getText().toString());
							Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
							startActivity(mIntent);
						}
					});
				}else{
					mobilePhoneLine1.setVisibility(View.GONE);
					mobileLayout1.setVisibility(View.GONE);
				}

				// A third number fills row 2 and binds its call and SMS icons. Row 2's visibility
				// is otherwise left as the layout defines it unless it is hidden here.
				if(ss.length>2){
					mobilePhoneTv2.setText(ss[2]);
					mobilePhoneIv2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点击通讯录上的按钮，拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mobilePhoneTv2.getText().toString()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
					messageIv2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri smsToUri = Uri.parse("smsto:"+mobilePhoneTv2.getText().toString());
							Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
							startActivity(mIntent);
						}
					});
				}else{
					mobilePhoneLine2.setVisibility(View.GONE);
					mobileLayout2.setVisibility(View.GONE);
				}
			}


		}else{

			// With no mobile value, all three rows and their dividers are hidden, so the screen
			// shows no mobile section.
			mobileLayout.setVisibility(View.GONE);
			mobileLayout1.setVisibility(View.GONE);
			mobileLayout2.setVisibility(View.GONE);

			mobilePhoneLine.setVisibility(View.GONE);
			mobilePhoneLine1.setVisibility(View.GONE);
			mobilePhoneLine2.setVisibility(View.GONE);
		}

		workPhoneTv = (TextView) findViewById(R.id.workPhoneTv); // 办公电话
		workPhoneTv1 = (TextView) findViewById(R.id.workPhoneTv1); // 办公电话
		workPhoneTv2 = (TextView) findViewById(R.id.workPhoneTv2); // 办公电话2

		// Work phones follow the same split-by-comma scheme as mobiles, but each filled row and
		// divider is explicitly set VISIBLE. Only a dial action is bound, with no SMS.
		if(bean.getWorkPhone()!=null && !"".equals(bean.getWorkPhone())){

			String[] ss = bean.getWorkPhone().split(",");
			new ContactDetailActivity();
			for (int i = 0; i < ss.length; i++) {
				if(ss.length>0){
					workPhoneTextView.setText("办公电话");
					workPhoneLayout.setVisibility(View.VISIBLE);
					workPhoneLine3.setVisibility(View.VISIBLE);
					workPhoneTv.setText(ss[0]);
					iv_workPhoneIv.setOnClickListener(new OnClickListener() { // 拨打办公电话
						@Override
						public void onClick(View v) {
							// 点击办公电话，拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + workPhoneTv.getText().toString()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
				}else{
					workPhoneLine3.setVisibility(View.GONE);
					workPhoneLayout.setVisibility(View.GONE);
				}
				if(ss.length>1){
					workPhoneLayout1.setVisibility(View.VISIBLE);
					workPhoneTv1.setText(ss[1]);
					workPhoneLine4.setVisibility(View.VISIBLE);
					iv_workPhoneIv1.setOnClickListener(new OnClickListener() { // 拨打办公电话
						@Override
						public void onClick(View v) {
							// 点击办公电话，拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + workPhoneTv1.getText().toString()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
				}else{
					workPhoneLine4.setVisibility(View.GONE);
					workPhoneLayout1.setVisibility(View.GONE);
				}

				if(ss.length>2){
					workPhoneLayout2.setVisibility(View.VISIBLE);
					workPhoneTv2.setText(ss[2]);
					workPhoneLine5.setVisibility(View.VISIBLE);
					iv_workPhoneIv2.setOnClickListener(new OnClickListener() { // 拨打办公电话
						@Override
						public void onClick(View v) {
							// 点击办公电话，拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + workPhoneTv2.getText().toString()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});}else{
						workPhoneLine5.setVisibility(View.GONE);
						workPhoneLayout2.setVisibility(View.GONE);
					}
			}
		}else{

			// With no work phone value, all three work rows and their dividers are hidden.
			workPhoneLayout.setVisibility(View.GONE);
			workPhoneLayout1.setVisibility(View.GONE);
			workPhoneLayout2.setVisibility(View.GONE);

			workPhoneLine3.setVisibility(View.GONE);
			workPhoneLine4.setVisibility(View.GONE);
			workPhoneLine5.setVisibility(View.GONE);
		}

		// 发邮件
		mailTv = (TextView) findViewById(R.id.mailTv);
		// The email row starts visible and is hidden again below when the bean has no address, so
		// the final state depends only on getEmail().
		emailLayou.setVisibility(View.VISIBLE);
		mailTv.setVisibility(View.VISIBLE);

		if(bean.getEmail()!=null && !"".equals(bean.getEmail())){
			sendMailIv.setVisibility(View.VISIBLE);
			mailTv.setText(bean.getEmail());
		}else{
			sendMailIv.setVisibility(View.GONE);
			emailLayou.setVisibility(View.GONE);
			emailLine.setVisibility(View.GONE);
			mailTv.setVisibility(View.GONE);
		}

		// The QQ row, and its divider when empty, follow the same present-or-hidden rule as email.
		if(bean.getQq()!=null && !"".equals(bean.getQq())){
			qqTv.setText(bean.getQq());
			qqLayout.setVisibility(View.VISIBLE);
			qqTv.setVisibility(View.VISIBLE);
		}else{
			qqLayout.setVisibility(View.GONE);
			qqTv.setVisibility(View.GONE);
			qQLine.setVisibility(View.GONE);
		}

		postTv = (TextView) findViewById(R.id.postTv); // 职务
		postTv.setText(bean.getPost());

		infosend = (Button) findViewById(R.id.infosend); // 发送消息
		infosend.setOnClickListener(buttonClickListener);

		// The send button appears only when getEnable() is exactly "0". INVISIBLE keeps its space
		// in the layout, unlike GONE. A null enable value would throw here.
		if (bean.getEnable().equals("0")) {
			infosend.setVisibility(View.VISIBLE);
		} else {
			infosend.setVisibility(View.INVISIBLE);
		}

	} // initView

	/**
	 * Opens ContactAllDetailOperateActivity for this contact, passing only the bean's primary id
	 * under "personBeanId1".
	 */
	public void titleRightBtnClickListener(View v) {
		intent=new Intent();
		intent.setClass(ContactAllDetailActivity.this,ContactAllDetailOperateActivity.class);
		intent.putExtra("personBeanId1", bean.getPrimaryId());
		startActivity(intent);
	}

	/**
	 * Dispatches by view id for the icons and buttons registered in initView; ids it does not list
	 * fall through and do nothing.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.sendMailIv: // 发送电子邮件
				sendMailIv.setVisibility(View.VISIBLE);
				Log.i(TAG, "邮箱为：" + bean.getEmail());
				// mailto: with ACTION_SENDTO limits the handlers to mail apps; the address is
				// trimmed before parsing.
				Uri uri = Uri.parse("mailto:"+ bean.getEmail().toString().trim());
				final Intent mailintent = new Intent(Intent.ACTION_SENDTO);
				mailintent.setData(uri);
				Intent.createChooser(mailintent, "请选择邮件客户端");
				startActivity(mailintent);
				break;
			case R.id.iv_workPhoneIv: //拨打电话
				// Dials the bean's entire mobile field, so a comma-separated list is passed to the
				// dialer unchanged.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getMobile()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			// Opens the compose screen with infoType 4 and the whole bean, the same extras the
			// send_email row sends.
			case R.id.infosend:
				Intent intentinfosend = new Intent();
				intentinfosend.putExtra("infoType", 4);
				intentinfosend.putExtra("infoBean", bean);
				intentinfosend.setClass(ContactAllDetailActivity.this, InfoWriteActivity.class);
				startActivity(intentinfosend);
				break;

			// The left title button closes this screen and returns to the previous one.
			case R.id.title_leftBtn:
				finish();
				break;
			}
		}
	};

	/**
	 * Handles the two bottom rows: send_email opens the compose screen, and send_mes logs in to
	 * chat as this contact and opens a chat session.
	 */
	class sendMsg implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_email:
				// Replaces the shared intent field before starting, so any earlier use of that
				// field is lost.
				intent = new Intent(ContactAllDetailActivity.this,InfoWriteActivity.class);
				intent.putExtra("infoBean", bean);
				intent.putExtra("infoType", 4);
				startActivity(intent);
				break;
			case R.id.send_mes:
				Intent chatIntent = new Intent(ContactAllDetailActivity.this, ChatMainActivity.class);
				// Any exception from the login or the session setup is caught and dropped, so a
				// failed attempt leaves the user on this screen with no message.
				try {
					// Calls the chat service's getLogin with the contact's login name, a fixed
					// password string and the partId loaded in initView.
					LoginResult result = Common.getThinkchatInfo().getLogin(bean.getLoginName(), "CHAT_PASSWORD_PLACEHOLDER",partId);
					// Continues only when a result with a state code of 0 comes back; any other
					// outcome does nothing further.
					if(result != null && result.mState != null && result.mState.code ==0){
						baseHideProgressDialog();
						// The TCSession is built from the returned user's nickname, small head
						// image and uid, and is passed to ChatMainActivity as the "session" extra.
						if(result.mUser != null){
							TCSession session = new TCSession();
							session.setChatType(100);
							session.setSessionName(result.mUser.nickName);
							session.setSessionHead(result.mUser.mSmallHead);
							session.setFromId(result.mUser.uid);
							chatIntent.putExtra("session",session);
							startActivity(chatIntent);
							// Finishing after the start means Back from the chat does not return
							// to this detail screen.
							finish();
						}
					}
				}catch(Exception e){
				}
					break;
			default:
				break;
			}
		}
	}
}
