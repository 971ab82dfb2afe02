/*
 * Lets the user pick a duty shift. On create it inflates the layout into the base activity's
 * mainView, attaches an empty AtteendanceListAdapter, then requests the duty list for the current
 * user and party from the server. The success callback parses the JSON data into GpsAttendanceBean
 * objects, stores them in gpsAttendanceBeans and hands that same list to the adapter, so row
 * positions and item clicks refer to the same objects. Tapping a row starts
 * GpsWorkAttendanceActivity with the chosen bean as an extra, and the title's back button finishes
 * the activity.
 */
package com.welvatra.hx.gpswork.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.gpswork.adapter.AtteendanceListAdapter;
import com.welvatra.hx.gpswork.pojo.GpsAttendanceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择考勤班次
 */
public class GpsAttendanceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ProgressDialog pd;							//对话框
	private ListView listView;							//列表
	private AtteendanceListAdapter adapter;	
	/**
	 * Starts empty and is replaced by the parsed server list; onItemClick indexes into it, so it
	 * must stay the same list the adapter is showing.
	 */
	private List<GpsAttendanceBean> gpsAttendanceBeans;
	private HashMap<String, String> val;

    MOAOnClickListener btnClickListener = new MOAOnClickListener(){

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.title_leftBtnBack:
				GpsAttendanceListActivity.this.finish();
				break;
			default:
				break;
			}
		}
    } ;
    
    protected void onCreate(final Bundle savedInstanceState) {
    			super.onCreate(savedInstanceState);
    			initViews();
    		}
    
    private void initViews(){
		View v = View.inflate(this, R.layout.activity_attendancelist, null);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		    setTitleText("签到");
		    setTitleLeftButtonBack("",R.drawable.back_selector, btnClickListener);
		    mainView.addView(v, params);
		    listView=(ListView) v.findViewById(R.id.history_lv1);
		    listView.setOnItemClickListener(this);
		    Drawable d = getResources().getDrawable(R.drawable.line);
		    listView.setDivider(d);
		    listView.setCacheColorHint(0);
		    gpsAttendanceBeans = new ArrayList<GpsAttendanceBean>();
		    adapter = new AtteendanceListAdapter(this);
		    listView.setAdapter(adapter);
		    doAsyncJsonAction();
	    }
    /**
     * 异步加载考勤列表
     */
    private void doAsyncJsonAction() {
		// The dialog is indeterminate and cancelable, so the user can dismiss it with back while
		// the request is still pending; both callbacks check isShowing before dismissing.
		pd = ProgressDialog.show(this, "","获取数据中...", true, true);
	 	val = new HashMap<String, String>();
		val.put("userId", Constants.userId);
		val.put("partyId", Constants.partyId);
		
		try 
		{
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead+"client.action.AppDutyManagerAction$getDutyList", val, new ServiceSyncListener() {
				public void onSuccess(ActionResponse returnObject) {
					if (pd != null && pd.isShowing()){
						pd.dismiss();
					}	
					
			 		Gson g = new Gson();
			 		try{
			 			// The anonymous TypeToken subclass captures the generic
			 			// List<GpsAttendanceBean> type, so Gson builds bean objects instead of
			 			// maps. On a parse exception the trace is printed and the adapter keeps
			 			// its previous rows.
			 			gpsAttendanceBeans = g.fromJson(returnObject.getData().toString(), new TypeToken<List<GpsAttendanceBean>>() {}.getType());
				 		
				 		//更新界面
				 		adapter.setData(gpsAttendanceBeans);
			 		}catch(Exception e){
			 			e.printStackTrace();
			 		}
			 		
			 		
					super.onSuccess(returnObject);
				}
					
				
				public void onError(ActionResponse returnObject) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					super.onError(returnObject);
				}
			});
		} 
		catch (Exception e) 
		{
			
		}
	 }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		intent.setClass(GpsAttendanceListActivity.this, GpsWorkAttendanceActivity.class);
		// Passing the bean through putExtra requires GpsAttendanceBean to be Serializable or
		// Parcelable for this call to compile.
		intent.putExtra("gpsAttendanceBean",gpsAttendanceBeans.get(position));
		startActivity(intent);
		
	}
   

}
