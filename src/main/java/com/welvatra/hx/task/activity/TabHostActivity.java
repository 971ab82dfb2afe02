/*
 * Hosts two tabs in a TabActivity: CalendarActivity at index 0 and TaskListActivity at index 1,
 * each shown with an inflated icon indicator. The top radio group switches tabs through mTabHost
 * and then calls onTabChanged, which sets the selected tab's icon to its pressed drawable. The
 * right title button opens DayAddActivity with request code 10. A result code of 11 reapplies the
 * pressed icon for the tab recorded in flag. When a "session" extra is present, it cancels that
 * sender's notification and resets its unread count in TCChatManager.
 */
package com.welvatra.hx.task.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.task.bean.ScheduleBean;
import com.welvatra.hx.task.bean.TaskList;
import com.welvatra.hx.task.calendar.CalendarActivity;
import com.welvatra.hx.task.db.ScheduleDb;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历主页
 */
public class TabHostActivity extends TabActivity implements
		TabHost.OnTabChangeListener,RadioGroup.OnCheckedChangeListener 
{
	private static final String TAG = "TabHostActivity";

	/**
	 * Found by android.R.id.tabhost in onCreate; it must be assigned before init(), because
	 * setIndicator inflates views from its context and adds tabs to it.
	 */
	private AnimationTabHost mTabHost;
	private FrameLayout frameLayout; 
	private GestureDetector gestureDetector;
	/**
	 * Holds the indicator views in the order init() adds them, so child 0 is the calendar tab and
	 * child 1 the task list tab.
	 */
	private TabWidget mTabWidget;
	RadioButton schedule_list,schedule_view;
	private RadioGroup schedule_re;
	private List<TaskList> tasklist_list = new ArrayList<TaskList>();
	private List<ScheduleBean> sheduleList = new ArrayList<ScheduleBean>();
	/**
	 * Target index set by the fling handler; it keeps its last value when a fling is too short to
	 * pick a new tab.
	 */
	private int currentTabID = 0;
	private TCSession mSession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_test_view);
		schedule_re = (RadioGroup) findViewById(R.id.schedule_re);
		schedule_re.setOnCheckedChangeListener(this);
		schedule_view = (RadioButton) findViewById(R.id.schedule_view);
		schedule_list = (RadioButton) findViewById(R.id.schedule_list);
		dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs); 
		mTabHost.setOnTabChangedListener(this);
		((TextView) findViewById(R.id.TitleText)).setText("日程安排");
		Button title_leftBtn = (Button) findViewById(R.id.title_leftBtn);
		title_leftBtn.setBackgroundResource(R.drawable.back_selector);
		title_leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				finish();
			}
		});
		
		Button title_rightBtn = (Button) findViewById(R.id.title_rightBtn);
		title_rightBtn.setBackgroundResource(0);
		title_rightBtn.setText("新增");
		title_rightBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				// Passes CalendarActivity's static addTime to DayAddActivity; request code 10 is
				// matched in onActivityResult.
				String time = CalendarActivity.addTime;
				Intent intent = new Intent(TabHostActivity.this, DayAddActivity.class);
				intent.putExtra("time", time);
				startActivityForResult(intent, 10);
			}
		});
		
		init();

		new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		frameLayout = mTabHost.getTabContentView();
		
		mSession = (TCSession) getIntent().getSerializableExtra("session");
		// Without a session extra, no notification or unread state is touched.
		if (mSession!=null) {
			clearNotification();
			initTCMessages();
		}

	}
	
	/**
	 * Cancels the notification whose id is the hash code of the session's sender id, so it matches
	 * only a notification posted under that same id.
	 */
	void clearNotification(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
        if (notificationManager != null && mSession != null)  
            notificationManager.cancel(mSession.getFromId().hashCode());  
	}
	
	private void initTCMessages() {
		// Called only after onCreate has checked mSession for null.
		TCChatManager.getInstance().resetUnreadCount(mSession.getFromId(), mSession.getChatType());
	}

	/**
	 * Turns a horizontal fling of at least 80 px into a tab switch that wraps around at both ends.
	 */
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener
	{		
	    private static final int ON_TOUCH_DISTANCE = 80;

	    @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) 
		{
			// Finger moved right by at least 80 px, so go to the previous tab: with two tabs,
			// index 0 becomes -1 and then wraps to 1.
			if (e1.getX()-e2.getX() <= -ON_TOUCH_DISTANCE)
			{
				currentTabID = mTabHost.getCurrentTab()-1;
				if (currentTabID < 0)
				{
					currentTabID = mTabHost.getTabCount()-1;
				}
			}else if (e1.getX()-e2.getX() >= ON_TOUCH_DISTANCE)
			{
				// Finger moved left by at least 80 px, so go to the next tab: with two tabs, index
				// 1 becomes 2 and then wraps to 0.
				currentTabID = mTabHost.getCurrentTab()+1;
				if (currentTabID >= mTabHost.getTabCount())// (0,1,2...)
				{
					currentTabID = 0;
				}
			}
			
			mTabHost.setCurrentTab(currentTabID);					
			// Returning false leaves the fling unconsumed.
			return false;
		}
	}
	
	private ProgressDialog pd;
	DatabaseHelper dbHelper = null;
	Cursor cursor = null;

	private String timeStamp = "";
	/**
	 * "0" while the calendar radio is checked and "1" for the list; onActivityResult hands it back
	 * to onTabChanged as a tab id.
	 */
	private String flag = "0";
	private ScheduleDb dao = null;

	/**
	 * Tags are the index strings "0" and "1", which onTabChanged parses back to ints.
	 */
	private void init()
	{
		setIndicator(R.drawable.task_normal_0, 0, new Intent(this,
				CalendarActivity.class), "  ");
		setIndicator(R.drawable.task_normal_2, 1,
				new Intent(this, TaskListActivity.class), "  ");
		mTabHost.setOpenAnimation(true);
	}

	/**
	 * Inflates tab_widget_view, sets its image to icon and uses that view as the indicator; title
	 * is not placed on the view.
	 */
	private void setIndicator(int icon, int tabId, Intent intent,
			String title)
	{
		View localView = LayoutInflater.from(mTabHost.getContext()).inflate(
				R.layout.tab_widget_view, null);
		((ImageView) localView.findViewById(R.id.main_activity_tab_image))
				.setImageResource(icon);
		String str = String.valueOf(tabId);

		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(str).setIndicator(localView)
				.setContent(intent);
		mTabHost.addTab(localTabSpec);
	}
	
	@Override
	public void onTabChanged(String tabId)
	{
		// Tags come from setIndicator as decimal strings; a non-numeric tag would throw
		// NumberFormatException here.
		int tabID = Integer.valueOf(tabId);
		int count = mTabWidget.getChildCount();
		{
			// Only the selected tab's image is switched to its pressed drawable; nothing runs when
			// the widget has no children.
			for (int i=0; i<count; i++)
			{
				if (tabID == 0)
				{
					LinearLayout layout = (LinearLayout) mTabWidget.getChildAt(0);
					ImageView iv = (ImageView) layout.findViewById(R.id.main_activity_tab_image);
					iv.setImageDrawable(getResources().getDrawable(R.drawable.task_pressed_0));					
				}
				else if (tabID == 1)
				{
					LinearLayout layout = (LinearLayout) mTabWidget.getChildAt(1);
					ImageView iv = (ImageView) layout.findViewById(R.id.main_activity_tab_image);
					iv.setImageDrawable(getResources().getDrawable(R.drawable.task_pressed_1));
					
				}
				else if (tabID == 2)
				{
					LinearLayout layout = (LinearLayout) mTabWidget.getChildAt(2);
					ImageView iv = (ImageView) layout.findViewById(R.id.main_activity_tab_image);
					iv.setImageDrawable(getResources().getDrawable(R.drawable.task_pressed_2));								
				}			
			}
		}
	}

	/**
	 * Colours the checked radio 0xff0479fb and the other white, records flag, switches mTabHost
	 * through settab, and then calls onTabChanged directly so that the pressed icon follows.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		switch (checkedId)
		{
		case R.id.schedule_list:
			flag = "1";
			schedule_list.setTextColor(0xff0479fb);
			schedule_view.setTextColor(Color.WHITE);
			mTabHost.settab(1);
			onTabChanged("1");
			break;
		case R.id.schedule_view:
			flag = "0";
			schedule_view.setTextColor(0xff0479fb);
			schedule_list.setTextColor(Color.WHITE);
			mTabHost.settab(0);
			onTabChanged("0");
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 11 from the DayAddActivity request (code 10) refreshes the icon; other
		// results are ignored.
		if (requestCode == 10 && resultCode == 11)
		{
			onTabChanged(flag);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// getAction() keeps the pointer index bits, so secondary pointer events fall to default;
		// every event still reaches super unchanged.
		int action = ev.getAction();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "dispatchTouchEvent action:ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				
				Log.d(TAG, "dispatchTouchEvent action:ACTION_UP");
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d(TAG, "dispatchTouchEvent action:ACTION_MOVE");
				break;
			case MotionEvent.ACTION_CANCEL:
				
				Log.d(TAG, "dispatchTouchEvent action:ACTION_CANCEL");
				break;
			default:
				break;
		}
		
		return super.dispatchTouchEvent(ev);
	}
}
