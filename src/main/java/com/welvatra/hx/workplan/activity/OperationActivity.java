/*
 * Shows a set of plan operation buttons and reveals only those that suit the plan status passed in
 * the "status" string extra. The buttons are looked up and wired to this activity's click handler
 * before showButton runs, because that method changes their visibility. Any touch that reaches the
 * activity instead of a button closes the screen.
 */
package com.welvatra.hx.workplan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.chinamobile.salary.R;

/**
 * 
 * @describe 工作计划操作界面
 */
public class OperationActivity extends Activity implements View.OnClickListener {
	private Button editBtn;
	private Button deleteBtn;
	private Button updateBtn;
	private Button stopBtn;
	private Button contBtn;
	private Button endBtn;
	private static final String SM_TAG = "OperationActivity";
	//动作类型
	private String status = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation);
		initView();
	}
	
	private void initView(){
		editBtn = (Button) findViewById(R.id.edit_btn);
		deleteBtn = (Button)findViewById(R.id.delete_btn);
		updateBtn = (Button)findViewById(R.id.update_btn);
		stopBtn = (Button)findViewById(R.id.stop_btn);
		endBtn = (Button)findViewById(R.id.end_btn);
		contBtn = (Button)findViewById(R.id.cont_btn);
		editBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		endBtn.setOnClickListener(this);
		contBtn.setOnClickListener(this);
		//获取intent中传过来的值
		status = getIntent().getStringExtra("status");
		showButton();
		
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no button consumes ends the activity, so tapping outside the buttons
		// dismisses the screen.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// 编辑
			case R.id.edit_btn:
				
				break;
		//删除
			case R.id.delete_btn:
				
				break;
		//更新	
			case R.id.update_btn:
				
				break;
		}
		
	}
	
	//根据状态来控制按钮的出现
	private void showButton(){
		// No button is hidden here. Status "0" reveals edit, delete and update; "1" reveals stop,
		// end and update; "2" reveals continue, end and update; and "3" or any other value reveals
		// nothing more.
		if(status.equals("0")){
			editBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			updateBtn.setVisibility(View.VISIBLE);
		}else if(status.equals("1")){
			stopBtn.setVisibility(View.VISIBLE);
			endBtn.setVisibility(View.VISIBLE);
			updateBtn.setVisibility(View.VISIBLE);
		}else if(status.equals("2")){
			contBtn.setVisibility(View.VISIBLE);
			endBtn.setVisibility(View.VISIBLE);
			updateBtn.setVisibility(View.VISIBLE);
		}else if(status.equals("3")){
			
		}
		
	}
}
