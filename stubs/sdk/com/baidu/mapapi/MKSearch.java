/*
 * 百度地图 SDK（旧版 com.baidu.mapapi）的替身（stand-in）：检索服务。只做地址反查（reverseGeocode），
 * 答案取自随替身附带的一张小地名表：离查询点最近的地方给出地址，再近的几个作为周边兴趣点；
 * 结果在主线程回调 MKSearchListener.onGetAddrResult。
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MKSearch {

	/** 地名表：名称、地址、纬度、经度（度） */
	private static final Object[][] PLACES = {
		{ "天安门", "北京市东城区东长安街", 39.908722, 116.397499 },
		{ "王府井", "北京市东城区王府井大街", 39.914600, 116.411000 },
		{ "人民广场", "上海市黄浦区人民大道", 31.230400, 121.473700 },
		{ "天河城", "广东省广州市天河区天河路", 23.132200, 113.322500 },
		{ "泉城广场", "山东省济南市历下区泺源大街", 36.661700, 117.019700 },
		{ "趵突泉", "山东省济南市历下区趵突泉南路", 36.660800, 117.010300 },
		{ "五四广场", "山东省青岛市市南区东海西路", 36.062600, 120.384400 },
		{ "新街口", "江苏省南京市秦淮区中山南路", 32.041600, 118.783800 },
		{ "西湖", "浙江省杭州市西湖区湖滨路", 30.259000, 120.162600 },
		{ "天府广场", "四川省成都市青羊区人民南路", 30.657300, 104.065900 },
	};

	/** 周边兴趣点个数 */
	private static final int POI_COUNT = 2;

	private MKSearchListener listener;
	private Handler handler;

	public MKSearch() {
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		this.handler = new Handler(Looper.getMainLooper());
		return true;
	}

	/** 根据经纬度反查地址，结果异步回调；返回 0 表示已发起 */
	public int reverseGeocode(final GeoPoint pt) {
		if (listener == null || pt == null)
			return -1;
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Every lookup in this stub succeeds with iError 0, and the nearest table entry
				// becomes the address however far away the point is. The SDK instead sends the
				// query to Baidu's online service, which can fail and report a nonzero error.
				l.onGetAddrResult(lookup(pt), 0);
			}
		});
		return 0;
	}

	/** 按距离排序地名表，最近的给出地址 */
	private static MKAddrInfo lookup(GeoPoint pt) {
		final double lat = pt.getLatitudeE6() / 1E6;
		final double lon = pt.getLongitudeE6() / 1E6;
		Object[][] sorted = PLACES.clone();
		Arrays.sort(sorted, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
			}
		});
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.strAddr = (String) sorted[0][1];
		info.poiList = new ArrayList<MKPoiInfo>();
		for (int i = 1; i <= POI_COUNT && i < sorted.length; i++) {
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = (String) sorted[i][0];
			poi.address = (String) sorted[i][1];
			poi.pt = new GeoPoint((int) ((Double) sorted[i][2] * 1E6), (int) ((Double) sorted[i][3] * 1E6));
			info.poiList.add(poi);
		}
		return info;
	}

	/** 平面近似距离（度），经度差按纬度余弦缩小 */
	private static double distance(Object[] place, double lat, double lon) {
		double dLat = (Double) place[2] - lat;
		double dLon = ((Double) place[3] - lon) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLon * dLon;
	}
}
