/*
 * For a text view inside a RelativeLayout, onMeasure keeps the measured width but sets the height
 * to the estimated wrapped line count times the font's ascent-to-descent span, plus compound
 * padding.
 */
package com.xm_4399.cashback.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;

public class AnswerTextView extends TextView {

	private Context mContext;
	/**
	 * Dp amount from CustomText_paddingLR, default 0, converted to pixels and subtracted from the
	 * full screen width.
	 */
	private int paddingLR = 0;

	public AnswerTextView(Context context) {
		super(context);
		mContext = context;
	}

	public AnswerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.CustomText);
		paddingLR = a.getInt(R.styleable.CustomText_paddingLR, 0);
		a.recycle();
	}

	/**
	 * Usable width is the screen width minus paddingLR minus the RelativeLayout parent's side
	 * padding; a different parent or a non-Activity context throws ClassCastException. Example: a
	 * 1080 px screen, a 32 px allowance and 24 px per side give 1000 px, so 2100 px of text needs
	 * 3 lines.
	 */
	@SuppressWarnings("deprecation")
	private float getMaxLineHeight(String key) {
		// 获取屏幕宽度
		float screenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		float myTextViewWidth = screenWidth - CommonUtils.dipToPx(mContext,
				paddingLR);

		float system_padding_left = ((RelativeLayout) getParent())
				.getPaddingLeft();
		float system_padding_right = ((RelativeLayout) getParent())
				.getPaddingRight();

		// 字符串实际需要的长度
		float allNeedWidth = getPaint().measureText(key);
		// 保证计算所需的宽度，始终大于整个一行的宽度
		int line = (int) Math.ceil(allNeedWidth
				/ (myTextViewWidth - system_padding_left - system_padding_right));
		// 计算总高
		float height = line
				* (getPaint().getFontMetrics().descent - getPaint()
						.getFontMetrics().ascent);
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Layout is null until TextView builds it, and until then super's height is kept.
		if (getLayout() != null) {
			int myHeight = (int) Math.ceil(getMaxLineHeight(getText()
					.toString()))
					+ getCompoundPaddingTop() + getCompoundPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), myHeight);
		}
	}

}
