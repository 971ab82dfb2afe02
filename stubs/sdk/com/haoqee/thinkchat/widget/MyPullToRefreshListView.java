/*
 * ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：带下拉刷新的列表（在布局文件里声明）。
 * 上面是一行提示，下面是 getList() 给出的 ListView；列表在顶端时下拉超过一段距离松手即刷新。
 * 状态变化都回调 OnChangeStateListener：0 完成，1 下拉刷新，2 松开刷新，3 正在刷新（调用方此时加载数据）。
 * 布局里写在它里面的子视图排在提示行和列表之间。
 */
package com.haoqee.thinkchat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MyPullToRefreshListView extends LinearLayout {

	public static final int STATE_DONE = 0;
	public static final int STATE_PULL = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_REFRESHING = 3;

	public interface OnChangeStateListener {
		void onChangeState(MyPullToRefreshListView container, int state);
	}

	private TextView mHeader;
	private ListView mList;
	private OnChangeStateListener mListener;
	private int mState = STATE_DONE;
	private float mDownY;
	private boolean mPulling;
	private int mTouchSlop;
	/** 松开即刷新的下拉距离 */
	private int mReleaseDistance;

	public MyPullToRefreshListView(Context context) {
		this(context, null);
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mReleaseDistance = (int) (60 * density);

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(Color.GRAY);
		int pad = (int) (10 * density);
		mHeader.setPadding(pad, pad, pad, pad);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mList = new ListView(context);
		addView(mList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局里的子视图放到列表前面
		removeView(mList);
		addView(mList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		this.mListener = listener;
	}

	public ListView getList() {
		return mList;
	}

	/** 不用下拉，直接进入刷新 */
	public void clickrefresh() {
		setState(STATE_REFRESHING);
	}

	/** 数据加载完，收起提示行 */
	public void onRefreshComplete() {
		setState(STATE_DONE);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_PULL:
			mHeader.setText("下拉刷新");
			mHeader.setVisibility(VISIBLE);
			break;
		case STATE_RELEASE:
			mHeader.setText("松开刷新");
			mHeader.setVisibility(VISIBLE);
			break;
		case STATE_REFRESHING:
			mHeader.setText("正在刷新...");
			mHeader.setVisibility(VISIBLE);
			break;
		default:
			mHeader.setVisibility(GONE);
			break;
		}
		if (mListener != null)
			mListener.onChangeState(this, state);
	}

	/** 列表是否已在顶端 */
	private boolean atTop() {
		if (mList.getCount() == 0 || mList.getChildCount() == 0)
			return true;
		return mList.getFirstVisiblePosition() == 0 && mList.getChildAt(0).getTop() >= mList.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mDownY > mTouchSlop && atTop()) {
				mPulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling || mState == STATE_REFRESHING)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int want = ev.getY() - mDownY > mReleaseDistance ? STATE_RELEASE : STATE_PULL;
			if (want != mState)
				setState(want);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP)
				setState(STATE_REFRESHING);
			else
				setState(STATE_DONE);
			return true;
		}
		return true;
	}
}
