/*
 * Shows the fields of one approval entry and lets the user pass or reject it, with an optional
 * reply. initView reads the ApprovedBean from "formBean" and builds one row per shown field.
 * contentBtn opens ReportTemplateContnetActivity with request code 2. A result with code 3 stores
 * its "content" text in strContent. The pass and reject buttons call approvalProcessAction with
 * "0" or "1", which sends the entry id, that flag and strContent to the server. The screen
 * finishes only when the server reports success.
 */
package com.welvatra.hx.report.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.report.bean.ApprovedBean;
import com.welvatra.hx.report.bean.ApprovedDetailBean;

import java.util.HashMap;
import java.util.List;

public class ReportMyApprovalDetailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MyFlowDetailActivity";

    private Intent intent;
    private TextView titleText;
    /**
     * titleRightBtn is the pass button and titleRightBtn1 the reject button; initView sets their
     * labels.
     */
    private Button titleLeftBtn, titleRightBtn, titleRightBtn1;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * 模板字段各布局
     */
    private LinearLayout templateFieldLayout;
    // 列表数据
    private List<ApprovedDetailBean> formFieldListData;
    private ApprovedBean approvedBean;

    private Button contentBtn;
    //回复内容
    private String strContent = "";
    /**
     * One map, reused for each decision; approvalProcessAction rewrites all five keys on every
     * call.
     */
    private HashMap<String, Object> requestMap;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myflow_detail);
        Log.d(TAG, "in onCreate method");
        initView();
    }

    private void initView() {
        intent = getIntent();
        // Precondition: the starting intent carries this extra. Without it approvedBean is null,
        // and the next line fails.
        approvedBean = (ApprovedBean) intent.getSerializableExtra("formBean");
        formFieldListData = approvedBean.getApprovedFromField();

        requestMap = new HashMap<String, Object>();

        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("流程审批");

        titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
        titleRightBtn.setText("通过");
        titleRightBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setOnClickListener(this);
        titleRightBtn1 = (Button) findViewById(R.id.titleRightBtn1);
        titleRightBtn1.setText("拒绝");
        titleRightBtn1.setVisibility(View.VISIBLE);
        titleRightBtn1.setOnClickListener(this);

        templateFieldLayout = (LinearLayout) findViewById(R.id.templateFieldLayout);

        // One set of params (full width, content height), shared by every value editor and row.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < formFieldListData.size(); i++) {
            ApprovedDetailBean bean = formFieldListData.get(i);
            // Only fields whose show flag is "0" get a row. Each row has a 120-wide label and an
            // editable field holding the value, tagged "editText" plus the index over all fields.
            if ("0".equals(bean.getTemplateFieldNameIsShow())) {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                TextView textView = new TextView(this);
                textView.setTextColor(Color.BLACK);
                textView.setWidth(120);
                textView.setTextSize(17);
                textView.setText(bean.getTemplateFieldName());
                textView.setTag(bean);
                layout.addView(textView, 0);
                EditText editText = new EditText(this);
                editText.setBackgroundColor(0X00000000);
                editText.setTag("editText" + i);
                editText.setText(bean.getTemplateFieldValue());
                editText.setPadding(5, 5, 5, 5);
                layout.addView(editText, 1, layoutParams);
                templateFieldLayout.addView(layout, layoutParams);
            }
        }

        titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
        titleLeftBtn.setOnClickListener(this);

        contentBtn = (Button) findViewById(R.id.contentBtn);
        contentBtn.setOnClickListener(this);
        // contentBtn is made visible here, so the reply can be entered before either decision
        // button is pressed.
        contentBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftBtn:
                finish();
                break;
            case R.id.titleRightBtn:
                // Pass sends "0" as isPass.
                approvalProcessAction("0");
                break;
            case R.id.titleRightBtn1:
                // Reject sends "1" as isPass.
                approvalProcessAction("1");
                break;
            case R.id.contentBtn:
                // The current strContent goes out with the request, so the reply screen can start
                // from text entered earlier. Request code 2 must match the check in
                // onActivityResult.
                intent = new Intent(this, ReportTemplateContnetActivity.class);
                intent.putExtra("content", strContent);
                startActivityForResult(intent, 2);
                break;
        }
    }


    //审批流程
    private void approvalProcessAction(String isPass) {
        // The dialog is closed on every path: success, error, the catch block and onDestroy.
        pd = ProgressDialog.show(this, "", "数据请求中...");
        requestMap.put("createUserId", Constants.userId);
        requestMap.put("isPass", isPass);
        requestMap.put("approvalNodeId", "");
        // The approved entry is identified only by its id taken from the bean.
        requestMap.put("approvedFromId", approvedBean.getId());
        requestMap.put("reason", strContent);
        try {
            ServerAdaptor.getInstance(this).doAction(1,
                    "com.welvatra.client.action.ApprovalAction$approvalProcess", requestMap, new ServiceSyncListener() {
                        @Override
                        public void onSuccess(ActionResponse returnObject) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(ReportMyApprovalDetailActivity.this, "数据上传成功", Toast.LENGTH_SHORT).show();
                            // Closes the screen only on success. After an error the user stays
                            // here and can press pass or reject again.
                            finish();
                            super.onSuccess(returnObject);
                        }

                        @Override
                        public void onError(ActionResponse returnObject) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(ReportMyApprovalDetailActivity.this, "数据上传失败", Toast.LENGTH_SHORT).show();
                            super.onError(returnObject);
                        }
                    });
        } catch (MAdaptorException e) {
            // A throwing doAction never reaches the listener, so the dialog and toast are handled
            // here as well.
            e.printStackTrace();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(ReportMyApprovalDetailActivity.this, "数据上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. Any other result, such as backing out of the reply screen, leaves
        // strContent unchanged. With code 3, data is assumed to be non-null.
        if (requestCode == 2 && resultCode == 3) {
            strContent = data.getStringExtra("content");
        }
        super.onActivityResult(requestCode, resultCode, data);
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
