/*
 * Uses the same shell as NewDrActivity but has two destinations. The radio_lslc tab shows
 * HistoryFlowActivity and every other tab shows NewDrTemplateActivity. Each page is started
 * through the local activity manager and embedded in contentLiLayout. initView fires the handler
 * once with radio_wdlc, so the template list is the first page shown.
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
import com.welvatra.hx.approval.activity.HistoryFlowActivity;
import com.welvatra.hx.common.activity.BaseActivity;

/**
 * 用于新建和历史流程
 *
 */
public class NewDrHistoryActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	
	private static final String TAG = "NewDrlActivity";
	
	private View view;
	
	private RelativeLayout.LayoutParams params;
	private LinearLayout contentLiLayout;
	private RadioGroup palmApprovalRg;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "in onCreate method");
		
		initView();
		
	}

	private void initView() {
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view = getLayoutInflater().inflate(R.layout.activity_palm_approval, null);
		mainView.addView(view, params);
		
		palmApprovalRg = (RadioGroup) findViewById(R.id.approvalRg);
		palmApprovalRg.setOnCheckedChangeListener(this);
		contentLiLayout = (LinearLayout) findViewById(R.id.contentLiLayout);
		
		onCheckedChanged(palmApprovalRg, R.id.radio_wdlc);
		
	}

	
	/**
	 * 历史流程标签显示历史流程，其余标签显示模板列表（新建）。
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// 嵌入对应页面（原先把含 contentLiLayout 的整个布局加入其自身，会抛 IllegalStateException）
		intent = new Intent(this, checkedId == R.id.radio_lslc ? HistoryFlowActivity.class : NewDrTemplateActivity.class);
		// The target class name doubles as the activity id, so each page keeps its own id in the
		// manager. For example, switching from history back to templates asks again for the id of
		// NewDrTemplateActivity instead of sharing one id between both pages.
		view = getLocalActivityManager().startActivity(intent.getComponent().getClassName(), intent).getDecorView();
		// Clearing first leaves only the current page's view in the container and avoids adding a
		// view that still has a parent.
		contentLiLayout.removeAllViews();
		contentLiLayout.addView(view, params);
		
	
	}
	
}
