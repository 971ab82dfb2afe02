/*
 * Shows a plugin's bundled HTML page in a WebView that fills the base activity's content area. The
 * PlugBean passed under the "bean" extra supplies both the title text and the template folder
 * name. The page is loaded from local storage under Constants.SAVE_IMAGE_PATH, with the current
 * user id added as a query parameter.
 */
package com.welvatra.hx.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.plugin.bean.PlugBean;

public class PlugWebViewActivity extends BaseActivity{

	private Intent intent;
	private View view;
	private WebView plugWebView;
	private PlugBean plugBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		intent=getIntent();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
    			RelativeLayout.LayoutParams.MATCH_PARENT);
		// getClientMenuName is called on this result straight away, so the launching intent must
		// carry a PlugBean under "bean".
		plugBean=(PlugBean)intent.getSerializableExtra("bean");
    	setTitleText(plugBean.getClientMenuName());
    	setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    view = getLayoutInflater().inflate(R.layout.plug_webview, null);
	    mainView.addView(view, param);
	    // The lookup goes through the activity, so it finds the WebView only after the inflated
	    // layout has been added to mainView.
	    plugWebView=(WebView)findViewById(R.id.plugWebView);
	    plugWebView.getSettings().setSupportZoom(true);
	    plugWebView.getSettings().setJavaScriptEnabled(true);
	    plugWebView.getSettings().setUseWideViewPort(true);  
	    plugWebView.getSettings().setLoadWithOverviewMode(true);  
	    // Cache mode 2 is WebSettings.LOAD_NO_CACHE. Together with clearCache, it makes each open
	    // read the template files again instead of a cached copy.
	    plugWebView.getSettings().setCacheMode(2);
	    plugWebView.clearCache(true);
	    plugWebView.destroyDrawingCache();
	    String filePath=plugBean.getTemplateName();
	    Log.i("loadUrl",  "file://" +Constants.SAVE_IMAGE_PATH
				+ filePath + "/index.html?userId="
				+ Constants.userId);
	    plugWebView.loadUrl( "file://" +Constants.SAVE_IMAGE_PATH
				+ filePath + "/index.html?userId="
				+ Constants.userId );
	}

}
