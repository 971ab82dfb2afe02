/*
 * Binds a list of attachment beans to rows that show a type icon and a file name, and turns a tap
 * on a row into a download followed by an attempt to open the file. getView hands the row's bean
 * to downloadFile, which checks storage through the hosting activity and shows a progress dialog.
 * It then configures an AsyncDownloadFile with the bean's server path and name and reacts in its
 * listener. The progress dialog sits in one shared field, so the callbacks dismiss whichever
 * dialog the latest download opened.
 */
package com.welvatra.hx.postcome.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentListAdapter extends BaseAdapter {

    private final String TAG = "AttachmentListAdapter";

    /**
     * Used to inflate rows and, in downloadFile, cast to BaseActivity and Activity, so taps work
     * only when the adapter is built with such an activity.
     */
    private Context context;

    /**
     * 附件集合
     */
    private List<AttachmentBean> attachmentList;

    private ProgressDialog pd;//下载文件时的进度条

    /**
     * Starts with an empty list, so getCount returns 0; the other constructor keeps the caller's
     * list by reference.
     */
    public AttachmentListAdapter(Context context) {
        this.context = context;
        attachmentList = new ArrayList<AttachmentBean>();
    }

    public AttachmentListAdapter(Context context, List<AttachmentBean> attachmentList) {
        this.context = context;
        this.attachmentList = attachmentList;
    }

    @Override
    public int getCount() {
        return attachmentList.size();
    }

    @Override
    public Object getItem(int postion) {
        return attachmentList.get(postion);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final AttachmentBean bean = attachmentList.get(position);
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row; a recycled row already carries its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_attachment_item, null);
            holder = new ViewHolder();
            holder.attachtTypeIv = (ImageView) convertView.findViewById(R.id.attachTypeIv); // 附件类型
            holder.attachNameTv = (TextView) convertView.findViewById(R.id.attachNameTv); // 附件名称
            holder.iv_att = (ImageView) convertView.findViewById(R.id.iv_att);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The inline attachment image is hidden on every bind, recycled rows included.
        holder.iv_att.setVisibility(View.GONE);
        holder.attachtTypeIv.setImageResource(bean.getFileIcon());
        holder.attachNameTv.setText(bean.getFileName());
        // The listener is replaced on each bind, so a recycled row downloads the bean now at its
        // position rather than the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadFile(bean);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        /**
         * 原文中的附件显示
         */
        ImageView iv_att;
        /**
         * 附件类型
         */
        ImageView attachtTypeIv;
        /**
         * 附件名称
         */
        TextView attachNameTv;
    }

    /**
     * 下载文件
     */
    public void downloadFile(final AttachmentBean fileBean) {
        // A null SD card from the activity means there is no storage; only a message is shown and
        // no download starts.
        if (((BaseActivity) context).getSDcard() == null) {
            MAMessage.ShowMessage(context, R.string.prompt_message, R.string.please_check_sd);
        } else {
            //加载文件
            pd = ProgressDialog.show(context, "", "数据获取中", true, true);
            // The bean's file name alone is handed to the downloader as the target path; the
            // dialog opened just above is indeterminate and cancellable.
            String filePath = fileBean.getFileName();
            AsyncDownloadFile download = new AsyncDownloadFile(context);
            download.setFileUrl(fileBean.getServerPath());
            download.setFilePath(filePath);
            // onError reports the response message; onSuccess expects the downloaded File in the
            // response data.
            download.setListener(new ServiceSyncListener() {
                @Override
                public void onError(ActionResponse actionResponse) {
                    Log.i(TAG, "error" + actionResponse.getMessage());
                    MAMessage.ShowMessage(context, R.string.download_file_faile, actionResponse.getMessage());
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                @Override
                public void onSuccess(ActionResponse actionResponse) {
                    Log.i(TAG, "success" + actionResponse.getMessage());
                    // Null data counts as a failure; the message appears only when this activity
                    // is the task root, but the progress dialog is dismissed either way.
                    if (actionResponse.getData() == null) {
                        // 如果为根 Activity弹出对话框
                        if (((Activity) context).isTaskRoot()) {
                            MAMessage.ShowMessage(context, R.string.download_file_faile, actionResponse.getMessage());
                        }
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        return;
                    }
                    File downloadFile = (File) actionResponse
                            .getData();
                    /**
                     * 如果类型不为空，则通过系统自带的打开方式打开
                     */
                    try {
                        String intentType = fileBean
                                .getIntentType();
                        // Without a MIME type the system has no way to choose a viewer, so the
                        // file is not opened.
                        if (intentType == null || "".equals(intentType)) {
                            // 如果为根 Activity弹出对话框
                            if (((Activity) context).isTaskRoot()) {
                                MAMessage.ShowMessage(context,
                                        R.string.download_file_faile, "不支持的格式");
                            }
                            return;
                        }
                        // ACTION_VIEW with a file URI and the bean's MIME type lets the system
                        // choose an app; for example, application/pdf goes to an installed PDF
                        // viewer.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(downloadFile), intentType);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles that type, so a download failure is reported
                        // with the response message.
                        MAMessage.ShowMessage(context, R.string.download_file_faile, actionResponse.getMessage());
                    }
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            });
            // The URL and path come from the setters above; only an empty string is passed here.
            download.execute("");
        }
    }
}
