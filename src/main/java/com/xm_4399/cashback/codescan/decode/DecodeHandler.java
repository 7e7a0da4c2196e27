/*
 * Runs on the decode thread's looper. Each MSG_DECODE frame is cut to the scan frame by
 * CameraManager.buildLuminanceSource, binarised and passed to one reused MultiFormatReader. A hit
 * goes to the activity's handler as MSG_DECODE_SUCCEEDED, carrying the Result and a thumbnail
 * bitmap stored under BARCODE_BITMAP. A miss sends MSG_DECODE_FAILED, which makes CaptureHandler
 * request the next frame. MSG_QUIT stops this looper.
 */
package com.xm_4399.cashback.codescan.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.xm_4399.cashback.codescan.MipcaActivityCapture;
import com.xm_4399.cashback.codescan.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes preview frames with ZXing on the decode thread and reports each outcome to the
 * activity's CaptureHandler.
 */
final class DecodeHandler extends Handler {
	/**
	 * Bundle key that CaptureHandler reads the thumbnail from.
	 */
	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final MipcaActivityCapture activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(MipcaActivityCapture activity, Looper looper, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(looper);
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// Without a given list the scanner reads QR codes.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The hints are set once here; decodeWithState reuses them for every frame.
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case CaptureHandler.MSG_DECODE:
			// arg1 and arg2 are the preview width and height set by
			// CameraManager.requestPreviewFrame.
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case CaptureHandler.MSG_QUIT:
			Looper.myLooper().quit();
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// The reader is reset after every frame, whether or not it found a code.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Message message = Message.obtain(activity.getHandler(), CaptureHandler.MSG_DECODE_SUCCEEDED, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail shows only the scan frame's region, as cut by the luminance source.
			int[] pixels = source.renderThumbnail();
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(activity.getHandler(), CaptureHandler.MSG_DECODE_FAILED).sendToTarget();
		}
	}
}
