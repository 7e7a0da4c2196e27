/*
 * Runs a scanning screen: it opens the camera once the preview surface exists, lets CaptureHandler
 * decode frames, and on a decode plays a beep, vibrates, returns the text and finishes. onResume
 * either starts the camera at once or waits for surfaceCreated, tracked by hasSurface; onPause
 * quits the handler and closes the camera, so each resume builds a new handler. A non-empty result
 * is returned under the key "_extra_scan_result" with RESULT_OK. An empty result shows a toast and
 * finishes with no result set.
 */
package com.xm_4399.cashback.codescan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.codescan.camera.CameraManager;
import com.xm_4399.cashback.codescan.decode.CaptureHandler;
import com.xm_4399.cashback.codescan.decode.InactivityTimer;
import com.xm_4399.cashback.codescan.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_capture);
		// Must run before any CameraManager.get() call made in initCamera or onPause.
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		TextView navTitle = (TextView)findViewById(R.id.nav_title);
		navTitle.setText("扫描二维码");
		ImageView navBackBtn = (ImageView)findViewById(R.id.nav_back);
		navBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Stays false until surfaceCreated, so onResume does not open the camera before the
		// preview surface is ready.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}


	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Quitting and dropping the handler lets the next initCamera create a fresh one after the
		// camera reopens.
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		CameraManager.get().closeCamera();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening fails, the method returns before creating a handler, so no decoding runs and
		// getHandler returns null.
		try {
			CameraManager.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface survived a pause it is reused directly; otherwise the activity waits
		// for surfaceCreated, which opens the camera.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is only allowed in normal ringer mode; silent or vibrate mode turns it off,
		// while vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a second create callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Reset so the next onResume registers for the surface callback instead of opening the
		// camera on a surface that no longer exists.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	public void handleDecode(Result result, Bitmap bitmap) {
		inactivityTimer.onActivity();
		// 扫描成功后给出音频和震动的提示
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		// With empty text no result is set, so the caller receives the activity's default canceled
		// result.
		if (resultString.equals("")) {
			//扫描失败
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else { //扫描成功之后的操作
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("_extra_scan_result", resultString);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}

		finish();
	}

	private void initBeepSound() {
		// The player is built once and kept across resumes until onDestroy releases it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			// The file descriptor is closed after setDataSource, since the player keeps its own
			// reference to the data.
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a failed load the player is dropped, so playBeepSoundAndVibrate skips the
				// sound but still vibrates.
				mediaPlayer = null;
			}
		}
	}

	private static final long VIBRATE_DURATION = 200L;

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// The duration is in milliseconds, so each successful scan vibrates for 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind it.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding lets the next start play the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
}
