/*
 * Lets the user choose how many units of one exchange item to redeem, then submits the request.
 * The item arrives as a serialized PointsForBean extra. Its per-unit points and coupons are parsed
 * once into point and upgrade, and the add and reduce buttons recompute the totals as count times
 * those values. The title's right button reads the count field, checks it and sends it with the
 * user id and item id. The progress dialog shown there is dismissed in either callback, and only
 * success closes the screen.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.FGOperating.bean.PointsForBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.util.HashMap;

public class ExChangeActivity extends BaseActivity {

    /**加**/
    private Button addBtn;
    /**减**/
    private Button reduceBtn;

    /**数量**/
    private EditText num_Et;
    /**
     * Last count read from the field. Each button press re-reads the field, so typed edits are
     * picked up.
     */
    private int num = 1;

    /**兑换礼品title**/
    private  TextView exchangetv;
    /**单个积分**/
    private TextView exchangepointstv;
    /**总积分**/
    private TextView exchangeallpointstv;
    /**总国金券**/
    private TextView exchangeallgjqtv;

    private RelativeLayout gjqRelat;
    /**进度条**/
    private ProgressDialog pd;
    /**单个兑换信息**/
    private PointsForBean pointsForBean;

    /**
     * Per-unit points and coupons parsed from the bean. upgrade stays 0 when the item needs no
     * coupons, so the coupon total would show 0张.
     */
    private int point = 0;
    private int upgrade = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // 加载布局
        View view = getLayoutInflater().inflate(R.layout.fg_exchange_activity, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mainView.addView(view, layoutParams);

        setTitleText("积分兑换");


        // 返回按钮
        setTitleLeftButtonBack("", R.drawable.back_selector,
                buttonClickListener);
        // 提交按钮
        setTitleRightButton("提交", 0, buttonClickListener);

        /** 获取兑换信息 */
        pointsForBean = (PointsForBean) getIntent().getSerializableExtra("bean");

        /**数量**/
        num_Et = (EditText) view.findViewById(R.id.num_et);
        // Starts at 1 to match the totals set below, which show the single-unit values.
        num_Et.setText("1");

        /**加减的Button**/
        addBtn = (Button) view.findViewById(R.id.add_btn);
        // Both stepper buttons go to this activity's own onClick, while the title buttons use
        // buttonClickListener.
        addBtn.setOnClickListener(this);
        reduceBtn = (Button) view.findViewById(R.id.reduce_btn);
        reduceBtn.setOnClickListener(this);


        gjqRelat = (RelativeLayout) view.findViewById(R.id.gjq_relat);

        exchangetv = (TextView) view.findViewById(R.id.exchange_ll_tv);
        exchangepointstv = (TextView) view.findViewById(R.id.exchange_points_tv);
        exchangeallpointstv = (TextView) view.findViewById(R.id.exchange_allpoints_tv);
        exchangeallgjqtv = (TextView) view.findViewById(R.id.exchange_allgjq_tv);

        /**title**/
        exchangetv.setText(pointsForBean.getIntegralExchangeTitle());
        /**单个积分**/
        exchangepointstv.setText(pointsForBean.getIntegralNeed() + "分");
        /**总积分**/
        exchangeallpointstv.setText(pointsForBean.getIntegralNeed() + "分");
        /**总国金券**/
        exchangeallgjqtv.setText(pointsForBean.getCouponNeed() + "张");

        // integralNeed must be a decimal integer string, since it becomes the multiplier for the
        // points total.
        point = Integer.parseInt(pointsForBean.getIntegralNeed());
        // A missing or empty coupon requirement hides the coupon row instead of being parsed.
        if (pointsForBean.getCouponNeed() == null || "".equals(pointsForBean.getCouponNeed())){
            gjqRelat.setVisibility(View.GONE);
        }else {
            upgrade = Integer.parseInt(pointsForBean.getCouponNeed());
        }
    }

    /**
     * 点击事件监听
     */
    MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_leftBtnBack:
                    finish();
                    break;

                case R.id.title_rightBtn://提交
                    getExchange();
                    break;
            }
        }
    };

    private void getExchange(){
        // This local string shadows the int field. What is sent is the field text as typed, not
        // the last count the buttons computed.
        String num = num_Et.getText().toString();
        // Empty text or a value below 1 stops the submit with a toast. For example, "0" is
        // rejected and "3" is sent.
        if ("".equals(num) || Integer.parseInt(num) < 1){
            Toast.makeText(ExChangeActivity.this, "数量不能小于1", Toast.LENGTH_SHORT).show();
        }else {
            String action = "maintain.client.action.ExchangeAction$integralExchangeUpdate";
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("userId", Constants.mobile);
            requestMap.put("integralExchangeId", pointsForBean.getIntegralExchangeId());
            requestMap.put("integralExchangeNum",num );
            // The dialog is cancelable and is kept in pd so whichever callback runs can dismiss
            // it.
            pd = ProgressDialog.show(this, "", "数据获取中", true, true);
            doAsyncJsonAction(Constants.UrlHead+action, requestMap);
        }
    }

    /**
     * 兑换接口
     */
    private void doAsyncJsonAction(String action, HashMap<String, Object> params) {
        try {
            ServerAdaptor.getInstance(ExChangeActivity.this).doAction(1, action, params, new ServiceSyncListener(){
                @Override
                public void onSuccess(ActionResponse returnObject) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(ExChangeActivity.this, "积分兑换成功", Toast.LENGTH_SHORT).show();
                    // Closing on success returns the user to the screen that opened this one.
                    finish();
                }
                @Override
                public void onError(ActionResponse returnObject) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // On failure the screen stays open with the chosen count, so the user can
                    // submit again.
                    Toast.makeText(ExChangeActivity.this, "积分兑换失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reduce_btn://减
                // An empty field is set to "0" so the parse below has a number.
                if (num_Et.getText().toString() == null || "".equals(num_Et.getText().toString())){
                    num_Et.setText("0");
                }
               num = Integer.parseInt(num_Et.getText().toString());
                // Only counts above 1 are decremented, so reduce never goes below 1. From 3, with
                // point 200 and upgrade 2, it shows 2, 400分 and 4张.
                if (num > 1){
                    num--;
                    num_Et.setText(String.valueOf(num));
                    exchangeallpointstv.setText(String.valueOf(num*point) + "分");
                    exchangeallgjqtv.setText(String.valueOf(num*upgrade) + "张");
                }
                break;
            case R.id.add_btn://加
                // Pressing add on an empty field first sets it to "0", so the result is 1.
                if (num_Et.getText().toString() == null || "".equals(num_Et.getText().toString())){
                    num_Et.setText("0");
                }
                 num = Integer.parseInt(num_Et.getText().toString());
                    // Add has no upper bound. From 3, with point 200 and upgrade 2, it shows 4,
                    // 800分 and 8张.
                    num++;
                    num_Et.setText(String.valueOf(num));
                    exchangeallpointstv.setText(String.valueOf(num*point) + "分");
                    exchangeallgjqtv.setText(String.valueOf(num*upgrade) + "张");

                break;
        }
    }
}
