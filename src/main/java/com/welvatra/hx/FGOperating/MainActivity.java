/*
 * Hosts four tab screens in one window. Checking a button in the bottom radio group starts the
 * matching activity through the local activity manager under a fixed id, and that activity's decor
 * view replaces the contents of mainView. An indicator image added to bottomView1 slides from the
 * previous tab's offset, kept in bottomStartLeft, to the new one. After the first tab is shown,
 * setup requests integral data and stores the parsed list in Constants.integralBeans. If the
 * results tab, started under id "contact", is already running, it is told to refresh.
 */
package com.welvatra.hx.FGOperating;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.FGOperating.activity.MineActivity;
import com.welvatra.hx.FGOperating.activity.PointsForActivity;
import com.welvatra.hx.FGOperating.activity.PopularizeActivity;
import com.welvatra.hx.FGOperating.activity.ResultUpdateActivity;
import com.welvatra.hx.FGOperating.bean.IntegralBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AppUtils;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


    private static final String TAG = "MainActivity";
    private RadioGroup bottomRadioGroup;
    /**
     * Left offset of the indicator for the tab last selected. It is the start point of the next
     * slide, so each case updates it right after its SetImageSlide call.
     */
    private int bottomStartLeft;
    private ImageView bottomFrontBgTv;

    /**
     * 需要添加到mainView当中去的View的对象
     */
    private View view;

    /**
     * 布局参数
     */
    private RelativeLayout.LayoutParams params;

    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    /**
     * 加载页面View
     */
    private void initView() {
        // 底部菜单
        bottomRadioGroup = (RadioGroup) bottomView1.findViewById(R.id.bottom_radio_group);
        bottomRadioGroup.setVisibility(View.VISIBLE);
        bottomRadioGroup.setOnCheckedChangeListener(this);
        // The indicator is created here with no image or size, so its width before layout is 0.
        // The first tab uses offset 0 and does not depend on that width.
        bottomFrontBgTv = new ImageView(this);
        bottomView1.addView(bottomFrontBgTv);

        // 中间的View
        view = new View(this);
        // 给布局params赋值为了让view适应mainView的大小
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        /** 默认选中第1个Tab */
        onCheckedChanged(bottomRadioGroup, R.id.radio_1);


        // Called after the default tab is shown. The success callback refreshes the results tab
        // only if that tab has been started by the time the reply arrives.
        getIntegralAdd();
    }

    /**
     * 切换tab
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab n's indicator offset is (n-1) times the indicator width. With a width of 120, moving
        // from tab 2 to tab 4 slides from 120 to 360. Each tab's activity gets its own id, and
        // "contact" is the id the integral callback looks up.
        switch (checkedId) {
            case R.id.radio_1:
                AppUtils.SetImageSlide(bottomFrontBgTv, bottomStartLeft, 0, 0, 0);
                bottomStartLeft = 0;
                intent = new Intent(this,PopularizeActivity.class);
                view = this.getLocalActivityManager().startActivity("haoxin", intent).getDecorView();
                break;
            case R.id.radio_2:
                AppUtils.SetImageSlide(bottomFrontBgTv, bottomStartLeft, bottomFrontBgTv.getWidth(), 0, 0);
                bottomStartLeft = bottomFrontBgTv.getWidth();
                Log.i(TAG,"普通模式");
                intent = new Intent(this,ResultUpdateActivity.class);
                view = this.getLocalActivityManager().startActivity("contact", intent).getDecorView();
                break;
            case R.id.radio_3:
                AppUtils.SetImageSlide(bottomFrontBgTv, bottomStartLeft, bottomFrontBgTv.getWidth() * 2, 0, 0);
                bottomStartLeft = bottomFrontBgTv.getWidth() * 2;
                intent = new Intent(this,PointsForActivity.class);
                view = this.getLocalActivityManager().startActivity("application", intent).getDecorView();
                break;
            case R.id.radio_4:
                AppUtils.SetImageSlide(bottomFrontBgTv, bottomStartLeft, bottomFrontBgTv.getWidth() * 3, 0, 0);
                bottomStartLeft = bottomFrontBgTv.getWidth() * 3;
                intent = new Intent(this,MineActivity.class);
                view = this.getLocalActivityManager().startActivity("set", intent).getDecorView();
                break;
            // An unknown id leaves view unchanged, so the view already shown is removed and added
            // back.
            default:
                break;
        }
        // Clearing first keeps exactly one tab's view in mainView.
        mainView.removeAllViews();
        mainView.addView(view, params);
    }

    /**
     * 请求积分添加接口，返回的积分信息存入Constants.integralBeans
     */
    private void getIntegralAdd() {
        String action = "maintain.client.action.SaleAction$integralAdd";
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("userId", Constants.mobile);
        // The action name is appended to Constants.UrlHead to form the request target. The only
        // parameter is the user's mobile number, sent as userId.
        doAsyncJsonAction(Constants.UrlHead+action, requestMap);
    }
    private void doAsyncJsonAction(String action, HashMap<String, Object> params) {
        try {
            ServerAdaptor.getInstance(MainActivity.this).doAction(1, action, params, new ServiceSyncListener(){
                @Override
                public void onSuccess(ActionResponse returnObject) {
                    Gson gson = new Gson();
                    // Reply data is parsed as a JSON array of IntegralBean, and the result
                    // replaces the shared list instead of merging into it.
                    Constants.integralBeans  = gson.fromJson(returnObject.getData().toString(), new TypeToken<List<IntegralBean>>(){}.getType());
                    // 成果上报页已打开时，它的下拉框换成到达的类型
                    ResultUpdateActivity result = (ResultUpdateActivity) getLocalActivityManager().getActivity("contact");
                    // getActivity returns null when no activity has been started under that id,
                    // meaning the results tab has not been opened yet.
                    if (result != null) {
                        result.showResults();
                    }
                }
                @Override
                public void onError(ActionResponse returnObject) {

                }
            });
        } catch (Exception e) {
            // Exceptions from doAction are only printed and are not passed on to the caller.
            e.printStackTrace();
        }
    }
}
