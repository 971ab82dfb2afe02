package com.welvatra.hx.onlinetest.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;

/**
 * The position comes through the constructor and is kept in the arguments, so a fragment that the
 * fragment manager re-creates with the no-argument constructor shows the same question. Lint's rule
 * on non-default fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class OnlineTestDetailCTJFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {
	private TextView titleTv;
	private TextView detailTv;
	private RadioGroup radioGroup;
	private View rootView;
	private int postion = 0;

	public OnlineTestDetailCTJFragment(){
	}

	public OnlineTestDetailCTJFragment(int postion){
		Bundle args = new Bundle();
		args.putInt("postion", postion);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		postion = getArguments().getInt("postion");
		rootView = inflater.inflate(R.layout.onlinetestctj_fragment, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		titleTv = (TextView)rootView.findViewById(R.id.title);
		// postion indexes Constants.onlineTestDetailBeans, so it must be below that list's size or
		// get throws.
		titleTv.setText(Constants.onlineTestDetailBeans.get(postion).getContent());
		detailTv = (TextView) rootView.findViewById(R.id.detail_tv);
		
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every checked id falls to default, so selection changes do nothing.
		switch (checkedId) {
			default:
				return;
		}
	}
}
