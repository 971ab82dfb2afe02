/*
 * Covers the customer map: a customer added after a location fix can be opened from its list row,
 * lies on that point, and tapping it shows its name and address; the operate menu's second entry
 * marks every customer. setUp sets the location before building the list, because addCustomer
 * waits for an address. The second test syncs customers that have no coordinates and expects only
 * a toast.
 */
package com.welvatra.hx.crms;

import static com.welvatra.hx.TestSupport.*;
import static com.welvatra.hx.crms.CrmsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.MapView;
import com.chinamobile.salary.R;
import com.welvatra.hx.crms.customer.activity.CustomLabelActivity;
import com.welvatra.hx.crms.customer.activity.CustomerListActivity;
import com.welvatra.hx.crms.customer.activity.OverItemT;
import com.welvatra.stub.StubServer;

/**
 * 客户标注：列表行的地图按钮打开地图替身，（新增时定位到的）客户在其经纬度上有标注，点标注显示名称和地址；
 * “操作 / 客户标注”标出全部客户
 */
@RunWith(RobolectricTestRunner.class)
public class CustomLabelActivityTest {
	private StubServer server;
	/**
	 * Built in setUp for both tests and destroyed in tearDown.
	 */
	private ActivityController<CustomerListActivity> list;
	/**
	 * Stays null in the test that never opens the map, hence the check in tearDown.
	 */
	private ActivityController<CustomLabelActivity> map;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
		locateAt(36.6617, 117.0197);
		list = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent(context(), CustomerListActivity.class)).setup();
	}

	@After
	public void tearDown() {
		if (map != null) {
			map.pause().stop().destroy();
		}
		list.pause().stop().destroy();
		server.stop();
	}

	private View mapButtonOfFirstRow() {
		// The row is produced by the list's adapter, so its map button carries the adapter's
		// listener.
		ListView listView = (ListView) list.get().findViewById(R.id.customerListView);
		return row(listView, 0).findViewById(R.id.buttonCustomerMap);
	}

	@Test
	public void customersAreMarkedAndTapShowsOne() throws Exception {
		addCustomer(list.get(), "泉城大药房", "0531-88888888");
		mapButtonOfFirstRow().performClick();
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(CustomLabelActivity.class.getName(), next.getComponent().getClassName());
		map = Robolectric.buildActivity(CustomLabelActivity.class, next).setup();
		final MapView mapView = (MapView) map.get().findViewById(R.id.mapViewCustomer);
		// 地图以自己的位置为中心
		idleUntil(() -> mapView.getMapCenter().getLatitudeE6() == 36661700);
		assertEquals(117019700, mapView.getMapCenter().getLongitudeE6());
		assertEquals(12, mapView.getZoomLevel());

		// The first overlay holds one item per customer that has coordinates.
		OverItemT overlay = (OverItemT) mapView.getOverlays().get(0);
		assertEquals(1, overlay.size());
		// 点在标注图标上（图标底边中点对准客户位置）
		android.graphics.Point p = mapView.getProjection().toPixels(overlay.getItem(0).getPoint(), null);
		assertTrue(overlay.onTap(mapView.getProjection().fromPixels(p.x, p.y - 5), mapView));
		View pop = map.get().findViewById(R.id.popviewName).getRootView();
		// The popup's container becomes visible after the tap; its text fields come from the
		// tapped customer.
		assertEquals(View.VISIBLE, ((View) map.get().findViewById(R.id.popviewName).getParent()).getVisibility());
		assertEquals("泉城大药房", text(pop, R.id.popviewName));
		assertEquals("山东省济南市历下区泺源大街", text(pop, R.id.popviewAddress));

		// 在青岛再添一位；操作 → 客户标注标出两位
		locateAt(36.0626, 120.3844);
		// The second fix is used by this add, so the two customers lie at different points.
		addCustomer(list.get(), "岛城大药房", "0532-88888888");
		// The old map is destroyed before a new one is built from the menu's intent.
		map.pause().stop().destroy();
		map = Robolectric.buildActivity(CustomLabelActivity.class, chooseMenu(list.get(), 1)).setup();
		assertEquals(2, ((OverItemT) ((MapView) map.get().findViewById(R.id.mapViewCustomer)).getOverlays().get(0)).size());
	}

	// 同步来的客户不带经纬度：地图按钮只提示
	@Test
	public void syncedCustomerWithoutCoordinatesIsNotOpened() throws Exception {
		// Synced customers have no coordinates, so the first row's map button only shows a toast
		// and starts nothing.
		sync(list.get());
		mapButtonOfFirstRow().performClick();
		assertEquals("当前客户没有经纬度标注", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list.get()).getNextStartedActivity());
	}
}
