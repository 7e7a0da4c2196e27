package com.xm_4399.cashback.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FrameImageView extends ImageView {

	/**
	 * The value 0 (transparent) in color selects the default gray colour, and -1 in borderWidth
	 * the default 3 px stroke, so any visible colour, white too, can be chosen.
	 */
	private int color, borderWidth;

	public FrameImageView(Context context) {
		super(context);
		this.color = 0;
		this.borderWidth = -1;
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.color = 0;
		this.borderWidth = -1;
	}

	public FrameImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.color = 0;
		this.borderWidth = -1;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// All four edges move one pixel inwards, insetting the rectangle.
		Rect b = c.getClipBounds();
		b.bottom -= 1;
		b.right -= 1;
		b.top += 1;
		b.left += 1;
		// A new Paint is allocated on every draw.
		Paint p = new Paint();
		if (this.color == 0) {
			p.setColor(Color.GRAY);
		} else {
			p.setColor(this.color);
		}
		p.setStyle(Paint.Style.STROKE);
		if (this.borderWidth == -1) {
			p.setStrokeWidth(3.0f);
		} else {
			p.setStrokeWidth(this.borderWidth);
		}

		c.drawRect(b, p);
	}

	public void setBorderWidth(int width) {
		this.borderWidth = width;
	}

	public void setColor(int argb) {
		this.color = argb;
	}
}
