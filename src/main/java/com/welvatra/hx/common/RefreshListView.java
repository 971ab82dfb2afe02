/*
 * Tracks a pull gesture from the top of the list through four states: DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING. onTouchEvent stretches the header by changing its top
 * padding, and changeState sets the text, spinner and padding for each state. The header starts
 * hidden by a negative top padding equal to its measured height. A refresh ends only when the
 * caller invokes onRefreshComplete, and until then further pulls are ignored. Every touch event is
 * still passed to ListView, so normal scrolling keeps working.
 */
package com.welvatra.hx.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.salary.R;

/**
 * 下拉刷新列表：列表在顶部时下拉（或点击刷新头）调用 OnRefresh，onRefreshComplete 收起刷新头；
 * 设置了加载更多监听时，底部有“加载更多”一行，滚动到底停下或点击该行时调用 OnLoadMore。
 * 刷新头占列表的第 0 行，所以数据行的位置从 1 开始。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与刷新头拉出距离之比
	private static final int RATIO = 3;

	private View headerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private View footerView;

	private int state = DONE;
	private boolean recording;
	private int startY;

	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = LayoutInflater.from(context).inflate(R.layout.base_refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.refresh_header_text);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_header_progress);
		// Measured once with UNSPECIFIED specs so headerHeight is known before any layout pass;
		// the padding below hides exactly that height.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state != REFRESHING && refreshListener != null) {
					startRefresh();
				}
			}
		});
		// 刷新头不可选，点击不会当作列表行
		addHeaderView(headerView, null, false);
		// The list registers itself as its own scroll listener, so a later setOnScrollListener
		// call from a caller replaces the load-more trigger.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		loadMoreListener = listener;
		// The footer is inflated and added only once, so repeated calls only swap the listener.
		if (footerView == null) {
			footerView = LayoutInflater.from(getContext()).inflate(R.layout.base_refresh_footer, this, false);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadMoreListener != null) {
						loadMoreListener.OnLoadMore();
					}
				}
			});
			addFooterView(footerView, null, false);
		}
	}

	/**
	 * 刷新结束，收起刷新头
	 */
	public void onRefreshComplete() {
		changeState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is recorded only when the gesture starts while the header row is the
				// first visible position.
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				// A drag that started mid-list begins recording once the list reaches the top,
				// with startY reset so the pull is measured from that point.
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				if (recording && state != REFRESHING) {
					// Worked example with headerHeight 60: moving the finger 120 px gives pulled
					// 40, padding -20 and PULL_TO_REFRESH, while 180 px or more gives pulled 60
					// and RELEASE_TO_REFRESH.
					int pulled = (y - startY) / RATIO;
					if (pulled > 0) {
						headerView.setPadding(0, pulled - headerHeight, 0, 0);
						changeState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						// Keeps the header row pinned at the top while it is being stretched.
						setSelection(0);
					} else if (state != DONE) {
						changeState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting after a pull that was not far enough just hides the header; REFRESHING
				// stays until onRefreshComplete is called.
				if (state == RELEASE_TO_REFRESH) {
					startRefresh();
				} else if (state == PULL_TO_REFRESH) {
					changeState(DONE);
				}
				recording = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMoreListener.OnLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startRefresh() {
		// The state is set before the listener runs, so an onRefreshComplete called synchronously
		// inside OnRefresh still ends in DONE.
		changeState(REFRESHING);
		refreshListener.OnRefresh();
	}

	private void changeState(int newState) {
		state = newState;
		switch (newState) {
		case DONE:
			// A negative padding equal to headerHeight pushes the header fully out of view;
			// REFRESHING sets it to 0 to show it whole, while the two pull states change only the
			// text because onTouchEvent already set the padding.
			headerView.setPadding(0, -headerHeight, 0, 0);
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.base_refresh_pull);
			break;
		case PULL_TO_REFRESH:
			headerText.setText(R.string.base_refresh_pull);
			break;
		case RELEASE_TO_REFRESH:
			headerText.setText(R.string.base_refresh_release);
			break;
		case REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.base_refresh_loading);
			break;
		}
	}

	/**
	 * 下拉刷新监听
	 */
	public interface IOnRefreshListener {
		void OnRefresh();
	}

	/**
	 * 加载更多监听
	 */
	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}
}
