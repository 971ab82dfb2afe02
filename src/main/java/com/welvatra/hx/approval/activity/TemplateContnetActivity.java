/*
 * Dialog-style editor that shows the content extra in a text field and, on confirm, returns the
 * edited text to the caller.
 */
package com.welvatra.hx.approval.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.chinamobile.salary.R;

/**
 * 编辑内容弹出框
 */
public class TemplateContnetActivity extends Activity implements View.OnClickListener {
	private Intent intent;
	
	EditText editText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView; the platform rejects feature
		// requests once content has been added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up);
		intent = getIntent();
		
		editText = (EditText)findViewById(R.id.editTextPopUp);
		editText.setText(intent.getStringExtra("content"));
		
		Button button_Yes = (Button) findViewById(R.id.buttonYes);
		Button button_No = (Button) findViewById(R.id.buttonNo);

		button_No.setOnClickListener(this);
		button_Yes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonNo:
			finish();
			break;
		case R.id.buttonYes:
			String text = editText.getText().toString();
			// Confirming with empty text does nothing and keeps the dialog open. Non-empty text is
			// returned under content with result code 3 rather than RESULT_OK.
			if(text != null && !"".equals(text)){
				Intent data = new Intent();
				data.putExtra("content", text);
				setResult(3, data);
				finish();
			}
			break;
		}
	}

}
