/*
 * Shared steps for the attendance tests: opening the shift list, opening one shift's check-in
 * screen, and simulating the camera. Each step takes the intent the app actually started from
 * Robolectric's started-activity queue. It builds the next activity from that intent, so tests go
 * through the same extras the app passes. takePhoto registers a media provider first, which
 * answers MediaStore call() requests for the photo path.
 */
package com.welvatra.hx.gpswork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.data.DataTestSupport;
import com.welvatra.hx.gpswork.activity.GpsAttendanceListActivity;
import com.welvatra.hx.gpswork.activity.GpsWorkAttendanceActivity;

/**
 * 考勤测试的公共部分
 */
class GpsWorkTestSupport {

	/** 应用菜单的签到一行打开班次列表，等班次取回 */
	static GpsAttendanceListActivity openShifts() throws Exception {
		GpsAttendanceListActivity shifts = Robolectric.buildActivity(GpsAttendanceListActivity.class,
				new Intent(TestSupport.context(), GpsAttendanceListActivity.class)).setup().get();
		final ListView list = (ListView) shifts.findViewById(R.id.history_lv1);
		// Returns only once shifts have loaded. An empty shift list would never satisfy this wait.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
		return shifts;
	}

	/** 点班次列表第 position 行打开手机考勤 */
	static GpsWorkAttendanceActivity openAttendance(GpsAttendanceListActivity shifts, int position) {
		ListView list = (ListView) shifts.findViewById(R.id.history_lv1);
		// The click uses a null view and passes the position as the id too, which is all the item
		// listener receives.
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(shifts).getNextStartedActivity();
		// The target is checked before the screen is built, so a wrong click fails here rather
		// than later.
		assertEquals(GpsWorkAttendanceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GpsWorkAttendanceActivity.class, intent).setup().get();
	}

	/** 点照片区拍照：相机把照片写到指定的文件 */
	static File takePhoto(GpsWorkAttendanceActivity attendance) throws Exception {
		// Registering under MediaStore.AUTHORITY routes the app's media-store calls to
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		attendance.findViewById(R.id.workImgView).performClick();
		Intent camera = shadowOf(attendance).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the path the camera intent asked for before the result is
		// delivered, so the screen finds the file on return.
		File photo = DataTestSupport.photo(new File(output.getPath()));
		// The result carries no data. The screen must rely on the EXTRA_OUTPUT path alone.
		shadowOf(attendance).receiveResult(camera, Activity.RESULT_OK, null);
		return photo;
	}

	/** 媒体库：相机的输出文件（file: 地址）原样交回 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every other operation returns null or 0; only call() carries data.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
