/*
 * Embeds the template list in the shared approval layout. onCreate inflates activity_palm_approval
 * into the base activity's mainView and wires the radio group. It then calls onCheckedChanged once
 * by hand, so the list appears before any tap. Every later check change starts
 * NewDrTemplateActivity again under one fixed id and shows its decor view in contentLiLayout.
 */
package com.welvatra.hx.newdr.activity;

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
 * 用于抄送流程
 *
 */
public class NewDrActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	
	private static final String TAG = "NewDrlActivity";
	
	private View view;
	private RadioGroup palmApprovalRg;
	private LinearLayout contentLiLayout;
	private Intent intent;
	private RelativeLayout.LayoutParams params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "in onCreate method");
		
		initView();
		
	}

	private void initView() {
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The layout is inflated with a null parent, so its root's own layout params are dropped
		// and params supplies the full-size layout when the view is added.
		view = getLayoutInflater().inflate(R.layout.activity_palm_approval, null);
		mainView.addView(view, params);
		
		palmApprovalRg = (RadioGroup) findViewById(R.id.approvalRg);
		palmApprovalRg.setOnCheckedChangeListener(this);
		
		contentLiLayout = (LinearLayout) findViewById(R.id.contentLiLayout);
		
		onCheckedChanged(palmApprovalRg, R.id.radio_wdlc);
		
	}

	
	/**
	 * checkedId is not read. Every choice clears the container and shows the template list (新建上报).
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// 嵌入模板列表页面（原先把含 contentLiLayout 的整个布局加入其自身，会抛 IllegalStateException）
		intent = new Intent(this, NewDrTemplateActivity.class);
		view = getLocalActivityManager().startActivity("NewDrTemplateActivity", intent).getDecorView();
		// Clearing first matters because a view can have only one parent. Re-adding a decor view
		// that is still attached to contentLiLayout would throw.
		contentLiLayout.removeAllViews();
		contentLiLayout.addView(view, params);
	
	}
	
}
