/*
 * List of visits to carry out. It queries VisitDb.selectExecuteRecords("0"), shows the rows
 * through a VisitExecuteAdapter and opens VisitExecuteDetailActivity with the tapped record. The
 * query runs in initData during onCreate and again in every onResume, so the list is rebuilt each
 * time the screen returns to the foreground. The click handler and the refresh share the
 * m_visitExecuteList field.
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
import com.welvatra.hx.crms.visit.adapter.VisitExecuteAdapter;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：拜访执行界面
 */
public class VisitExecuteActivity extends BaseActivity{

    private static final String TAG = "VisitExecuteActivity";

    private View view;
    private ListView m_executeListView;

    private VisitExecuteAdapter m_visitExecuteAdapter;
    private List<VisitInfoBean> m_visitExecuteList = new ArrayList<>();
    private VisitDb m_visitDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initData sets m_visitDb, which onResume relies on. onCreate always completes before the
        // first onResume, so the helper and the adapter both exist when the refresh runs.
        initData();

        m_visitExecuteAdapter = new VisitExecuteAdapter(VisitExecuteActivity.this,m_visitExecuteList);
        m_executeListView.setAdapter(m_visitExecuteAdapter);
        m_executeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                Intent intent = new Intent(VisitExecuteActivity.this,
                        VisitExecuteDetailActivity.class);
                // The field is read at tap time. onResume reassigns it, so a tapped row maps to
                // the right bean only while the adapter shows the list last passed through
                // dataNotifyChange.
                intent.putExtra("conventinfomation", (Serializable) m_visitExecuteList.get(position));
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
        //重新加载数据
        m_visitExecuteList = m_visitDb.selectExecuteRecords("0");
        // The new list is stored in the field as well as given to the adapter, so item clicks
        // index the reloaded rows.
        m_visitExecuteAdapter.dataNotifyChange(m_visitExecuteList);
    }

    private void  initView(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view = this.getLayoutInflater().inflate(R.layout.activity_visit_execute_main, null);
        mainView.addView(view, params);
        m_executeListView = (ListView)view.findViewById(R.id.listViewVisitExecute);

        setTitleText("拜访执行");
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
        m_visitDb = new VisitDb(VisitExecuteActivity.this.getApplicationContext());
        m_visitExecuteList = m_visitDb.selectExecuteRecords("0");
    }
}
