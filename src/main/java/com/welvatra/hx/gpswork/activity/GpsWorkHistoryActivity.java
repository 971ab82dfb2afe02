/*
 * Shows attendance history for one duty type, drawing its rows from a local store. initViews reads
 * the duty type id and name from the launching intent, fills the adapter at once from records
 * saved under that name, then starts a server request; the title's right button repeats the
 * request. A successful reply is parsed into GpsWorkBean records and saved through GpsWorkService,
 * and the list is then re-read from the store and shown, so displayed rows come from the store and
 * not directly from the reply. Each request carries the update time kept in WorkNormDb for this
 * name.
 */
package com.welvatra.hx.gpswork.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.welvatra.hx.contact.bean.TimestampBean;
import com.welvatra.hx.contact.service.TimestampDb;
import com.welvatra.hx.gpswork.adapter.GpsHistoryAdaptor;
import com.welvatra.hx.gpswork.db.WorkNormDb;
import com.welvatra.hx.gpswork.pojo.GpsWorkBean;
import com.welvatra.hx.gpswork.service.GpsWorkService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GpsWorkHistoryActivity extends BaseActivity{
	private GpsHistoryAdaptor adapter;
	private Handler handler;
	private Message msg;
	private ProgressDialog pd;
	private static final String TAG = "ContactShareListActivity";
	private List<GpsWorkBean> list;
	private GpsWorkService service;
	private TimestampDb m_timestampDb;					//时间戳数据库访问
	private TimestampBean m_timestampBean = new TimestampBean();
	private WorkNormDb wd;
	private String m_strJsonData = "";
	private TypeToken<List<GpsWorkBean>> targetType;
	private HashMap<String, Object> val;	
	private ListView lv;
	private String dutyTypeId="";
	private String sectionName="";
	
	 protected void onCreate(final Bundle savedInstanceState) {
	 			super.onCreate(savedInstanceState);
	 			
	 			initViews();
	 		}
	
	private void initViews(){
		View v = View.inflate(this, R.layout.gpsworkhistory, null);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		    setTitleText("历史");
		    setTitleRightButton("更新", 0, btnClickListener);
		    setTitleLeftButtonBack("",R.drawable.back_selector, btnClickListener);
		    mainView.addView(v, params);
		    
		   //得到传入的参数：签到类型id、签到名称
		    dutyTypeId=this.getIntent().getStringExtra("dutyTypeId");
		    // sectionName is the key for both the local history query and the stored update time,
		    // so it must be set before the service and WorkNormDb lookups below.
		    sectionName=this.getIntent().getStringExtra("dutyTypeName");
		    
		    lv = (ListView) v.findViewById(R.id.history_lv);
		    Drawable d = getResources().getDrawable(R.drawable.line);
		    lv.setDivider(d);
		    lv.setCacheColorHint(0);
		    service = new GpsWorkService(this);
		    list = service.selectduty(sectionName);
		    adapter = new GpsHistoryAdaptor(this);
		    adapter.setData(list);
		    lv.setAdapter(adapter);
		    m_timestampDb = new TimestampDb(getApplicationContext());
		    // service, adapter and wd must all exist before doAsyncJsonAction runs, because the
		    // request reads wd and the callback uses service and adapter.
		    wd = new WorkNormDb(getApplicationContext());
		    targetType = new TypeToken<List<GpsWorkBean>>() { };
		    val = new HashMap<String, Object>();
		    
		    //加载考勤历史
		    doAsyncJsonAction();
	    }
    
    MOAOnClickListener btnClickListener = new MOAOnClickListener(){

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.title_leftBtnBack:
				GpsWorkHistoryActivity.this.finish();
				break;
			case R.id.title_rightBtn:
				//异步加载最新考勤历史
				doAsyncJsonAction();
				break;
			default:
				break;
			}
		}
    } ;
    
    /**
	 * 异步加载考勤历史
	 */
	private void doAsyncJsonAction() {
		pd = ProgressDialog.show(this, "","获取数据中...", true, true);
	 	val = new HashMap<String, Object>();
	 	//得到上次获取的时间戳
	 	String lastTimeStamp=wd.getUpdateTime(sectionName);
	 	Log.d(TAG, "当前获取到的更新时间戳为：" + lastTimeStamp);
	 	// Both branches send the timestamp stored for sectionName as updateTime, so an empty
	 	// stored value goes out as an empty string.
	 	if("".equals(lastTimeStamp))
	 	{
	 		val.put("updateTime", "");
	 	}
	 	else
	 	{
	 		val.put("updateTime", lastTimeStamp);
	 	}

		val.put("userId", Constants.userId);
		val.put("partyId", Constants.partyId);
		val.put("dutyTypeId", dutyTypeId);
		
		try 
		{
			ServerAdaptor.getInstance(this).doAction(1,Constants.UrlHead+"client.action.AppDutyManagerAction$getDutyHistoryList" , val, new ServiceSyncListener() {
				public void onSuccess(ActionResponse returnObject) {
					if (pd != null && pd.isShowing())
					pd.dismiss();

					try
					{
						//解析返回的结果
				 		JSONObject returnData = (JSONObject)returnObject.getReturnData();
				 		
				 		//解析获取的考勤历史记录
				 		Gson g = new Gson();
				 		// Parsed records are saved only when the list is non-empty. The list for
				 		// sectionName is then re-read from the store instead of being displayed
				 		// directly.
				 		list = g.fromJson(returnObject.getData().toString(), new TypeToken<List<GpsWorkBean>>() {}.getType());
						
						//保存考勤历史记录
				 		if(list != null && list.size() > 0)
						service.saveduty(list);

						//从数据库中读取考勤记录并更新界面
						List<GpsWorkBean> listDutyNow = service.selectduty(sectionName);
						// When the store returns no rows, the adapter is left as it was and the
						// previous list stays visible.
						if(listDutyNow != null && listDutyNow.size() > 0)
						adapter.setData(listDutyNow);
					}
					catch(Exception ex)
					{
						// Any parse or storage exception is logged here and skipped;
						// super.onSuccess below still runs.
						Log.e(TAG, "解析获取到的时间戳异常：" + ex.getMessage());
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
}
