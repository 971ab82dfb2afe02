/*
 * ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：会话列表的适配器，行在代码里搭建：
 * 整行内容（应用资源 id ll_content）显示名称、时间、最后一条消息和未读数，右边是“删除”按钮（id deletebtn）；
 * 两者的点击交给 ItemButtonClickListener。
 */
package com.haoqee.thinkchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haoqee.thinkchat.global.FeatureFunction;
import com.haoqee.thinkchat.listener.ItemButtonClickListener;
import com.xizue.thinkchatsdk.entity.TCSession;

import java.util.List;

public class SessionAdapter extends BaseAdapter {

	private Context mContext;
	private List<TCSession> mData;
	private ItemButtonClickListener mListener;
	private float mDensity;

	/** 行内视图用应用里的这两个 id，调用方按 id 区分点击 */
	private int mContentId;
	private int mDeleteId;

	/** 行控件 */
	private static class Holder {
		LinearLayout content;
		TextView name;
		TextView time;
		TextView text;
		TextView unread;
		Button delete;
	}

	/** width 为屏幕宽度；替身的删除按钮常显，行宽按列表宽度即可 */
	public SessionAdapter(Context context, List<TCSession> data, int width) {
		this.mContext = context;
		this.mData = data;
		this.mDensity = context.getResources().getDisplayMetrics().density;
		this.mContentId = context.getResources().getIdentifier("ll_content", "id", context.getPackageName());
		this.mDeleteId = context.getResources().getIdentifier("deletebtn", "id", context.getPackageName());
	}

	public void setItemBtnClickListener(ItemButtonClickListener listener) {
		this.mListener = listener;
	}

	public void setData(List<TCSession> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = buildRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TCSession session = mData.get(position);
		holder.name.setText(session.getSessionName());
		holder.time.setText(session.getLastMessageTime() > 0 ? FeatureFunction.formatTime(session.getLastMessageTime()) : "");
		String text = "";
		if (session.getTCMessage() != null && session.getTCMessage().getTextMessageBody() != null)
			text = session.getTCMessage().getTextMessageBody().getContent();
		holder.text.setText(text);
		if (session.getUnreadCount() > 0) {
			holder.unread.setText(session.getUnreadCount() > 99 ? "99+" : String.valueOf(session.getUnreadCount()));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItemBtnClick(v, position);
			}
		};
		holder.content.setOnClickListener(click);
		holder.delete.setOnClickListener(click);
		return convertView;
	}

	private View buildRow(Holder holder) {
		int pad = dp(10);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		holder.content = new LinearLayout(mContext);
		holder.content.setOrientation(LinearLayout.VERTICAL);
		holder.content.setPadding(pad, pad, pad, pad);
		if (mContentId != 0)
			holder.content.setId(mContentId);
		row.addView(holder.content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout top = new LinearLayout(mContext);
		top.setOrientation(LinearLayout.HORIZONTAL);
		holder.name = new TextView(mContext);
		holder.name.setTextSize(16);
		holder.name.setTextColor(Color.BLACK);
		holder.name.setTypeface(Typeface.DEFAULT_BOLD);
		holder.name.setSingleLine(true);
		top.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		holder.time = new TextView(mContext);
		holder.time.setTextSize(12);
		holder.time.setTextColor(Color.GRAY);
		top.addView(holder.time);
		holder.content.addView(top);

		LinearLayout bottom = new LinearLayout(mContext);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		holder.text = new TextView(mContext);
		holder.text.setTextSize(14);
		holder.text.setTextColor(Color.DKGRAY);
		holder.text.setSingleLine(true);
		bottom.addView(holder.text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		holder.unread = new TextView(mContext);
		holder.unread.setTextSize(12);
		holder.unread.setTextColor(Color.WHITE);
		holder.unread.setBackgroundColor(Color.rgb(0xE0, 0x3A, 0x3A));
		holder.unread.setPadding(dp(6), 0, dp(6), 0);
		bottom.addView(holder.unread);
		holder.content.addView(bottom);

		holder.delete = new Button(mContext);
		holder.delete.setText("删除");
		holder.delete.setFocusable(false);
		if (mDeleteId != 0)
			holder.delete.setId(mDeleteId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = pad;
		row.addView(holder.delete, lp);
		return row;
	}

	private int dp(int v) {
		return (int) (v * mDensity + 0.5f);
	}
}
