/*
 * Lists work ring topics in a pull-to-refresh list under the base activity's title bar. onCreate
 * inflates the list into mainView, wires the refresh and load-more callbacks, and sizes the
 * adapter to the screen width. It then sets the title from the titleName extra or a default and
 * loads at once. Each load posts action() with requestMap() and replaces the adapter's whole list
 * with the reply; subclasses change only those two hooks.
 */
package com.welvatra.hx.workring.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AppUtils;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.workring.adapter.WorkRingAdapter;
import com.welvatra.hx.workring.bean.JokeBeanContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 工作圈：话题列表（图片、赞、收藏、评论），下拉刷新
 */
public class WorkRingActivity extends BaseActivity implements RefreshListView.IOnRefreshListener,
		RefreshListView.IOnLoadMoreListener {
	protected RefreshListView workRingListView;
	protected WorkRingAdapter workRingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View listView = getLayoutInflater().inflate(R.layout.refresh_list_view, null);
		mainView.addView(listView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		workRingListView = (RefreshListView) findViewById(R.id.refreshListView);
		workRingListView.setOnRefreshListener(this);
		workRingListView.setOnLoadMoreListener(this);
		workRingAdapter = new WorkRingAdapter(this);
		workRingAdapter.setWidth(AppUtils.getWidthPixels(this));
		workRingListView.setAdapter(workRingAdapter);

		String titleName = getIntent().getStringExtra("titleName");
		setTitleText(titleName != null ? titleName : "工作圈");
		setTitleLeftButtonBack("", R.drawable.back_selector, null);
		getJokes();
	}

	/**
	 * 取话题的 action
	 */
	protected String action() {
		return "ActicleAction$getJokes";
	}

	/**
	 * Returns a new map on every call, so subclasses can add keys to the super result without
	 * affecting later requests.
	 */
	protected HashMap<String, Object> requestMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", Constants.userId);
		map.put("partyId", Constants.partyId);
		return map;
	}

	protected void getJokes() {
		try {
			// The URL is UrlHead followed by client.action. and the action name, for example
			// client.action.ActicleAction$getJokes.
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action." + action(), requestMap(),
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							// The refresh indicator is stopped on both success and error, so a
							// failed pull does not keep spinning.
							workRingListView.onRefreshComplete();
							List<JokeBeanContent> jokes = new ArrayList<JokeBeanContent>();
							// 空列表答 {}
							if (returnObject.getData() instanceof JSONArray) {
								jokes = new Gson().fromJson(returnObject.getData().toString(),
										new TypeToken<List<JokeBeanContent>>() {
										}.getType());
							}
							// Replaces the adapter's content, so a reply whose data is not an
							// array leaves the list empty.
							workRingAdapter.setDataChanged(jokes);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							workRingListView.onRefreshComplete();
							Toast.makeText(WorkRingActivity.this, returnObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		// A refresh reloads the full list; no paging state is kept.
		getJokes();
	}

	@Override
	public void OnLoadMore() {
	}
}
