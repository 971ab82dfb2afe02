/*
 * Hosts a two-tab screen whose tabs embed CalendarActivity and CalendarListActivity and are chosen
 * from a radio group above them. onCreate wires the title buttons, builds the tabs through init
 * and setIndicator, and registers this activity for both tab changes and radio changes. Picking a
 * radio button stores the tab number in flag, recolors both buttons, and calls onTabChanged itself
 * so that tab's icon switches to its pressed image. The add button starts DayAddActivity with
 * request code 10. When that activity returns result 11, the icon for the tab held in flag is set
 * again.
 */
package com.welvatra.hx.task.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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

import com.chinamobile.salary.R;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.task.bean.TaskList;
import com.welvatra.hx.task.calendar.CalendarActivity;
import com.welvatra.hx.task.calendar.CalendarListActivity;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTabHostActivity extends TabActivity implements TabHost.OnTabChangeListener,RadioGroup.OnCheckedChangeListener{
	
	private List<TaskList> tasklist_list = new ArrayList<TaskList>();
	private AnimationTabHost mTabHost;
	private TabWidget mTabWidget;
	/**
	 * Tab index last chosen by TabHostTouch.onFling. It is kept between flings, so a fling shorter
	 * than the threshold re-selects this stored value.
	 */
	private int currentTabID = 0;
    private GestureDetector gestureDetector;
    DatabaseHelper dbHelper = null;
	
	Cursor cursor = null;
	
	private RadioGroup schedule_re;
	private RadioButton schedule_view,schedule_list;
	private FrameLayout frameLayout;
	private ProgressDialog pd;
	
	/**
	 * Holds "0" or "1", the tag of the tab last picked through the radio group, so
	 * onActivityResult can pass it back to onTabChanged.
	 */
	private String flag="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_test_view);
		
		schedule_re = (RadioGroup) findViewById(R.id.schedule_re);
		schedule_re.setOnCheckedChangeListener(this);

		schedule_view = (RadioButton) findViewById(R.id.schedule_view);
		schedule_list = (RadioButton) findViewById(R.id.schedule_list);

		dbHelper = DatabaseHelper.getInstance(getApplicationContext());

		// The layout's tabhost element must be an AnimationTabHost, or this cast throws
		// ClassCastException.
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// The listener is registered before init adds the tabs, so the icon update also runs when
		// the first added tab becomes current. mTabWidget must already be set, because
		// onTabChanged reads its children.
		mTabHost.setOnTabChangedListener(this);

		Button title_leftBtn = (Button) findViewById(R.id.title_leftButton);
		title_leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleTabHostActivity.this.finish();
			}
		});

		Button title_rightBtn = (Button) findViewById(R.id.title_rightBotton);
		// Resource id 0 removes the button's background drawable, leaving only the text.
		title_rightBtn.setBackgroundResource(0);
		title_rightBtn.setText("新增");
		title_rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static createTime is read at click time and sent to DayAddActivity as the
				// "time" extra.
				String time = CalendarActivity.createTime;
				Intent addIntent = new Intent(ScheduleTabHostActivity.this,
						DayAddActivity.class);
				addIntent.putExtra("time", time);
				// Request code 10 is the one onActivityResult checks.
				startActivityForResult(addIntent, 10);
			}
		});

		init();
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}
		};

		frameLayout = mTabHost.getTabContentView();
	}
	
	
	/**
	 * Tab order fixes the indexes: 0 is the calendar and 1 is the list. These match settab(0) and
	 * settab(1) in onCheckedChanged and the image positions in onTabChanged.
	 */
	private void init() {
		setIndicator(R.drawable.task_normal_0, 0, new Intent(
				ScheduleTabHostActivity.this, CalendarActivity.class), "  ");

		setIndicator(R.drawable.task_normal_2, 1, new Intent(
				ScheduleTabHostActivity.this, CalendarListActivity.class), "  ");
		
	
		mTabHost.setOpenAnimation(true);
	}

	/**
	 * The tab's tag is tabId as a decimal string. For example, tabId 1 gives tag "1", which
	 * onTabChanged parses back to 1 and uses to find child 1 of mTabWidget.
	 */
	private void setIndicator(int icon, int tabId, Intent intent, String title) {
		View localView = LayoutInflater.from(mTabHost.getContext()).inflate(
				R.layout.tab_widget_view, null);
		((ImageView) localView.findViewById(R.id.main_activity_tab_image))
				.setImageResource(icon);
		String str = String.valueOf(tabId);
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(str)
				.setIndicator(localView).setContent(intent);
		mTabHost.addTab(localTabSpec);
	}
	
	
	/**
	 * A fling with at least 80 pixels of horizontal travel moves one tab and wraps at the ends.
	 * With two tabs, a rightward fling from tab 0 gives -1, which wraps to 1. A leftward fling
	 * from tab 1 gives 2, which wraps to 0. Returning false reports the fling as not consumed.
	 */
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		private static final int ON_TOUCH_DISTANCE = 80;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) { //右滑
				currentTabID = mTabHost.getCurrentTab() - 1;
				if (currentTabID < 0) {
					currentTabID=mTabHost.getTabCount() - 1;
				}
			} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {  //左滑
				currentTabID = mTabHost.getCurrentTab() + 1;
				if (currentTabID >= mTabHost.getTabCount()) {
					currentTabID = 0;
				}
			}
			mTabHost.setCurrentTab(currentTabID);
			return false;
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Integer.valueOf throws NumberFormatException on a non-numeric tag, which is why an empty
		// flag must not reach here.
		int tabID = Integer.valueOf(tabId);
		int count =  mTabWidget.getChildCount();
		// Only tags 0 to 2 change an image. Each pass of the loop sets the same pressed drawable
		// on the chosen tab's ImageView.
		for (int i = 0; i < count; i++) {
			if (tabID == 0) {
				LinearLayout tabView = (LinearLayout) mTabWidget.getChildAt(0);
				ImageView iv = (ImageView) tabView
						.findViewById(R.id.main_activity_tab_image);
				iv.setImageDrawable(getResources().getDrawable(R.drawable.task_pressed_0));
			} else if (tabID == 1) {
				LinearLayout tabView = (LinearLayout) mTabWidget.getChildAt(1);
				ImageView iv = (ImageView) tabView
						.findViewById(R.id.main_activity_tab_image);
				iv.setImageDrawable(getResources().getDrawable(R.drawable.task_pressed_1));
			} else if (tabID == 2) {
				LinearLayout tabView = (LinearLayout) mTabWidget.getChildAt(2);
				ImageView iv = (ImageView) tabView
						.findViewById(R.id.main_activity_tab_image);
				iv.setImageDrawable(getResources().getDrawable(R.drawable.task_pressed_2));
			}

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.schedule_list:
			flag = "1";
			// Colors are ARGB ints. The checked button gets 0xff0479fb and the other button gets
			// opaque white.
			schedule_list.setTextColor(0xff0479fb);
			schedule_view.setTextColor(0xffffffff);
			mTabHost.settab(1);
			onTabChanged("1");
			break;

		case R.id.schedule_view:
			flag = "0";
			schedule_view.setTextColor(0xff0479fb);
			schedule_list.setTextColor(0xffffffff);
			mTabHost.settab(0);
			onTabChanged("0");
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// flag 在未切换过标签前为空，不能解析为标签号
		if (requestCode == 10 && resultCode == 11 && !"".equals(flag)) {
			onTabChanged(flag);
		}
	}
	
}
