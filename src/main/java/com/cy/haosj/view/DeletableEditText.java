/*
 * Adds a clear button to a text field: the right compound drawable is shown only while there is
 * text, and a tap on it empties the field.
 */
package com.cy.haosj.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容时右边显示一个清除图标, 点击图标清空输入框. 图标取布局里的 drawableRight, 没有时用系统的关闭图标.
 */
public class DeletableEditText extends EditText {

	private Drawable mClearDrawable;

	public DeletableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			// setCompoundDrawables draws nothing without bounds, so the fallback icon is sized to
			// one line height.
			mClearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
		}
		updateClearIcon();
	}

	/** 有文字时才显示清除图标 */
	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(d[0], d[1], length() > 0 ? mClearDrawable : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调用, 那时图标还没取到
		if (mClearDrawable != null)
			updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the strip between the text's right edge and the view's right padding,
		// which holds the drawable and its drawable padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			// Clearing the text fires onTextChanged, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
