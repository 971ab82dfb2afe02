/*
 * 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：位置管理器。交给 Android 的 LocationManager：
 * 地图管理器启动时先送出任一定位源最新的已知位置，之后转发各定位源的更新；回调都在主线程。
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean running = false;
	/** 两次通知的最短间隔（秒） */
	private int minNotifySeconds = 0;

	/** 转发 Android 定位源的更新 */
	private android.location.LocationListener systemListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		this.context = context;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || listeners.contains(listener))
			return;
		listeners.add(listener);
		if (running) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Location last = lastKnownLocation();
					if (last != null && listeners.contains(listener))
						listener.onLocationChanged(last);
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	/** 通知间隔：最长、最短（秒）；替身只用最短间隔作为系统定位的 minTime */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		this.minNotifySeconds = minSeconds;
		if (running) {
			unregisterSystem();
			registerSystem();
		}
	}

	/** BMapManager.start() 调用 */
	void resume() {
		if (running)
			return;
		running = true;
		registerSystem();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location last = lastKnownLocation();
				if (last != null && running)
					deliver(last);
			}
		});
	}

	/** BMapManager.stop() 调用 */
	void pause() {
		running = false;
		unregisterSystem();
		handler.removeCallbacksAndMessages(null);
	}

	private void deliver(Location location) {
		for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
			l.onLocationChanged(location);
		}
	}

	private void registerSystem() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		for (String provider : lm.getAllProviders()) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider))
				continue;
			try {
				lm.requestLocationUpdates(provider, minNotifySeconds * 1000L, 0, systemListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// 没有权限或定位源不可用：跳过这个定位源
			}
		}
	}

	private void unregisterSystem() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		try {
			lm.removeUpdates(systemListener);
		} catch (RuntimeException e) {
		}
	}

	/** 所有定位源中最新的已知位置，没有则为 null */
	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (RuntimeException e) {
			}
		}
		return best;
	}
}
