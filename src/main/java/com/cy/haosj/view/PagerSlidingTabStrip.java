/*
 * Tab strip for a ViewPager: setViewPager builds one TextView per page inside a horizontal
 * LinearLayout and installs a PageListener. The listener copies the pager's position and scroll
 * offset into currentPosition and currentPositionOffset. It also scrolls the strip to keep the
 * active tab visible and invalidates, so onDraw repaints the indicator between the current and the
 * next tab. Colors and sizes come from XML attributes; text color and size can be changed later
 * and are applied to existing tabs by updateTabStyles.
 */
package com.cy.haosj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.haosj.R;

import java.util.Locale;

/**
 * ViewPager 的标签栏: 每页一个标签(标题取自 PagerAdapter.getPageTitle), 点击标签切换页面,
 * 当前页下方画指示条, 整个标签栏底部画一条细线, 标签之间画分隔线.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;

	/**
	 * The page whose tab the indicator starts from, together with the fraction from 0 to 1 of the
	 * way towards the next tab.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * The last state from onPageScrollStateChanged; onPageSelected uses it to tell a jump without
	 * a swipe from a swipe.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * The last value passed to scrollTo, so an unchanged position skips the call.
	 */
	private int lastScrollX;

	private Paint rectPaint = new Paint();
	private Paint dividerPaint = new Paint();

	private int indicatorColor;
	private int underlineColor;
	private int dividerColor;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;
	private int tabBackgroundResId;
	private boolean shouldExpand;
	private boolean textAllCaps;

	private int tabTextSize;
	private int tabTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the tab container at least as wide as the strip, which the weight-1 tabs of
		// shouldExpand need in order to share the width.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator, underline and dividers are all
		// drawn there.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFF666666);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1A000000);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, 0x1A000000);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, dp(4));
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, dp(1));
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dp(12));
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, dp(24));
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, dp(52));
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, true);
		a.recycle();

		// The default text size is 14sp, converted to pixels because updateTabStyles applies it
		// with COMPLEX_UNIT_PX.
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setStrokeWidth(dp(1));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 按 pager 的页面建立标签, 并跟随它的翻页
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The pager must already have its adapter; tabs are built once from its count and titles,
		// so a later adapter change needs another call.
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			// A null title stays null rather than being upper-cased.
			tab.setText(textAllCaps && title != null ? title.toString().toUpperCase(Locale.getDefault()) : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The indicator starts on the pager's current page before any scroll event arrives.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		updateTabStyles();
	}

	public ViewPager getPager() {
		return pager;
	}

	public void setTextColor(int textColor) {
		tabTextColor = textColor;
		updateTabStyles();
	}

	/** 标签文字大小(像素) */
	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(tabTextColor);
		}
	}

	/** 滚动标签栏, 让当前标签留在可见处(左边留 scrollOffset) */
	private void scrollToChild(int position, int offset) {
		// For example a tab at left 300 with offset 0 and scrollOffset 156 scrolls to 144, leaving
		// the tab 156 pixels from the edge; the first tab at rest gets no subtraction and scrolls
		// to its own left.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0)
			newScrollX -= scrollOffset;
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0)
			return;
		int height = getHeight();

		// 指示条: 翻页过程中在当前标签和下一个标签之间按偏移量插值
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// With the current tab spanning 0 to 100, the next tab 100 to 250 and an offset of 0.5,
		// the indicator runs from 50 to 175.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft += currentPositionOffset * (nextTab.getLeft() - lineLeft);
			lineRight += currentPositionOffset * (nextTab.getRight() - lineRight);
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		rectPaint.setColor(underlineColor);
		// The underline spans the whole container, including tabs scrolled out of view.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of each tab except the last, inset by dividerPadding at
		// the top and bottom.
		for (int i = 0; i < count - 1; i++) {
			int x = tabsContainer.getChildAt(i).getRight();
			canvas.drawLine(x, dividerPadding, x, height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The scroll target follows the swipe; e.g. an offset of 0.25 on a 200-pixel tab adds
			// 50 pixels.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			// When scrolling stops, the strip snaps to the settled page with no partial offset.
			if (state == ViewPager.SCROLL_STATE_IDLE)
				scrollToChild(pager.getCurrentItem(), 0);
		}

		@Override
		public void onPageSelected(int position) {
			// 没有滑动过程时(如直接 setCurrentItem)不会收到 onPageScrolled, 这里直接移动指示条
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = position;
				currentPositionOffset = 0;
				invalidate();
			}
		}
	}
}
