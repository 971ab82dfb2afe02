/*
 * Shows one diary from the "diaryBean" extra and, for type "1", its review comments. Type "1"
 * diaries show the comment section and start an async request to the getJournalReviewList action
 * with the diary id. Any other type hides the comment section and makes no request. When the reply
 * arrives it is turned into a list of ReviewBean and handed to DiaryReviewDetailListAdapter. An
 * empty result also hides the comment section.
 */
package com.welvatra.hx.diary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.NestListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.diary.adapter.DiaryReviewDetailListAdapter;
import com.welvatra.hx.diary.pojo.ReviewBean;
import com.welvatra.hx.diary.pojo.ReviewBeanJsonUtil;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DiaryReviewDetailActivity extends BaseActivity {
	private static final String TAG = "DiaryReviewDetailActivity";
	private Intent intent;
	private DiaryReviewDetailListAdapter detailListAdapter;
	private TextView diary_time_tv,diary_type_tv,diary_content_tv;
	private ProgressDialog pd;
	private NestListView diaryReviewLv;
	private WorkDiaryBean bean;
	private RelativeLayout commentRl;
	private List<ReviewBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		// bean and its type must be non-null; onCreate calls getType().equals directly.
		bean = (WorkDiaryBean) getIntent().getSerializableExtra("diaryBean");
		View view = View.inflate(this,
				R.layout.diaryreviewdetail, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Adds the layout to the BaseActivity container at full width and height; the views are
		// then looked up inside that layout.
		mainView.addView(view, params);
		setTitleText("日志详情");
		diaryReviewLv = (NestListView) view.findViewById(R.id.nestlistview);
		detailListAdapter = new DiaryReviewDetailListAdapter(this);
		diaryReviewLv.setAdapter(detailListAdapter);
		commentRl = (RelativeLayout) view.findViewById(R.id.comment_rl);
		diary_type_tv = (TextView) view.findViewById(R.id.diary_type_tv);
		diary_time_tv = (TextView) view.findViewById(R.id.diary_time_tv);
		diary_content_tv = (TextView) view.findViewById(R.id.diary_content_tv);
		// Only the exact string "1" counts as a work diary with reviews; every other value is
		// shown as a personal diary.
		if (bean.getType().equals("1")) {
			commentRl.setVisibility(View.VISIBLE);
			diary_type_tv.setText("工作日志");
			// The request runs asynchronously, so the time and content below are filled in before
			// any review data arrives.
			getComment();
		} else {
			commentRl.setVisibility(View.GONE);
			diary_type_tv.setText("个人日志");
		}
		diary_time_tv.setText(bean.getDayTime());
		diary_content_tv.setText(bean.getContent());
		// 返回上一页
		setTitleLeftButtonBack("", R.drawable.back_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DiaryReviewDetailActivity.this.finish();
					}
				});
	}
	private void getComment() {
	    	HashMap<String,Object> map = new HashMap<String,Object>();
	    	map.put("journalId", bean.getId());
	    	doAsyncJsonAction(Constants.UrlHead + "client.action.JournalAction$getJournalReviewList", map);
	}
	

	private void doAsyncJsonAction(String url, HashMap<String,Object> requestMap) {
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		
		try{
			ServerAdaptor.getInstance(this).doAction(1,url, requestMap, new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					ArrayList<ReviewBean> reviewList = null;
					try {
						if("".equals(returnObject.getData())){
							reviewList = new ArrayList<ReviewBean>();
						}else{
						JSONArray json = new  JSONArray(returnObject.getData().toString());
						reviewList = ReviewBeanJsonUtil.getreviewList(json);
						}
					} catch (JSONException e) {
						Log.i(TAG, e.getMessage(),e);
						reviewList = new ArrayList<ReviewBean>();
					}
					// A work diary with no reviews hides its comment section after the reply
					// arrives, so the section is only seen while loading or when reviews exist.
					if(reviewList.size() == 0)
						commentRl.setVisibility(View.GONE);
					// The adapter receives the list even when it is empty.
					detailListAdapter.setDate(reviewList);
				}

				@Override
				public void onError(ActionResponse returnObject) {
					// On error only the dialog is closed; the comment section stays visible with
					// no rows.
					Log.i("DiaryListAdapter", "error" + returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}

			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
