/*
 * Shows the user's salary slips in a pull-to-refresh list. Each fetch sends the phone, party id
 * and the local database's update time to the server. It stores only the records whose ids are not
 * yet saved, then reloads the whole list from the local database into the adapter. The shared
 * Constants.payRollRefresh flag decides whether initView or onResume starts the first fetch.
 * Tapping a row marks that slip read, both in the database and in memory, and opens its detail
 * screen.
 */
package com.welvatra.hx.payroll.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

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
import com.welvatra.hx.payroll.adapter.PayrollListAdapter;
import com.welvatra.hx.payroll.bean.PayRollBeanList;
import com.welvatra.hx.payroll.bean.PayRollBeanListList;
import com.welvatra.hx.payroll.db.PayRollDb;
import com.welvatra.hx.payroll.piechart.PieChartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title:PayrollListActivity.java
 * @Description: 工资单列表
 */
public class PayrollListActivity extends BaseActivity implements RefreshListView.IOnRefreshListener,
		AdapterView.OnItemClickListener {
	private RefreshListView listView;
	private ProgressDialog pd;
	private PayrollListAdapter payrollListAdapter;
	private List<PayRollBeanList> payRollBeanLists;
	private PayRollDb rollDb;
	/**
	 * Message view that replaces the list when the database holds no slips.
	 */
	private TextView NoDateTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Handles the title bar: the back button finishes the activity and the right image opens the
	 * pie chart screen.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.title_rightImagepieChart:
				Intent intent2 = new Intent(PayrollListActivity.this,
						PieChartActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * If the flag is false at creation, initView fetches and this re-sets the adapter with the
	 * current list. If it is true, initView skips the fetch and this fetches and clears the flag.
	 * Either way, creation triggers one fetch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.payRollRefresh) {
			doAsyncJsonAction();
			Constants.payRollRefresh = false;
		}else {
			// Relies on initView having created payRollBeanLists, which onCreate guarantees before
			// onResume.
			payrollListAdapter.setDataChanged(payRollBeanLists);
		}
		UEProbAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		UEProbAgent.onPause(this);
	}

	private void initView() {
		View contentView = getLayoutInflater().inflate(R.layout.payrolllist_activity, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(contentView, lp);
		setTitleText("工资单");
		// The back button is added only when the launching intent carries type "2".
		if ("2".equals(getIntent().getStringExtra("type"))) {
			setTitleLeftButtonBack("", R.drawable.back_selector,
					buttonClickListener);
		}
		showTitleRightImage(buttonClickListener);
		listView = (RefreshListView)contentView.findViewById(R.id.payrollist_listview);
		NoDateTv = (TextView)contentView.findViewById(R.id.NoDateTv);
		payrollListAdapter = new PayrollListAdapter(this);
		listView.setAdapter(payrollListAdapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		payRollBeanLists = new ArrayList<PayRollBeanList>();
		rollDb = new PayRollDb(this);
		if (!Constants.payRollRefresh) {
			doAsyncJsonAction();
		}
		
	}

	/**
	 * The dialog is indeterminate and cancelable. Both callbacks dismiss it and call
	 * onRefreshComplete, so a pull-to-refresh always ends whether the request succeeds or fails.
	 */
	private void doAsyncJsonAction() {
		try {
			pd = ProgressDialog.show(this, "", "工资单获取中。。。",
					true, true);
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userPhone", Constants.mobile); 
			// The database's stored update time is sent with the request.
			requestMap.put("updateTime", rollDb.time());
			requestMap.put("partyId", Constants.partyId);
			ServerAdaptor.getInstance(this).doAction(
					1,
					Constants.UrlHead + "client.action.SalaryAction$getSalaryList",
					requestMap, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) { 
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							try {
								PayRollBeanListList payRollBeanListList = gson.fromJson(returnObject.getData()
										.toString(),new TypeToken<PayRollBeanListList>(){}.getType());
								List<PayRollBeanList> received = payRollBeanListList.getList();
								// Deduplicates by payRollId. For example, if the server returns
								// three slips and one id is already stored, only two are saved.
								for (int i = 0; i <received.size(); i++) {
									if (rollDb.getPayRollListForId(received.get(i).getPayRollId()).size() == 0) {
										rollDb.savePayRoll(received.get(i));
									}
								}
								received.clear();
								// The UI shows every stored slip, re-read from the database, not
								// just the ones just received.
								payRollBeanLists = rollDb.getPayRollList();
								payrollListAdapter.setDataChanged(payRollBeanLists);
								if (payRollBeanLists.size() == 0) {
									listView.setVisibility(View.GONE);
									NoDateTv.setVisibility(View.VISIBLE);
								}else {
									listView.setVisibility(View.VISIBLE);
									NoDateTv.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								payRollBeanLists = rollDb.getPayRollList();
								payrollListAdapter.setDataChanged(payRollBeanLists);
							}
							
							listView.onRefreshComplete();
						}

						@Override
						public void onError(ActionResponse returnObject) { 
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// On a failed request, the cached database list is still shown.
							payRollBeanLists = rollDb.getPayRollList();
							payrollListAdapter.setDataChanged(payRollBeanLists);
							listView.onRefreshComplete();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		doAsyncJsonAction();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(PayrollListActivity.this,
				PayrollActivity.class); 
		// The click position is one ahead of the list index: position 1 maps to payRollBeanLists
		// index 0. The read flag is updated in the database and in the in-memory bean, so
		// returning to the list via onResume shows the slip as read without a refetch.
		rollDb.updateInfoById(payRollBeanLists.get(position-1).getPayRollId());
		payRollBeanLists.get(position-1).setIsread("1");
		intent.putExtra("time",payRollBeanLists.get(position-1).getPayRollTime());
		intent.putExtra("id",payRollBeanLists.get(position-1).getPayRollId()); 
		startActivity(intent);
	}


}
