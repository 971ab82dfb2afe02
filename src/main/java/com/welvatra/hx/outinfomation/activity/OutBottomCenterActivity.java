/*
 * Shows a two-row bottom menu for one outside mail. It passes that mail, received under the extra
 * key infobean, on to the reply screen or the transform screen.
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
 * 外部邮件底部中间点击事件
 * 
 */
public class OutBottomCenterActivity extends Activity implements View.OnClickListener {
	private Intent intent;
	private RelativeLayout huiFu, zhuanFa;
	private EmailListListInfoBean informationBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bottom_center);
		intent = this.getIntent();
		// Read once here and passed on under the key infoBean; if the extra is missing, this is
		// null.
		informationBean = (EmailListListInfoBean) intent.getSerializableExtra("infobean");
		initView();
	}

	private void initView() {

		huiFu = (RelativeLayout) findViewById(R.id.huifu);
		zhuanFa = (RelativeLayout) findViewById(R.id.zhuanfa);

		huiFu.setOnClickListener(this);
		zhuanFa.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huifu:
			Intent intent = new Intent();
			intent.setClass(this, OutInfoReplyActivity.class);
			// Both targets get infoType 3. The transform screen also gets isForward true and opt
			// "1", which the reply screen does not receive.
			intent.putExtra("infoType", 3);
			intent.putExtra("infoBean", informationBean);
			startActivity(intent);
			break;
		case R.id.zhuanfa:
			Intent intent1 = new Intent();
			intent1.setClass(this, OutInfoTransformActivity.class);
			intent1.putExtra("isForward", true);
			intent1.putExtra("infoType", 3);
			intent1.putExtra("infoBean", informationBean);
			intent1.putExtra("opt", "1");
			startActivity(intent1);
			break;
		default:
			break;
		}

	}

}
