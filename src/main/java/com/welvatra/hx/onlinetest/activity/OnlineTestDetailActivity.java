/*
 * Runs one exam paper: each question is a page in a ViewPager, with previous and next buttons, a
 * back button that leaves, and a submit button. The paper bean arrives in the "onlineTestBean"
 * extra and supplies the title, the question count and the paperId, while the answers are read
 * from the shared Constants.onlineTestDetailBeans list. The location field follows the page shown
 * and bounds both navigation buttons. Submitting posts every answer and, on success, opens
 * TextResultActivity with the returned points and closes this screen.
 */
package com.welvatra.hx.onlinetest.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.onlinetest.Onclick;
import com.welvatra.hx.onlinetest.adapter.OnlineTestDetailAdapter;
import com.welvatra.hx.onlinetest.bean.OnlineTestBean;
import com.welvatra.hx.onlinetest.bean.OnlineTestDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题
 */
public class OnlineTestDetailActivity extends FragmentActivity implements View.OnClickListener,
		Onclick.onclick {
	private final static String TAG = "OnlineTestDetailActivity";
	private TextView testNumTv;
	private TextView topCenterTv;
	private Button sytBtn;
	private Button xytBtn;
	private Button backBtn;
	private Button submitBtn;
	private ViewPager contentViewPager;
	/**
	 * Zero-based index of the page on screen, kept in step by onPageSelected and compared against
	 * 0 and count - 1 by the navigation code.
	 */
	private int location = 0;
	private OnlineTestBean onlineTestBean;
	/**
	 * Submission dialog; both server callbacks dismiss it if it is still showing.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		setContentView(R.layout.onlinetestdetail_layout);
		initView();
	}

	private void initView() {
		// The question count is a string that is parsed with Integer.parseInt here and in both
		// "next" checks, so a non-numeric count throws NumberFormatException.
		onlineTestBean = (OnlineTestBean) getIntent().getSerializableExtra("onlineTestBean");
		sytBtn = (Button) findViewById(R.id.syt_btn);
		xytBtn = (Button) findViewById(R.id.xyt_btn);
		backBtn = (Button) findViewById(R.id.title_leftBtnBack);
		submitBtn = (Button) findViewById(R.id.title_rightBtn);
		sytBtn.setOnClickListener(this);
		xytBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		testNumTv = (TextView) findViewById(R.id.testnum_tv);
		topCenterTv = (TextView) findViewById(R.id.TitleText);
		// The pager opens on the first page, so the counter starts at "1/N", e.g. "1/20" for
		// twenty questions.
		testNumTv.setText("1/" + onlineTestBean.getQuestionNum());
		topCenterTv.setText(onlineTestBean.getPaperTitle());

		contentViewPager = (ViewPager) findViewById(R.id.pager);
		// ViewPager raises any limit below 1 to 1, so one neighbouring page on each side is still
		// kept.
		contentViewPager.setOffscreenPageLimit(0);
		OnlineTestDetailAdapter adapter = new OnlineTestDetailAdapter(getSupportFragmentManager());
		// One page per question.
		adapter.setNum(Integer.parseInt(onlineTestBean.getQuestionNum()));
		contentViewPager.setAdapter(adapter);
		contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages are zero-based and the counter is one-based: position 4 of 20 shows
				// "5/20".
				testNumTv.setText(String.valueOf(position + 1) + "/"
						+ onlineTestBean.getQuestionNum());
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftBtnBack:
			finish();
			break;
		case R.id.title_rightBtn:
			getExampleScore();
			break;
		case R.id.syt_btn:
			if (location == 0) {
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, "已经是第一题", 0).show();
			} else {
				int num = location - 1;
				// setCurrentItem fires onPageSelected, which updates location and the counter, so
				// neither is set here.
				contentViewPager.setCurrentItem(num);
			}
			break;
		case R.id.xyt_btn:
			// The last page index is count - 1; with 20 questions, location 19 is the last.
			if (location == Integer.parseInt(onlineTestBean.getQuestionNum()) - 1) {
				Toast.makeText(this, "已经是最后一题", 0).show();
			} else {
				int num1 = location + 1;
				contentViewPager.setCurrentItem(num1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void sureOnclick() {
		// Same bounds as the next button, but the counter is also written directly with the text
		// onPageSelected would give, e.g. moving from location 2 of 10 shows "4/10".
		if (location == Integer.parseInt(onlineTestBean.getQuestionNum()) - 1) {
			Toast.makeText(this, "已经是最后一题", 0).show();
		} else {
			int num1 = location + 1;
			contentViewPager.setCurrentItem(num1);
			testNumTv.setText(String.valueOf(num1 + 1) + "/" + onlineTestBean.getQuestionNum());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// OnlineTestListActivity appends each fetched paper to this shared list with addAll.
		// Replacing it here keeps one paper's questions from being submitted with the next paper.
		// A rotation keeps them, as the re-created pages read them.
		if (!isChangingConfigurations()) {
			Constants.onlineTestDetailBeans = new ArrayList<OnlineTestDetailBean>();
		}
	}

	/**
	 * Walks the shared list in question order and stops at the first bean whose isSelect is the
	 * empty string, so nothing is sent; if the third bean is empty, index 2 gives the toast for
	 * question 3.
	 */
	private void getExampleScore() {
		List<String> examIds = new ArrayList<String>();
		List<HashMap<String, Object>> requests = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < Constants.onlineTestDetailBeans.size(); i++) {
			if ("".equals(Constants.onlineTestDetailBeans.get(i).getIsSelect())) {
				Toast.makeText(this, "第" + (i + 1) + "题未选择", 0).show();
				return;
			}
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			// One entry per question, in list order, pairing its answer with its questionId.
			requestMap.put("answer", Constants.onlineTestDetailBeans.get(i).getAnswer());
			requestMap.put("questionId", Constants.onlineTestDetailBeans.get(i).getQuestionId());
			requests.add(requestMap);
		}
		// examId is the value OnlineTestListActivity stored when this paper was picked.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		requestMap.put("paperId", onlineTestBean.getPaperId());
		requestMap.put("answers", requests);
		requestMap.put("examId", Constants.examId);
		// Indeterminate and cancelable by the user.
		pd = ProgressDialog.show(this, "", "试卷提交中。。。" ,true, true);

		doAsyncJsonAction(Constants.UrlHead + "client.action.ExamAction$submitAnswers", requestMap);
	}

	private void doAsyncJsonAction(String serviceId, HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(this).doAction(1, serviceId, map,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// The score stays empty when totalPoints is absent or the data is not
							// a JSON object; TextResultActivity then shows it without the fail
							// marking.
							String score = "";
							try {
								JSONObject jsonObject = new JSONObject(returnObject.getData()
										.toString());
								if (jsonObject.has("totalPoints")) {
									score = jsonObject.getString("totalPoints");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(OnlineTestDetailActivity.this,
									TextResultActivity.class);
							intent.putExtra("score", score);
							startActivity(intent);
							// Finishing also runs onDestroy, which replaces the shared question
							// list before the next paper is fetched.
							finish();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
