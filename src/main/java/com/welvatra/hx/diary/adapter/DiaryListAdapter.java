/*
 * Binds a list of WorkDiaryBean entries to list rows and lets each row fetch that entry's review
 * list from the server. getView reuses row views through ViewHolder tags, fills three text views,
 * and sets the visibility of the attachment icon and the review link for each entry. A click on a
 * review link calls doAsyncJsonAction, which shows a progress dialog, sends the entry id through
 * ServerAdaptor and, on success, passes the response text to the Handler given at construction.
 * When the other constructor is given flag "1", every review link stays hidden, so that path never
 * reaches the handler.
 */
package com.welvatra.hx.diary.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;

import java.util.HashMap;
import java.util.List;

public class DiaryListAdapter extends BaseAdapter {
	private Context context;
	private List<WorkDiaryBean> diaryList;
	private Handler handler;
	/**
	 * Empty by default, so the review-link check in getView passes unless a caller supplies "1".
	 */
	private String flag = "";

	public DiaryListAdapter(Context context, List<WorkDiaryBean> diaryList, Handler handler) {
		this.context = context;
		this.diaryList = diaryList;
		this.handler = handler;
	}

	/**
	 * Leaves handler unset; with flag "1" the review link is always hidden, so no click reaches
	 * code that uses the handler.
	 */
	public DiaryListAdapter(Context context, List<WorkDiaryBean> diaryList, String flag) {
		this.context = context;
		this.diaryList = diaryList;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return diaryList.size();
	}

	@Override
	public Object getItem(int position) {
		return diaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the id, so ids follow positions rather than entries when
		// diaryList changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final WorkDiaryBean bean = diaryList.get(position);

		// Inflates a row only when no recycled view is offered; a recycled view already carries
		// its ViewHolder in its tag, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diarylist_item, null);
			holder = new ViewHolder();
			holder.diaryDateTv = (TextView) convertView.findViewById(R.id.diaryDateTv);
			holder.diaryTitleTv = (TextView) convertView.findViewById(R.id.diaryTitleView);
			holder.lookReviewTv = (TextView) convertView.findViewById(R.id.lookReviewTv);
			holder.contactTv = (TextView) convertView.findViewById(R.id.diaryContentTv);
			holder.attachmentImageView = (ImageView) convertView.findViewById(R.id.attachmentImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.diaryDateTv.setText(bean.getAuth());
		holder.diaryTitleTv.setText(bean.getContent());
		holder.contactTv.setText(bean.getDayTime());

		// Makes the date view visible only when rzordpType is "1"; no other branch in this method
		// changes its visibility.
		if (bean.getRzordpType().equals("1")) {
			holder.diaryDateTv.setVisibility(View.VISIBLE);
		}

		// The icon shows when either the attachment id text is non-empty or the parsed attachment
		// list has items; only ids "" with an empty list hide it. Both getters must return
		// non-null.
		if (bean.getAttachmentIds().equals("") && bean.getAttachBeans().size() == 0) {
			holder.attachmentImageView.setVisibility(View.GONE);
		} else {
			holder.attachmentImageView.setVisibility(View.VISIBLE);
		}

		// The link shows only when the entry type is "1" and the adapter was not built with flag
		// "1"; e.g. type "1" with the default empty flag shows it.
		if (bean.getType().equals("1") && !"1".equals(flag)) {

			holder.lookReviewTv.setVisibility(View.VISIBLE);

			holder.lookReviewTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					// The entry's id field, not its journalId field, is sent as the journalId
					// parameter.
					paramMap.put("journalId", bean.getId());
					doAsyncJsonAction(Constants.UrlHead + "client.action.JournalAction$getJournalReviewList",
							paramMap);
				}
			});
		} else {
			holder.lookReviewTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Shared by every click: each request replaces it with a new dialog, and both callbacks
	 * dismiss whichever dialog it holds at that moment.
	 */
	private ProgressDialog pd;

	private void doAsyncJsonAction(String url, HashMap<String, Object> paramMap) {
		// Indeterminate and cancelable, so the user can close it before a callback arrives.
		pd = ProgressDialog.show(context, "", "数据获取中", true, true);
		try {
			ServerAdaptor.getInstance(context).doAction(1, url, paramMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Message msg = handler.obtainMessage();
							Bundle data = new Bundle();
							// The handler's owner must read what 0 and the respData key to get the
							// response data as text.
							msg.what = 0;
							data.putString("respData", returnObject.getData().toString());
							msg.setData(data);
							handler.sendMessage(msg);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							// On error no message reaches the handler; the user sees a dialog with
							// the server's message instead.
							Log.i("DiaryListAdapter", "error" + returnObject.getMessage());
							MAMessage.ShowMessage(context, "数据获取失败", returnObject.getMessage());
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds a row's looked-up views; getView stores one in each new row's tag.
	 */
	static class ViewHolder {
		TextView diaryDateTv;
		TextView diaryTitleTv;
		TextView lookReviewTv;
		TextView contactTv;
		ImageView attachmentImageView;
	}
}
