/*
 * A vertical LinearLayout wraps a list or scroll view with a header above it and a footer below
 * it, and moves all three together by changing only the header's top margin. Touch events go
 * through onInterceptTouchEvent and onTouchEvent into startPull, which decides whether a pull
 * begins. follow then shifts the margin with the finger and updates the Edge states, and release
 * either starts a refresh and calls the listener or springs back. The app must call
 * onHeaderRefreshComplete or onFooterRefreshComplete afterwards, because no new pull begins while
 * either edge is REFRESHING.
 */
package com.cy.haosj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cy.haosj.R;

/**
 * 下拉刷新、上拉加载更多的容器. 子控件是一个 AdapterView 或 ScrollView; 头部(refresh_header)放在它上面,
 * 尾部(refresh_footer)放在它下面, 两者平时都在可见区域之外. 整体的位置由头部的 topMargin 决定:
 * -头部高度 为正常位置, 0 为头部完全露出, -(头部高度+尾部高度) 为尾部完全露出.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Edge states; they index labels as s - 1, so they must stay 1 to 3 in the order the labels
	 * are passed.
	 */
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private Edge mHeader;
	private Edge mFooter;
	private TextView mHeaderUpdateTextView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mTouchSlop;
	private int mLastMotionY;
	private int mPullState = PULL_NONE;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	/** 头部或尾部: 箭头、文字、进度条, 以及三种状态下的文字 */
	private class Edge {
		final View view;
		final ImageView image;
		final TextView text;
		final ProgressBar progress;
		final int height;
		final int[] labels;
		/**
		 * Starts at 0, so the first setState(PULL_TO_REFRESH) in the constructor is not skipped.
		 */
		int state;

		Edge(int layoutId, int imageId, int textId, int progressId, int... labels) {
			view = LayoutInflater.from(getContext()).inflate(layoutId, PullToRefreshView.this, false);
			image = (ImageView) view.findViewById(imageId);
			text = (TextView) view.findViewById(textId);
			progress = (ProgressBar) view.findViewById(progressId);
			this.labels = labels;
			// Measures with an unspecified size to get the layout's natural height, which is used
			// both for its LayoutParams and for the margin bounds.
			view.measure(0, 0);
			height = view.getMeasuredHeight();
			setState(PULL_TO_REFRESH);
		}

		void setState(int s) {
			if (state == s)
				return;
			state = s;
			text.setText(labels[s - 1]);
			image.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
			image.setRotation(s == RELEASE_TO_REFRESH ? 180 : 0);
			progress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		}
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new Edge(R.layout.refresh_header, R.id.pull_to_refresh_image, R.id.pull_to_refresh_text,
				R.id.pull_to_refresh_progress, R.string.pull_to_refresh_pull_label,
				R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label);
		mHeaderUpdateTextView = (TextView) mHeader.view.findViewById(R.id.pull_to_refresh_updated_at);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeader.height);
		lp.topMargin = -mHeader.height;
		// Added at index 0 in the constructor, so it sits above the children inflated from XML.
		addView(mHeader.view, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Created in onFinishInflate so it is appended after the XML children and ends up last.
		mFooter = new Edge(R.layout.refresh_footer, R.id.pull_to_load_image, R.id.pull_to_load_text,
				R.id.pull_to_load_progress, R.string.pull_to_refresh_footer_pull_label,
				R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_refreshing_label);
		addView(mFooter.view, new LayoutParams(LayoutParams.MATCH_PARENT, mFooter.height));
		// If there are several list or scroll children, the last of each kind wins.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>)
				mAdapterView = (AdapterView<?>) child;
			else if (child instanceof ScrollView)
				mScrollView = (ScrollView) child;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拦截后 mLastMotionY 仍是按下的位置, 之后的 onTouchEvent 会补上这段距离
			return startPull(y - mLastMotionY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState != PULL_NONE || startPull(y - mLastMotionY))
				follow(y);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState != PULL_NONE) {
				// On CANCEL the last position is not applied, but release still settles the view.
				if (e.getAction() == MotionEvent.ACTION_UP)
					follow(y);
				release();
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * 列表在顶部时向下拉开始下拉刷新, 在底部时向上拉开始加载更多; 正在刷新时不再开始
	 */
	private boolean startPull(int deltaY) {
		if (mPullState != PULL_NONE)
			return true;
		// Movements within the touch slop are taps or jitter and never start a pull.
		if (Math.abs(deltaY) < mTouchSlop || mHeader.state == REFRESHING || mFooter.state == REFRESHING)
			return false;
		// A direction only starts if its listener is set and the content is already at that edge;
		// otherwise the child keeps scrolling.
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isAtEdge(true))
			mPullState = PULL_DOWN;
		else if (deltaY < 0 && mOnFooterRefreshListener != null && isAtEdge(false))
			mPullState = PULL_UP;
		return mPullState != PULL_NONE;
	}

	private boolean isAtEdge(boolean top) {
		if (mAdapterView != null) {
			int n = mAdapterView.getChildCount();
			if (n == 0)
				return true;
			if (top)
				return mAdapterView.getFirstVisiblePosition() == 0
						&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
			return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& mAdapterView.getChildAt(n - 1).getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
		}
		if (mScrollView != null) {
			if (top)
				return mScrollView.getScrollY() == 0;
			View child = mScrollView.getChildAt(0);
			// A ScrollView with no child counts as being at the bottom.
			return child == null || child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return false;
	}

	/** 头部/尾部跟随手指移动 */
	private void follow(int y) {
		// Example with a header of 100 and a footer of 80: pulling down 60 from rest gives margin
		// -40 and stays PULL_TO_REFRESH, while 120 gives 20 and RELEASE_TO_REFRESH; pulling up
		// needs a margin of -180 or less before release loads more.
		int margin = getHeaderTopMargin() + y - mLastMotionY;
		mLastMotionY = y;
		if (mPullState == PULL_DOWN) {
			// Clamps so that a pull never moves past the rest position in the opposite direction.
			margin = Math.max(margin, -mHeader.height);
			mHeader.setState(margin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
		} else {
			margin = Math.min(margin, -mHeader.height);
			mFooter.setState(margin <= -mHeader.height - mFooter.height ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
		}
		setHeaderTopMargin(margin);
	}

	/** 松手: 拉过了头部/尾部的高度就开始刷新, 否则收回 */
	private void release() {
		int pullState = mPullState;
		// Cleared first, so the next touch starts a fresh pull decision.
		mPullState = PULL_NONE;
		if (pullState == PULL_DOWN && mHeader.state == RELEASE_TO_REFRESH) {
			mHeader.setState(REFRESHING);
			// Margin 0 leaves the whole header in view while refreshing; the footer branch keeps
			// the footer in view the same way.
			setHeaderTopMargin(0);
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (pullState == PULL_UP && mFooter.state == RELEASE_TO_REFRESH) {
			mFooter.setState(REFRESHING);
			setHeaderTopMargin(-mHeader.height - mFooter.height);
			mOnFooterRefreshListener.onFooterRefresh(this);
		} else {
			// A pull released short of the full height springs back to the rest margin.
			setHeaderTopMargin(-mHeader.height);
		}
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeader.view.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeader.view.getLayoutParams();
		lp.topMargin = topMargin;
		mHeader.view.setLayoutParams(lp);
	}

	/** 下拉刷新结束, 头部收回 */
	public void onHeaderRefreshComplete() {
		// Both complete methods restore the same rest margin, since the header's margin positions
		// the header and the footer alike.
		setHeaderTopMargin(-mHeader.height);
		mHeader.setState(PULL_TO_REFRESH);
	}

	/** 加载更多结束, 尾部收回 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeader.height);
		mFooter.setState(PULL_TO_REFRESH);
	}

	/** 头部显示的最近更新时间 */
	public void setLastUpdated(CharSequence lastUpdated) {
		mHeaderUpdateTextView.setText("最近更新: " + lastUpdated);
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
