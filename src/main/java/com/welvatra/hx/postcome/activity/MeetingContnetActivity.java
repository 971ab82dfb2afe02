/*
 * Popup editor that shows the "content" extra; Yes returns non-empty edited text under "content"
 * with result code 3, and No closes without a result.
 */
package com.welvatra.hx.postcome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.chinamobile.salary.R;

public class MeetingContnetActivity extends Activity implements View.OnClickListener {
	EditText editText;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up);
		intent = getIntent();
		editText = (EditText) findViewById(R.id.editTextPopUp);
		editText.setText(intent.getStringExtra("content"));
		Button buttonYes = (Button) findViewById(R.id.buttonYes);
		Button buttonNo = (Button) findViewById(R.id.buttonNo);
		buttonNo.setOnClickListener(this);
		buttonYes.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonYes:
			String name = editText.getText().toString();
			// Empty text leaves the popup open and returns nothing.
			if (name != null && !"".equals(name)) {
				Intent intent = new Intent();
				intent.putExtra("content", name);
				setResult(3, intent);
				finish();
			}
			break;
		case R.id.buttonNo:
			// With no setResult call, the caller receives RESULT_CANCELED.
			finish();
			break;
		}
	}
}
