/*
 * Builds the "更多" menu screen: it inflates a grid layout into the inherited mainView, fills the
 * grid with the 23 entries from initData, and maps each tapped position to an activity launch
 * through a fixed switch. Because clicks are routed by position alone, the order of the list in
 * initData and the case numbers in onItemClick must be changed together. A second back press
 * within 2 seconds goes to TeLoginActivity with an exit marker. The resume and pause callbacks are
 * forwarded to UEProbAgent.
 */
package com.welvatra.hx.application.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.chinamobile.salary.R;
import com.welvatra.hx.application.adapter.YdGridViewAdapter;
import com.welvatra.hx.application.bean.YdGridBean;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.activity.ContactListActivity;
import com.welvatra.hx.contact.activity.ContactsActivity;
import com.welvatra.hx.contact.activity.GroupActivity;
import com.welvatra.hx.crms.customer.activity.CustomerGroupActivity;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.hx.crms.visit.activity.HistoryVisitActivity;
import com.welvatra.hx.crms.visit.activity.VisitExecuteActivity;
import com.welvatra.hx.crms.visit.activity.VisitList;
import com.welvatra.hx.crms.visit.activity.VisitPlanListActivity;
import com.welvatra.hx.feedback.SuggestionFeedbackActivity;
import com.welvatra.hx.fileassistant.activity.FileAssistantActivity;
import com.welvatra.hx.haoxin.activity.HaoXinGroupActivity;
import com.welvatra.hx.filecabinet.activity.FileListActivity;
import com.welvatra.hx.login.activity.TeLoginActivity;
import com.welvatra.hx.notice.NoticeActivity;
import com.welvatra.hx.onlinetest.activity.OnlineTestListActivity;
import com.welvatra.hx.payroll.activity.ExpenseAccountActivity;
import com.welvatra.hx.payroll.activity.PayrollListActivity;
import com.welvatra.hx.president.PresidentOfNewActivity;
import com.welvatra.hx.report.activity.ReportPalmApprovalActivity;
import com.welvatra.hx.workplan.activity.PlanTypeListActivity;
import com.welvatra.hx.workplan.activity.WorkPlanListActivity;
import com.welvatra.hx.workring.activity.WorkRingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用界面
 */
public class ApplicationGroupActivity2 extends BaseActivity implements View.OnClickListener{
	private final static String TAG = "ApplicationGroupActivity";
	
	private GridView ydGridView;
	private YdGridViewAdapter gridAdapter;
	private View contentView;
	/**
	 * Shared by all grid clicks and overwritten on each one. Case 3 builds it through the
	 * constructor instead of setClass, which ends in the same target.
	 */
	private Intent intent;
	/**
	 * Time of the last back press that showed the toast. Starting at 0 means the first press
	 * always differs by more than 2000 ms, so it only shows the toast.
	 */
	private long exitTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();
	}
	
	/**
	 * 初始化视图
	 * 动态生成主布局
	 */
	private void initViews() {
		// Makes the inflated grid fill mainView. It is needed because the layout is inflated with
		// a null root, so the root's own XML layout params are not applied.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		setTitleText("更多");
		contentView = getLayoutInflater().inflate(R.layout.yd_gridview, null);
		// mainView is not declared here, so it comes from BaseActivity. The grid is added beneath
		// whatever title area setTitleText fills.
		mainView.addView(contentView, param);
		
		ydGridView = (GridView)contentView.findViewById(R.id.ydGridView);
		//设置点击GridView不显示黄色背景
		ydGridView.setSelector(new ColorDrawable(0));
		ydGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A fresh Intent per click keeps extras from an earlier tap, such as "type" or
				// "titleName", from leaking into the next launch.
				intent = new Intent();
				// position is the index into the list built by initData. For example, the 13th
				// cell (position 12, "客户管理") opens CustomerGroupActivity. A position above 22
				// matches no case and nothing is started.
				switch (position) {
				case 0:
					intent.setClass(ApplicationGroupActivity2.this, NoticeActivity.class);
					intent.putExtra("titleName", "通知公告");
					startActivity(intent);
					break;
				case 1:
					intent.setClass(ApplicationGroupActivity2.this, WorkRingActivity.class);
					intent.putExtra("titleName", "工作圈");
					startActivity(intent);
					
					break;
				case 2:
					intent.setClass(ApplicationGroupActivity2.this,FileListActivity.class);
					intent.putExtra("titleName", "文件柜");
					startActivity(intent);
					
					break;
				case 3:
					intent = new Intent(ApplicationGroupActivity2.this, ContactListActivity.class);
					intent.putExtra("titleName", "通讯录");
					startActivity(intent);
					
					break;
				case 4:
					
					intent.setClass(ApplicationGroupActivity2.this, ExpenseAccountActivity.class);
					intent.putExtra("titleName", "报销单");
					startActivity(intent);
					break;
				case 5:
					intent.setClass(ApplicationGroupActivity2.this, PayrollListActivity.class);
					// type 2：作为子页面打开，显示返回
					intent.putExtra("type", "2");
					startActivity(intent);
					break;
				case 6:
					intent.setClass(ApplicationGroupActivity2.this, ReportPalmApprovalActivity.class);
					startActivity(intent);
					break;
				case 7:
					// The "未发送数据" cell. UnSendDataActivity is not imported, so it is resolved from
					// this same package.
					intent.setClass(ApplicationGroupActivity2.this, UnSendDataActivity.class);
					startActivity(intent);
					break;
				case 8:
					intent.setClass(ApplicationGroupActivity2.this, SuggestionFeedbackActivity.class);
					startActivity(intent);
					break;
				case 9:
					intent.setClass(ApplicationGroupActivity2.this, PresidentOfNewActivity.class);
					startActivity(intent);
					break;
				case 10:
					intent.setClass(ApplicationGroupActivity2.this, FileAssistantActivity.class);
					startActivity(intent);
					break;
				case 11:
					intent.setClass(ApplicationGroupActivity2.this, ContactsActivity.class);
					startActivity(intent);
					break;
				case 12:
					intent.setClass(ApplicationGroupActivity2.this, CustomerGroupActivity.class);
					startActivity(intent);
					break;

				case 13:
					intent.setClass(ApplicationGroupActivity2.this, PlanTypeListActivity.class);
					intent.putExtra("titleName", "工作计划");
					startActivity(intent);
					break;
				case 14:
					intent.setClass(ApplicationGroupActivity2.this, OnlineTestListActivity.class);
					intent.putExtra("titleName", "在线考试");
					startActivity(intent);
					break;
				case 15:
					intent.setClass(ApplicationGroupActivity2.this, CustomerListActivity.class);
					intent.putExtra("titleName", "我的客户");
					startActivity(intent);
					break;
				case 16:
					intent.setClass(ApplicationGroupActivity2.this, VisitPlanListActivity.class);
					intent.putExtra("titleName", "拜访计划");
					startActivity(intent);
					break;
				case 17:
					intent.setClass(ApplicationGroupActivity2.this, VisitExecuteActivity.class);
					intent.putExtra("titleName", "拜访执行");
					startActivity(intent);
					break;
				case 18:
					intent.setClass(ApplicationGroupActivity2.this, VisitList.class);
					intent.putExtra("titleName", "拜访记录");
					startActivity(intent);
					break;
				case 19:
					intent.setClass(ApplicationGroupActivity2.this, HistoryVisitActivity.class);
					intent.putExtra("titleName", "历史记录");
					startActivity(intent);
					break;
				case 20:
					intent.setClass(ApplicationGroupActivity2.this, WorkPlanListActivity.class);
					startActivity(intent);
					break;
				case 21:
					intent.setClass(ApplicationGroupActivity2.this, GroupActivity.class);
					startActivity(intent);
					break;
				case 22:
					intent.setClass(ApplicationGroupActivity2.this, HaoXinGroupActivity.class);
					startActivity(intent);
					break;
					
				}
			}
		});
		
		// The adapter is attached while still empty, and its data arrives afterwards through
		// setDataChanged.
		gridAdapter = new YdGridViewAdapter(this);
		// A failure while attaching is only printed. setDataChanged below still runs on the
		// adapter either way.
		try {
			ydGridView.setAdapter(gridAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		gridAdapter.setDataChanged(initData());
	}
	
	/**
	 * 初始化栏目文件栏目集合
	 */
	private List<YdGridBean> initData() {
		// 顺序与点击的 position 一一对应
		List<YdGridBean> menuList =  new ArrayList<YdGridBean>();
		// These 12 office entries take positions 0–11, matching cases 0–11; "工资条" at position 5
		// opens the payroll list.
		String[] office = { "通知公告", "工作圈", "文件柜", "通讯录", "报销单", "工资条", "报表审批", "未发送数据", "意见反馈",
				"总经理信箱", "文件助手", "人员查询" };
		for (String name : office) {
			menuList.add(new YdGridBean(R.drawable.yd_icon_office, name));
		}
		// Position 12. It is the only CRM-icon entry placed between office entries.
		menuList.add(new YdGridBean(R.drawable.yd_icon_crm, "客户管理"));
		// Positions 13 and 14 follow, for work plans and online tests.
		menuList.add(new YdGridBean(R.drawable.yd_icon_office, "工作计划"));
		menuList.add(new YdGridBean(R.drawable.yd_icon_office, "在线考试"));
		// These CRM entries take positions 15–19, from customer list through visit history.
		String[] crm = { "我的客户", "拜访计划", "拜访执行", "拜访记录", "历史记录" };
		for (String name : crm) {
			menuList.add(new YdGridBean(R.drawable.yd_icon_crm, name));
		}
		// The last three entries, positions 20–22, open WorkPlanListActivity, GroupActivity and
		// HaoXinGroupActivity.
		menuList.add(new YdGridBean(R.drawable.yd_icon_office, "我的计划"));
		menuList.add(new YdGridBean(R.drawable.yd_icon_office, "公共组"));
		menuList.add(new YdGridBean(R.drawable.yd_icon_office, "好信消息"));
		return menuList;
	}
	
	/**
	 * This is a double-press exit. A back press more than 2000 ms after the stored time shows a
	 * toast, records the time and consumes the key. A press within 2000 ms opens TeLoginActivity
	 * with CLEAR_TOP and an "AppExit" extra. For example, a press at t=10000 shows the toast; a
	 * press at t=11500 differs by 1500 ms and takes the exit path. A difference of exactly 2000
	 * also exits.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "触发onKeyDown方法。。。。。。。。。。。。");
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis()-exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            }else {
            	Intent intent = new Intent(this, TeLoginActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	Bundle bundle =  new Bundle();
            	bundle.putString("AppExit", "app_exit");
            	intent.putExtras(bundle);
            	// There is no return after the launch, so the back key still reaches
            	// super.onKeyDown, and its default handling finishes this activity.
            	startActivity(intent);
			}
		}
		// Keys other than back go straight to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls the agent after super on each resume, and onPause does the same, so the agent sees
		// every foreground and background switch of this screen.
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}
}
