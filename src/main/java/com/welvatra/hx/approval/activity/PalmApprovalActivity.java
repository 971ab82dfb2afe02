/*
 * Hosts the approval section as a tabbed screen. Its layout is inflated into the base activity's
 * mainView, and a radio group chooses whether MyFlowActivity, MyApprovalActivity or
 * HistoryFlowActivity is shown in contentLiLayout. Each switch starts the chosen activity through
 * the local activity manager and swaps that activity's decor view into the content area.
 */
package com.welvatra.hx.approval.activity;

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
 * 移动审批Activity
 */
public class PalmApprovalActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "PalmApprovalActivity";
	private View view;
	//显示内容的布局
	private LinearLayout contentLiLayout;
	private RadioGroup palmApprovalRg;
	private RelativeLayout.LayoutParams params;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"in onCreate method");
		initView();
	}

	private void initView() {
		//初始化LayoutParams
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view = getLayoutInflater().inflate(R.layout.activity_palm_approval, null);
		mainView.addView(view, params);
		//获取RadioGroup单选按钮组
		palmApprovalRg = (RadioGroup)findViewById(R.id.approvalRg);
		// Setting the listener does not fire it for the current state, so onCheckedChanged is
		// called directly below to load MyFlowActivity at start.
		palmApprovalRg.setOnCheckedChangeListener(this);
		//获取显示内容的布局
		contentLiLayout = (LinearLayout)findViewById(R.id.contentLiLayout);
		//模拟选中按钮,默认显示我的流程
		onCheckedChanged(palmApprovalRg, R.id.radio_wdlc);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case starts its activity under a fixed id. An id that matches no case leaves view
		// unchanged, so the previous page is added again after the layout is cleared.
		switch(checkedId){
		case R.id.radio_wdlc:
			//设置意图
			intent = new Intent(this,MyFlowActivity.class);
			//加载我的流程页面
			view = getLocalActivityManager().startActivity("MyFlowActivity", intent).getDecorView();
			break;
		case R.id.radio_wdsp:
			intent = new Intent(this,MyApprovalActivity.class);
			view = getLocalActivityManager().startActivity("MyApprovalActivity", intent).getDecorView();
			break;
		case R.id.radio_lslc:
			intent = new Intent(this,HistoryFlowActivity.class);
			view = getLocalActivityManager().startActivity("HistoryFlowActivity", intent).getDecorView();
			break;
		}
		//移除原先布局中的所有内容
		contentLiLayout.removeAllViews();
		//将新view添加到布局中
		contentLiLayout.addView(view,params);
		
	}

}
