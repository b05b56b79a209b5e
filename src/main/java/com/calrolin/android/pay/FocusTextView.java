/*
 * Provides a TextView that reports itself as focused at all times.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @describe:一直都是焦点的对象
 */
public class FocusTextView extends TextView {

	public FocusTextView(Context context) {
		super(context);
	}

	public FocusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns true whatever the real focus state, so any TextView logic that checks isFocused,
	 * such as marquee scrolling, acts as if this view had focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

}
