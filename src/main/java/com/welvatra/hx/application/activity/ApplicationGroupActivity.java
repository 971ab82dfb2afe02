/*
 * Shows the main menu screen: fixed entries that each open another screen, plus a list of imported
 * plugins read from a local database. onCreate calls initViews, which inflates the layout into the
 * base activity's mainView, binds every entry to onClick and fills the plugin list. Tapping a
 * plugin calls getPlugFormsDataRequest, which fetches its template from the server, writes the
 * response to a data.js file through writeObjectToSdCard and then opens PlugWebViewActivity with
 * the tapped bean. The plugBean and intent fields are shared between the click handlers and the
 * server callback. onKeyDown needs two back presses within two seconds before it routes to the
 * login screen with an exit marker.
 */
package com.welvatra.hx.application.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.welvatra.hx.FGOperating.MainActivity;
import com.welvatra.hx.approval.activity.PalmApprovalActivity;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.NestListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.activity.ContactGroupActivity;
import com.welvatra.hx.crms.customer.activity.CustomerGroupActivity;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.hx.crms.visit.activity.HistoryVisitActivity;
import com.welvatra.hx.crms.visit.activity.VisitExecuteActivity;
import com.welvatra.hx.crms.visit.activity.VisitList;
import com.welvatra.hx.crms.visit.activity.VisitPlanListActivity;
import com.welvatra.hx.data.activity.DataHistoryActivity;
import com.welvatra.hx.data.activity.DataUploadActivity;
import com.welvatra.hx.diary.activity.ReviewDiaryListActivity;
import com.welvatra.hx.diary.activity.ShareDiaryListActivity;
import com.welvatra.hx.diary.activity.WorkDiaryListActivity;
import com.welvatra.hx.filecabinet.activity.FileListActivity;
import com.welvatra.hx.gpswork.activity.GpsAttendanceListActivity;
import com.welvatra.hx.information.activity.InfoListActivity;
import com.welvatra.hx.login.activity.TeLoginActivity;
import com.welvatra.hx.myagent.activity.MyAgentActivity;
import com.welvatra.hx.myagent.activity.MyAgentCYActivity;
import com.welvatra.hx.myagent.activity.MyAgentSQActivity;
import com.welvatra.hx.newdr.activity.NewDrActivity;
import com.welvatra.hx.newdr.activity.NewDrHistoryActivity;
import com.welvatra.hx.notice.NoticeActivity;
import com.welvatra.hx.onlinetest.activity.OnlineTestListActivity;
import com.welvatra.hx.outinfomation.activity.EmailSetActivity;
import com.welvatra.hx.plugin.activity.PlugWebViewActivity;
import com.welvatra.hx.plugin.adapter.PlugFormsAdapter;
import com.welvatra.hx.plugin.bean.PlugBean;
import com.welvatra.hx.plugin.db.PlugFormsDb;
import com.welvatra.hx.postcome.activity.ComeActivity;
import com.welvatra.hx.postcome.activity.PostActivity;
import com.welvatra.hx.task.activity.TabHostActivity;
import com.welvatra.hx.workplan.activity.PlanTypeListActivity;
import com.welvatra.hx.workring.activity.WorkRingActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;

public class ApplicationGroupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag for the lifecycle and key handling messages below.
	 */
	private static final String TAG = "ApplicationGroupActivity";
	/**
	 * 信息布局
	 */
	private RelativeLayout groupInformationLayout;

	/**
	 * 公告布局
	 */
	private RelativeLayout groupAnnouncementLayout;

	/**
	 * 文档管理布局
	 */
	private RelativeLayout fileLayout;

	/**
	 * 考勤管理布局
	 */
	private RelativeLayout signLayout;
	
	/**
	 * 数据上传管理布局
	 */
	private RelativeLayout dataLayout;
	
	/**
	 * 数据上传历史布局
	 */
	private RelativeLayout dataHistoryLayout;

	/**
	 * 日报管理布局
	 */
	private RelativeLayout dailyLayout;

	/**
	 * 日报点评布局
	 */
	private RelativeLayout dailyDpLayout;

	/**
	 * 共享日志布局
	 */
	private RelativeLayout shareDiaryLayout;
	
	/**
	 * 我的同事布局
	 */
	private RelativeLayout groupJudgmentLayout;

	
	/**
	 * 任务管理
	 */
	private RelativeLayout taskLayout;
	
	/**
	 * 客户关系
	 */
	private RelativeLayout crmLayout;
	/**
	 * Entries for customers and visits; wdkhLayout is looked up with the same id as crmLayout, so
	 * both fields point to one view.
	 */
	private RelativeLayout wdkhLayout;
	private RelativeLayout bfjhLayout;
	private RelativeLayout bfzxLayout;
	private RelativeLayout bfjlLayout;
	private RelativeLayout bflsLayout;
	
	/**
	 * Entries that open MyAgentActivity, MyAgentCYActivity and MyAgentSQActivity in onClick.
	 */
	private RelativeLayout wddbRelayout,cylcRelayout,sqlcRelayout;
	
	private RelativeLayout gzqRelayout;
	private RelativeLayout khbfReLayout;
	private RelativeLayout yyptReLayout;
	private RelativeLayout gzjhReLayout;
	
	private RelativeLayout zzspReLayout;
	private RelativeLayout zxksRelayout;
	
	/**
	 * Progress dialog that both server callbacks dismiss only when it is non-null.
	 */
	private ProgressDialog pd;
    /**
     * Shared by onClick and the plugin callback; each builds a new Intent before starting an
     * activity, so extras from one launch never carry into the next.
     */
    private Intent intent;
	/**邮件设置*/
	private RelativeLayout applicationGroup0utinformationLayout;
	/**邮件发件*/
	private RelativeLayout post_message;
	/**邮件收件*/
	private RelativeLayout incoming_message;
	
	private View view;
	
	/**导入进来的插件按钮*/
	private RelativeLayout newDrReLayout;
	/**插件操作----记录*/
	private RelativeLayout newDrRecordsReLayout;
	/**导入进来的插件Item显示*/
	private NestListView lv_list;
	private PlugFormsDb plugFormsDb;
	/**
	 * Plugin rows read once in initViews; a tapped row's position indexes straight into this list,
	 * so its order must match the adapter's rows.
	 */
	private List<PlugBean> plugList;
	private PlugFormsAdapter adapter;
	/**
	 * Plugin tapped last. The server callback reads this field when the response arrives, so it
	 * uses whichever row was tapped most recently for both the file name and the viewer extra.
	 */
	private PlugBean plugBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();
	}

	private void initViews(){
		
		// Width fills the parent and height follows the content, so the inflated menu can grow
		// taller than the screen inside mainView.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		setTitleText("应用");
		/**创建布局**/
		
		view = getLayoutInflater().inflate(R.layout.application_group1,null);
		// mainView comes from BaseActivity; the findViewById lookups below run after this call, so
		// they search a tree that already holds the inflated menu.
		mainView.addView(this.view,param);

		lv_list = (NestListView) findViewById(R.id.lv_list);
		plugFormsDb = new PlugFormsDb(ApplicationGroupActivity.this);
		lv_list.setDivider(null);
		// The query runs only here and onResume does nothing extra, so plugins added while this
		// screen lives show up only when the activity is created again.
		plugList = plugFormsDb.queryPlugForms();
		adapter = new PlugFormsAdapter(ApplicationGroupActivity.this);
		lv_list.setAdapter(adapter);
		lv_list.setFocusable(false);
		// The adapter receives the same list object that the item listener indexes, keeping rows
		// and positions in step.
		adapter.setDataChanged(plugList);
		// 点插件：取模板数据后显示
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the bean in the field because the asynchronous callback needs it after
				// this method returns.
				plugBean = plugList.get(position);
				getPlugFormsDataRequest(plugBean.getId());
			}
		});
		
		// Email settings entry, opened as EmailSetActivity in onClick.
		applicationGroup0utinformationLayout=(RelativeLayout) findViewById(R.id.application_group_outinformation_layout);
		applicationGroup0utinformationLayout.setOnClickListener(this);
		// 信息
		groupInformationLayout = (RelativeLayout) findViewById(R.id.application_group_information_layout);
		groupInformationLayout.setOnClickListener(this);
		// 公告
		groupAnnouncementLayout = (RelativeLayout) findViewById(R.id.application_group_announcement_layout);
		groupAnnouncementLayout.setOnClickListener(this);

		// 文档
		fileLayout = (RelativeLayout) findViewById(R.id.application_group_file_layout);
		fileLayout.setOnClickListener(this);

		// 签到
		signLayout = (RelativeLayout) findViewById(R.id.application_group_sign_layout);
		signLayout.setOnClickListener(this);
		// 日报
		dailyLayout = (RelativeLayout) findViewById(R.id.application_group_daily_layout);
		dailyLayout.setOnClickListener(this);
		
		dataLayout = (RelativeLayout) findViewById(R.id.application_group_dataUpload_layout);
		dataLayout.setOnClickListener(this);
		// 数据上传历史
		dataHistoryLayout = (RelativeLayout) findViewById(R.id.application_group_dataHistory_layout);
		dataHistoryLayout.setOnClickListener(this);
		// 我的同事
		groupJudgmentLayout = (RelativeLayout) findViewById(R.id.application_group_judgment_layout);
		groupJudgmentLayout.setOnClickListener(this);
		// 插件（报表）与其记录
		newDrReLayout = (RelativeLayout) findViewById(R.id.newDrReLayout);
		newDrReLayout.setOnClickListener(this);
		newDrRecordsReLayout = (RelativeLayout) findViewById(R.id.newDrRecordsReLayout);
		newDrRecordsReLayout.setOnClickListener(this);

		// 日报点评
		dailyDpLayout = (RelativeLayout) findViewById(R.id.application_group_dailydp_layout);
		dailyDpLayout.setOnClickListener(this);

		// 共享日志
		shareDiaryLayout = (RelativeLayout) findViewById(R.id.application_group_sharedaily_layout);
		shareDiaryLayout.setOnClickListener(this);
		
		yyptReLayout = (RelativeLayout) findViewById(R.id.yyptReLayout);
		yyptReLayout.setOnClickListener(this);
		
		gzjhReLayout = (RelativeLayout) findViewById(R.id.workReLayout);
		gzjhReLayout.setOnClickListener(this);

		// 客户关系管理
		crmLayout = (RelativeLayout) findViewById(R.id.application_group_crm_layout);
		crmLayout.setOnClickListener(this);
		
		// 任务管理 
		taskLayout = (RelativeLayout) findViewById(R.id.application_group_task_layout);
		taskLayout.setOnClickListener(this);
		
		// 拜访计划 
		bfjhLayout = (RelativeLayout) findViewById(R.id.application_group_bfjh_layout);
		bfjhLayout.setOnClickListener(this);
		
		// 拜访执行 
		bfzxLayout = (RelativeLayout) findViewById(R.id.application_group_bfzx_layout);
		bfzxLayout.setOnClickListener(this);
		
		// 拜访记录 
		bfjlLayout = (RelativeLayout) findViewById(R.id.application_group_bfjl_layout);
		bfjlLayout.setOnClickListener(this);
		
		// 历史记录 
		bflsLayout = (RelativeLayout) findViewById(R.id.application_group_lsjl_layout);
		bflsLayout.setOnClickListener(this);
		
		// 我的客户 
		wdkhLayout = (RelativeLayout) findViewById(R.id.application_group_crm_layout);
		wdkhLayout.setOnClickListener(this);
		
		// 中转审批 
		zzspReLayout = (RelativeLayout) findViewById(R.id.zzspReLayout);
		zzspReLayout.setOnClickListener(this);
		// 在线考试
		zxksRelayout = (RelativeLayout) findViewById(R.id.zxksReLayout);
		zxksRelayout.setOnClickListener(this);

		// 邮件发件
		post_message = (RelativeLayout) findViewById(R.id.post_message);
		post_message.setOnClickListener(this);
		
		// 我的待办 
		wddbRelayout = (RelativeLayout) findViewById(R.id.wddbReLayout);
		wddbRelayout.setOnClickListener(this);
		
		// 申请拟稿
		sqlcRelayout = (RelativeLayout) findViewById(R.id.sqlcRelayout);
		sqlcRelayout.setOnClickListener(this);
		
		//我的常用流程
		cylcRelayout = (RelativeLayout) findViewById(R.id.cylcRelayout);
		cylcRelayout.setOnClickListener(this);
		
		//工作圈
		gzqRelayout = (RelativeLayout) findViewById(R.id.gzqReLayout);
		gzqRelayout.setOnClickListener(this);
		khbfReLayout = (RelativeLayout) findViewById(R.id.khbfReLayout);
		khbfReLayout.setOnClickListener(this);

		// 邮件收件
		incoming_message = (RelativeLayout) findViewById(R.id.incoming_message);
		incoming_message.setOnClickListener(this);

		//非4G时隐藏应用平台入口
		if(Constants.is4G.equals("N"))
		{
			yyptReLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 插件模块请求网络数据
	 */
	private void getPlugFormsDataRequest(final String id) {
		HashMap<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("id",id);
		requestDataMap.put("userId",Constants.userId);
		try {
			// Posts the plugin id and the current userId to UrlHead plus the template action. A
			// MAdaptorException thrown here is only printed, so the tap then has no visible
			// effect.
			ServerAdaptor.getInstance(this).doAction(
					1, Constants.UrlHead
					+ "client.action.PluginTemplateAction$getPluginTemplate",
					requestDataMap, new ServiceSyncListener() {
						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if (pd != null) {
								pd.dismiss();
							}
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							super.onSuccess(returnObject);
							if (pd != null) {
								pd.dismiss();
							}
							// The response data is used through toString without parsing; the same
							// text is logged and written to disk.
							String jsonData = returnObject.getData().toString();
							Gson gson = new Gson();
							Log.e("登录Login", "获取到的报表Json数据为：" + jsonData);
							String resData = returnObject.getData().toString();
							//将模板数据写入本地
							writeObjectToSdCard(plugBean.getTemplateName(),resData);

							//切换Activity进行显示操作
							intent = new Intent();
							intent.putExtra("bean",plugBean);
							intent.setClass(ApplicationGroupActivity.this,
									PlugWebViewActivity.class);
							startActivity(intent);
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将数据写入插件目录下的data.js
	 * @param wfje 插件模板名
	 * @param obj 要写入的数据
	 */
	private void writeObjectToSdCard(String wfje, String obj) {
		FileOutputStream out = null;
		OutputStreamWriter writer = null;
		BufferedWriter bw = null;
		try {
			// The target is data.js inside the folder formed by joining SAVE_IMAGE_PATH and the
			// template name. Nothing here creates that folder, so it must already exist, and an
			// existing data.js is replaced because the stream is not opened in append mode.
			out =new FileOutputStream(new File(Constants.SAVE_IMAGE_PATH + wfje,"data.js"));
			// Text is encoded as UTF-8 before buffering.
			writer = new OutputStreamWriter(out, "UTF-8");
			bw = new BufferedWriter(writer);
			bw.write(obj);
			bw.close();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closes any writer still open when the write threw; errors while closing are printed
			// and swallowed.
			try {
				if(writer != null){
					writer.close();
				}
				if(bw != null){
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// A fresh intent per tap; each case either sets its class or replaces it with new
		// Intent(this, X), which gives the same target.
		intent = new Intent();
		// Each case picks only the target screen; every branch ends at the single startActivity
		// call below.
		switch (v.getId()) {
		case R.id.application_group_information_layout:
			// 信息
			intent.setClass(this, InfoListActivity.class);
			break;
		case R.id.application_group_announcement_layout:
			// 公告
			intent.setClass(this, NoticeActivity.class);
			break;
		case R.id.application_group_file_layout:
			// 文档
			intent.setClass(this, FileListActivity.class);
			break;
		case R.id.application_group_daily_layout:
			// 日报
			intent.setClass(this, WorkDiaryListActivity.class);
			break;
		case R.id.application_group_sharedaily_layout:
			// 共享
			intent.setClass(this, ShareDiaryListActivity.class);
			break;
		case R.id.application_group_dailydp_layout:
			// 日报点评
			intent.setClass(this, ReviewDiaryListActivity.class);
			break;
		case R.id.application_group_sign_layout:
			// 签到
			intent.setClass(this, GpsAttendanceListActivity.class);
			break;
		case R.id.application_group_task_layout:
			// 任务管理
			intent.setClass(this, TabHostActivity.class);
			break;
		case R.id.application_group_dataUpload_layout:
			// 数据上传
			intent = new Intent(this, DataUploadActivity.class);
			break;
		case R.id.application_group_dataHistory_layout:
			// 数据上传历史
			intent.setClass(this, DataHistoryActivity.class);
			break;
		case R.id.application_group_judgment_layout:
			// 我的同事
			intent.setClass(this, ContactGroupActivity.class);
			break;
		case R.id.newDrReLayout:
			intent.setClass(this, NewDrActivity.class);
			break;
		case R.id.newDrRecordsReLayout:
			intent.setClass(this, NewDrHistoryActivity.class);
			break;
			
		// This id also backs wdkhLayout, so both fields lead here.
		case R.id.application_group_crm_layout:
			// 我的客户
			intent.setClass(this, CustomerListActivity.class);
			break;
			
		case R.id.khbfReLayout:
			// 客户拜访：客户、联系人、拜访记录
			intent.setClass(this, CustomerGroupActivity.class);
			break;

		case R.id.application_group_bfjh_layout:
			// 拜访计划
			intent.setClass(this, VisitPlanListActivity.class);
			// modelTitle passes the screen title to the visit screens; only the plan and execute
			// entries set it.
			intent.putExtra("modelTitle", "拜访计划");
			break;
			
		case R.id.application_group_bfzx_layout:
			// 拜访执行
			intent = new Intent(this, VisitExecuteActivity.class);
			intent.putExtra("modelTitle", "拜访执行");
			break;
			
		case R.id.application_group_bfjl_layout:
			// 拜访记录
			intent = new Intent(this, VisitList.class);
			break;
			
		case R.id.application_group_lsjl_layout:
			// 历史记录
			intent = new Intent(this, HistoryVisitActivity.class);
			break;
		case R.id.post_message:
			// 邮件发件
			intent = new Intent(this, PostActivity.class);
			break;
		case R.id.incoming_message:
			// 邮件收件
			intent = new Intent(this, ComeActivity.class);
			break;

		case R.id.application_group_outinformation_layout:
			//邮件设置
			intent.setClass(this, EmailSetActivity.class);
			break;
			
		case R.id.wddbReLayout:
			//移动办公待办
			intent = new Intent(this, MyAgentActivity.class);
			break;
		case R.id.cylcRelayout:
			//我的常用流程
			intent = new Intent(this, MyAgentSQActivity.class);
			break;
		case R.id.sqlcRelayout:
			//抄阅流程
			intent = new Intent(this, MyAgentCYActivity.class);
			break;
		case R.id.gzqReLayout:
			//工作圈
			intent = new Intent(this, WorkRingActivity.class);
			break;
		case R.id.zzspReLayout:
			//掌上审批
			intent = new Intent(this, PalmApprovalActivity.class);
			break;
		case R.id.yyptReLayout:
			//应用平台
			intent = new Intent(this, MainActivity.class);
			break;
		case R.id.workReLayout:
			//工作计划
			intent = new Intent(this, PlanTypeListActivity.class);
			break;
		case R.id.zxksReLayout:
			//在线考试
			intent = new Intent(this, OnlineTestListActivity.class);
			break;
		}
		// Starts the intent that the matching case built.
		startActivity(intent);
	}

	/**
	 * Time of the last back press that showed the exit toast; zero means no press yet, so the
	 * first press is always treated as a first tap.
	 */
	private long exitTime = 0;// 双击退出

	/*
	 * 两秒内连按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "触发onKeyDown方法。。。。。。。。。。。。");
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: exitTime is 0 and back is pressed at 10000 ms, so 10000 is above 2000 and
			// the toast shows and exitTime becomes 10000. A second press at 11500 gives 1500 and
			// goes to the else branch; a press exactly 2000 ms later still counts as a second
			// press because the test is strictly greater.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				// Returning true consumes the first press so the base class does not handle back.
				return true;
			} else {
				// CLEAR_TOP brings an existing login screen forward and removes the activities
				// above it; the AppExit extra with value app_exit tells it that the user chose to
				// quit.
				Intent intent = new Intent(ApplicationGroupActivity.this,
						TeLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();// 创建Bundle对象
				bundle.putString("AppExit", "app_exit");// 装入数据
				intent.putExtras(bundle);// 把Bundle塞入Intent里面
				startActivity(intent);
			}
		}
		// Reached on the second press after the login screen is started, and for every key other
		// than back, so the base class still handles them.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		// Nothing else happens on resume, so the plugin list keeps the rows read in initViews.
		super.onResume();

	}

	@Override
	protected void onPause() {
		// Only the base behaviour runs on pause; no state is saved here.
		super.onPause();
	}
}
