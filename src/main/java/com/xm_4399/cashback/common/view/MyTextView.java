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

	/**
	 * Only the XML constructor reads clickSource, once at inflation. The view is visible with that
	 * text when it is non-empty and gone otherwise.
	 */
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String temp = ItemClickHandler.clickSource;
		if (temp != null && temp.length() > 0) {
			this.setText(temp);
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
}
