/*
 * Lists the current user's approval items and lets each be opened and acted on. onCreate builds
 * the views, creates a Handler on the UI thread and sends a getApprovedMsg request with userId.
 * The listener parses the response into myFlowPathRspJsonBean and posts message 0 or 1, and the
 * Handler either shows the list or shows a failure toast. Tapping an item passes that bean to
 * MyApprovalDetailActivity and waits for a result. A result code of 5 removes the same position
 * from the parsed list and refreshes the adapter. The right title button opens the template
 * screen.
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
import com.welvatra.hx.approval.adapter.MyApprovalLvAdapter;
import com.welvatra.hx.approval.bean.ApprovedBean;
import com.welvatra.hx.approval.bean.rsp.MyFlowPathRspJsonBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApprovalActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "MyApprovalActivity";
    /**
     * Holds the request parameters; only userId is put in it.
     */
    private HashMap<String, Object> requestMap;
    private List<ApprovedBean> approvedBeanList;//自己的审批集合

    //定义解析响应数据的TypeToken
    private TypeToken<MyFlowPathRspJsonBean> targetType;
    /**
     * Null until the first successful response. Its approvedFrom list backs the adapter and is
     * indexed by both onItemClick and onActivityResult.
     */
    private MyFlowPathRspJsonBean myFlowPathRspJsonBean;

    private Button titleLeftBtn, titleRightBtn;
    private TextView titleTextView;
    private ListView approvalDataLv;
    private MyApprovalLvAdapter myApprovalLvAdapter;//我的审批listview适配器

    private ProgressDialog pd;//定义等待的加载框
    private Handler handler;
    private Intent intent;
    /**
     * Set on each item click and read in onActivityResult to know which row the detail screen
     * acted on.
     */
    private int index;//listView选中的条目
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_list);
        Log.d(TAG, "in onCreate method");
        initView();
        // Must be created before reqMyApprovalData, because the listener posts to it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //关闭加载框
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                switch (msg.what) {
                    case 0:
                        myApprovalLvAdapter.setDataChanged(myFlowPathRspJsonBean.getApprovedFrom());
                        break;
                    // what 1 comes from onError or a failed doAction call. Unlike the history screens, this screen
                    // tells the user the request failed.
                    case 1:
                        Toast.makeText(MyApprovalActivity.this, "数据请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        reqMyApprovalData();
    }

    private void initView() {
        approvalDataLv = (ListView) findViewById(R.id.approvalDataLv);
        approvalDataLv.setOnItemClickListener(this);
        myApprovalLvAdapter = new MyApprovalLvAdapter(this);
        approvalDataLv.setAdapter(myApprovalLvAdapter);
        requestMap = new HashMap<String, Object>();
        approvedBeanList = new ArrayList<ApprovedBean>();
        targetType = new TypeToken<MyFlowPathRspJsonBean>() {
        };
        titleTextView = (TextView) findViewById(R.id.titleText);
        titleTextView.setText("我的审批");
        titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
        titleLeftBtn.setOnClickListener(this);

        titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
        titleRightBtn.setText("发起");
        titleRightBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setOnClickListener(this);
    }

    /**
     * 请求我的审批数据
     */
    private void reqMyApprovalData() {
        pd = ProgressDialog.show(MyApprovalActivity.this, "", "数据请求中...");
        requestMap.put("userId", Constants.userId);
        try {
            ServerAdaptor.getInstance(MyApprovalActivity.this).doAction(1, "com.welvatra.client.action.ApprovalAction$getApprovedMsg", requestMap, new ServiceSyncListener() {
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
            e.printStackTrace();
            // No callback follows a thrown doAction, so message 1 is sent here to close the dialog
            // and show the failure toast.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        intent.setClass(MyApprovalActivity.this, MyApprovalDetailActivity.class);
        // The selected item itself is passed as a Serializable extra under formFieldBean. Request
        // code 3 is the value onActivityResult checks.
        intent.putExtra("formFieldBean", (Serializable) myFlowPathRspJsonBean.getApprovedFrom().get(position));
        index = position;
        startActivityForResult(intent, 3);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftBtn:
                finish();
                break;
            case R.id.titleRightBtn:
                // A fresh intent is used, unlike the history screen, so no extras are carried to
                // the template screen.
                Intent intent = new Intent();
                intent.setClass(MyApprovalActivity.this, ApprovalTemplateActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //审批详情返回已处理结果时，从列表中移除该条目
        if (requestCode == 3 && resultCode == 5) {
            myFlowPathRspJsonBean.getApprovedFrom().remove(index);
            myApprovalLvAdapter.setDataChanged(myFlowPathRspJsonBean.getApprovedFrom());
        }
    }

    @Override
    protected void onDestroy() {
        // Only the dialog is closed here; queued Handler messages are not removed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
