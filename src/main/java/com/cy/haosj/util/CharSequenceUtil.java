/*
 * Builds coloured SpannableStrings for display and converts between strings and floats leniently.
 */
package com.cy.haosj.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class CharSequenceUtil {

	/**
	 * Colours all of "<空>" light gray; SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour off text later
	 * inserted at either edge.
	 */
	public static SpannableString emptyText() {
		String text = "<空>";
		SpannableString spanString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.LTGRAY);
		spanString.setSpan(span, 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * Any failure, whether null, empty or non-numeric input, yields 0, so callers cannot tell a
	 * bad input from a real "0".
	 */
	public static float toFloat(String num){
		float res = 0;
		try {
			res = Float.valueOf(num);
		} catch (Exception e) {
			
		}
		return res;
	}
	
	/**
	 * Whole values print without a decimal part: 3.0f gives "3", 2.5f gives "2.5", and null gives
	 * "0".
	 */
	public static String toString(Float f) {
		String res = "0";
		if (f == null) {
			res = "0";
		} else {
			boolean isInt;
			if ((f - f.intValue()) == 0) {
				isInt = true;
			} else {
				isInt = false;
			}
			
			if (isInt) {
				res = String.valueOf(f.intValue());
			} else {
				res = String.valueOf(f.floatValue());
			}
		}
		return res;
	}

	public static SpannableString grayText(String text) {
		SpannableString spanString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.LTGRAY);
		spanString.setSpan(span, 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	public static SpannableString blackText(String text) {
		SpannableString spanString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
		spanString.setSpan(span, 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
}
