/*
 * Shows one contact's details, read from a serialized PersonBean passed in the launching intent,
 * and wires actions for dialling, texting, mailing, chatting with and composing a message to that
 * person. onCreate inflates the detail layout into the inherited mainView and reads the bean.
 * initView then looks up every view, fills in text, and shows or hides rows according to which
 * bean fields are present, attaching click handlers as it goes. Two listeners handle clicks
 * afterwards: buttonClickListener for the header and icon actions, and the inner sendMsg for the
 * chat and email rows. Both read the bean and partId fields that initView sets, so initView must
 * finish before any click can be handled.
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
import com.haoqee.thinkchat.ChatMainActivity;
import com.haoqee.thinkchat.entity.LoginResult;
import com.haoqee.thinkchat.global.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.activity.InfoWriteActivity;
import com.xizue.thinkchatsdk.entity.TCSession;

/**
 * Implements View.OnClickListener, but clicks are actually routed through the buttonClickListener
 * field, the sendMsg instances and the anonymous listeners created in initView.
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

   private TextView postTv;
   private TextView departmentTv;
   private ImageView emailLine;
   private ImageView qQLine;
   private TextView mobilePhoneTv;
   private TextView mobilePhoneTv1;
   private TextView mobilePhoneTv2;
   private TextView workPhoneTv;
   private TextView workPhoneTv1;
   private TextView workPhoneTv2;
   private TextView workFaxTv;
   private TextView skypeTv;
   private TextView qqTv;
   private TextView textViewback;
   private TextView textViewset;
   private Button infosend ;
   private TextView mailTv;
   private ImageView iv_workPhoneIv;
   private ImageView iv_workPhoneIv1;
   private ImageView iv_workPhoneIv2;
   private ImageView sendMailIv;
   private ImageView messageIv;
   private ImageView messageIv1;
   private ImageView messageIv2;
   private ImageView mobilePhoneIv;
   private ImageView mobilePhoneIv1;
   private ImageView mobilePhoneIv2;
   private ImageView mobilePhoneLine;
   private ImageView mobilePhoneLine1;
   private ImageView mobilePhoneLine2;
   private ImageView workPhoneLine3;
   private ImageView workPhoneLine4;
   private ImageView workPhoneLine5;
   private TextView workPhoneTextView;
   private TextView moblieTextView;
   private RelativeLayout workPhoneLayout;
   private RelativeLayout workPhoneLayout1;
   private RelativeLayout workPhoneLayout2;
   private RelativeLayout mobileLayout;
   private RelativeLayout mobileLayout1;
   private RelativeLayout mobileLayout2;
   private RelativeLayout emailLayou;
   private RelativeLayout workFaxLayout;
   private RelativeLayout skypeLayout;
   private RelativeLayout qqLayout;
   private RelativeLayout departmentLayout;
   /**
    * Set once in onCreate and dereferenced throughout initView, so launching without a
    * "personDetailInfo" extra makes initView throw a NullPointerException.
    */
   private PersonBean bean;
   /**
    * Holds the launching intent at first; the settings case and sendMsg later overwrite it with
    * outgoing intents.
    */
   private Intent intent;
   private TextView nameTv;
   private ImageView nameBgTv;
   private RelativeLayout send_mes;
   private RelativeLayout send_email;
   private SharedPreferences sf1;
   /**
    * Stays empty until the end of initView, then holds the stored "partyId" that sendMsg passes to
    * the chat login.
    */
   private String partId = "";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d(TAG, "in onCreate method");
      // Inflated with no parent, so the layout params are supplied separately when the view is
      // added below.
      View view = getLayoutInflater().inflate(R.layout.contact_detail_v3, null);
      // The literals -1 and -2 are the values of the constants named in the inline comments, so
      // the detail view fills the parent's width and wraps its content height.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
      /* RelativeLayout.LayoutParams.FILL_PARENT */-1, /*
       * RelativeLayout.LayoutParams.WRAP_CONTENT
       */-2);
      mainView.addView(view, params);
      intent = getIntent();
      bean = (PersonBean) intent.getSerializableExtra("personDetailInfo");
      initView();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   private void initView() {
      mobilePhoneLine = (ImageView)findViewById(R.id.mobilePhoneLine);
      mobilePhoneLine1 = (ImageView)findViewById(R.id.mobilePhoneLine1);
      mobilePhoneLine2 = (ImageView)findViewById(R.id.mobilePhoneLine2);
      workPhoneLine3 = (ImageView)findViewById(R.id.workPhoneLine3);
      workPhoneLine4 = (ImageView)findViewById(R.id.workPhoneLine4);
      workPhoneLine5 = (ImageView)findViewById(R.id.workPhoneLine5);
      emailLine = (ImageView)findViewById(R.id.emailLine);
      qQLine = (ImageView)findViewById(R.id.qQLine);
      send_mes = (RelativeLayout) findViewById(R.id.send_mes);
      send_mes.setOnClickListener(new sendMsg());
      send_email = (RelativeLayout) findViewById(R.id.send_email);
      send_email.setOnClickListener(new sendMsg());
      // The chat row is hidden when the stored user id equals the contact's login name, so users
      // cannot open a chat with themselves. equals is called on the stored value, so a null
      // getLoginName() simply leaves the row visible.
      String userId = sp.getString("userId", Constants.userId);
      if(userId.equals(bean.getLoginName()))
    	  send_mes.setVisibility(View.GONE);
      else
    	  send_mes.setVisibility(View.VISIBLE);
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
      departmentTv = (TextView)findViewById(R.id.departmentTv);
      departmentTv.setText(bean.getText());
      nameTv = (TextView)findViewById(R.id.nameTv);
      nameTv.setText(bean.getName());
      nameBgTv = (ImageView)findViewById(R.id.nameBgTv);
      textViewback = (TextView)findViewById(R.id.tv_back);
      textViewset = (TextView)findViewById(R.id.tv_set);
      
      textViewback.setText("返回");
      textViewset.setText("设置");
      textViewback.setOnClickListener(buttonClickListener);
      textViewset.setOnClickListener(buttonClickListener);
      // Shows default_avatar1 while loading and for an empty URI, caches in memory and on disk,
      // rounds the corners with radius 100 and lets the loader downsample by an integer factor.
      options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avatar1).showImageForEmptyUri(R.drawable.default_avatar1)
            .cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(100)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
      // The loader must be initialised before displayImage is called on the next lines; here it
      // uses the library's default configuration.
      imageLoader.init(ImageLoaderConfiguration.createDefault(this));
      sf1 = getSharedPreferences("client_preferences", MODE_PRIVATE);
      imageLoader.displayImage("http://" + sf1.getString("ip", Constants.IP) + bean.getAvatar(), nameBgTv, options);
      sendMailIv = (ImageView)findViewById(R.id.sendMailIv);
      sendMailIv.setOnClickListener(buttonClickListener);
      iv_workPhoneIv = (ImageView)findViewById(R.id.iv_workPhoneIv);
      iv_workPhoneIv1 = (ImageView)findViewById(R.id.iv_workPhoneIv1);
      iv_workPhoneIv2 = (ImageView)findViewById(R.id.iv_workPhoneIv2);
      messageIv = (ImageView)findViewById(R.id.messageIv);
      messageIv1 = (ImageView)findViewById(R.id.messageIv1);
      messageIv2 = (ImageView)findViewById(R.id.messageIv2);
      mobilePhoneIv = (ImageView)findViewById(R.id.mobilePhoneIv);
      mobilePhoneIv1 = (ImageView)findViewById(R.id.mobilePhoneIv1);
      mobilePhoneIv2 = (ImageView)findViewById(R.id.mobilePhoneIv2);
      // A view keeps only its last click listener, so when the contact has mobile numbers these
      // two are replaced by the number-specific dial listeners set below.
      mobilePhoneIv.setOnClickListener(buttonClickListener);
      mobilePhoneIv1.setOnClickListener(buttonClickListener);
      mobilePhoneTv = (TextView)findViewById(R.id.mobilePhoneTv);
      mobilePhoneTv1 = (TextView)findViewById(R.id.mobilePhoneTv1);
      mobilePhoneTv2 = (TextView)findViewById(R.id.mobilePhoneTv2);
      moblieTextView = (TextView)findViewById(R.id.moblieTextView);
      workPhoneTextView = (TextView)findViewById(R.id.workPhoneTextView);
      workFaxTv = (TextView)findViewById(R.id.workFaxTv);
      skypeTv = (TextView)findViewById(R.id.skypeTv);
      qqTv = (TextView)findViewById(R.id.qqTv);
      // The mobile field is a comma-separated list shown in up to three rows; for "111,222", ss
      // has two entries, so rows 0 and 1 are filled and row 2 and its divider are hidden. Entries
      // beyond the third are ignored.
      if (bean.getMobile() != null && !"".equals(bean.getMobile())) {
         // trim applies to the whole string, not to each entry, so "111, 222" puts " 222" into the
         // second row.
         String[] ss = bean.getMobile().toString().trim().split(",");
         ContactDetailActivity dialog = new ContactDetailActivity();
         for (int i = 0; i < ss.length; i++) {
            if (ss.length > 0) {
               mobilePhoneTv.setText(ss[0]);
               moblieTextView.setText("移动电话");
               // Each handler reads the number from its text view at click time; ACTION_SENDTO
               // with an "smsto:" URI opens a messaging app addressed to that number.
               messageIv.setOnClickListener(new View.OnClickListener() {
                  
                  @Override
                  public void onClick(View v) {
                     Uri smsToUri = Uri.parse("smsto:" + mobilePhoneTv.getText().toString());
                     Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                     startActivity(mIntent);
                  }
               });
               mobilePhoneIv.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                     // ACTION_DIAL only opens the dialer with the number filled in and does not
                     // place the call, so no call permission is needed.
                     Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobilePhoneTv.getText().toString()));
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(intent);
                  }
               });
            } else {
               mobilePhoneLine.setVisibility(View.GONE);
               mobileLayout.setVisibility(View.GONE);
            }
            if (ss.length > 1) {
               // The second row is made visible explicitly, while the third row keeps whatever
               // visibility the layout gives it.
               mobileLayout1.setVisibility(View.VISIBLE);
               mobilePhoneTv1.setText(ss[1]);
               mobilePhoneIv1.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                     Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobilePhoneTv1.getText().toString()));
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(intent);
                  }
               });
               messageIv1.setOnClickListener(new View.OnClickListener() {
                  
                  @Override
                  public void onClick(View v) {
                     Uri smsToUri = Uri.parse("smsto:" + mobilePhoneTv1.getText().toString());
                     Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                     startActivity(mIntent);
                  }
               });
            } else {
               mobilePhoneLine1.setVisibility(View.GONE);
               mobileLayout1.setVisibility(View.GONE);
            }
            if (ss.length > 2) {
               mobilePhoneTv2.setText(ss[2]);
               mobilePhoneIv2.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                     Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobilePhoneTv2.getText().toString()));
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(intent);
                  }
               });
               messageIv2.setOnClickListener(new View.OnClickListener() {
                  
                  @Override
                  public void onClick(View v) {
                     Uri smsToUri = Uri.parse("smsto:" + mobilePhoneTv2.getText().toString());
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
         // No mobile numbers at all, so all three rows and their dividers are removed.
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
      if (bean.getWorkPhone() != null && !"".equals(bean.getWorkPhone())) {
         // Unlike the mobile list, the work-phone string is split without trimming. The same
         // three-slot pattern follows, but every row and divider that is used is set visible
         // explicitly.
         String[] ss = bean.getWorkPhone().split(",");
         ContactDetailActivity dialog = new ContactDetailActivity();
         for (int i = 0; i < ss.length; i++) {
            if (ss.length > 0) {
               workPhoneTextView.setText("办公电话");
               workPhoneLayout.setVisibility(View.VISIBLE);
               workPhoneLine3.setVisibility(View.VISIBLE);
               workPhoneTv.setText(ss[0]);
               iv_workPhoneIv.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                     Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + workPhoneTv.getText().toString()));
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(intent);
                  }
               });
            }else {
               workPhoneLine3.setVisibility(View.GONE);
               workPhoneLayout.setVisibility(View.GONE);
            }
            if (ss.length > 1) {
               workPhoneLayout1.setVisibility(View.VISIBLE);
               workPhoneTv1.setText(ss[1]);
               workPhoneLine4.setVisibility(View.VISIBLE);
               iv_workPhoneIv1.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                     Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + workPhoneTv1.getText().toString()));
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(intent);
                  }
               });
            } else {
               workPhoneLine4.setVisibility(View.GONE);
               workPhoneLayout1.setVisibility(View.GONE);
            }
            if (ss.length > 2) {
               workPhoneLayout2.setVisibility(View.VISIBLE);
               workPhoneTv2.setText(ss[2]);
               workPhoneLine5.setVisibility(View.VISIBLE);
               iv_workPhoneIv2.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                     Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + workPhoneTv2.getText().toString()));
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
      // The email row is first forced visible, then hidden together with its send icon and divider
      // when the bean has no address.
      emailLayou.setVisibility(View.VISIBLE);
      mailTv.setVisibility(View.VISIBLE);
      if (bean.getEmail() != null && !"".equals(bean.getEmail())) {
         sendMailIv.setVisibility(View.VISIBLE);
         mailTv.setText(bean.getEmail());
      }else {
         sendMailIv.setVisibility(View.GONE);
         emailLayou.setVisibility(View.GONE);
         emailLine.setVisibility(View.GONE);
         mailTv.setVisibility(View.GONE);
      }
      // A null or empty QQ value removes the row, its text and its divider.
      if (bean.getQq() != null && !"".equals(bean.getQq())) {
         qqTv.setText(bean.getQq());
         qqLayout.setVisibility(View.VISIBLE);
         qqTv.setVisibility(View.VISIBLE);
      } else {
         qqLayout.setVisibility(View.GONE);
         qqTv.setVisibility(View.GONE);
         qQLine.setVisibility(View.GONE);
      }
      postTv = (TextView)findViewById(R.id.postTv);
      postTv.setText(bean.getPost());
      infosend = (Button)findViewById(R.id.infosend);
      infosend.setOnClickListener(buttonClickListener);
      // equals is called on getEnable(), so the bean must carry a non-null enable value.
      // INVISIBLE, unlike GONE, keeps the button's space in the layout.
      if(bean.getEnable().equals("0")){
    	  infosend.setVisibility(View.VISIBLE);
      } else{
    	  infosend.setVisibility(View.INVISIBLE);
      }
      // Read last, after all views are bound; sendMsg relies on this value when the chat row is
      // tapped.
      partId = sp.getString("partyId", Constants.partyId);
   }
   /***
    * 点击事件监听器
    */
   MOAOnClickListener buttonClickListener = new MOAOnClickListener(){
      @Override
      public void onClick(View v) {
      switch(v.getId()){
         case R.id.tv_back:
            finish();
            break;
         // Opens the operation screen for this contact, identified only by its primary id.
         case R.id.tv_set:
            intent = new Intent();
            intent.setClass(ContactDetailActivity.this, ContactDetailOperateActivity.class);
            intent.putExtra("personBeanId", bean.getPrimaryId());
            startActivity(intent);
            break;
         case R.id.iv_workPhoneIv:
            Intent intent=new Intent("android.intent.action.DIAL",Uri.parse("tel:" +bean.getMobile()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            break;
         case R.id.sendMailIv:
            sendMailIv.setVisibility(View.VISIBLE);
            Log.i(TAG, "邮箱为：" + bean.getEmail());
            // A "mailto:" URI with ACTION_SENDTO restricts the handlers to email apps; the address
            // is trimmed before parsing.
            Uri uri = Uri.parse("mailto:" + bean.getEmail().toString().trim());
            Intent intent1 = new Intent(Intent.ACTION_SENDTO);
            intent1.setData(uri);
            Intent.createChooser(intent1, "请选择邮件客户端");
            startActivity(intent1);
            break;
         // Opens the compose screen with infoType 4 and the whole bean, the same extras used by
         // the email row in sendMsg.
         case R.id.infosend:
        	 Intent intentinfosend = new Intent();
        	 intentinfosend.putExtra("infoType", 4);
        	 intentinfosend.putExtra("infoBean", bean);
        	 intentinfosend.setClass(ContactDetailActivity.this, InfoWriteActivity.class);
        	 startActivity(intentinfosend);
        	 break;
         default:
            break;
      }
      }
   };
   /**
    * Handles the chat and email rows. The chat case calls getLogin with the contact's login name
    * and the stored partId, and only opens a chat when the login result is successful.
    */
   class sendMsg implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send_mes:
			// The chat intent is built before the login call but started only on success;
			// otherwise it is left unused in the field.
			intent = new Intent(ContactDetailActivity.this , ChatMainActivity.class);
			try{
				LoginResult result = Common.getThinkchatInfo().getLogin(bean.getLoginName(), "<chat-password>", partId);
				// Success means a non-null result whose state code is 0; any other result, or an
				// exception caught below, leaves the detail screen unchanged with no message.
				if(result != null && result.mState != null && result.mState.code == 0){// 登录成功
					baseHideProgressDialog();
					if(result.mUser != null){
						TCSession session = new TCSession();
						// The session is filled from the returned user: nickname as name, small
						// head image as avatar and uid as the sender id.
						session.setChatType(100);
						session.setSessionName(result.mUser.nickName);
						session.setSessionHead(result.mUser.mSmallHead);
						session.setFromId(result.mUser.uid);
						intent.putExtra("session", session);
						startActivity(intent);// 如果是单聊，直接跳到聊天接面
						// Finishing the detail screen means that pressing back from the chat skips
						// it.
						finish();// 结束当前ACTIVITY
					}
				}
			}catch(Exception e){
			}
			break;
		// Opens the same compose screen as the infosend button, with identical infoType and bean
		// extras.
		case R.id.send_email:
			intent = new Intent(ContactDetailActivity.this , InfoWriteActivity.class);
			intent.putExtra("infoBean", bean);
			intent.putExtra("infoType", 4);
			startActivity(intent);
			break;
		}
	} 
   }
   /**
    * Static, so it is available to the Log calls earlier in the class even though it is declared
    * last.
    */
   private static final String TAG = "ContactDetailActivity";
}
