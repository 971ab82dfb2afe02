/*
 * Lists the process definitions the user can start. doAsyncJsonAction posts userId and partyId,
 * parses the reply into sqAgentTypeBeans, and fills a string ArrayAdapter with their names in the
 * same order. Pull-to-refresh runs the same request again. Success, the error callback and a
 * thrown exception all dismiss the progress dialog and end the refresh indicator. Tapping a row
 * maps its position back into sqAgentTypeBeans, offset by one for the header, and passes that bean
 * to BuildAgentActivity.
 */
package com.welvatra.hx.myagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.welvatra.hx.myagent.bean.SQAgentTypeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发起流程：可发起的流程列表，点一行进入其表单（BuildAgentActivity）
 */
public class SQAgentTypeListActivity extends BaseActivity implements RefreshListView.IOnRefreshListener, AdapterView.OnItemClickListener {
	private RefreshListView listView;
	private ProgressDialog pd;
	private List<SQAgentTypeBean> sqAgentTypeBeans = new ArrayList<SQAgentTypeBean>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = getLayoutInflater().inflate(R.layout.myagent_activity, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(view, params);
		setTitleText("发起流程");
		// buttonClickListener is declared further down, but field initializers run before
		// onCreate, so it is already set here.
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);

		listView = (RefreshListView) view.findViewById(R.id.populrize_listview);
		adapter = new ArrayAdapter<String>(this, R.layout.spinner1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		doAsyncJsonAction();
	}

	/**
	 * 取可发起的流程
	 */
	private void doAsyncJsonAction() {
		try {
			// The dialog is indeterminate and cannot be cancelled, so it closes only through one
			// of the dismiss calls below.
			pd = ProgressDialog.show(this, "", "列表获取中...", true, false);
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userId", Constants.userId);
			paramMap.put("partyId", Constants.partyId);
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.AppFlowAction$getProDefList", paramMap, new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					if (null != pd && pd.isShowing()) {
						pd.dismiss();
					}
					// 空列表服务端答 {}
					String data = returnObject.getData().toString();
					// Any other text is parsed as a JSON array of beans. A new list replaces the
					// old one, so onItemClick indexes match the adapter rebuilt just below.
					sqAgentTypeBeans = "{}".equals(data) ? new ArrayList<SQAgentTypeBean>()
							: new Gson().<List<SQAgentTypeBean>> fromJson(data, new TypeToken<List<SQAgentTypeBean>>() {}.getType());
					// Clearing first keeps a refresh from appending the names a second time.
					adapter.clear();
					for (SQAgentTypeBean bean : sqAgentTypeBeans) {
						adapter.add(bean.getName());
					}
					listView.onRefreshComplete();
				}

				@Override
				public void onError(ActionResponse returnObject) {
					if (null != pd && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(SQAgentTypeListActivity.this, returnObject.getMessage(), Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (null != pd && pd.isShowing()) {
				pd.dismiss();
			}
			// Covers failures thrown before any callback runs; the previous list and adapter
			// contents stay as they were.
			Toast.makeText(SQAgentTypeListActivity.this, "列表获取失败", Toast.LENGTH_SHORT).show();
			listView.onRefreshComplete();
		}
	}

	@Override
	public void OnRefresh() {
		doAsyncJsonAction();
	}

	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			// The title back button just closes the screen.
			finish();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 是列表头部
		Intent intent = new Intent(this, BuildAgentActivity.class);
		// For example, tapping position 1, the first data row, passes sqAgentTypeBeans.get(0).
		intent.putExtra("sqAgentTypeBean", sqAgentTypeBeans.get(position - 1));
		startActivity(intent);
	}
}
