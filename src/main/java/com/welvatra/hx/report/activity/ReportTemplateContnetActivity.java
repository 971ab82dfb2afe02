/*
 * Popup editor that shows the "content" extra in a text box and returns the edited text. Yes with
 * non-empty text sends it back as "content" with result code 3 and closes. No closes without
 * setting a result.
 */
package com.welvatra.hx.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.chinamobile.salary.R;

public class ReportTemplateContnetActivity extends Activity implements
		View.OnClickListener {

	EditText editText;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up);
		intent = getIntent();
		editText = (EditText) findViewById(R.id.editTextPopUp);
		editText.setText(intent.getStringExtra("content"));// editText赋值
		Button buttonYes = (Button) findViewById(R.id.buttonYes);
		Button buttonNo = (Button) findViewById(R.id.buttonNo);
		buttonNo.setOnClickListener(this);
		buttonYes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonNo:
			finish();
			break;
		case R.id.buttonYes:
			String string = editText.getText().toString();// 传输editText
			// Empty text does nothing, so the popup stays open until text is entered or No is
			// pressed.
			if (string == null || "".equals(string)) {
			} else {
				Intent intentA = new Intent();
				intentA.putExtra("content", string);
				setResult(3, intentA);
				finish();
			}
			break;
		}
	}
}
