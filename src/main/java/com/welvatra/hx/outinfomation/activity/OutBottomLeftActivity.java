/*
 * Shows a bottom panel with an add row and a delete row and registers this activity for their
 * clicks. The switch in onClick has only a default branch, so taps on either row take no action.
 * No intent extra is read, so informationBean stays null.
 */
package com.welvatra.hx.outinfomation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.outinfomation.pojo.EmailListListInfoBean;

/**
 * 外部邮件底部左边点击事件
 * 
 */
public class OutBottomLeftActivity extends Activity implements View.OnClickListener {
	private Intent intent;
	private RelativeLayout add, delete;
	private EmailListListInfoBean informationBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_bottom_xingxing);
		initView();
	}

	private void initView() {

		add = (RelativeLayout) findViewById(R.id.addxingbiao);
		delete = (RelativeLayout) findViewById(R.id.deletexingbiao);

		add.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
}
