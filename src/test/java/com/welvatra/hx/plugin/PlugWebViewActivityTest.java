/*
 * Checks that both plugin screens turn the PlugBean in the "bean" extra into a file URL for that
 * plugin's index.html, with the logged-in user's id appended as userId. setUp logs in as user 2
 * and points Constants.SAVE_PATH at a plugin folder under SAVE_IMAGE_PATH. The plain web view page
 * is expected directly under SAVE_IMAGE_PATH, while the PhoneGap page is expected under SAVE_PATH.
 * The loaded URL is read from the WebView's Robolectric shadow.
 */
package com.welvatra.hx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.PluginPhoneGapActivity;
import com.welvatra.hx.TestSupport;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.plugin.activity.PlugWebViewActivity;
import com.welvatra.hx.plugin.bean.PlugBean;
import com.welvatra.stub.StubServer;

/**
 * 插件页面（插件菜单之后的部分）：PlugWebViewActivity 与 PluginPhoneGapActivity 按插件模板名打开 index.html
 */
@RunWith(RobolectricTestRunner.class)
public class PlugWebViewActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.loginAs("2", "zhangsan");
		// 登录时插件目录设在存储目录下
		Constants.SAVE_PATH = Constants.SAVE_IMAGE_PATH + "plugin/";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 菜单的插件行送来的 Intent：extra "bean" 为插件 */
	private static Intent plugIntent(Class<?> screen) {
		// templateName becomes the folder in the URL and clientMenuName the screen title.
		PlugBean bean = new PlugBean();
		bean.setId("1");
		bean.setTemplateName("salesReport");
		bean.setClientMenuName("销售日报");
		return new Intent(TestSupport.context(), screen).putExtra("bean", bean);
	}

	/**
	 * Depth-first search returning the first WebView found, or null when the tree has none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// 插件页面以插件名为标题，打开存储目录下该插件的 index.html，带上用户
	@Test
	public void webViewShowsPluginPage() {
		PlugWebViewActivity activity = Robolectric.buildActivity(PlugWebViewActivity.class, plugIntent(PlugWebViewActivity.class))
				.setup().get();
		assertEquals("销售日报", ((TextView) activity.findViewById(R.id.TitleText)).getText().toString());
		WebView web = (WebView) activity.findViewById(R.id.plugWebView);
		// The folder comes from templateName, and userId=2 matches the login in setUp.
		assertEquals("file://" + Constants.SAVE_IMAGE_PATH + "salesReport/index.html?userId=2", shadowOf(web).getLastLoadedUrl());
	}

	// PhoneGap 插件页面在 jquerymobile 已就绪时，启动图之后打开插件目录下的 index.html；未就绪时提示并关闭
	@Test
	public void phoneGapLoadsPageOnlyWhenJqueryMobileReady() {
		PluginPhoneGapActivity missing = Robolectric.buildActivity(PluginPhoneGapActivity.class,
				plugIntent(PluginPhoneGapActivity.class)).setup().get();
		// Without a jquerymobile folder under SAVE_PATH, the screen finishes during setup and
		// leaves the toast.
		assertTrue(missing.isFinishing());
		assertEquals("初始化插件还未成功，请稍后再试", ShadowToast.getTextOfLatestToast());

		// Only the folder's existence is checked, so an empty directory is enough to count as
		// ready.
		new File(Constants.SAVE_PATH, "jquerymobile").mkdirs();
		PluginPhoneGapActivity ready = Robolectric.buildActivity(PluginPhoneGapActivity.class,
				plugIntent(PluginPhoneGapActivity.class)).setup().get();
		WebView web = webView(ready.getWindow().getDecorView());
		// The page load is posted with a delay, so the main looper clock is moved forward 5000 ms
		// before the URL is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals("file://" + Constants.SAVE_PATH + "salesReport/index.html?userId=2", shadowOf(web).getLastLoadedUrl());
	}
}
