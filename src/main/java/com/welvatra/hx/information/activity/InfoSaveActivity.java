/*
 * Shows a three-choice save prompt and reports the choice to the caller through the result code:
 * cancel finishes without setting a result, save sets 1 and don't-save sets 2.
 */
package com.welvatra.hx.information.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.salary.R;

/**  
 * @Description: 消息保存
 */
public class InfoSaveActivity extends Activity implements View.OnClickListener{
	
	private TextView infoSaveQuxiao;
	private TextView infoSaveSave;
	private TextView infoSaveNosave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_save);
		//初始化控件
		initView();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化控件
	 * @return void 返回类型
	 */
	private void initView() {
		// Each of the three views must exist in the info_save layout. All of them share this
		// activity as their click listener, and onClick dispatches by view id.
		infoSaveQuxiao = (TextView)findViewById(R.id.info_save_quxiao);
		infoSaveQuxiao.setOnClickListener(this);
		infoSaveSave = (TextView)findViewById(R.id.info_save_save);
		infoSaveSave.setOnClickListener(this);
		infoSaveNosave = (TextView)findViewById(R.id.info_save_nosave);
		infoSaveNosave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.info_save_quxiao:
			//退出当前界面
			finish();
			break;
		case R.id.info_save_save:
			setResult(1);
			finish();
			break;
		case R.id.info_save_nosave:
			setResult(2);
			finish();
			break;
		}
	}

}
