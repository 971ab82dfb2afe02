/*
 * Shows a two-level list in one RefreshListView: the plan categories from getTypeList, and after a
 * category is tapped, the plans of that category from getPlanList. flagType records which level is
 * on screen. Taps, pull-to-refresh, the "更新" button and both back actions all branch on it. A tap
 * on a category stores its index in position and requests that category's plans, and the level
 * only changes when the response holds at least one plan. A tap on a plan opens
 * WorkPlanDetailActivity with that bean. Going back from the plan level re-shows the cached
 * categories without a new request.
 */
package com.welvatra.hx.workplan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.welvatra.hx.workplan.adapter.PlanTypeAdapter;
import com.welvatra.hx.workplan.adapter.WorkPlanAdapter;
import com.welvatra.hx.workplan.bean.PlanTypeBean;
import com.welvatra.hx.workplan.bean.WorkPlanBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人计划
 */
public class PersonalWorkPlanListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RefreshListView.IOnRefreshListener {
	private RefreshListView workPlanList;
	private ProgressDialog pd;
	private WorkPlanAdapter workPlanAdapter;
	private PlanTypeAdapter planTypeAdapter;
	/**
	 * Replaced whole by each non-empty plan response; a plan-level tap indexes into it, so it has
	 * to hold the same list that workPlanAdapter is showing.
	 */
	private List<WorkPlanBean> workPlanBeans = new ArrayList<WorkPlanBean>();
	private List<PlanTypeBean> planTypeBeans = new ArrayList<PlanTypeBean>();
	/**
	 * Only the non-empty plan-list success path sets 1; the title back button and the hardware
	 * back key reset it to 0.
	 */
	private int flagType = 0;// 0plantype，1workPlanList
	/**
	 * Index into planTypeBeans of the last tapped category. getWorkPlanList reads it for
	 * proTypeId, and the callbacks read it again for the title and the "暂无" toast when the
	 * response arrives.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		View view = View.inflate(this, R.layout.activity_workplan_list, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		setTitleText("个人计划");
		setTitleLeftButtonBack("", R.drawable.back_selector, this.btnClickListener);
		setTitleRightButton("更新", 0, this.btnClickListener);
		mainView.addView(view, params);
		workPlanList = (RefreshListView) view.findViewById(R.id.workplanlist);
		workPlanList.setOnRefreshListener(this);
		planTypeAdapter = new PlanTypeAdapter(this);
		workPlanAdapter = new WorkPlanAdapter(this);
		// The screen starts at the category level to match flagType 0, before the first fetch
		// returns.
		workPlanList.setAdapter(planTypeAdapter);
		workPlanList.setOnItemClickListener(this);
		doAsyncJsonAction();
	}

	/**
	 * 获取计划分类
	 */
	private void doAsyncJsonAction() {
		try {
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", Constants.userId);
			requestMap.put("partyId", Constants.partyId);
			requestMap.put("flag", "0");
			// Indeterminate and cancelable; both callbacks below dismiss it if it is still
			// showing.
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
			ServerAdaptor.getInstance(PersonalWorkPlanListActivity.this)
					.doAction(
							1,
							Constants.UrlHead+"client.action.AppWorkPlanAction$getTypeList",
							requestMap, new ServiceSyncListener() {
								@Override
								public void onSuccess(
										ActionResponse returnObject) {
									if (pd != null && pd.isShowing())
										pd.dismiss();
									Gson gson = new Gson();
									try {
										// The response data is turned into a string and parsed as
										// a JSON array of PlanTypeBean, replacing the cached
										// categories.
										planTypeBeans = gson
												.fromJson(
														returnObject.getData()
																.toString(),
														new TypeToken<List<PlanTypeBean>>() {
														}.getType());
										// Re-attaching the category adapter means a successful
										// reload also puts the category level back on screen.
										workPlanList
												.setAdapter(planTypeAdapter);
										planTypeAdapter
												.setDataChanged(planTypeBeans);
										// Ends the pull-to-refresh state. It is also called on
										// error, so the list does not stay in refreshing mode.
										workPlanList.onRefreshComplete();
									} catch (Exception e) {
										e.getStackTrace();
									}
								}

								@Override
								public void onError(
										ActionResponse returnObject) {
									if (pd != null && pd.isShowing())
										pd.dismiss();
									workPlanList.onRefreshComplete();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取个人计划
	 */
	private void getWorkPlanList() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("flag", "0");
		// position must index an existing category; List.get throws IndexOutOfBoundsException
		// otherwise, and this method has no try block.
		requestMap.put("proTypeId", planTypeBeans.get(position).getTypeId());
		// The dialog is shown here rather than in doAsyncJsonAction(String, HashMap), whose
		// callbacks dismiss it.
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		this.doAsyncJsonAction(Constants.UrlHead+"client.action.AppWorkPlanAction$getPlanList", requestMap);
	}

	/**
	 * 发起网络请求
	 * @param method
	 * @param map
	 */
	private void doAsyncJsonAction(String method, HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(PersonalWorkPlanListActivity.this)
					.doAction(1, method, map, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing())
								pd.dismiss();
							Gson gson = new Gson();
							try {
								List<WorkPlanBean> beans = gson.fromJson(returnObject
										.getData().toString(),
										new TypeToken<List<WorkPlanBean>>() {
										}.getType());
								// With an empty result only a toast is shown, such as "暂无"
								// followed by the category name, and flagType stays 0, so the
								// category list remains.
								if (beans.size() == 0) {
									Toast.makeText(PersonalWorkPlanListActivity.this, "暂无"+planTypeBeans.get(position).getTypeName(), Toast.LENGTH_SHORT).show();
								}else{
									// A non-empty result swaps in the plan adapter, sets the title
									// to the category name and moves to level 1.
									workPlanBeans = beans;
									workPlanList.setAdapter(workPlanAdapter);
									workPlanAdapter.setDataChanged(workPlanBeans);
									setTitleText(planTypeBeans.get(position).getTypeName());
									flagType=1;
								}
								workPlanList.onRefreshComplete();
							} catch (Exception e) {
								e.getStackTrace();
							}

						}

						@Override
						public void onError(
								ActionResponse returnObject) {
							if (pd != null && pd.isShowing())
								pd.dismiss();
							workPlanList.onRefreshComplete();
							// A failed request gives the same "暂无" toast as an empty result, and
							// the level does not change.
							Toast.makeText(PersonalWorkPlanListActivity.this, "暂无"+planTypeBeans.get(position).getTypeName(), Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void OnRefresh() {
		// Reloads whichever level is on screen: categories at 0, or the plans of the stored
		// category at 1.
		if(flagType==0)
			doAsyncJsonAction();
		else if(flagType==1){
			getWorkPlanList();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(flagType==0){
			// The clicked row is shifted down by one, so row 1 maps to element 0; row 0 is not
			// treated as data.
			position = arg2-1;
			getWorkPlanList();
		}else if(flagType==1){
			Intent intent = new Intent(PersonalWorkPlanListActivity.this,WorkPlanDetailActivity.class);
			// Plans use the same one-row offset. The bean is passed as an extra, which
			// WorkPlanDetailActivity reads back with getSerializableExtra.
			intent.putExtra("workPlanBean", workPlanBeans.get(arg2-1));
			startActivity(intent);
		}
		
	}
	
	MOAOnClickListener btnClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				// At the category level the title back button closes the screen. At the plan level
				// it restores the cached categories without a request.
				if(flagType==0)
					PersonalWorkPlanListActivity.this.finish();
				else if(flagType==1){
					workPlanList.setAdapter(planTypeAdapter);
					planTypeAdapter.setDataChanged(planTypeBeans);
					flagType = 0;
				}
				break;
			case R.id.title_rightBtn:// 更新
				if(flagType==0)
					doAsyncJsonAction();
				else if(flagType==1){
					getWorkPlanList();
				}
				break;

			}
		}
	};
	
	/**
	 * 物理键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(flagType==0)
				finish();
			else if(flagType==1){
				workPlanList.setAdapter(planTypeAdapter);
				planTypeAdapter.setDataChanged(planTypeBeans);
				flagType = 0;
				// 回到分类列表，不关闭所在的计划页
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
