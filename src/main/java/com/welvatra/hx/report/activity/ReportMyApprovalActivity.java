/*
 * Lists the approval entries that the server returns for the current user, opens an approval
 * screen for a tapped entry, and opens ReportTemplateActivity from the right title button.
 * onCreate builds the views and the Handler, then calls reqMyApprovalData. The reply's data is a
 * JSONObject whose "approvedFrom" member holds the list. The listener parses it and posts message
 * 0, which refreshes the adapter. Failures post message 1, which shows a toast. Both messages
 * close the progress dialog first. A tap passes the ApprovedBean at that position under
 * "formBean".
 */
package com.welvatra.hx.report.activity;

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
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.report.adapter.MyApprovalLvAdapter;
import com.welvatra.hx.report.bean.ApprovedBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportMyApprovalActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "MyApprovalActivity";
    private ListView approvalDataLv;
    private MyApprovalLvAdapter myApprovalLvAdapter;
    /**
     * One map, reused for each request; only "userId" is written.
     */
    private HashMap<String, Object> requestMap;
    private TypeToken<List<ApprovedBean>> targetType;
    /**
     * Starts as an empty list, so the adapter and onItemClick never see null before the first
     * reply.
     */
    private List<ApprovedBean> approvedBeanList;
    private TextView titleTextView;
    private Button titleLeftBtn;
    private Button titleRightBtn;
    /**
     * Shared by onItemClick, which replaces it, and onClick, which reuses any existing intent and
     * only resets its target class.
     */
    private Intent intent;
    private ProgressDialog pd;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_list);
        Log.d(TAG, "in onCreate method");

        initView();
        // Created after initView and before the request. The catch block in reqMyApprovalData also
        // posts to it, so it must exist before that call too.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                switch (msg.what) {
                    case 0:
                        myApprovalLvAdapter.setDataChanged(approvedBeanList);
                        break;
                    // Message 1 comes both from onError and from a doAction call that throws, so
                    // both failures show the same toast.
                    case 1:
                        Toast.makeText(ReportMyApprovalActivity.this, "数据请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Sent last, once the adapter, the list and the handler all exist.
        reqMyApprovalData();

    }

    private void initView() {
        approvalDataLv = (ListView) findViewById(R.id.approvalDataLv);
        approvalDataLv.setOnItemClickListener(this);
        myApprovalLvAdapter = new MyApprovalLvAdapter(this);
        approvalDataLv.setAdapter(myApprovalLvAdapter);
        requestMap = new HashMap<String, Object>();
        approvedBeanList = new ArrayList<ApprovedBean>();
        targetType = new TypeToken<List<ApprovedBean>>() {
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

    private void reqMyApprovalData() {
        pd = ProgressDialog.show(this, "", "数据请求中...");
        requestMap.put("userId", Constants.userId);
        try {
            ServerAdaptor.getInstance(this).doAction(1,
                    "com.welvatra.client.action.ApprovalAction$getApprovedMsg", requestMap, new ServiceSyncListener() {
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            // Assumes the reply data is a JSONObject; any other type fails this
                            // cast.
                            JSONObject jsonObject = (JSONObject) returnObject.getData();
                            Message msg = handler.obtainMessage();
                            msg.what = 0;

                            try {
                                // If the "approvedFrom" member is missing, the JSONException is
                                // only printed. The list keeps its old value and message 0 is
                                // still sent, so the adapter shows that old list again.
                                approvedBeanList =JsonUtil.fromJson(jsonObject.getString("approvedFrom").toString(), targetType);

                            } catch (JSONException e) {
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
            // Routes this failure through the handler, so the dialog closes and the toast shows on
            // the same path as onError.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        intent.setClass(this, ReportMyApprovalDetailActivity.class);
        // The position indexes approvedBeanList, the same list last given to the adapter.
        intent.putExtra("formBean", approvedBeanList.get(position));
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftBtn:
                finish();
                break;
            // The right title button, labelled in initView, opens ReportTemplateActivity.
            case R.id.titleRightBtn:
                if (intent == null) {
                    intent = new Intent();
                }
                intent.setClass(this, ReportTemplateActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the activity is destroyed, so it does not stay
        // attached to a window that no longer exists.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
