package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.context;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.os.Bundle;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatra.hx.crms.contact.bean.ContactsInfo;
import com.welvatra.hx.crms.contact.db.DataService;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;

/**
 * 客户管理测试的公共部分：本地客户、联系人、拜访，定位，列表
 */
public class CrmsTestSupport {

	/** 本地已同步的客户（服务器 id 为 id） */
	public static CustomerBean saveCustomer(String id, String name, String phone) {
		CustomerBean bean = new CustomerBean();
		bean.setPrimaryId("p" + id);
		bean.setId(id);
		bean.setUserName(name);
		bean.setMobile(phone);
		bean.setTelophone(phone);
		bean.setType("0");
		bean.setCreateUserId("2");
		bean.setCreateTime("2026-12-01 09:00:00");
		bean.setUpdateTime("2026-12-01 09:00:00");
		bean.setLongitude("117.0197");
		bean.setLatitude("36.6617");
		bean.setAddress("山东省济南市历下区泺源大街");
		new CustomerDb(context()).saveCustomer(new ArrayList<CustomerBean>(Arrays.asList(bean)));
		return bean;
	}

	public static ContactsInfo saveContact(String primaryId, String customId, String name, String mobile) {
		ContactsInfo c = new ContactsInfo();
		c.setPrimaryId(primaryId);
		c.setId(primaryId);
		c.setCustom_id(customId);
		c.setUser_name(name);
		c.setMobile(mobile);
		c.setOff_position("主任");
		c.setCreate_user_id("2");
		c.setCreate_time("2026-12-01 09:30:00");
		c.setUpdate_time("2026-12-01 09:30:00");
		c.setOperate_type("I");
		new DataService(context()).saveContacts(new ArrayList<ContactsInfo>(Arrays.asList(c)));
		return c;
	}

	public static VisitInfoBean saveVisit(String key, String customId, String customName, String state, String start) {
		VisitInfoBean v = new VisitInfoBean();
		v.setPrimaryKey(key);
		v.setId(key);
		v.setCustom_id(customId);
		v.setVisitCustom(customName);
		v.setVisitTargetId("1");
		v.setVisitTarget("业务洽谈");
		v.setContent("介绍新产品");
		v.setStartDate(start);
		v.setEndDate(start);
		v.setVisitState(state);
		v.setVisitStatus(state);
		v.setCreateUserId("2");
		v.setCreate_time("2026-12-01 09:40:00");
		v.setUpdate_time("2026-12-01 09:40:00");
		new VisitDb(context()).insertCustomsInfo(new ArrayList<VisitInfoBean>(Arrays.asList(v)));
		return v;
	}

	/** 定位源给出一个位置（百度定位替身转发系统定位） */
	public static void locateAt(double latitude, double longitude) {
		shadowOf((Application) context()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** 日期选择后接着选时间 */
	public static void pickDateTime(Activity a, int button, int year, int month, int day, int hour) {
		a.findViewById(button).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 列表第 position 行（按适配器生成） */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * showDialog(id[, args]) 的对话框。Robolectric 的 showDialog 只调 onCreateDialog(int)，而 Android 调
	 * onCreateDialog(int, Bundle)（这些页面只覆写了后者），这里照 Android 的做法建出并显示
	 */
	public static AlertDialog managedDialog(Activity activity, int id, Bundle args) throws Exception {
		Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		create.setAccessible(true);
		AlertDialog dialog = (AlertDialog) create.invoke(activity, id, args);
		dialog.show();
		return dialog;
	}

	public static List<CustomerBean> localCustomers() {
		return new CustomerDb(context()).queryAllCustomer();
	}
}
