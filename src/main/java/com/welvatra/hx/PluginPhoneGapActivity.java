/*
 * Opens a downloaded plugin's local web page in a Cordova DroidGap container. If the shared
 * jquerymobile files are not yet on storage, it closes with a toast instead.
 */
package com.welvatra.hx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.FileCacheManager;
import com.welvatra.hx.plugin.bean.PlugBean;

import org.apache.cordova.DroidGap;

public class PluginPhoneGapActivity extends DroidGap{

    private View view;
    private Intent intent;
    private PlugBean plugBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        intent = getIntent();
        plugBean = (PlugBean) intent.getSerializableExtra("bean");
        super.setIntegerProperty("splashscreen", R.drawable.welcome_bg);
        // Without the jquerymobile files, the plugin page is not loaded at all.
        boolean flag = FileCacheManager.getJqueryMobileExistsSdCard("jquerymobile");
        if (!flag){
            finish();
            Toast.makeText(PluginPhoneGapActivity.this, "初始化插件还未成功，请稍后再试", Toast.LENGTH_SHORT).show();
        }else{
            String filePath = plugBean.getTemplateName();
            Log.i("loadUrl","file://"+Constants.SAVE_PATH+filePath+"/index.html?userId="+Constants.userId);
            // 5000 is the wait in milliseconds before loading, during which the splash image set
            // above is shown.
            super.loadUrl("file://"+Constants.SAVE_PATH+filePath+"/index.html?userId="+Constants.userId, 5000);
        }
    }

}
