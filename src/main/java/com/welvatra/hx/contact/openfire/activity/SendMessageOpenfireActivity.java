package com.welvatra.hx.contact.openfire.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.openfire.biz.CO;
import com.welvatra.hx.contact.openfire.biz.SE;
import com.welvatra.hx.contact.openfire.util.ExitUtil;

import org.jivesoftware.smack.XMPPConnection;

public class SendMessageOpenfireActivity  extends Activity {
	public static final int LOGIN_SUCCESS=1;
	public static final int LOGIN_FAILED=2;
	public static final int EXIT=3;
	public static final int SEND_MSG=4;
	public static final int RECEIVE_MSG=5;
	private XMPPConnection conn;
	private StringBuffer sb = new StringBuffer();
	
    protected SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp=this.getSharedPreferences("basic_info", Context.MODE_PRIVATE);
		
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.chat);
		// 连接与登录在主线程进行：放开主线程的网络限制（否则 3.0 以上总是登录失败）
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		initLoginOpenfire();
		
	}
	void initLoginOpenfire(){
		try {
			
			XMPPConnection con=SE.getInstance().getCon();
			if(con.isAuthenticated()){
				Log.e("sdf", "登录成功");
				init();
			}else{
				SE.getInstance().logOut();
				XMPPConnection conm=SE.getInstance().getCon();
				conm.login( sp.getString("loginName", ""), sp.getString("password", ""), "OPENFIRETEST");
				if(conm.isAuthenticated()){
					CO.setContext(this.getApplicationContext());
					CO.getInstance().messListener();
					CO.getInstance().fileListener();
					Log.e("sdf", "登录成功");
					init();
				}else{
					Log.e("sdf", "登录失败");
					Toast.makeText(SendMessageOpenfireActivity.this, "登录失败",Toast.LENGTH_LONG).show();
					this.finish();
				}
			}
			
			
		} catch (Exception err) {
			err.printStackTrace();
			Toast.makeText(SendMessageOpenfireActivity.this, "登录失败",Toast.LENGTH_LONG).show();
			this.finish();
		}
	
	}
	private void init() {
		SE.getInstance().setUserActivity(this);
		initData();
	}
	void initData(){
		try {
			String cuStr= Constants.openName+"@"+Constants.openServiceUrl;
			SE.getInstance().setCu(cuStr);
			System.out.println("cuStr:"+cuStr);
			Intent intent=new Intent(SendMessageOpenfireActivity.this,ChatActivity.class);
			startActivity(intent);
			this.finish();
		} catch (Exception err) {
			err.printStackTrace();
			
		}
	}
}
