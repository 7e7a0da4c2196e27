/*
 * Draws the scan overlay from CameraManager's framing rect, which is in screen pixels, so the
 * overlay lines up only when the view covers the screen. Each onDraw paints a mask in four strips
 * around the frame, eight corner bars and one scan line. It then schedules a redraw of only the
 * frame area after 20 ms, which keeps the line moving for as long as the view draws.
 */
package com.xm_4399.cashback.codescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.codescan.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the scan frame, marks the frame's
 * corners and moves a scan line down through it.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 20L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private final int cornerLength;
	private final int cornerWidth;
	/**
	 * Starts above any frame top, so the first draw puts the scan line at the top of the frame.
	 */
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.h6_viewfinder_mask);
		frameColor = getResources().getColor(R.color.h6_viewfinder_frame);
		laserColor = getResources().getColor(R.color.h6_viewfinder_laser);
		cornerLength = getResources().getDimensionPixelSize(R.dimen.h6_viewfinder_corner_length);
		cornerWidth = getResources().getDimensionPixelSize(R.dimen.h6_viewfinder_corner_width);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setColor(maskColor);
		// The four strips (top, left, right, bottom) do not overlap, so a translucent mask colour
		// is laid down once everywhere.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		// Each corner is two bars, one cornerLength wide and cornerWidth high, one cornerWidth
		// wide and cornerLength high.
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// The scan line moves down a few pixels a frame and starts over at the top.
		if (laserTop < frame.top || laserTop >= frame.bottom - cornerWidth) {
			// With frame.top 300, frame.bottom 750 and cornerWidth 10, the line is drawn at 300,
			// 305, ..., 740, and the next draw resets it to 300.
			laserTop = frame.top;
		} else {
			laserTop += 5;
		}
		paint.setColor(laserColor);
		// The line sits inside the corner bars and is cornerWidth / 2 + 1 pixels high, e.g. 6 for
		// a corner width of 10.
		canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + cornerWidth / 2 + 1, paint);

		// Only the frame area is redrawn, so the mask and everything outside it change only on a
		// full invalidate such as drawViewfinder.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
