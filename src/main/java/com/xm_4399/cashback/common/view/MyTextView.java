/*
 * When inflated from XML, it shows ItemClickHandler.clickSource, read once at construction, or
 * hides itself when that value is null or empty; construction in code leaves text and visibility
 * at their defaults.
 */
package com.xm_4399.cashback.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xm_4399.cashback.common.ItemClickHandler;

public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String source = ItemClickHandler.clickSource;
		if (source != null && source.length() > 0) {
			this.setText(source);
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
}
