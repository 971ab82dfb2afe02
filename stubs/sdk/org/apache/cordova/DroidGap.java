/*
 * Cordova（PhoneGap 2.x）DroidGap 的替身（stand-in）：一个装着 WebView（appView）的 Activity，
 * 加载给定的网址；loadUrl(url, time) 先显示 "splashscreen" 属性给出的图片 time 毫秒再加载。
 * 不带 Cordova 的插件桥，页面里的 cordova.js 调用不会有应答。
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DroidGap extends Activity {

	/** 显示页面的 WebView */
	protected WebView appView;
	protected FrameLayout root;
	private ImageView splashView;
	private Handler handler = new Handler(Looper.getMainLooper());

	/** 建立 WebView 并放进页面 */
	public void init() {
		if (appView != null)
			return;
		// Builds a plain WebView with the default WebViewClient and no WebChromeClient, while
		// Cordova's init builds a CordovaWebView with Cordova's own view client and Chrome client.
		appView = new WebView(this);
		WebSettings settings = appView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		appView.setWebViewClient(new WebViewClient());
		root = new FrameLayout(this);
		root.addView(appView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	/** 2.x 的属性放在 Intent 的 extras 里，例如 "splashscreen"（图片资源 id） */
	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void loadUrl(String url) {
		init();
		appView.loadUrl(url);
	}

	/** 先显示启动图 time 毫秒，再加载 url */
	public void loadUrl(final String url, int time) {
		init();
		int splash = getIntent().getIntExtra("splashscreen", 0);
		if (splash != 0 && splashView == null) {
			splashView = new ImageView(this);
			splashView.setImageResource(splash);
			splashView.setScaleType(ImageView.ScaleType.FIT_XY);
			root.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (splashView != null) {
					splashView.setVisibility(View.GONE);
				}
				appView.loadUrl(url);
			}
		}, time);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (appView != null)
			appView.destroy();
		super.onDestroy();
	}
}
