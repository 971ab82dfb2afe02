/*
 * Shows the current user's past approval flows as a list and opens the records of one when it is
 * tapped. onCreate builds the views, creates a Handler on the UI thread and then sends the
 * request. The server listener parses the response into myFlowPathRspJsonBean and posts a message.
 * The Handler then closes the loading dialog and hands the parsed list to the adapter. Item clicks
 * read the same parsed bean, so the rows on screen and the bean's list line up by position. The
 * left title button closes the screen and the right one opens the template screen.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.approval.adapter.MyFlowLvAdapter;
import com.welvatra.hx.approval.bean.ApprovedFormBean;
import com.welvatra.hx.approval.bean.rsp.MyFlowPathRspJsonBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

import java.util.HashMap;

/**
 * 历史流程
 */
public class HistoryFlowActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "HistoryFlowActivity";

    /**
     * Request parameters for the history call; only userId is put in it.
     */
    private HashMap<String, String> requestMap;
    //定义解析响应数据的TypeToken
    private TypeToken<MyFlowPathRspJsonBean> targetType;
    /**
     * Stays null until the first successful response. It is assigned in the listener before
     * message 0 is sent, then read by the Handler and by onItemClick.
     */
    private MyFlowPathRspJsonBean myFlowPathRspJsonBean;

    private Button titleLeftBtn, titleRightBtn;
    private TextView titleTextView;

    private ListView approvalDataLv;
    private MyFlowLvAdapter myFlowLvAdapter;//历史流程adapter

    private ProgressDialog pd;//定义等待的加载框
    private Handler handler;
    /**
     * Holds the launching intent from initView until an item is clicked, and the detail intent
     * after that; the right button reuses whichever one it holds.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "in onCreate method");
        setContentView(R.layout.activity_approval_list);
        initView();
        // Must be created before reqMyFlowPathData runs, because the server callbacks post to it.
        // Built here, it handles messages on the UI thread, so adapter updates happen there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //关闭加载框
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // what 0 means success. what 1 comes from onError and only closes the dialog, with
                // no message to the user.
                switch (msg.what) {
                    case 0:
                        myFlowLvAdapter.setDataChanged(myFlowPathRspJsonBean.getApprovedFrom());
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
        titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
        titleRightBtn.setText("发起");
        titleRightBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setOnClickListener(this);

        titleTextView = (TextView) findViewById(R.id.titleText);
        titleTextView.setText("历史流程");
        //初始化解析响应数据的TypeToken
        targetType = new TypeToken<MyFlowPathRspJsonBean>() {
        };
        approvalDataLv = (ListView) findViewById(R.id.approvalDataLv);
        approvalDataLv.setOnItemClickListener(this);
        myFlowLvAdapter = new MyFlowLvAdapter(this);
        approvalDataLv.setAdapter(myFlowLvAdapter);
        requestMap = new HashMap<String, String>();
        titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
        titleLeftBtn.setOnClickListener(this);
        titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftBtn:
                finish();
                break;
            case R.id.titleRightBtn:
                // setClass keeps the intent's extras, so whatever the current intent carries is
                // passed on to the template screen.
                intent.setClass(HistoryFlowActivity.this, ApprovalTemplateActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 请求历史流程数据
     */
    private void reqMyFlowPathData() {
        pd = ProgressDialog.show(HistoryFlowActivity.this, "", "数据请求中...");
        requestMap.put("userId", Constants.userId);
        try {
            ServerAdaptor.getInstance(HistoryFlowActivity.this).doAction(1, "com.welvatra.client.action.ApprovalAction$approvalHistory", requestMap, new ServiceSyncListener() {
                @Override
                public void onSuccess(ActionResponse returnObject) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    //解析json
                    myFlowPathRspJsonBean = JsonUtil.fromJson(returnObject.getData().toString(), targetType);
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
            // When doAction throws, no callback will arrive. The dialog is therefore closed here
            // and a toast shown directly, without going through the Handler.
            e.printStackTrace();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(HistoryFlowActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (handler != null) {
            // Drops messages still queued, so a response that was already posted does not update
            // the adapter after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        intent.setClass(HistoryFlowActivity.this, HistoryFlowDetailActivity.class);
        // position indexes the same approvedFrom list that was given to the adapter. The id is
        // sent under the key approvedFromId, which HistoryFlowDetailActivity reads.
        intent.putExtra("approvedFromId", ((ApprovedFormBean) myFlowPathRspJsonBean.getApprovedFrom().get(position)).getId());
        startActivity(intent);
    }
}
