/*
 * Hosts three tabs chosen by a radio group, each showing an embedded activity inside this screen.
 * initView inflates the page into mainView from BaseActivity, wires the radio group and shows the
 * first tab. onCheckedChanged starts the activity for the checked tab through the local activity
 * manager and swaps its window view into contentLiLayout.
 */
package com.welvatra.hx.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;

/**
 * @description:企业审批
 * 
 */
public class ReportPalmApprovalActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private final static String TAG = "PalmApprovalActivity";
	private Intent intent;
	private View view;
	private RadioGroup palmApprovalRg;
	private LinearLayout contentLiLayout;
	/**
	 * Full-size params, used both for the inflated page and for each tab's view.
	 */
	private RelativeLayout.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initView();
	}

	private void initView() {
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		view = this.getLayoutInflater().inflate(R.layout.activity_palm_approval, null);
		mainView.addView(view, params);
		palmApprovalRg = (RadioGroup) findViewById(R.id.approvalRg);
		palmApprovalRg.setOnCheckedChangeListener(this);
		contentLiLayout = (LinearLayout) findViewById(R.id.contentLiLayout);
		// Called directly because setting the listener does not fire it, so the first tab shows on
		// start.
		onCheckedChanged(palmApprovalRg, R.id.radio_wdlc);
		/** 程序启动，默认显示第一个Tab */
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_wdlc:
			/** @description:我的流程 */
			intent = new Intent(this, ReportMyFlowActivity.class);
			// Each tab uses a fixed id, so the manager keeps one embedded activity per tab.
			view = getLocalActivityManager().startActivity("MyFlowActivity",
					intent).getDecorView();
			break;
		case R.id.radio_wdsp:
			/** @description:我的审批 */
			intent = new Intent(this, ReportMyApprovalActivity.class);
			view = getLocalActivityManager().startActivity(
					"MyApprovalActivity", intent).getDecorView();
			break;
		case R.id.radio_lslc:
			/** @description:历史流程 */
			intent = new Intent(this, ReportHistoryFlowActivity.class);
			view = getLocalActivityManager().startActivity(
					"HistoryFlowActivity", intent).getDecorView();
			break;
		}
		/** @description:移除全部view，然后添加当前view */
		contentLiLayout.removeAllViews();
		// Earlier tab views are removed first, so only the current one stays. An id not in the
		// switch leaves view unchanged, so the last view is added again.
		contentLiLayout.addView(view, params);
	}

}
