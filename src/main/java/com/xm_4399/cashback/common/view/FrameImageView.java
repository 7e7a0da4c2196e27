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
	 * The value -1 in either field selects the default gray colour or 3 px stroke. Color.WHITE
	 * equals -1, so setting it also yields gray.
	 */
	private int color, borderWidth;

	public FrameImageView(Context context) {
		super(context);
		this.color = -1;
		this.borderWidth = -1;
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.color = -1;
		this.borderWidth = -1;
	}

	public FrameImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.color = -1;
		this.borderWidth = -1;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// All four edges move by -1, which shifts the rectangle one pixel up and left rather than
		// insetting it.
		Rect b = c.getClipBounds();
		b.bottom -= 1;
		b.right -= 1;
		b.top -= 1;
		b.left -= 1;
		// A new Paint is allocated on every draw.
		Paint p = new Paint();
		if (this.color == -1) {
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
