/*
 * Builds an entry form for one approval template and sends the typed values to the server. On
 * creation it takes a TemplateBean from the launching intent, loads that template's fields from
 * the local TemplateDb, and adds one row per qualifying field: a label and a text box. Tapping the
 * title bar's right button reads those rows back, copies each entry into its field bean, and turns
 * the field list and a header map into JSON strings. It then passes both strings to ServerAdaptor.
 * A progress dialog shown before sending is dismissed by either callback, by a send exception, or
 * in onDestroy.
 */
package com.welvatra.hx.newdr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateFieldBean;
import com.welvatra.hx.approval.db.TemplateDb;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功   能：模板详细信息页面
 */
public class NewDrTemplateDetailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ApprovalTemplateDetailActivity";

    private TextView titleText;
    private Button titleRightBtn;

    private LinearLayout.LayoutParams layoutParams;
    private Intent intent;
    private TemplateBean templateBean;
    /**
     * Reused on every submit; each tap overwrites the same two keys rather than creating a new
     * map.
     */
    private HashMap<String, Object> requestMap;

    private List<TemplateFieldBean> templateFieldData;   //模板属性 (Field)
    private LinearLayout templateFieldLayout;  //布局属性（动态加载）
    private Button templateDetialBtn;
    private TemplateDb templateDb;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_detail);
        Log.d(TAG, "in onCreate method");
        initView();
    }

    private void initView() {
        intent = getIntent();
        // The intent must carry "templateBean"; if it is absent this is null and the getTemplateId
        // call below throws a NullPointerException.
        templateBean = (TemplateBean) intent.getSerializableExtra("templateBean");
        requestMap = new HashMap<String, Object>();
        templateDb = new TemplateDb(this);

        titleText = (TextView) this.findViewById(R.id.titleText);
        titleText.setText("发起审批");
        titleRightBtn = (Button) this.findViewById(R.id.titleRightBtn);
        titleRightBtn.setText("审批");
        titleRightBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setOnClickListener(this);

        //动态布局
        templateFieldData = templateDb.queryTemplateField(templateBean.getTemplateId());
        templateFieldLayout = (LinearLayout) this.findViewById(R.id.templateFieldLayout);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only fields whose detailed flag and show flag are both "0" get a row. A field flagged
        // "1" for either is never shown, so saveApprovedFromAction never submits it.
        for(int i = 0; i < templateFieldData.size(); i++){
            TemplateFieldBean bean = templateFieldData.get(i);
            if("0".equals(bean.getTemplateFieldIsDetailed()) && "0".equals(bean.getTemplateFieldNameIsShow())){
                LinearLayout mLayout = new LinearLayout(this);
                mLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView view1 = new TextView(this);
                view1.setTextColor(0xFF000000);
                view1.setTextSize(17f);
                view1.setText(bean.getTemplateFieldName());
                // Submission recovers the field bean from this tag on child 0 of each row, so the
                // label must stay at index 0.
                view1.setTag(bean);
                mLayout.addView(view1, 0);
                EditText view2 = new EditText(this);
                // i counts every field, including skipped ones, so these tags can skip numbers,
                // e.g. editText0 then editText2.
                view2.setTag("editText"+i);
                view2.setPadding(5, 5, 5, 5);
                mLayout.addView(view2, 1, layoutParams);
                // Rows appear in the order TemplateDb returned the fields, and that order is also
                // the order of the submitted list.
                templateFieldLayout.addView(mLayout, layoutParams);
            }
        }
        templateDetialBtn = (Button) this.findViewById(R.id.templateDetialBtn);
        // onClick handles only titleRightBtn, so a click on this button falls to the default
        // branch and does nothing.
        templateDetialBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleRightBtn:
                saveApprovedFromAction();
                break;
            default:
                break;
        }
    }

    /**
     * 提交保存申请数据  接口：ApprovalAction.class 保存申请接口：saveApprovedFrom
     */
    private void saveApprovedFromAction() {
        // The dialog stays up until one of the listener callbacks runs or the send fails.
        pd = ProgressDialog.show(this, "", "数据请求中...");
        try{
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
            // Assumes every child of templateFieldLayout is a row built in initView, with the
            // label at index 0 and the EditText at 1; any other child would fail these casts.
            for(int i = 0; i < templateFieldLayout.getChildCount(); i++){
                LinearLayout linearLayout = (LinearLayout) templateFieldLayout.getChildAt(i);
                TextView textView = (TextView) linearLayout.getChildAt(0);
                TemplateFieldBean bean = (TemplateFieldBean) textView.getTag();
                EditText editText = (EditText) linearLayout.getChildAt(1);
                // Stores the typed text on the shared bean, which is the same object held in
                // templateFieldData, as well as in the outgoing map.
                bean.setTemplateFieldValue(editText.getText().toString());
                HashMap<String, Object> tempMap = new HashMap<String, Object>();
                tempMap.put("templateFieldName", bean.getTemplateFieldName());
                tempMap.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
                tempMap.put("IsDetailed", bean.getTemplateFieldIsDetailed());
                tempMap.put("sortNum", bean.getTemplateFieldSortNum());
                tempMap.put("templateFieldValue", editText.getText().toString());
                // Creation date and user are sent empty for each field.
                tempMap.put("createDate", "");
                tempMap.put("createUserId", "");
                list.add(tempMap);
            }
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("approvaltTemplateId", templateBean.getTemplateId());
            // The header always sends the fixed content "同意" and an empty status; the applicant
            // comes from the global Constants.userId.
            tempMap.put("approvaltContent", "同意");
            tempMap.put("approvedStatus", "");
            tempMap.put("applicantUserId", Constants.userId);
            tempMap.put("createDate", "");
            // Both request values are JSON strings, not nested maps, matching the parameter note
            // below.
            requestMap.put("approvedFrom", JsonUtil.object2Json(tempMap));
            requestMap.put("approvedFromField", JsonUtil.object2Json(list));
            /*
             * 调用接口 ： ApprovalAction.class 参数 ：Map
             * approvedFrom=JSON.object2Json(Map)
             * approvedFromField=JSON.object2Json(list<Map>)
             */
            ServerAdaptor.getInstance(this).doAction(1,
                    "com.welvatra.client.action.ApprovalAction$saveApprovedFrom", requestMap,
                    new ServiceSyncListener() {
                        @Override
                        public void onSuccess(ActionResponse returnObject) {// ---处理成功结果方法
                            // pd is replaced on each tap, so this dismisses only the most recently
                            // shown dialog.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(NewDrTemplateDetailActivity.this, "数据上传成功", Toast.LENGTH_SHORT).show();
                            // Runs after the toast, so the base listener's handling comes last.
                            super.onSuccess(returnObject);
                        }

                        @Override
                        public void onError(ActionResponse returnObject) {// ---结果返回失败
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(NewDrTemplateDetailActivity.this, "数据上传失败", Toast.LENGTH_SHORT).show();
                            // Like onSuccess, the dialog is dismissed and the toast shown before
                            // the base handler runs.
                            super.onError(returnObject);
                        }
                    });
        }catch(MAdaptorException e){
            // A send exception gets the same cleanup and failure toast as the onError callback.
            e.printStackTrace();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(NewDrTemplateDetailActivity.this, "数据上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-pending request's dialog from outliving the activity
        // window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
