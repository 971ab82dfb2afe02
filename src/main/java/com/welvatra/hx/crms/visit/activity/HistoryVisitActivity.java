/*
 * Read-only list of past visits. On creation it loads the visit history records from VisitDb,
 * binds them to a HistoryVisitAdapter, and opens VisitPlanDetailActivity with the tapped record.
 * The load happens only in onCreate; onResume does not query again, so returning to this screen
 * shows the same list.
 */
package com.welvatra.hx.crms.visit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.visit.adapter.HistoryVisitAdapter;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;

import java.util.ArrayList;
import java.util.List;

public class HistoryVisitActivity extends BaseActivity{

    private static final String TAG = "HistoryVisitActivity";
    private View view;
    private ListView m_historyVisitListView;

    private HistoryVisitAdapter m_historyVisitAdapter;
    private List<VisitInfoBean> m_historyList = new ArrayList<>();

    private VisitDb visitDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first so the list view exists. initData must run before the adapter is
        // built because it replaces m_historyList with the query result; reversing that order
        // would bind the adapter to the initial empty list.
        initView();
        initData();

        m_historyVisitAdapter = new HistoryVisitAdapter(HistoryVisitActivity.this,m_historyList);
        m_historyVisitListView.setAdapter(m_historyVisitAdapter);
        //添加监听，放入各自list的javabean数据，传递过去跳转到详情页面
        m_historyVisitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // position indexes the same list field that was handed to the adapter. That field
                // is never reassigned after onCreate, so the tapped row and the bean sent line up.
                VisitInfoBean visitBean = m_historyList.get(position);
                Intent intent = new Intent(HistoryVisitActivity.this, VisitPlanDetailActivity.class);
                intent.putExtra("DetailVisitData", visitBean);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void  initView(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view = this.getLayoutInflater().inflate(R.layout.activity_visit_history_main, null);
        mainView.addView(view, params);
        m_historyVisitListView = (ListView)view.findViewById(R.id.listViewVisitHistory);

        setTitleText("历史记录");
        // This listener closes the screen directly rather than passing through an onClick
        // override.
        setTitleLeftButtonBack(
                "",
                R.drawable.back_selector,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 返回
                        finish();
                    }
                });
    }

    /**
     * 初始化页面的数据，先从数据库查出来填充到一个list中
     */
    private void initData(){
        visitDb = new VisitDb(getApplicationContext());
        //查询数据库中的拜访历史记录
        m_historyList = visitDb.selectVisitHistoryRecords();
    }

}
