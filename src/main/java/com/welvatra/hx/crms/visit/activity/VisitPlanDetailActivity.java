/*
 * Displays one visit record's fields in read-only text views, with a title-bar button that closes
 * the screen. onCreate calls initView, initData and loadData in that order. The views must be
 * found and the VisitInfoBean read from the intent extra "DetailVisitData" before loadData can
 * fill in the text.
 */
package com.welvatra.hx.crms.visit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;

public class VisitPlanDetailActivity extends BaseActivity{
	private static final String TAG = "VisitPlanDetailActivity";
	
	private View view;
	private TextView m_nameTextView;
	private TextView m_targetTextView;
	private TextView m_contentTextView;
	private TextView m_startTimeTextView;
	private TextView m_endTimeTextView;
	private TextView m_signInTimeTextView;
	private TextView m_signOutTimeTextView;
	private TextView m_signInAddressTextView;
	private TextView m_signOutAddressTextView;
	private TextView m_summaryTextView;
	
	/**
	 * Set in initData from the launching intent and read only by loadData.
	 */
	private VisitInfoBean m_visitInfoBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		// MATCH_PARENT in both directions lets the detail layout fill mainView.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  

		view = getLayoutInflater().inflate(R.layout.activit_visit_plan_detail, null);
		mainView.addView(view,params);
		m_nameTextView =(TextView)view.findViewById(R.id.textViewVisitDetailName);
		m_targetTextView =(TextView)view.findViewById(R.id.textViewVisitDetailTarget);
		m_contentTextView =(TextView)view.findViewById(R.id.textViewVisitDetailContent);
		
		m_startTimeTextView =(TextView)view.findViewById(R.id.textViewVisitDetailStartTime);
		m_endTimeTextView =(TextView)view.findViewById(R.id.textViewVisitDetailEndTime);
		m_signInTimeTextView =(TextView)view.findViewById(R.id.textViewVisitDetailSignInTime);
		m_signOutTimeTextView =(TextView)view.findViewById(R.id.textViewVisitDetailSignOutTime);
		
		m_signInAddressTextView =(TextView)view.findViewById(R.id.textViewVisitDetailSignInAddress);
		m_signOutAddressTextView =(TextView)view.findViewById(R.id.textViewVisitDetailSignOutAddress);
		
		m_summaryTextView =(TextView)view.findViewById(R.id.textViewVisitDetailSummary);
		
		//设置标题
		setTitleText("记录详情");
		//设置左边button
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// The sender must put a serialised VisitInfoBean under "DetailVisitData"; the cast assumes
		// exactly that type.
		m_visitInfoBean = (VisitInfoBean) intent.getSerializableExtra("DetailVisitData");
	}
	
	/**
	 * 加载显示数据
	 */
	private void loadData() {
		// Each text view shows one getter's value. The summary view at the end shows the visit
		// content, not the plan content shown near the top.
		m_nameTextView.setText(m_visitInfoBean.getVisitCustom());
		m_targetTextView.setText(m_visitInfoBean.getVisitTarget());
		m_contentTextView.setText(m_visitInfoBean.getContent());
		
		m_startTimeTextView.setText(m_visitInfoBean.getStartDate());
		m_endTimeTextView.setText(m_visitInfoBean.getEndDate());
		m_signInTimeTextView.setText(m_visitInfoBean.getSignInTime());
		m_signOutTimeTextView.setText(m_visitInfoBean.getSignOutTime());
		
		m_signInAddressTextView.setText(m_visitInfoBean.getSignInAddress());
		m_signOutAddressTextView.setText(m_visitInfoBean.getSignOutAddress());
		
		m_summaryTextView.setText(m_visitInfoBean.getVisitContent());
	}
	
}
