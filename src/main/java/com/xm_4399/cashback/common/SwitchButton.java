package com.xm_4399.cashback.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.xm_4399.cashback.R;

/**
 * On/off toggle drawn as a rounded track with a round thumb. A click toggles it and
 * OnCheckedChangeListener reports the change, as for any CompoundButton.
 */
public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CompoundButton has no default style here, so it is made clickable by hand.
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(getResources().getDimensionPixelSize(R.dimen.h6_switch_width), widthMeasureSpec);
		int h = resolveSize(getResources().getDimensionPixelSize(R.dimen.h6_switch_height), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = h / 2f;
		track.set(0, 0, w, h);
		paint.setColor(getResources().getColor(isChecked() ? R.color.h6_switch_on : R.color.h6_switch_off));
		canvas.drawRoundRect(track, radius, radius, paint);
		// The thumb sits at the right end when checked, at the left end otherwise.
		float cx = isChecked() ? w - radius : radius;
		paint.setColor(getResources().getColor(R.color.h6_switch_thumb));
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}
}
