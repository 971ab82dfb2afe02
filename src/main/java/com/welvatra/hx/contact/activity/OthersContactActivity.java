/*
 * Hosts three contact lists as tabs, placing the chosen child activity's window into mainView
 * through LocalActivityManager. Each tab click sets the colors of the three labels and underline
 * images, slides topFrontBgTv, starts the child activity under a fixed id ("selfcontact",
 * "allcontact" or "sharecontact"), and replaces mainView's content with that child's decor view.
 * initViews selects the first tab by simulating a click on it, so the same code path builds the
 * first screen.
 */
package com.welvatra.hx.contact.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.AppUtils;
import com.welvatra.hx.common.activity.BaseActivity;

/**
 * 实现三个通讯录界面的容器
 */
@SuppressLint("ResourceAsColor")
public class OthersContactActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "OthersContactActivity";

	// topView
	private TextView selfContactTv;
	private TextView allContactTv;
	private TextView shareContactTv;

	// 横线id
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;

	/**
	 * Start x of the indicator slide; after each click it is set to the indicator's width.
	 */
	private int topStartLeft;
	private ImageView topFrontBgTv;
	private View view;
	private Intent intent;
	private RelativeLayout.LayoutParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		setTitleText("其他通讯录");

		setTitleLeftButton("", R.drawable.back_selector, backClickListerner);

		topFrontBgTv = new ImageView(this);

		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		topFrontBgTv = new ImageView(this);
		// The indicator image goes into topRadioView, which is made visible just after.
		topRadioView.addView(topFrontBgTv);
		// Placeholder; onClick replaces it with a child activity's decor view before it is added
		// to mainView.
		view = new View(this);
		topRadioView.setVisibility(View.VISIBLE);

		// 横线的ImageView;
		line1 = (ImageView) findViewById(R.id.line1);
		line2 = (ImageView) findViewById(R.id.line2);
		line3 = (ImageView) findViewById(R.id.line3);

		// 标题的TextView
		selfContactTv = (TextView) findViewById(R.id.selfcontactTv);
		selfContactTv.setTextColor(Color.parseColor("#0479FB"));
		allContactTv = (TextView) findViewById(R.id.allcontactTv);
		shareContactTv = (TextView) findViewById(R.id.sharecontactTv);

		selfContactTv.setOnClickListener(this);
		allContactTv.setOnClickListener(this);
		shareContactTv.setOnClickListener(this);

		// performClick goes through onClick, so the first tab's child activity is loaded and
		// mainView is filled during onCreate.
		selfContactTv.performClick();

		line1.setBackgroundResource(R.color.blue_other);
		line2.setBackgroundResource(R.color.other_white);
		line3.setBackgroundResource(R.color.other_white);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.selfcontactTv:
			selfContactTv.setTextColor(Color.parseColor("#0479FB"));
			allContactTv.setTextColor(Color.parseColor("#000000"));
			shareContactTv.setTextColor(Color.parseColor("#000000"));
			// During onCreate the view is not laid out yet, so getWidth() returns 0 and the first
			// slide goes from 0 to 0.
			AppUtils.SetImageSlide(topFrontBgTv, topStartLeft,
					topFrontBgTv.getWidth(), 0, 0);

			topStartLeft = topFrontBgTv.getWidth();// 点击选中组件后，更新起始点的位置距离

			Log.i(TAG, "个人通讯录");
			line1.setBackgroundResource(R.color.blue_other);
			line2.setBackgroundResource(R.color.other_white);
			line3.setBackgroundResource(R.color.other_white);

			intent = new Intent(this, ContactSelfListActivity.class);
			// The id keys the child inside LocalActivityManager, so clicking the same tab again
			// uses the same id for its activity.
			view = getLocalActivityManager()
					.startActivity("selfcontact", intent).getDecorView();

			break;

		case R.id.allcontactTv:
			selfContactTv.setTextColor(Color.parseColor("#000000"));
			allContactTv.setTextColor(Color.parseColor("#0479FB"));
			shareContactTv.setTextColor(Color.parseColor("#000000"));

			AppUtils.SetImageSlide(topFrontBgTv, topStartLeft,
					topFrontBgTv.getWidth(), 0, 0);

			topStartLeft = topFrontBgTv.getWidth();// 点击选中组件后，更新起始点的位置距离

			Log.i(TAG, "公共通讯录");
			line1.setBackgroundResource(R.color.other_white);
			line2.setBackgroundResource(R.color.blue_other);
			line3.setBackgroundResource(R.color.other_white);

			intent = new Intent(this, ContactAllListActivity.class);
			view = getLocalActivityManager().startActivity("allcontact", intent)
					.getDecorView();

			break;

		case R.id.sharecontactTv:
			selfContactTv.setTextColor(Color.parseColor("#000000"));
			allContactTv.setTextColor(Color.parseColor("#000000"));
			shareContactTv.setTextColor(Color.parseColor("#0479FB"));

			// The third tab slides to twice the indicator width, one width further than the second
			// tab.
			AppUtils.SetImageSlide(topFrontBgTv, topStartLeft,
					topFrontBgTv.getWidth() * 2, 0, 0);

			topStartLeft = topFrontBgTv.getWidth();// 点击选中组件后，更新起始点的位置距离

			Log.i(TAG, "共享通讯录");
			line1.setBackgroundResource(R.color.other_white);
			line2.setBackgroundResource(R.color.other_white);
			line3.setBackgroundResource(R.color.blue_other);

			intent = new Intent(this, ContactShareListActivity.class);
			view = getLocalActivityManager().startActivity("sharecontact", intent)
					.getDecorView();

			break;

		default:
			break;
		}

		// A decor view can have only one parent, and mainView shows one tab at a time, so the old
		// content is removed before the new one is added.
		mainView.removeAllViews();
		mainView.addView(view, params);

	}

	/**
	 * 返回监听
	 */
	private View.OnClickListener backClickListerner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only this activity is finished; the child activities are hosted inside it.
			OthersContactActivity.this.finish();
		}
	};

}
