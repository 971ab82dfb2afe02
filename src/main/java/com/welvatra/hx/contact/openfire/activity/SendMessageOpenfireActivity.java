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
import com.welvatra.hx.contact.openfire.biz.OpenfireReceiver;
import com.welvatra.hx.contact.openfire.biz.OpenfireSession;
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
		// 聊天等界面仍在主线程使用即时通讯连接：放开主线程的网络限制（否则 3.0 以上总是失败）；
		// 连接与登录在后台线程进行，服务器慢或连不上时界面不卡住
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		new Thread(new Runnable() {
			public void run() {
				initLoginOpenfire();
			}
		}).start();
		
	}
	void initLoginOpenfire(){
		try {
			
			XMPPConnection con=OpenfireSession.getInstance().getCon();
			if(con.isAuthenticated()){
				Log.e("sdf", "登录成功");
				runOnUiThread(new Runnable() {
					public void run() {
						init();
					}
				});
			}else{
				OpenfireSession.getInstance().logOut();
				XMPPConnection conm=OpenfireSession.getInstance().getCon();
				conm.login( sp.getString("loginName", ""), sp.getString("password", ""), "OPENFIRETEST");
				if(conm.isAuthenticated()){
					// 界面与 OpenfireReceiver（其 Handler 须在主线程建立）回到主线程
					runOnUiThread(new Runnable() {
						public void run() {
							OpenfireReceiver.setContext(getApplicationContext());
							OpenfireReceiver.getInstance().messListener();
							OpenfireReceiver.getInstance().fileListener();
							Log.e("sdf", "登录成功");
							init();
						}
					});
				}else{
					Log.e("sdf", "登录失败");
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SendMessageOpenfireActivity.this, "登录失败",Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
			
			
		} catch (Exception err) {
			err.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(SendMessageOpenfireActivity.this, "登录失败",Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
	
	}
	private void init() {
		OpenfireSession.getInstance().setUserActivity(this);
		initData();
	}
	void initData(){
		try {
			String cuStr= Constants.openName+"@"+Constants.openServiceUrl;
			OpenfireSession.getInstance().setCu(cuStr);
			System.out.println("cuStr:"+cuStr);
			Intent intent=new Intent(SendMessageOpenfireActivity.this,ChatActivity.class);
			startActivity(intent);
			this.finish();
		} catch (Exception err) {
			err.printStackTrace();
			
		}
	}
}
