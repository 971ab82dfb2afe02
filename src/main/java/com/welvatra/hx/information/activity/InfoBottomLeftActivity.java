/*
 * Shows the bottom_xingxing layout and routes taps on its addxingbiao and deletexingbiao items to
 * this activity's onClick. It reads nothing from the launching intent, so the intent and
 * informationBean fields stay unassigned.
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

public class InfoBottomLeftActivity extends Activity implements OnClickListener{
	private RelativeLayout add,delete;
	private Intent intent;
	private InformationBean informationBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_xingxing);
		initView();
	}
	private void initView(){
		add = (RelativeLayout)findViewById(R.id.addxingbiao);
		delete = (RelativeLayout)findViewById(R.id.deletexingbiao);
		// Because the activity itself is registered, both items share one onClick and are told
		// apart by view id.
		add.setOnClickListener(this);
		delete.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.addxingbiao:
			break;
			case R.id.deletexingbiao:
			break;
		}
	}
}
