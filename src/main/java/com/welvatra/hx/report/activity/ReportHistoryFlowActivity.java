/*
 * Shows the current user's report history as a list loaded from the server, and opens a read-only
 * detail screen for a tapped entry. onCreate builds the views, then creates a Handler, then calls
 * reqMyFlowPathData. That method shows a progress dialog and sends the user id to the server. Its
 * listener parses the reply into approvedFrom and posts message 0, which hands the list to the
 * adapter. An error posts message 1, which only closes the dialog. A tap passes the entry at that
 * position to ReportHistoryFlowDetailActivity under the key "approvedFromBean".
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
import com.welvatra.hx.approval.adapter.MyFlowLvAdapter;
import com.welvatra.hx.report.bean.ApprovedFormBean;

import java.util.HashMap;
import java.util.List;

public class ReportHistoryFlowActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private static final String TAG = "ReportHistoryFlowActivity";
    private TextView titleTextView;
    private Button titleLeftBtn;
    private Intent intent;
    private ListView approvalDataLv;
    private MyFlowLvAdapter myFlowLvAdapter;
    /**
     * Gson type token for List<ApprovedFormBean>, so JsonUtil can build a typed list from the
     * reply's text.
     */
    private TypeToken<List<ApprovedFormBean>> targetType;
    private ProgressDialog pd;
    private Handler handler;
    /**
     * Stays null until the first successful reply. onItemClick indexes it directly, so it must
     * hold the same list, in the same order, that the adapter shows.
     */
    private List<ApprovedFormBean> approvedFrom;
    /**
     * One map, reused for each request; reqMyFlowPathData rewrites both keys every time it runs.
     */
    private HashMap<String,String> requestMap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "in onCreate method");
        setContentView(R.layout.activity_approval_list);
        initView();
        // The handler must exist before reqMyFlowPathData runs, because both listener callbacks
        // post to it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every message, success or error, closes the progress dialog first, so the dialog
                // never outlives a finished request.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                switch (msg.what) {
                    case 0:
                        myFlowLvAdapter.setDataChanged(approvedFrom);
                        break;
                    //1为default
                    default:
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });

        // The request is sent last, once the adapter and handler both exist.
        reqMyFlowPathData();

    }

    private void initView() {
        intent = getIntent();
        titleTextView = (TextView) findViewById(R.id.titleText);
        titleTextView.setText("上报记录");
        // The anonymous subclass keeps the generic element type at run time, which Gson reads from
        // the token.
        targetType = new TypeToken<List<ApprovedFormBean>>() {
        };

        approvalDataLv = (ListView) findViewById(R.id.approvalDataLv);
        approvalDataLv.setOnItemClickListener(this);
        myFlowLvAdapter = new MyFlowLvAdapter(this);
        approvalDataLv.setAdapter(myFlowLvAdapter);
        requestMap = new HashMap<String, String>();
        titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
        titleLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftBtn:
                finish();
                break;
        }
    }

    private void reqMyFlowPathData() {
        // The dialog stays up until the handler receives a message, or until the catch block below
        // or onDestroy closes it.
        pd = ProgressDialog.show(this, "", "数据请求中...");
        requestMap.put("userId", Constants.userId);
        requestMap.put("lastReceivedTime","");
        try {
            // doAction reports back through the listener. If it throws instead, no message is
            // posted, so the catch block closes the dialog and shows a toast itself.
            ServerAdaptor.getInstance(this).doAction(1,
                    "com.welvatra.client.action.DataReportAction$getDrHistory", requestMap, new ServiceSyncListener() {
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            // approvedFrom is assigned before the message is sent, so the
                            // handler's case 0 sees the parsed list.
                            approvedFrom = JsonUtil.fromJson(returnObject.getData().toString(), targetType);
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
            // This path never reaches the handler, so it repeats the handler's dialog check here.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(this, "数据请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        intent.setClass(this, ReportHistoryFlowDetailActivity.class);
        // The position indexes approvedFrom directly. ApprovedFormBean must be serializable for
        // putExtra to accept it.
        intent.putExtra("approvedFromBean", approvedFrom.get(position));
        startActivity(intent);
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
