/*
 * Estimates the wrapped line count against a weighted share of the screen width; onMeasure keeps
 * TextView's width and sets the height to lines times font height, plus compound padding.
 */
package com.xm_4399.cashback.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;

public class MyVIPTextView extends TextView {

	private Context mContext;
	/**
	 * weightSum and weightValue come from CustomText attributes, default 1 each; weightSum must
	 * not be 0, or the integer division throws ArithmeticException.
	 */
	private int weightSum = 1;
	private int weightValue = 1;
	/**
	 * Unlike in the other answer views, this value is subtracted as raw pixels with no dp
	 * conversion.
	 */
	private int paddingLR = 0;

	public MyVIPTextView(Context context) {
		super(context);
		mContext = context;
	}

	public MyVIPTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.CustomText);
		weightSum = a.getInt(R.styleable.CustomText_weightSum, 1);
		weightValue = a.getInt(R.styleable.CustomText_weightValue, 1);
		paddingLR = a.getInt(R.styleable.CustomText_paddingLR, 0);
		a.recycle();
	}

	/**
	 * Also needs an Activity context and a LinearLayout parent.
	 */
	@SuppressWarnings("deprecation")
	private float getMaxLineHeight(String key) {
		// 获取屏幕宽度
		int screenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Integer division runs first: screen 1080, weightSum 7 and weightValue 2 give 1080/7 =
		// 154, times 2 = 308, before paddingLR is taken off.
		float myTextViewWidth = screenWidth / weightSum * weightValue
				- paddingLR;

		float padding_left = ((LinearLayout) getParent()).getPaddingLeft();
		float padding_right = ((LinearLayout) getParent()).getPaddingRight();

		// 字符串实际需要的长度
		float allNeedWidth = getPaint().measureText(key);
		// 保证计算所需的宽度，始终大于整个一行的宽度
		int line = (int) Math.ceil(allNeedWidth
				/ (myTextViewWidth - padding_left - padding_right));
		// 计算总高
		float height = line
				* (getPaint().getFontMetrics().descent - getPaint()
						.getFontMetrics().ascent);
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (getLayout() != null) {
			int myHeight = (int) Math.ceil(getMaxLineHeight(getText()
					.toString()))
					+ getCompoundPaddingTop() + getCompoundPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), myHeight);
		}
	}
}
