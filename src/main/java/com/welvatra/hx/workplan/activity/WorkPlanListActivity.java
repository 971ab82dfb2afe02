/*
 * Shows the current user's work plans in a list, fetched from the server as JSON when the screen
 * opens and again after a new plan is created. initView builds the layout, binds the adapter to
 * the shared workPlanlist field and calls getWorkPlanList. That method shows a progress dialog and
 * posts the userId, and the success callback parses the reply into WorkPlanBean objects, replaces
 * workPlanlist and hands it to the adapter. Tapping a row opens the detail screen for that plan,
 * while the title's right button starts plan creation with request code 10.
 */
package com.welvatra.hx.workplan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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
import com.welvatra.hx.workplan.adapter.WorkPlanAdapter;
import com.welvatra.hx.workplan.bean.WorkPlanBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 工作计划列表
 *
 */
public class WorkPlanListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private RefreshListView workPlanList;
	private WorkPlanAdapter workPlanAdapter;
	/**
	 * Read by onItemClick to find the tapped plan, so it must be the same list the adapter shows;
	 * the success callback replaces it with a new list.
	 */
	private List<WorkPlanBean> workPlanlist = new ArrayList<WorkPlanBean>();
	/**
	 * Dismissed by both the success and error callbacks, which check isShowing because the dialog
	 * may already be gone.
	 */
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}




	private void initView() {
		View view = View.inflate(this, R.layout.activity_workplan_list, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setTitleText("工作计划");
		setTitleLeftButtonBack("", R.drawable.back_selector, btnClickListener);
		setTitleRightButton("新建", R.drawable.title_rightbutton_selector,
				btnClickListener);
		mainView.addView(view, params);
		workPlanList = (RefreshListView) view.findViewById(R.id.workplanlist);
		workPlanAdapter = new WorkPlanAdapter(this);
		workPlanList.setAdapter(workPlanAdapter);
		// Hands the still-empty list to the adapter so both hold the same reference before any
		// data arrives.
		workPlanAdapter.setDataChanged(workPlanlist);
		workPlanList.setOnItemClickListener(this);
		getWorkPlanList();
		
		
	}
	/**
	 * 获取工作计划列表
	 */
	private void getWorkPlanList() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		// The last argument makes the dialog cancelable, so the user can close it before the reply
		// comes back.
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		doAsyncJsonAction(Constants.UrlHead + "client.action.WorkPlanAction$getPlans", requestMap);
		
	}
	
	MOAOnClickListener btnClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				WorkPlanListActivity.this.finish();
				break;
			case R.id.title_rightBtn:// 新建
				startActivityForResult(new Intent(WorkPlanListActivity.this, BuildPlanActivity.class), 10);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 执行异步json
	 * 
	 * @param serviceName
	 * @param map
	 */
	private void doAsyncJsonAction(final String serviceName,
			final HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(this).doAction(
					1, serviceName, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							try {
								// If the data cannot be parsed, the exception is caught before the
								// adapter is updated, so the previous list stays on screen.
								workPlanlist = gson.fromJson(returnObject.getData().toString(), new TypeToken<List<WorkPlanBean>>(){}.getType());
								workPlanAdapter.setDataChanged(workPlanlist);
								
							} catch (Exception e) {
								e.getStackTrace();
							}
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




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WorkPlanDetailActivity.class);
		// Positions are shifted down by one, so the row at position 0 is not a plan; tapping
		// position 3 opens workPlanlist index 2.
		intent.putExtra("workPlanBean", workPlanlist.get(position-1));
		startActivity(intent);
		
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10 matches the request code used when creating a plan; only result code 11 reloads the
		// list, and any other result leaves it unchanged.
		if(requestCode == 10&&resultCode == 11){
			getWorkPlanList();
		}
	}
	
	
}
