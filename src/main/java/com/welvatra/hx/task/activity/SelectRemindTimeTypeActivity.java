/*
 * Lets the user pick a reminder lead time from seven buttons and returns result code 3 with an int
 * "number" extra. Values 0 to 5 run from no reminder to one day, the same order as the six type-1
 * rows in SecduleDiaActivity, and cancel sends 6. A touch reaching onTouchEvent finishes the
 * activity without a result. operateData builds the seven matching labels in that same numeric
 * order.
 */
package com.welvatra.hx.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.pojo.InfoOperateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提醒时间类型，返回所选项的编号
 */
public class SelectRemindTimeTypeActivity extends Activity implements
		View.OnClickListener {
	private Button no_minutes, five_minutes, fifteen_minutes, half_of_hour,
			one_hour, one_day, cancel;

	private static final String TAG = "SelectRemindTimeTypeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_remindtime_type);
		Log.d(TAG, "in onCreate method");

		initViews();
	}

	private void initViews() {

		no_minutes = (Button) findViewById(R.id.no_minutes);
		five_minutes = (Button) findViewById(R.id.five_minutes);
		fifteen_minutes = (Button) findViewById(R.id.fifteen_minutes);
		half_of_hour = (Button) findViewById(R.id.half_of_hour);
		one_hour = (Button) findViewById(R.id.one_hour);
		one_day = (Button) findViewById(R.id.one_day);
		cancel = (Button) findViewById(R.id.cancel);

		// All seven buttons share this listener, and onClick tells them apart by view id.
		no_minutes.setOnClickListener(this);
		five_minutes.setOnClickListener(this);
		fifteen_minutes.setOnClickListener(this);
		half_of_hour.setOnClickListener(this);
		one_hour.setOnClickListener(this);
		one_day.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	/*
	 * 对话框之外触摸屏幕消失对话框
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		// Returning true marks the touch as consumed instead of passing it to the superclass.
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancel:
			// Cancel still returns result code 3, so the caller must check for number 6 to tell
			// cancelling apart from a choice.
			intent.putExtra("number", 6);
			SelectRemindTimeTypeActivity.this.setResult(3, intent);
			finish();
			break;
		case R.id.no_minutes:
			intent.putExtra("number", 0);
			SelectRemindTimeTypeActivity.this.setResult(3, intent);
			finish();
			break;
		case R.id.five_minutes:
			intent.putExtra("number", 1);
			SelectRemindTimeTypeActivity.this.setResult(3, intent);
			finish();
			break;
		case R.id.fifteen_minutes:
			intent.putExtra("number", 2);
			SelectRemindTimeTypeActivity.this.setResult(3, intent);
			finish();
			break;
		case R.id.half_of_hour:
			intent.putExtra("number", 3);
			SelectRemindTimeTypeActivity.this.setResult(3, intent);
			finish();
			break;
		case R.id.one_hour:
			intent.putExtra("number", 4);
			SelectRemindTimeTypeActivity.this.setResult(3, intent);
			finish();
			break;
		case R.id.one_day:
			intent.putExtra("number", 5);
			SelectRemindTimeTypeActivity.this.setResult(3, intent);
			finish();
			break;

		}
	}

	@SuppressWarnings("unused")
	private List<InfoOperateTypeBean> operateData(int operateType) {
		List<InfoOperateTypeBean> data = new ArrayList<InfoOperateTypeBean>();
		if (operateType == 7) {// 修改提醒相关
			for (int i = 0; i < 7; i++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (i == 0) {
					bean.setOperateType("不提醒");
				} else if (i == 1) {
					bean.setOperateType("5分钟");
				} else if (i == 2) {
					bean.setOperateType("15分钟");
				} else if (i == 3) {
					bean.setOperateType("30分钟");
				} else if (i == 4) {
					bean.setOperateType("1小时");
				} else if (i == 5) {
					bean.setOperateType("1天");
				} else if (i == 6) {
					bean.setOperateType("取消");
				}
				data.add(bean);
			}
		}
		return data;
	}

}
