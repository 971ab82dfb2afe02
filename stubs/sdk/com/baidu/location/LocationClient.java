/*
 * 百度定位 SDK（com.baidu.location）的替身（stand-in）：定位客户端。交给 Android 的 LocationManager：
 * start() 先送出任一定位源最新的已知位置，之后按 scanSpan 转发各定位源的更新，直到 stop()；回调都在主线程。
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	/** 转发 Android 定位源的更新 */
	private LocationListener systemListener = new LocationListener() {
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

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 开始定位；已在定位时再调用一次会再送出一次最新的已知位置 */
	public void start() {
		if (!started) {
			started = true;
			registerSystem();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				Location last = lastKnownLocation();
				if (last != null)
					deliver(last);
			}
		});
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		LocationManager lm = locationManager();
		if (lm == null)
			return;
		try {
			lm.removeUpdates(systemListener);
		} catch (RuntimeException e) {
		}
	}

	private void deliver(Location location) {
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), location.getTime());
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(bd);
	}

	private void registerSystem() {
		LocationManager lm = locationManager();
		if (lm == null)
			return;
		for (String provider : lm.getAllProviders()) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider))
				continue;
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider))
				continue;
			try {
				// When scanSpan is under 1000 ms, this stub still asks for continuous updates.
				// Baidu's LocationClient locates only once when the span is below 1000 ms.
				lm.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, systemListener,
						Looper.getMainLooper());
			} catch (RuntimeException e) {
				// 没有权限或定位源不可用：跳过这个定位源
			}
		}
	}

	/** 所有定位源中最新的已知位置，没有则为 null */
	private Location lastKnownLocation() {
		LocationManager lm = locationManager();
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

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
