/*
 * Pages through a fixed set of ten generated questions for the wrong-question review. initData
 * appends ten beans to the shared Constants.onlineTestDetailBeans list before the pager and its
 * adapter are set up, and the page count and counter are tied to ten throughout. Previous and next
 * are bounded by indices 0 and 9 and update the counter themselves. Leaving the screen replaces
 * the shared list.
 */
package com.welvatra.hx.onlinetest.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.onlinetest.adapter.OnlineTestDetailCTjAdapter;
import com.welvatra.hx.onlinetest.bean.OnlineTestDetailBean;

import java.util.ArrayList;

/**
 * 错题集
 */
public class OnlineTestDetailCTJActivity extends FragmentActivity implements View.OnClickListener {
	private final static String TAG = "OnlineTestDetailActivity";
	private TextView testNumTv;
	private TextView topCenterTv;
	private Button sytBtn;
	private Button xytBtn;
	private Button backBtn;
	private Button daanBtn;
	private Button delBtn;
	private ViewPager contentViewPager;
	/**
	 * Zero-based page index, updated by onPageSelected and read by the navigation buttons.
	 */
	private int location = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		setContentView(R.layout.onlinetestdetailctj_layout);
		initView();
	}

	private void initView() {
		sytBtn = (Button) findViewById(R.id.syt_btn);
		xytBtn = (Button) findViewById(R.id.xyt_btn);
		backBtn = (Button) findViewById(R.id.title_leftBtnBack);
		daanBtn = (Button) findViewById(R.id.daan_btn);
		delBtn = (Button) findViewById(R.id.del_btn);
		sytBtn.setOnClickListener(this);
		xytBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		daanBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		testNumTv = (TextView) findViewById(R.id.testnum_tv);
		topCenterTv = (TextView) findViewById(R.id.TitleText);
		// Fixed at ten, matching the ten beans initData adds and the adapter's page count.
		testNumTv.setText("1/10");
		// Appends to the shared list rather than replacing it, so it runs before the adapter is
		// attached.
		initData();
		contentViewPager = (ViewPager) findViewById(R.id.pager);
		contentViewPager.setOffscreenPageLimit(0);
		OnlineTestDetailCTjAdapter adapter = new OnlineTestDetailCTjAdapter(
				getSupportFragmentManager());
		// Must stay equal to the ten beans added in initData and the 9 used as the last index.
		adapter.setNum(10);
		contentViewPager.setAdapter(adapter);
		contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				testNumTv.setText(String.valueOf(position + 1) + "/" + 10);
				location = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private void initData() {
		for (int i = 0; i < 10; i++) {
			OnlineTestDetailBean onlineTestDetailBean = new OnlineTestDetailBean();
			// Numeric addition happens before string joining, so i = 2 gives "3、" followed by the
			// sentence and a trailing "2".
			onlineTestDetailBean.setContent(i + 1 + "、变更车道前确认后方无来车是可以不开转向灯变道" + i);
			Constants.onlineTestDetailBeans.add(onlineTestDetailBean);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftBtnBack:
			finish();
			break;
		case R.id.syt_btn:
			if (location == 0) {
				Toast.makeText(this, "已经是第一题", 0).show();
			} else {
				int num = location - 1;
				contentViewPager.setCurrentItem(num);
				// Written directly with the same text onPageSelected would produce, e.g. moving
				// back from location 3 shows "3/10".
				testNumTv.setText(String.valueOf(num + 1) + "/" + 10);
			}
			break;
		case R.id.xyt_btn:
			// 9 is the last index of the ten pages.
			if (location == 9) {
				Toast.makeText(this, "已经是最后一题", 0).show();
			} else {
				int num1 = location + 1;
				contentViewPager.setCurrentItem(num1);
				testNumTv.setText(String.valueOf(num1 + 1) + "/" + 10);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The list is replaced on every destroy, including a rotation; the re-run onCreate then
	 * refills it with ten fresh beans.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清掉示例题，免得下一份试卷的题接在它们后面
		Constants.onlineTestDetailBeans = new ArrayList<OnlineTestDetailBean>();
	}
}
