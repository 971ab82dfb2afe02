/*
 * Shared setup for the data tests: a session written into static Constants and preferences, a GPS
 * fix for screens that resolve an address, and a small JPEG for attachment pickers.
 */
package com.welvatra.hx.data;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.crms.visit.bean.UploadTypeBean;

/**
 * 数据上报、考勤、上传助手测试的公共部分
 */
public class DataTestSupport {

	/**
	 * 张三（2）登录后的会话：单位、姓名、上报类型（登录时由服务器设置取得），且不是本机首次登录
	 */
	public static void loginZhangsan() {
		TestSupport.loginAs("2", "zhangsan");
		Constants.partyId = "100";
		Constants.userName = "张三";
		// A new list on each call keeps types from piling up across tests. Positions 0, 1 and 2
		// map to ids 1, 2 and 3, so spinner position 1 is stored as type id 2.
		Constants.UPLOAD_TYPE_LIST = new ArrayList<UploadTypeBean>();
		String[][] types = { { "1", "市场信息" }, { "2", "竞争对手" }, { "3", "客户投诉" } };
		for (String[] t : types) {
			UploadTypeBean type = new UploadTypeBean();
			type.setId(t[0]);
			type.setTypeName(t[1]);
			Constants.UPLOAD_TYPE_LIST.add(type);
		}
		// commit writes synchronously, so the flag is saved before any activity is built.
		TestSupport.context().getSharedPreferences("basic_info", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstLoginApp", false).commit();
	}

	/** 定位源给出一个位置（百度定位替身转发系统定位） */
	public static void locateAt(double latitude, double longitude) {
		// Granted first so that location lookups in the screens under test are allowed.
		shadowOf((Application) TestSupport.context()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** 写一张 JPEG 照片到 file */
	public static File photo(File file) throws Exception {
		// Creates missing parent folders, then writes a 20 by 20 bitmap as a JPEG at quality 90.
		// Returning the same file lets a call sit inside an argument.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
