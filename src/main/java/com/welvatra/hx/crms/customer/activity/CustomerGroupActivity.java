/*
 * Hosts three embedded screens (customer list, contacts and visit records) in one container and
 * switches among them from a bottom radio group. initViews places the tab bar in the inherited
 * bottomView, labels its three buttons, registers the listener and then shows the customer screen
 * by calling the handler itself. Each switch starts or resumes the child screen through the local
 * activity manager under a fixed id and replaces mainView's content with that child's decor view.
 */
package com.welvatra.hx.crms.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.contact.activity.ContactPersonActivity;
import com.welvatra.hx.crms.visit.activity.VisitList;

public class CustomerGroupActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private final static String TAG = "CustomerGroupActivity";

	private View view;
	private RadioGroup bottomRadioGroup;
	private Intent intent;
	private ViewGroup.LayoutParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();

	}

	private void initViews() {
		View customerBottomView = LayoutInflater.from(this).inflate(R.layout.bottom_group_crm_view, null);
		bottomRadioGroup = (RadioGroup) customerBottomView.findViewById(R.id.bottom_radio_group);

		RadioButton rb = (RadioButton) customerBottomView.findViewById(R.id.radio_custom);
		rb.setText("客户");
		rb = (RadioButton) customerBottomView.findViewById(R.id.radio_contacts);
		rb.setText("联系人");
		rb = (RadioButton) customerBottomView.findViewById(R.id.radio_visit);
		rb.setText("拜访记录");

		// Clears whatever the base screen had in the bottom area before showing this tab bar.
		bottomView.removeAllViews();
		bottomView.setVisibility(View.VISIBLE);
		bottomView.addView(customerBottomView);

		bottomRadioGroup.setOnCheckedChangeListener(this);

		view = new View(this);
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// A direct call shows the customer list first; it does not change which radio button is
		// checked.
		onCheckedChanged(bottomRadioGroup, R.id.radio_custom);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_custom:
			intent = new Intent(CustomerGroupActivity.this, CustomerListActivity.class);
			// The fixed id lets the manager hand back the child already started under it instead
			// of building a new one each time.
			view = getLocalActivityManager().startActivity("custom", intent).getDecorView();
			break;
		case R.id.radio_contacts:
			intent = new Intent(CustomerGroupActivity.this, ContactPersonActivity.class);
			view = getLocalActivityManager().startActivity("contact", intent).getDecorView();
			break;
		case R.id.radio_visit:
			intent = new Intent(CustomerGroupActivity.this, VisitList.class);
			view = getLocalActivityManager().startActivity("visit", intent).getDecorView();
			break;
		default:
			break;
		}
		// For an unmatched id view keeps its previous value, so the last shown screen is simply
		// re-added.
		mainView.removeAllViews();
		mainView.addView(view, params);
	}
}
