/*
 * Sets its own height from an estimate of how many lines its text wraps to. onMeasure keeps
 * RadioButton's width but replaces the height with getMaxLineHeight's line count times font
 * height, plus compound padding.
 */
package com.xm_4399.cashback.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;

public class AnswerRadioButton extends RadioButton {

	private Context mContext;
	/**
	 * Allowance in dp from the CustomText_paddingLR attribute, default 0, taken off the screen
	 * width; the one-argument constructor leaves it 0.
	 */
	private int paddingLR = 0;

	public AnswerRadioButton(Context context) {
		super(context);
		mContext = context;
	}

	public AnswerRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.CustomText);
		paddingLR = a.getInt(R.styleable.CustomText_paddingLR, 0);
		a.recycle();
	}

	/**
	 * Needs an Activity context and a RadioGroup parent, or the casts throw. Example: 500 px of
	 * text over 200 px of usable width gives ceil(2.5) = 3 lines, and empty text gives 0 lines.
	 */
	@SuppressWarnings("deprecation")
	private float getMaxLineHeight(String key) {
		// 获取屏幕宽度
		float screenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		float myTextViewWidth = screenWidth - CommonUtils.dipToPx(mContext,
				paddingLR);

		float padding_left = ((RadioGroup) getParent()).getPaddingLeft();
		float padding_right = ((RadioGroup) getParent()).getPaddingRight();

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

		// Before the layout exists, the height from super stays.
		if (getLayout() != null) {
			int myHeight = (int) Math.ceil(getMaxLineHeight(getText()
					.toString()))
					+ getCompoundPaddingTop() + getCompoundPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), myHeight);
		}
	}

}
