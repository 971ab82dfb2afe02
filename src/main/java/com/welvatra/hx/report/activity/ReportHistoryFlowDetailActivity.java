/*
 * Shows one report history entry read-only, built from the ApprovedFormBean that
 * ReportHistoryFlowActivity passes under "approvedFromBean". initView sets the suggestion text,
 * then adds one label-and-value row, plus a divider image, for each field whose show flag is "0".
 * Nothing is fetched from the server; the only action is the back button.
 */
package com.welvatra.hx.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.report.bean.ApprovedFormBean;
import com.welvatra.hx.approval.bean.ApprovedFromFieldBean;

import java.util.List;

public class ReportHistoryFlowDetailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ReportHistoryFlowDetailActivity";
    private TextView titleTextView;
    private Button titleLeftBtn;
    private ApprovedFormBean bean;
    private Intent intent;

    /**
     * One set of params (full width, content height), shared by every value editor, row and
     * divider added in initView.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * 模板字段各布局
     */
    private LinearLayout templateFieldLayout;
    // 列表数据
    private List<ApprovedFromFieldBean> templateFieldData;

    private TextView suggestionTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "in onCreate method");
        setContentView(R.layout.activity_report_history_detail);
        initView();
    }

    private void initView() {
        intent = getIntent();
        // Precondition: the starting intent carries this extra. Without it bean is null, and the
        // getSuggestion call below fails.
        bean = (ApprovedFormBean) intent.getSerializableExtra("approvedFromBean");


        titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
        titleLeftBtn.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.titleText);
        titleTextView.setText("历史流程详情");


        suggestionTv = (TextView)findViewById(R.id.suggestionTv);
        suggestionTv.setText(bean.getSuggestion());

        // Must be a non-null list, because the loop calls size() on it.
        templateFieldData = bean.getDrFormField();

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        templateFieldLayout = (LinearLayout) findViewById(R.id.templateFieldLayout);

        for (int i = 0; i < templateFieldData.size(); i++) {
            // This local bean hides the bean field for the rest of the loop body.
            ApprovedFromFieldBean bean = templateFieldData.get(i);
            // Only fields whose show flag is "0" get a row here.
            if ("0".equals(bean.getTemplateFieldNameIsShow())) {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                TextView textView = new TextView(this);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(17);
                // The label is the field name with a colon added, so a field named "Amount" shows
                // as "Amount:".
                textView.setText(bean.getTemplateFieldName() + ":");
                textView.setTag(bean);
                layout.addView(textView, 0);
                EditText editText = new EditText(this);
                // An all-zero ARGB colour, which is fully transparent, so the value shows without
                // an edit box background.
                editText.setBackgroundColor(0X00000000);
                // i counts all fields, hidden ones included. If field 1 is hidden, the tags go
                // editText0, editText2.
                editText.setTag("editText" + i);
                editText.setText(bean.getTemplateFieldValue());
                // Disabled, so the value can be seen but not changed.
                editText.setEnabled(false);
                editText.setPadding(5, 5, 5, 5);
                layout.addView(editText, 1, layoutParams);
                ImageView img = new ImageView(this);
                img.setBackgroundResource(R.drawable.line);
                // Each shown field adds the row first and then the divider, so every row has a
                // line under it.
                templateFieldLayout.addView(layout, layoutParams);
                templateFieldLayout.addView(img, layoutParams);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftBtn:
                finish();
                break;
        }
    }
}
