/*
 * Shows the score passed in the "score" extra, marks a numeric score below 60 as failing in red,
 * and opens OnlineTestDetailCTJActivity from its button. On create it also builds image options
 * and initialises the ImageLoader in inherited fields.
 */
package com.welvatra.hx.onlinetest.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;

public class TextResultActivity extends BaseActivity {

	private ImageView topImg;
	private TextView scoreTv;
	private TextView appTv;

	private Button lookCTJBtn;
	/**
	 * Replaced by the "score" extra in initView.
	 */
	private String score = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// Stub and empty-URI images are the default avatar, cached in memory and on disk, drawn
		// with rounded corners of radius 100 and sampled down by powers of two.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avatar1)
				.showImageForEmptyUri(R.drawable.default_avatar1).cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(100)).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initView();
	}

	private void initView() {
		View rootView = getLayoutInflater().inflate(R.layout.testresult_activity, null);
		mainView.addView(rootView);
		setTitleText("考试结果");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		topImg = (ImageView) rootView.findViewById(R.id.img);
		scoreTv = (TextView) rootView.findViewById(R.id.score_tv);
		appTv = (TextView) rootView.findViewById(R.id.app_tv);
		lookCTJBtn = (Button) rootView.findViewById(R.id.lookctj_btn);
		// Uses the activity itself as listener, so clicks reach onClick below rather than the
		// title-bar listener.
		lookCTJBtn.setOnClickListener(this);
		score = getIntent().getStringExtra("score");
		// The unit suffix is appended to whatever text arrived, e.g. "85" shows "85分".
		scoreTv.setText(score + "分");

		// a missing or non-numeric score is shown as is, without the fail marking
		int points;
		try {
			points = Integer.parseInt(score);
		} catch (NumberFormatException e) {
			return;
		}
		// "59" turns the score and verdict red; "60" and above keep the default look.
		if(points<60){
			scoreTv.setTextColor(Color.RED);
			appTv.setText("不及格");
			appTv.setTextColor(Color.RED);
		}
	}

	/**
	 * Handles only the title-bar back button, which closes this screen.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Overrides the inherited click handler; only the wrong-question button is acted on.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lookctj_btn:
			// 错题集
			startActivity(new Intent(this, OnlineTestDetailCTJActivity.class));
			break;
		default:
			break;
		}
	}
}
