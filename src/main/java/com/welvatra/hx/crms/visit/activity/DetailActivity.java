/*
 * Summary screen for one visit. It shows the customer, target, content, sign-in and sign-out times
 * and addresses of a VisitInfoBean received through the Intent, and lets the user type a summary.
 * Confirming writes that summary into the same bean's visit content, stamps the update time and
 * user, and sets visit state and status to "2". It then passes the bean to
 * VisitDb.updateVisitDown, whose boolean only picks which toast appears before the screen closes.
 */
package com.welvatra.hx.crms.visit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DetailActivity extends BaseActivity {
    private View view;
    private static final String TAG = "DetailActivity";
    private Intent intent;
    private VisitInfoBean conventInfo;
    private TextView m_nameTextView;
    private TextView m_targetTextView;
    private TextView m_contentTextView;
    private TextView m_signInTimeTextView;
    private TextView m_signOutTimeTextView;
    private EditText m_summaryEditText;
    /**
     * Starts empty and is overwritten from the edit text on each confirm click.
     */
    private String m_strSummary = "";
    private TextView m_signInAddressTextView;
    private TextView m_signOutAddressTextView;
    private VisitDb visitDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setTitleText("拜访总结");
        view = getLayoutInflater().inflate(R.layout.detail, null);
        mainView.addView(view, param);

        m_nameTextView = (TextView) view.findViewById(R.id.textViewVisitDownCustom);
        m_targetTextView = (TextView) view.findViewById(R.id.textViewVisitDownTarget);
        m_contentTextView = (TextView) view.findViewById(R.id.textViewVisitDownContent);
        m_signInTimeTextView = (TextView) view.findViewById(R.id.textViewVisitDownSignInTime);
        m_signOutTimeTextView = (TextView) view.findViewById(R.id.textViewVisitDownSignOutTime);
        m_summaryEditText = (EditText) view.findViewById(R.id.editTextVisitDownSummary);
        m_signInAddressTextView = (TextView) view.findViewById(R.id.textViewVisitDownSignInAddress);
        m_signOutAddressTextView = (TextView) view.findViewById(R.id.textViewVisitDownSignOutAddress);

        intent = getIntent();
        // The caller must put a VisitInfoBean under "conventinfomation". If it is missing,
        // getSerializableExtra yields null and the first getter call below throws
        // NullPointerException.
        conventInfo = (VisitInfoBean) intent.getSerializableExtra("conventinfomation");
        m_nameTextView.setText(conventInfo.getVisitCustom());
        m_targetTextView.setText(conventInfo.getVisitTarget());
        m_contentTextView.setText(conventInfo.getContent());
        m_signInTimeTextView.setText(conventInfo.getSignInTime());
        m_signOutTimeTextView.setText(conventInfo.getSignOutTime());
        m_signInAddressTextView.setText(conventInfo.getSignInAddress());
        m_signOutAddressTextView.setText(conventInfo.getSignOutAddress());
        visitDb = new VisitDb(this.getApplicationContext());

        // This activity is the listener for both title buttons; onClick matches title_leftBtnBack
        // to close and title_rightBtn to confirm.
        setTitleLeftButtonBack("", R.drawable.back_selector, this);
        setTitleRightButton("确定", R.drawable.title_rightbutton_selector,
                this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_leftBtnBack:
                finish();
                break;
            case R.id.title_rightBtn:
                // The summary text, even when empty, replaces the bean's visit content. The
                // displayed text views are not read back, so only the fields set here change on
                // the bean.
                m_strSummary = m_summaryEditText.getText().toString();
                // One local-time timestamp in the same pattern used elsewhere records when the
                // summary was confirmed.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strCurrentTime = simpleDateFormat.format(new Date());
                conventInfo.setVisitContent(m_strSummary);
                conventInfo.setUpdate_time(strCurrentTime);
                conventInfo.setUpdate_user_id(Constants.userId);
                conventInfo.setVisitState("2");
                conventInfo.setVisitStatus("2");

                // The returned flag is used only to choose the toast below.
                boolean bIsSuccess = visitDb.updateVisitDown(conventInfo);

                if (bIsSuccess) {
                    Toast.makeText(this, "更新成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
                }
                // The screen closes after either toast, so on a failed update the typed summary is
                // discarded.
                finish();
                break;

        }
        super.onClick(v);
    }
}
