/*
 * Runs the scan loop on the main thread. It asks the camera for one preview frame, DecodeHandler
 * decodes it on the "decode" thread and replies with succeeded or failed, and each failure asks
 * for the next frame. No frame is requested after a success, so scanning ends with the first
 * decoded code. quit stops the preview, ends the decode thread and waits for it.
 */
package com.xm_4399.cashback.codescan.decode;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.xm_4399.cashback.codescan.MipcaActivityCapture;
import com.xm_4399.cashback.codescan.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan on the capture screen: asks the camera for frames, has them decoded on a
 * worker thread, and hands the first decoded code to the activity.
 */
public final class CaptureHandler extends Handler {
	static final int MSG_DECODE = 1;
	static final int MSG_DECODE_SUCCEEDED = 2;
	static final int MSG_DECODE_FAILED = 3;
	static final int MSG_QUIT = 4;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MipcaActivityCapture activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private State state;

	public CaptureHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(activity, decodeThread.getLooper(), decodeFormats, characterSet);
		// Starting in SUCCESS lets restartPreviewAndDecode request the first frame.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case MSG_DECODE_SUCCEEDED:
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP));
			break;
		case MSG_DECODE_FAILED:
			// Nothing found in this frame: try the next one.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
			break;
		}
	}

	public void quit() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// The quit message waits in the decode queue behind any frame already queued, and join
		// returns once that looper has stopped.
		Message.obtain(decodeHandler, MSG_QUIT).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Drop results that arrived meanwhile.
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
			activity.drawViewfinder();
		}
	}
}
