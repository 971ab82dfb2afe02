/*
 * Shows two tappable items for the InformationBean passed in under the "infobean" extra and hands
 * that bean on to another screen. Tapping huifu opens InfoReplyActivity, and tapping zhuanfa opens
 * InfoTransformActivity with isForward set to true; both pass infoType 3 and the bean under the
 * "infoBean" key.
 */
package com.welvatra.hx.information.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.pojo.InformationBean;

public class InfoBottomCenterActivity extends Activity implements OnClickListener{
	private RelativeLayout huiFu,zhuanFa;
	private Intent intent;
	private InformationBean informationBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_bottom_center);
		intent=getIntent();
		// Read once here so both click branches can forward it; it is null if the launcher
		// supplied no "infobean" extra.
		informationBean=(InformationBean)intent.getSerializableExtra("infobean");
		initView();
	}
	private void initView(){
		huiFu = (RelativeLayout)findViewById(R.id.huifu);
		zhuanFa = (RelativeLayout)findViewById(R.id.zhuanfa);
		huiFu.setOnClickListener(this);
		zhuanFa.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.huifu:
			intent = new Intent();
			intent.setClass(InfoBottomCenterActivity.this, InfoReplyActivity.class);
			intent.putExtra("infoType", 3);
			intent.putExtra("infoBean", informationBean);
			startActivity(intent);
			break;
		case R.id.zhuanfa:
			intent = new Intent(InfoBottomCenterActivity.this, InfoTransformActivity.class);
			intent.putExtra("infoType", 3);
			intent.putExtra("isForward", true);
			// 转发和回复时传回复内容
			intent.putExtra("infoBean", informationBean);
			startActivity(intent);
			break;
		}
	}
}
