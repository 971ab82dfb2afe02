/*
 * Lists received documents, each row showing number, type, title and a status label mapped from a
 * string status code. Each call to getView inflates a fresh row, fills it from the bean at that
 * position and records it in views by position. The TextView fields are reassigned for every row,
 * so they only ever refer to the most recently built one. setDataChanged swaps in a new data list
 * and asks the list to redraw.
 */
package com.welvatra.hx.postcome.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.postcome.bean.PostComBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收文列表适配器
 */
public class PostComAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater; // 定义LayoutInflater
    private List<PostComBean> mData; // 数据源
    private List<View> views; // 定义View控件集合
    private TextView messageNumber; // 收文通知编号
    private TextView docType; // 收文类型
    private TextView status; // 公文状态
    private TextView title; // 公文标题
    private PostComBean bean;

    public PostComAdapter (Context pContext, List<PostComBean> pData) {
        mContext = pContext;
        // Casts the context to Activity to get its inflater, so the adapter must be built with an
        // Activity.
        inflater = ((Activity)mContext).getLayoutInflater();
        mData = pData;
        views = new ArrayList<View>();
    }
    @Override
    public int getCount() {
        // A null data list counts as empty, so the list shows no rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        PostComBean announ = mData.get(position);
        if(view == null) {
            view = inflater.inflate(R.layout.news_list_item, null);
            messageNumber = (TextView) view.findViewById(R.id.messageNumber);
            docType = (TextView) view.findViewById(R.id.docType); // 收文类型
            status = (TextView) view.findViewById(R.id.status); // 公文状态
            messageNumber.setText(announ.getMessageNumber());
            docType.setText(announ.getDocType());
            title = (TextView) view.findViewById(R.id.title);
            title.setText(announ.getSubject());//设置公文标题
            // The status code must be non-null; codes are compared as strings, including "5.5",
            // and an unmatched code such as "12" leaves the status text as inflated.
            String statu = announ.getStatus();
            /**
             * 判断公文状态
             */
            if (statu.equals("0")) {
                status.setText("拟稿");
            } else if (statu.equals("1")) {
                status.setText("核稿");
            } else if (statu.equals("2")) {
                status.setText("审稿");
            } else if (statu.equals("3")) {
                status.setText("签发");
            } else if (statu.equals("4")) {
                status.setText("发文");
            } else if (statu.equals("5")) {
                status.setText("签收");
            } else if (statu.equals("5.5")) {
                status.setText("登记");
            } else if (statu.equals("6")) {
                status.setText("归档");
            } else if (statu.equals("7")) {
                status.setText("承办");
            } else if (statu.equals("8")) {
                status.setText("分办");
            } else if (statu.equals("9")) {
                status.setText("阅批");
            } else if (statu.equals("10")) {
                status.setText("拟办");
            } else if (statu.equals("11")) {
                status.setText("归档到已办");
            }
            // Pads views with nulls so that set() has a slot; for example, position 3 with one
            // stored view adds three nulls, bringing the size to 4.
            while (views.size() <= position) {
                views.add(null);
            }
            views.set(position, view);
        }
        return view;
    }
    /**
     * 刷新已加载的数据
     */
    public void setDataChanged(List<PostComBean> pComBeans) {
        // The new list is held by reference, and notifyDataSetChanged makes the list call getCount
        // and getView again.
        mData = pComBeans;
        this.notifyDataSetChanged();
    }
}
