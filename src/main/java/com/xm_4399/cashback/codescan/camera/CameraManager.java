package com.xm_4399.cashback.codescan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for the code scanner: preview on a surface, single preview frames on request,
 * and the square scan frame in screen and in preview coordinates. In a portrait screen the
 * preview is turned by 90 degrees, and so are the frames before decoding.
 */
public final class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);
	}

	private boolean isPortrait() {
		return screenResolution.x < screenResolution.y;
	}

	public void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			cameraResolution = findPreviewSize(parameters);
			parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(parameters);
			if (isPortrait()) {
				camera.setDisplayOrientation(90);
			}
		}
	}

	/**
	 * The supported preview size (always landscape) closest to the screen held landscape.
	 */
	private Point findPreviewSize(Camera.Parameters parameters) {
		int wantW = Math.max(screenResolution.x, screenResolution.y);
		int wantH = Math.min(screenResolution.x, screenResolution.y);
		Camera.Size best = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			int bestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				int diff = Math.abs(size.width - wantW) + Math.abs(size.height - wantH);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		return new Point(best.width, best.height);
	}

	public void closeCamera() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with the preview width and height
	 * in arg1 and arg2 and the data as obj.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * The scan frame on the screen: a centred square of 5/8 of the shorter side.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			int size = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			int left = (screenResolution.x - size) / 2;
			int top = (screenResolution.y - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/**
	 * The scan frame in the coordinates of the (turned) preview frame.
	 */
	private Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
		Rect rect = new Rect(getFramingRect());
		rect.left = rect.left * previewWidth / screenResolution.x;
		rect.right = rect.right * previewWidth / screenResolution.x;
		rect.top = rect.top * previewHeight / screenResolution.y;
		rect.bottom = rect.bottom * previewHeight / screenResolution.y;
		return rect;
	}

	/**
	 * The luminance of the scan frame's part of a preview frame, turned upright first in a
	 * portrait screen.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (isPortrait()) {
			// Only the Y plane (the first width*height bytes) is read, so only it is turned.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		Rect rect = getFramingRectInPreview(width, height);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
