/*
 * Shows a two-level list inside the base activity's main view. It first shows the plan types
 * fetched from getTypeList, then, after a type is tapped, the plans of that type fetched from
 * getPlanList; tapping a plan opens WorkPlanDetailActivity. flagType records which level is on
 * screen and steers the title buttons, pull-to-refresh, item clicks and the back key. position
 * records the chosen type and is read again when plans are refreshed and when their callbacks
 * build the title or a toast. Both requests send the current user and party ids with flag "1" and
 * show a cancelable progress dialog that each callback dismisses.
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
 * 
 * @describe 部门计划展示界面
 */
public class DepartmentWorkPlanListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,RefreshListView.IOnRefreshListener{
	private RefreshListView workPlanList;
	private List<WorkPlanBean> workPlanBeans = new ArrayList<WorkPlanBean>();
	private List<PlanTypeBean> planTypeBeans = new ArrayList<PlanTypeBean>();
	private PlanTypeAdapter planTypeAdapter;
	private WorkPlanAdapter workPlanAdapter;
	private ProgressDialog pd;
	/**
	 * Index into planTypeBeans of the type whose plans were last requested, set only by a click on
	 * the type list.
	 */
	private int position;
	/**
	 * 当前显示的列表标志，0为计划类型列表、1为具体计划列表
	 */
	private int flagType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = View.inflate(this, R.layout.activity_workplan_list, null);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setTitleText("部门计划");
		setTitleLeftButtonBack("", R.drawable.back_selector, btnClickListener);
		setTitleRightButton("更新",0, btnClickListener);
		mainView.addView(view, layoutParam);
		workPlanList = (RefreshListView) view.findViewById(R.id.workplanlist);
		workPlanList.setOnRefreshListener(this);
		planTypeAdapter = new PlanTypeAdapter(this);
		workPlanAdapter = new WorkPlanAdapter(this);
		workPlanList.setAdapter(planTypeAdapter);
		workPlanList.setOnItemClickListener(this);
		doAsyncJsonAction();
	}

	MOAOnClickListener btnClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_leftBtnBack:
				// The title back button acts like the hardware back key: it leaves from the type
				// list, and otherwise swaps back to the cached type list without a new request.
				if(flagType==0){
					finish();
				}else if(flagType==1){
					workPlanList.setAdapter(planTypeAdapter);
					planTypeAdapter.setDataChanged(planTypeBeans);
					flagType = 0;
				}
				break;
			case R.id.title_rightBtn:
				// Reloads whichever level is showing, and at level 1 refetches the plans for the
				// same position.
				if(flagType==0){
					doAsyncJsonAction();
				}else if(flagType==1){
					getWorkPlanList();
				}
				break;
			}
		}
	};

	/**
	 * 接口访问，获得计划类型列表
	 */
	private void doAsyncJsonAction() {
		try {
			HashMap<String, Object> requestMap = new HashMap<String, Object>(); //userId,partyId,flag
			requestMap.put("userId", Constants.userId);
			requestMap.put("partyId", Constants.partyId);
			requestMap.put("flag", "1");
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
			ServerAdaptor.getInstance(this).doAction(
					1,
					Constants.UrlHead + "client.action.AppWorkPlanAction$getTypeList", requestMap,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							try {
								// The response data is parsed as a JSON array of plan types and
								// replaces the cached list; an exception here skips the adapter
								// update and the refresh-complete call.
								planTypeBeans = gson.fromJson(returnObject.getData().toString(),new TypeToken<List<PlanTypeBean>>() {}.getType());
								workPlanList.setAdapter(planTypeAdapter);
								planTypeAdapter.setDataChanged(planTypeBeans);
								workPlanList.onRefreshComplete();
							} catch (Exception e) {
								e.getStackTrace();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							workPlanList.onRefreshComplete();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接口访问，获取工作计划列表
	 */
	private void getWorkPlanList() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>(); //userId,partyId,flag,proTypeId
		requestMap.put("userId", Constants.userId);
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("flag", "1");
		// Reads the type chosen by the last click, so position must already hold an index into
		// planTypeBeans.
		requestMap.put("proTypeId", planTypeBeans.get(position).getTypeId());
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		doAsyncJsonAction(Constants.UrlHead + "client.action.AppWorkPlanAction$getPlanList", requestMap);
	}

	/**
	 * 接口访问，获取工作计划列表
	 * 
	 * @param method 接口地址
	 * @param map 请求参数
	 */
	private void doAsyncJsonAction(String method, HashMap<String, Object> map) {
		try {

			ServerAdaptor.getInstance(this).doAction(
					1, method, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							try {
								List<WorkPlanBean> beans = gson.fromJson(returnObject.getData().toString(),new TypeToken<List<WorkPlanBean>>() {}.getType());
								// An empty plan list leaves the type list and flagType unchanged
								// and only shows a toast of "暂无" followed by the type name.
								if(beans.size()==0){
									Toast.makeText(DepartmentWorkPlanListActivity.this,
											"暂无"+planTypeBeans.get(position).getTypeName(),
											Toast.LENGTH_SHORT).show();
									
								}else{
									// The switch to level 1 happens only here, after plans have
									// arrived, and the adapter, title and flagType change
									// together.
									workPlanBeans = beans;
									workPlanList.setAdapter(workPlanAdapter);
									workPlanAdapter.setDataChanged(workPlanBeans);
									setTitleText(planTypeBeans.get(position).getTypeName());
									flagType = 1;
								}
								workPlanList.onRefreshComplete();
							} catch (Exception e) {
								e.getStackTrace();
							}

						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							workPlanList.onRefreshComplete();
							// On error the same no-data toast appears and the screen stays on its
							// current level.
							Toast.makeText(DepartmentWorkPlanListActivity.this,
									"暂无"+planTypeBeans.get(position).getTypeName(),
									Toast.LENGTH_SHORT).show();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		if(flagType==0){
			doAsyncJsonAction();
		}else if(flagType==1){
			getWorkPlanList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// 当处于第一个计划类型列表时
		if(flagType==0){
			// The clicked row index is shifted down by one before it is used on the bean lists, so
			// tapping row 3 selects the type at index 2.
			position = arg2-1;
			getWorkPlanList();
		}else if(flagType==1){
			Intent intent = new Intent(this,WorkPlanDetailActivity.class);
			// Passes the plan bean itself as an extra to the detail screen.
			intent.putExtra("workPlanBean", workPlanBeans.get(arg2-1));
			startActivity(intent);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At level 0 the activity finishes and the key still reaches the default handler; at level
		// 1 the view returns to the cached type list without a request.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(flagType==0){
				finish();
			}else if(flagType==1){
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
