/*
 * A small chooser screen without a title bar: file_add, img_add and file each finish it with their
 * own result code (6, 3 and 7) for the caller. Cancel, or a touch that no view handles, closes it
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.welvatra.hx.information.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.chinamobile.salary.R;

/**
 * 更多操作界面
 */
public class ContactDetailOperateActivity extends Activity implements View.OnClickListener {
	private Button file, file_add, img_add, cancel;
	private static final String TAG = "ContactDetailOperateActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.affix_detail_operate);
		Log.d(TAG, "in onCreate method");
		initViews();
	}

	private void initViews() {
		file = (Button) findViewById(R.id.file);
		file_add = (Button) findViewById(R.id.file_add);
		img_add = (Button) findViewById(R.id.img_add);
		cancel = (Button) findViewById(R.id.cancel);
		file.setOnClickListener(this);
		file_add.setOnClickListener(this);
		img_add.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * 点击空白关闭窗口
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no child view consumed, so taps on the
		// buttons still reach onClick.
		this.finish();
		return true;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.file_add:
			this.setResult(6);
			finish();
			break;
		case R.id.img_add:
			this.setResult(3);
			finish();
			break;
		case R.id.file:
			this.setResult(7);
			finish();
			break;
		case R.id.cancel:
			this.finish();
			break;
		default: 
			break;
		}
	}
}
