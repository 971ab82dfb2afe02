/*
 * Shows a list of notices fetched from the server and opens a detail screen for a tapped notice.
 * On creation, and on each press of the refresh button, getNoticeList requests the notices with an
 * empty parameter map. It parses the reply into fgNoticeBeans and hands that list to the adapter.
 * The item click listener reads from the same fgNoticeBeans list by position, so it relies on the
 * adapter showing the notices in that order.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.FGOperating.adapter.FGNoticeListAdaptor;
import com.welvatra.hx.FGOperating.bean.FgNoticeBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通告公示
 */

public class FGNoticeActivity extends BaseActivity {
    /**
     * Empty until the first successful reply. Each success replaces the list object rather than
     * its contents.
     */
    private List<FgNoticeBean> fgNoticeBeans = new ArrayList<FgNoticeBean>();
    private ListView lv;
    private FGNoticeListAdaptor adapter;
    private ProgressDialog pd;
    String titme;
    String title;
    String name;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("通知公告");
        setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 刷新
        setTitleRightButton("刷新", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNoticeList();
            }
        });

        View news_mainView = this.getLayoutInflater().inflate(R.layout.fg_notice_activity, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mainView.addView(news_mainView, layoutParams);

        // Looked up only after the inflated layout has been added to mainView.
        lv = (ListView) this.findViewById(android.R.id.list);
        lv.setDivider(this.getResources().getDrawable(R.drawable.line));
        lv.setOnItemClickListener(onItemClick);
        adapter = new FGNoticeListAdaptor(this);
        lv.setAdapter(adapter);
        // The adapter starts without data and is filled when the first request succeeds.
        getNoticeList();

    }


    private void getNoticeList() {
        String action = "com.welvatra.maintain.client.action.NewsInfoAction$newsInfoClientpush";
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // Each refresh opens a new cancelable dialog in pd, and both callbacks dismiss it.
        pd = ProgressDialog.show(this, "", "数据获取中", true, true);
        try {
            ServerAdaptor.getInstance(FGNoticeActivity.this).doAction(1, action, requestMap, new ServiceSyncListener() {
                @Override
                public void onError(ActionResponse returnObject) {
                    // On failure, fgNoticeBeans and the adapter keep their previous data.
                    super.onError(returnObject);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(FGNoticeActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ActionResponse returnObject) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Gson gson = new Gson();
                    // Reply data must be a JSON array of FgNoticeBean.
                    fgNoticeBeans = gson.fromJson(returnObject.getData().toString(), new TypeToken<List<FgNoticeBean>>() {
                    }.getType());
                    adapter.setData(fgNoticeBeans);
                }
            });
        } catch (MAdaptorException e) {
            // Only MAdaptorException from doAction is caught here, and it is just printed.
            e.printStackTrace();
        }

    }


    // 条目点击事件
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent();
            // The title is trimmed before it is passed. Time, author and id are passed as the bean
            // holds them, under the keys title, time, name and noticeId.
            intent.putExtra("title", fgNoticeBeans.get(position).getTitle().trim());
            intent.putExtra("time", fgNoticeBeans.get(position).getCreateDate());
            intent.putExtra("name", fgNoticeBeans.get(position).getCreateUser());
            intent.putExtra("noticeId", fgNoticeBeans.get(position).getId());
            intent.setClass(FGNoticeActivity.this, FgNoticeIntroActivity.class);
            startActivity(intent);


        }
    };

}
