/*
 * Hosts the contact screens as tabs. A radio group in the title bar selects organisation, list or
 * attention mode. Each choice starts the matching activity through the LocalActivityManager and
 * places its decor view in mainView. titleView, contactTopView and mainView are inherited from
 * BaseActivity.
 */
package com.welvatra.hx.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.activity.BaseActivity;

public class ContactGroupActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	

	private static final String TAG = "ContactGroupActivity";
	
	private RadioGroup bottomRadioGroup;
	
	private View view;
	
	/**
	 * Fill-parent size shared by every embedded mode view.
	 */
	private RelativeLayout.LayoutParams params;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();
	}

	/**
	 * The title bar holds the mode tabs and stays shown in every mode; list mode is opened first.
	 */
	private void initViews() {
		intent = new Intent();
		titleView.setVisibility(View.VISIBLE);
		// Cleared first so contactTopView is added to the title bar only once.
		titleView.removeAllViews();
		titleView.addView(contactTopView);
		
		
		bottomRadioGroup = (RadioGroup) contactTopView.findViewById(R.id.contact_radio);
		bottomRadioGroup.setOnCheckedChangeListener(this);
		
		params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		// The listener is called directly, so list mode is shown without changing which radio
		// button is checked.
		onCheckedChanged(bottomRadioGroup, R.id.radio_listForm);
	}

	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// 组织结构模式
		case R.id.radio_organize:
			intent = new Intent(ContactGroupActivity.this,ContactOrganizeActivity.class);
			// 组织机构页的返回按钮取栈顶的标题栏，即本页显示的这个
			Constants.contactOrgazineTitleStack.add(contactTopView);
			// 通过LocalActivityManager启动页面并将之嵌入到当前页面
			view = this.getLocalActivityManager().startActivity("contact_organize", intent).getDecorView();
			break;
			// 列表模式
		case R.id.radio_listForm:
			intent = new Intent(ContactGroupActivity.this,ContactListActivity.class);
			// The id string keys the embedded activity in the LocalActivityManager, so each mode
			// keeps its own entry.
			view = this.getLocalActivityManager().startActivity("contact_attention", intent).getDecorView();
			break;
			// 联系人关注
		case R.id.radio_attention:
			intent = new Intent(ContactGroupActivity.this,ContactAttentionActivity.class);
			view = this.getLocalActivityManager().startActivity("contact_list", intent).getDecorView();
			break;
		default:
			break;
		}
		// Only one mode view is shown at a time; an unknown id leaves view unchanged, so the
		// previous mode view is added back.
		mainView.removeAllViews();
		mainView.addView(view,params);
	}


}
