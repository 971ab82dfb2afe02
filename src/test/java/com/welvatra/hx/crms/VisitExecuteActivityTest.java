/*
 * Tests visit execution. A pending plan brought in by the sync is opened, located and signed in.
 * It is then opened again, located and signed out, and the local plan moves to executed. openFirst
 * destroys any earlier detail page, reloads the list and builds the detail page from the intent
 * started by tapping row 0. locate presses the location button until an address shows.
 * withoutLocationNoSignIn never sets a location, so locating fails there and sign-in is blocked.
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

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.visit.activity.VisitExecuteActivity;
import com.welvatra.hx.crms.visit.activity.VisitExecuteDetailActivity;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;
import com.welvatra.stub.StubServer;

/**
 * 拜访执行：点未执行的计划，定位得到地址后签到；再进入定位后签退，计划变为已执行
 */
@RunWith(RobolectricTestRunner.class)
public class VisitExecuteActivityTest {
	private StubServer server;
	private ActivityController<VisitExecuteActivity> list;
	/**
	 * Replaced by each openFirst call. Only the last detail page is left for tearDown.
	 */
	private ActivityController<VisitExecuteDetailActivity> detail;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		loginAs("2", "zhangsan");
		// 同步带来服务器上未执行的计划（青岛医药商行）
		syncCustomers();
		// 应用首页“拜访执行”带 modelTitle
		list = Robolectric.buildActivity(VisitExecuteActivity.class,
				new Intent(context(), VisitExecuteActivity.class).putExtra("modelTitle", "拜访执行")).setup();
	}

	@After
	public void tearDown() {
		if (detail != null) {
			detail.pause().stop().destroy();
		}
		list.pause().stop().destroy();
		server.stop();
	}

	private VisitExecuteDetailActivity openFirst() {
		// The earlier detail page is destroyed before it is replaced.
		if (detail != null) {
			detail.pause().stop().destroy();
		}
		// The pause/resume cycle makes the list re-read the plans.
		list.pause().resume();
		ListView listView = (ListView) list.get().findViewById(R.id.listViewVisitExecute);
		assertEquals("青岛医药商行", text(row(listView, 0), R.id.textViewVisitExecuteCustom));
		listView.performItemClick(row(listView, 0), 0, 0);
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(VisitExecuteDetailActivity.class.getName(), next.getComponent().getClassName());
		detail = Robolectric.buildActivity(VisitExecuteDetailActivity.class, next).setup();
		return detail.get();
	}

	/** 按定位，等地址显示 */
	private void locate(final VisitExecuteDetailActivity d) throws Exception {
		// Each poll clicks the location button again and stops once the address text is no longer
		// empty, since locating may finish asynchronously.
		idleUntil(() -> {
			d.findViewById(R.id.imageButtonExecuteLocation).performClick();
			return !"".equals(text(d.getWindow().getDecorView(), R.id.textViewVisitExecuteLocation));
		});
	}

	@Test
	public void signInThenSignOut() throws Exception {
		locateAt(36.6617, 117.0197);
		VisitExecuteDetailActivity d = openFirst();
		// Sign-out stays hidden until the plan has been signed in.
		assertEquals(View.GONE, d.findViewById(R.id.buttonVisitExecuteSignOut).getVisibility());
		locate(d);
		assertEquals("山东省济南市历下区泺源大街", text(d.getWindow().getDecorView(), R.id.textViewVisitExecuteLocation));
		d.findViewById(R.id.buttonVisitExecuteRegister).performClick();
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		VisitInfoBean v = new VisitDb(context()).selectVisitPlan().get(0);
		assertEquals("山东省济南市历下区泺源大街", v.getSignInAddress());
		// visitState is "0" after sign-in and "1" after sign-out.
		assertEquals("0", v.getVisitState());

		d = openFirst();
		// Once the plan is signed in, the sign-in button is hidden and the stored sign-in time is
		// shown.
		assertEquals(View.GONE, d.findViewById(R.id.buttonVisitExecuteRegister).getVisibility());
		assertEquals(v.getSignInTime(), text(d.getWindow().getDecorView(), R.id.textViewVisitExecuteSignInTime));
		locate(d);
		d.findViewById(R.id.buttonVisitExecuteSignOut).performClick();
		assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
		v = new VisitDb(context()).selectVisitPlan().get(0);
		assertEquals("1", v.getVisitState());
		assertEquals("1", v.getVisitStatus());
		assertEquals("山东省济南市历下区泺源大街", v.getSignOutAddress());
		list.pause().resume();
		// An executed plan no longer appears in the execution list.
		assertEquals(0, ((ListView) list.get().findViewById(R.id.listViewVisitExecute)).getAdapter().getCount());
	}

	@Test
	public void withoutLocationNoSignIn() throws Exception {
		VisitExecuteDetailActivity d = openFirst();
		d.findViewById(R.id.imageButtonExecuteLocation).performClick();
		// With no location set, locating fails with a toast.
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.buttonVisitExecuteRegister).performClick();
		assertEquals("请先定位", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		// The blocked sign-in leaves the stored sign-in time empty.
		assertEquals("", new VisitDb(context()).selectVisitPlan().get(0).getSignInTime());
	}
}
