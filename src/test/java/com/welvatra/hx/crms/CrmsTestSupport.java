/*
 * Static helpers shared by the customer-management tests, acting as a user would. They tap title
 * buttons, pick popup menu entries, fill in forms and then wait with idleUntil. Sync and login
 * build short-lived activities and destroy them once their work is done. addCustomer depends on a
 * location set beforehand with locateAt, because it waits for the address field to fill from that
 * location. The customer lookups read the local customer database directly.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.context;
import static com.welvatra.hx.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Application;
import android.os.Bundle;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.customer.activity.CustomerAddActivity;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.login.activity.TeLoginActivity;

/**
 * 客户管理测试的公共部分：登录，同步、新增客户，定位，列表
 */
public class CrmsTestSupport {

	/** 在“我的客户”按“同步”，等进度框关掉 */
	public static void sync(final CustomerListActivity list) throws Exception {
		list.findViewById(R.id.title_rightBtn).performClick();
		// pd is the list's progress dialog; when it closes, the sync request is done.
		idleUntil(() -> !list.pd.isShowing());
	}

	/** 像用户那样打开“我的客户”按“同步”：服务器上本人的客户连同联系人、拜访存到本地 */
	public static void syncCustomers() throws Exception {
		ActivityController<CustomerListActivity> list = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent(context(), CustomerListActivity.class)).setup();
		sync(list.get());
		// The activity is destroyed right away; the synced data stays in the local database.
		list.pause().stop().destroy();
	}

	/** 我的客户“操作”菜单的第 index 项（0 新增客户，1 客户标注）打开的页面 */
	public static Intent chooseMenu(CustomerListActivity list, int index) {
		list.findViewById(R.id.title_rightBtn1).performClick();
		// The menu is a popup window whose content view is the list itself.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The clicked view is built by the adapter, since rows inside the popup may not be laid
		// out.
		items.performItemClick(row(items, index), index, index);
		// Returns null if the menu entry opened nothing.
		return shadowOf(list).getNextStartedActivity();
	}

	/** 我的客户“操作 / 新增客户”：在定位到的地方添一位客户（带经纬度），回到列表 */
	public static void addCustomer(CustomerListActivity list, String name, String phone) throws Exception {
		Intent opened = chooseMenu(list, 0);
		ActivityController<CustomerAddActivity> add = Robolectric.buildActivity(CustomerAddActivity.class, opened).setup();
		final CustomerAddActivity a = add.get();
		// Waits for the address field to fill from the location, so locateAt has to run first or
		// this wait cannot succeed.
		idleUntil(() -> !"".equals(((EditText) a.findViewById(R.id.editTextCustomerAddress)).getText().toString()));
		((EditText) a.findViewById(R.id.customerNameEdit)).setText(name);
		((EditText) a.findViewById(R.id.telePhoneEdit)).setText(phone);
		a.findViewById(R.id.title_rightBtnSend).performClick();
		idleUntil(() -> a.isFinishing());
		// The two activities were built separately, so the add page's result code is handed back
		// to the list by hand.
		shadowOf(list).receiveResult(opened, shadowOf(a).getResultCode(), null);
		add.pause().stop().destroy();
	}

	/** 像用户那样在登录页以张三登录（服务器地址已由 startServer 设好）：会话和登录答出的拜访目的（Constants.targetList） */
	public static void login() throws Exception {
		ActivityController<TeLoginActivity> login = Robolectric.buildActivity(TeLoginActivity.class).setup();
		final TeLoginActivity a = login.get();
		((EditText) a.findViewById(R.id.loginNameEt)).setText("zhangsan");
		((EditText) a.findViewById(R.id.passwordEt)).setText("123456");
		a.findViewById(R.id.loginBtn).performClick();
		// Login completes on a background thread, and any recorded next activity means it
		// succeeded.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		login.pause().stop().destroy();
	}

	/** 定位源给出一个位置（百度定位替身转发系统定位） */
	public static void locateAt(double latitude, double longitude) {
		// Location permissions are granted first so that location reads are allowed.
		shadowOf((Application) context()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// This only sets the last known GPS fix; pages read it through their own location client.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** 日期选择后接着选时间 */
	public static void pickDateTime(Activity a, int button, int year, int month, int day, int hour) {
		a.findViewById(button).performClick();
		// The date dialog is the latest one shown after the button click. Confirming it opens the
		// time dialog, which is why the looper idles before the latest dialog is read again.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Minutes are fixed at 30, so hour 9 gives 9:30. The month follows DatePickerDialog's
		// zero-based numbering.
		time.updateTime(hour, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 列表第 position 行（按适配器生成） */
	public static View row(ListView list, int position) {
		// A fresh row view from the adapter, usable even when the list has not laid out that
		// position.
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** 按住列表第 position 行，过了长按时间再松手 */
	public static void longPress(ListView listView, int position) {
		// Lets the list lay out its children first, because the touch uses the child's on-screen
		// bounds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts laid-out children only, so position must be on screen.
		View child = listView.getChildAt(position);
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for the tap plus long-press timeouts, with 100 ms spare, lets the long press
		// fire before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		long up = SystemClock.uptimeMillis();
		// Reusing the same down time keeps the up event part of the same gesture.
		listView.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * showDialog(id[, args]) 的对话框。Robolectric 的 showDialog 只调 onCreateDialog(int)，而 Android 调
	 * onCreateDialog(int, Bundle)（这些页面只覆写了后者），这里照 Android 的做法建出并显示
	 */
	public static AlertDialog managedDialog(Activity activity, int id, Bundle args) throws Exception {
		// Looks up the two-argument method on Activity; invoking it dispatches to the page's
		// override.
		Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		create.setAccessible(true);
		// The cast assumes the page builds an AlertDialog for this id.
		AlertDialog dialog = (AlertDialog) create.invoke(activity, id, args);
		dialog.show();
		return dialog;
	}

	public static List<CustomerBean> localCustomers() {
		return new CustomerDb(context()).queryAllCustomer();
	}

	/** 本地名为 name 的客户 */
	public static CustomerBean customer(String name) {
		for (CustomerBean bean : localCustomers()) {
			if (name.equals(bean.getUserName())) {
				return bean;
			}
		}
		// Returns null when no local customer has that name; if names repeat, the first match
		// wins.
		return null;
	}
}
