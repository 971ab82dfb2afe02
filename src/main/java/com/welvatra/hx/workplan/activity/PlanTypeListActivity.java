/*
 * Hosts the personal and department plan lists as embedded activities and switches between them
 * with a bottom RadioGroup. Each check starts or resumes its activity through the
 * LocalActivityManager under a fixed id and puts that window's decor view into mainView. initViews
 * fills the bottom bar first, then calls onCheckedChanged directly so that the personal list is
 * shown at start.
 */
package com.welvatra.hx.workplan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;

/**
 * 计划Activity，底部RadioGroup
 */
public class PlanTypeListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private View view;
	private RelativeLayout.LayoutParams params;
	private RadioGroup bottomRadioGroup;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();
	}

	private void initViews() {
		intent = new Intent();
		// Clearing bottomView first makes the inflated radio group its only content.
		this.bottomView.removeAllViews();
		View bottomViews = getLayoutInflater().inflate(
				R.layout.work_radiogroup_bottom, null);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.bottomView.addView(bottomViews, params);
		this.bottomView.setVisibility(View.VISIBLE);

		bottomRadioGroup = (RadioGroup) this.bottomView
				.findViewById(R.id.workplan_bottom_radio_group);
		bottomRadioGroup.setOnCheckedChangeListener(this);
		// params is reassigned after the bottom bar has used it, because onCheckedChanged adds the
		// embedded view to mainView with this value. It must be set before the call below.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		/* 将默认radiogroup选中个人计划 */
		onCheckedChanged(bottomRadioGroup, R.id.personalPlan);
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		switch (checkedId) {
		case R.id.personalPlan:
			intent = new Intent(this, PersonalWorkPlanListActivity.class);
			// The embedded activity's decor view, not its content view, is what goes into
			// mainView.
			view = getLocalActivityManager().startActivity("contact_organize",
					intent).getDecorView();
			break;
		case R.id.departmentPlan:
			intent = new Intent(this, DepartmentWorkPlanListActivity.class);
			view = getLocalActivityManager().startActivity("contact_attention",
					intent).getDecorView();
			break;
		}
		// Only one embedded list is visible at a time. For an id matched by neither case, view
		// keeps its previous value and is added again.
		this.mainView.removeAllViews();
		this.mainView.addView(view, params);
	}

}
