/*
 * Shows the user's flow tasks in a pull-to-refresh list. The layout is placed in BaseActivity's
 * mainView and the title buttons are set up, then the list is requested on create, on pull and
 * from the title's right button. Each response is parsed with Gson into MyAgentBean objects and
 * handed to the adapter. Tapping a row opens its detail screen for a result, and result code 2
 * removes that row locally. The progress dialog field is shared by each request, its callbacks,
 * the error path and onDestroy.
 */
package com.welvatra.hx.myagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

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
import com.welvatra.hx.myagent.adapter.MyAgentAdapter;
import com.welvatra.hx.myagent.bean.MyAgentBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的待办
 * 
 */
public class MyAgentActivity extends BaseActivity implements RefreshListView.IOnRefreshListener, AdapterView.OnItemClickListener {

	private RefreshListView listView;
	private List<MyAgentBean> myAgentBeans;
	private MyAgentAdapter myAgentAdapter;
	/**
	 * Serves both title buttons: back closes the screen, and the right button reloads the list.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				MyAgentActivity.this.finish();			
				break;
            case R.id.title_rightBtn:
				doAsyncJsonAction();
				break;
			default:
				break;

			}

		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView(){
		View view = getLayoutInflater().inflate(R.layout.myagent_activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(view, layoutParams);
		
		setTitleText("我的待办");
		
		setTitleLeftButtonBack("", R.drawable.back_selector,
				buttonClickListener);
		setTitleRightButton("更新", 0, buttonClickListener);
		listView = (RefreshListView)view.findViewById(R.id.populrize_listview);
		myAgentAdapter = new MyAgentAdapter(MyAgentActivity.this);
		listView.setAdapter(myAgentAdapter);
		listView.setOnRefreshListener(this);	
		listView.setOnItemClickListener(this);
		// Starts empty so onItemClick and onActivityResult have a list before the first response
		// replaces it.
		this.myAgentBeans = new ArrayList<MyAgentBean>();
		doAsyncJsonAction();
	}	
	/**
	 * Each request overwrites this with a new dialog, and the callbacks dismiss whichever dialog
	 * is current.
	 */
	private ProgressDialog pd;
	private void doAsyncJsonAction() {		
		try{
			// The dialog is indeterminate and cannot be cancelled, so only a callback or the
			// error handler below can close it.
			pd = ProgressDialog.show(this, "", "代办列表获取中。。。", true, false);
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			
			requestMap.put("userId", Constants.userId);
			// Fixed paging values, sent as strings: start 0 and limit 20.
			requestMap.put("start", "0");
			requestMap.put("limit", "20");
			requestMap.put("partyId", Constants.partyId);

			// Both callbacks end the dialog and the list's refresh state, so the pull header stops
			// spinning whether the call succeeds or fails.
			ServerAdaptor.getInstance(MyAgentActivity.this).doAction(
					1,
					Constants.UrlHead
							+ "client.action.AppFlowAction$getMyFlowTaskList",
					requestMap, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							final Gson gson = new Gson();
							// The string form of the response data is parsed as a JSON array of
							// MyAgentBean, and the result replaces the whole field, so later
							// clicks index into the new list.
							myAgentBeans = gson.fromJson(
									returnObject.getData().toString(),
									new TypeToken<List<MyAgentBean>>() {
									}.getType());
							myAgentAdapter.setDataChanged(myAgentBeans);
							listView.onRefreshComplete();

						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							listView.onRefreshComplete();
						}

					});
		}catch(Exception e) {
			// Errors while building or sending the request are logged, and the dialog and the
			// refresh state are ended.
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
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
		// Closes a dialog still showing so it does not outlive the activity's window.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * Index in myAgentBeans of the row last opened; onActivityResult reads it back.
	 */
	private int postion;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MyAgentActivity.this, MyAgentDetailActivity.class);
		// the list's refresh header takes position 0
		postion = position - 1;
		// For example, tapping row 3 opens bean index 2 and stores 2 in postion.
		intent.putExtra("myAgentBean", myAgentBeans.get(position - 1));
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call above. Result code 2 from the
		// detail screen drops the opened item without refetching; for example, postion 2 removes
		// the third bean.
		if(requestCode == 1 && resultCode == 2) {
			myAgentBeans.remove(postion);
			myAgentAdapter.setDataChanged(myAgentBeans);
		}
		
	}
	
	
	
}
