/*
 * Shows a pull-to-refresh list of the current user's application flow tasks, which it fetches from
 * the server. On create it inflates the layout into the base activity's mainView, wires the title
 * buttons and list listeners, then sends the first request. Each later pull repeats the same
 * request. Every response is parsed by Gson into myAgentCYBeans, which both the adapter and item
 * clicks read, so a click opens a detail screen for the matching bean. Late callbacks check the
 * destroyed flag and return without touching any views.
 */
package com.welvatra.hx.myagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.myagent.adapter.MyAgentCyAdapter;
import com.welvatra.hx.myagent.bean.MyAgentCYBean;

import java.util.HashMap;
import java.util.List;

/**
 * 我的申请流程列表
 */
public class MyAgentSQActivity extends BaseActivity implements RefreshListView.IOnRefreshListener,AdapterView.OnItemClickListener{
	private RefreshListView listView;
	private ProgressDialog pd;
	private List<MyAgentCYBean> myAgentCYBeans;
	private MyAgentCyAdapter myAgentCyAdapter;
	/**
	 * Set in onDestroy before super.onDestroy, so server callbacks that arrive after the screen
	 * closes skip the dialog and list updates.
	 */
	private boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.myagent_activity, null);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// mainView comes from BaseActivity, and the inflated layout fills it in both directions.
		mainView.addView(view, mainLayoutParams);
		setTitleText("申请流程");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		setTitleRightButton("发起", R.drawable.title_rightbutton_selector, buttonClickListener);
		
		listView = (RefreshListView) view.findViewById(R.id.populrize_listview);
		myAgentCyAdapter = new MyAgentCyAdapter(this);
		listView.setAdapter(myAgentCyAdapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		
		// The first load runs here; later loads come from OnRefresh.
		doAsyncJsonAction();
	}
	
	private void doAsyncJsonAction() {
		try {
			// The dialog is indeterminate and not cancelable, so the user waits until a callback
			// or the catch block dismisses it.
			pd = ProgressDialog.show(this, "", "列表获取中...", true, false);
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userId", Constants.userId);
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead+"client.action.AppFlowAction$getMyApplyFlowTaskList", paramMap, new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					if (destroyed) {
						return;
					}
					if (null != pd && pd.isShowing()) {
						pd.dismiss();
					}
					Gson gson = new Gson();
					// The response data must be a JSON array. It is parsed into a new list that
					// replaces the old one, and onItemClick indexes that list.
					myAgentCYBeans = gson.fromJson(returnObject.getData().toString(), new TypeToken<List<MyAgentCYBean>>() {}.getType());
					
					myAgentCyAdapter.setDataChanged(myAgentCYBeans);
					// Both callbacks end the refresh, so the refreshing state clears whether or
					// not the call succeeded.
					listView.onRefreshComplete();
				}

				@Override
				public void onError(ActionResponse returnObject) {
					if (destroyed) {
						return;
					}
					if (null != pd && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(MyAgentSQActivity.this, returnObject.getMessage(), Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			});
		} catch (Exception e) {
			// If building or sending the request throws, neither callback runs, so the dialog and
			// the refresh state are cleared here instead.
			e.printStackTrace();
			if (null != pd && pd.isShowing()) {
				pd.dismiss();
			}
			listView.onRefreshComplete();
		}
	}

	@Override
	public void OnRefresh() {
		doAsyncJsonAction();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Dismissing here avoids leaving a dialog window attached to a finishing activity.
		if (null != pd && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * 标题栏按钮单击事件
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener(){
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				//返回
				finish();
				break;

			case R.id.title_rightBtn:
				Intent intent = new Intent();
				intent.setClass(MyAgentSQActivity.this, SQAgentTypeListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			} 
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 是列表头部
		if (myAgentCYBeans == null || position < 1 || position - 1 >= myAgentCYBeans.size()) {
			return;
		}
		Intent intent = new Intent(this, MyAgentSQDetailActivity.class);
		// The bean travels as an extra, so MyAgentCYBean must be Serializable or Parcelable.
		intent.putExtra("myAgentBean", myAgentCYBeans.get(position - 1));
		startActivity(intent);
	}
	
}
