/*
 * Shows the flow tasks the user takes part in, in a pull-to-refresh list. The layout is placed in
 * BaseActivity's mainView, and the list is fetched on create, on pull and from the title's update
 * button. Each response is parsed with Gson into MyAgentCYBean objects for the adapter. A tapped
 * row opens its detail screen, and the list is not changed on return. One progress dialog field is
 * shared by the request, its callbacks, the error path and onDestroy.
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
import com.welvatra.hx.myagent.adapter.MyAgentCyAdapter;
import com.welvatra.hx.myagent.bean.MyAgentCYBean;

import java.util.HashMap;
import java.util.List;

/**
 * 审批列表
 */
public class MyAgentCYActivity extends BaseActivity implements RefreshListView.IOnRefreshListener, AdapterView.OnItemClickListener{

	private RefreshListView listView;
	private MyAgentCyAdapter myAgentCyAdapter;
	/**
	 * Null until the first successful response, which is why onItemClick checks for null.
	 */
	private List<MyAgentCYBean> myAgentCYBeans;
	/**
	 * Serves both title buttons: back finishes the screen, and the right button fetches the list
	 * again.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				MyAgentCYActivity.this.finish();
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
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(view, params);
		setTitleText("审批列表");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		setTitleRightButton("更新", 0, buttonClickListener);
		listView = (RefreshListView) view.findViewById(R.id.populrize_listview);
		myAgentCyAdapter = new MyAgentCyAdapter(MyAgentCYActivity.this);
		listView.setAdapter(myAgentCyAdapter);
		listView.setOnRefreshListener(this);	
		listView.setOnItemClickListener(this);
		doAsyncJsonAction();
	}
	private ProgressDialog pd;
	private void doAsyncJsonAction() {		
		try{
			pd = ProgressDialog.show(this, "", "代办列表获取中。。。", true, false);
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			
			requestMap.put("userId", Constants.userId);
			// Unlike the to-do list, no start or limit values are sent.
			requestMap.put("partyId", Constants.partyId);

			// Whether the call succeeds, fails, or throws while it is being sent, the dialog is
			// dismissed and the refresh state is ended.
			ServerAdaptor.getInstance(MyAgentCYActivity.this).doAction(
					1,
					Constants.UrlHead
							+ "client.action.AppFlowAction$getMyJoinFlowTaskList",
					requestMap, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							final Gson gson = new Gson();
							// The string form of the response data is parsed as a JSON array of
							// MyAgentCYBean, and it replaces the previous list.
							myAgentCYBeans = gson.fromJson(
									returnObject.getData().toString(),
									new TypeToken<List<MyAgentCYBean>>() {
									}.getType());
							myAgentCyAdapter.setDataChanged(myAgentCYBeans);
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores clicks before data arrives, on the refresh header at position 0, or past the
		// last item. With 4 beans, only positions 1 to 4 are accepted.
		if (myAgentCYBeans == null || position < 1 || position > myAgentCYBeans.size()) {
			return;
		}
		Intent intent = new Intent(MyAgentCYActivity.this, MyAgentCYDetailActivity.class);
		// the list's refresh header takes position 0
		intent.putExtra("myAgentCYBean", myAgentCYBeans.get(position - 1));
		// Opened without asking for a result, so nothing is removed from the list on return.
		startActivity(intent);
	}
	
}
