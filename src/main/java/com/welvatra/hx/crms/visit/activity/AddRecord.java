/*
 * Screen for adding a visit record for one customer. It inflates the visit form into the base
 * activity's mainView and shows the record section, then waits for a title-bar click. The right
 * button reads the theme, participant and detail text into a new VisitInfoBean, stamps it, hands
 * it to VisitDb for insertion and closes the screen. The left button only closes it. The customer
 * id arrives as an Intent extra and is only copied into the bean.
 */
package com.welvatra.hx.crms.visit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.visit.adapter.RecordAdapter;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddRecord extends BaseActivity {
    private View view;
    private Button m_customerButton;
    private EditText m_customerEditText;
    private EditText m_visitContentEditText;
    private static final String TAG = "AddRecord";
    private VisitDb visitDb;
    private Intent intent;
    private String customerId;
    private TextView addTheme, partakes;
    private EditText editTheme, editdetailContent, editpartakes_name;
    private String userpartakes_name;
    private String useredittheme;
    private String userdetailcontent;
    private String createUserId;
    private String updateUserId;
    RecordAdapter rAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is inflated with a null parent, so these params, not the layout root, make it
        // fill all of mainView.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setTitleText("拜访记录");
        view = this.getLayoutInflater().inflate(R.layout.activity_add_visit, null);
        mainView.addView(view, param);
        //客户的名称
        m_customerEditText = (EditText) view.findViewById(R.id.editTextVisitCustomer);
        //拜访的目的
        m_visitContentEditText = (EditText) view.findViewById(R.id.editTextVisitContent);
        m_customerButton = (Button) view.findViewById(R.id.buttonVisitCustomer);
        //主题、参与人、详细内容
        view.findViewById(R.id.layoutVisitRecord).setVisibility(View.VISIBLE);
        editTheme = (EditText) view.findViewById(R.id.editTheme);
        editpartakes_name = (EditText) view.findViewById(R.id.editpartakes_name);
        editdetailContent = (EditText) view.findViewById(R.id.editdetailContent);
        // The customer field is display-only; the customer comes from the Intent extra, not from
        // typing.
        m_customerEditText.setEnabled(false);
        intent = getIntent();
        // getStringExtra returns null when the caller omits "custom_id", and that null is then
        // stored on the saved bean unchanged.
        customerId = intent.getStringExtra("custom_id");


        // Passing this activity as the listener routes both title-button clicks to onClick below.
        this.setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,
                this);
        this.setTitleRightButton("添加", R.drawable.title_rightbutton_selector,
                this);
        visitDb = new VisitDb(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_leftBtn:
                finish();
                break;
            case R.id.title_rightBtn:

                // The bean is built from the three input fields. It is stamped with operate type
                // "I", visit state and status "0", and the logged-in user as both creator and updater.
                VisitInfoBean ci = new VisitInfoBean();
                userpartakes_name = editpartakes_name.getText().toString();
                useredittheme = editTheme.getText().toString();
                userdetailcontent = editdetailContent.getText().toString();
                ci.setPartakes(userpartakes_name);
                ci.setTheme(useredittheme);
                ci.setDetailContent(userdetailcontent);
                ci.setCustom_id(customerId);
                ci.setOperateType("I");
                ci.setVisitState("0");
                ci.setVisitStatus("0");
                ci.setCreate_user(Constants.loginName);
                ci.setCreateUserId(Constants.userId);
                ci.setUpdate_user_id(Constants.userId);
                // The pattern gives a 19-character local-time string. Formatting once and reusing
                // currentTime keeps create_time and update_time identical for a new record.
                SimpleDateFormat      sdf      =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                String currentTime = sdf.format(new Date());
                ci.setCreate_time(currentTime);
                ci.setUpdate_time(currentTime);
                // insertCustomsInfo takes a list, so the single new bean is wrapped in a
                // one-element list.
                List<VisitInfoBean> list = new ArrayList<VisitInfoBean>();
                list.add(ci);
                visitDb.insertCustomsInfo(list);
                // The screen closes right after the insert call, whatever it returned, and no
                // result is set for the caller.
                finish();
                break;


        }
        // super.onClick runs after the switch on every click, including after finish() has been
        // requested.
        super.onClick(v);
    }
}
