/*
 * Shows the approval records of one approval form, whose id comes from the approvedFromId extra
 * set by HistoryFlowActivity. initView reads that id before onCreate creates the Handler and sends
 * the request. The listener pulls the approvedRecords value out of the response object, parses it
 * into approvalFormListData and posts message 0. The Handler then closes the loading dialog and
 * gives the list to the adapter. The list has no click handling; only the left title button acts,
 * closing the screen.
 */
package com.welvatra.hx.approval.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.approval.adapter.HistoryFlowResultLvAdapter;
import com.welvatra.hx.approval.bean.rsp.ApprovalFromResultRspBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史流程详情
 */
public class HistoryFlowDetailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "HistoryFlowActivity";

    private HashMap<String, String> requestMap;
    //定义解析审批记录的TypeToken
    private TypeToken<List<ApprovalFromResultRspBean>> targetType;
    /**
     * Null until a response parses. It is written in the listener and read by the Handler after
     * message 0.
     */
    private List<ApprovalFromResultRspBean> approvalFormListData;

    private Button titleLeftBtn;
    private TextView titleTextView;

    private ListView approvalDataLv;
    private HistoryFlowResultLvAdapter historyFlowLvAdapter;

    private ProgressDialog pd;//定义等待的加载框
    private Handler handler;
    private Intent intent;
    /**
     * Sent unchanged as the request parameter; it is null if the launching intent has no such
     * extra.
     */
    private String approvedFromId;//审批大单id


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "in onCreate method");
        setContentView(R.layout.activity_approval_list);
        initView();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //关闭加载框
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                switch (msg.what) {
                    case 0:
                        historyFlowLvAdapter.setDataChanged(approvalFormListData);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        reqMyFlowPathData();
    }

    private void initView() {
        intent = getIntent();
        approvedFromId = intent.getStringExtra("approvedFromId");
        titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
        titleLeftBtn.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.titleText);
        titleTextView.setText("历史流程");
        //初始化解析审批记录的TypeToken
        targetType = new TypeToken<List<ApprovalFromResultRspBean>>() {
        };
        approvalDataLv = (ListView) findViewById(R.id.approvalDataLv);
        historyFlowLvAdapter = new HistoryFlowResultLvAdapter(this);
        approvalDataLv.setAdapter(historyFlowLvAdapter);
        requestMap = new HashMap<String, String>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftBtn:
                finish();
                break;
        }
    }

    /**
     * 请求审批单的审批记录
     */
    private void reqMyFlowPathData() {
        pd = ProgressDialog.show(HistoryFlowDetailActivity.this, "", "数据请求中...");
        // The request key approvalFromId is spelled differently from the extra key approvedFromId
        // read in initView; the two are separate names.
        requestMap.put("approvalFromId", approvedFromId);
        try {
            ServerAdaptor.getInstance(HistoryFlowDetailActivity.this).doAction(1, "com.welvatra.client.action.ApprovalAction$approvalFromResult", requestMap, new ServiceSyncListener() {
                @Override
                public void onSuccess(ActionResponse returnObject) {
                    // The data is cast to a JSONObject. Its approvedRecords value is then read as
                    // text and parsed with targetType into a list.
                    JSONObject jsonObject = (JSONObject) returnObject.getData();
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    //解析json
                    try {
                        approvalFormListData = JsonUtil.fromJson(jsonObject.getString("approvedRecords").toString(), targetType);
                    } catch (JSONException e) {
                        // If approvedRecords is missing, the list keeps its previous value, which
                        // is null on the first load, and message 0 is still sent below.
                        e.printStackTrace();
                    }

                    handler.sendMessage(msg);
                    super.onSuccess(returnObject);
                }

                @Override
                public void onError(ActionResponse returnObject) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    super.onError(returnObject);
                }
            });

        } catch (MAdaptorException e) {
            e.printStackTrace();
            // A failed doAction call goes through the Handler as message 1, which only closes the
            // dialog.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the dialog is closed here; queued Handler messages are left in place.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
