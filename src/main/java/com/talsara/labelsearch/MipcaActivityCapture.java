/*
 * Runs a camera preview on a SurfaceView and decodes its frames with ZXing until one yields a
 * code. The camera is taken in onResume and released in onPause, while the surface comes and goes
 * through the holder callbacks. startPreview runs when the second of these two is ready, whichever
 * it is. Frames are requested one at a time, so at most one is being decoded.
 */
package com.talsara.labelsearch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baidu.mobstat.StatService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talsara.R;
import com.talsara.params.TalsaRaParams;

import java.io.IOException;
import java.util.List;

/**
 * Scans a code from the camera preview and returns its text to the caller under
 * "labelscanresult". Back returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private static final String TAG = "MipcaActivityCapture";
	private Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; the preview can only be attached to a
	 * surface that exists.
	 */
	private boolean mHasSurface = false;
	private MultiFormatReader mReader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		// Preview frames arrive in the sensor's landscape orientation, so the screen matches them
		// and a barcode lying across the screen lies across the frame.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		mSurfaceHolder.addCallback(this);
		// Camera preview on old Android versions needs a push-buffer surface; later versions
		// ignore this setting.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		mCamera = SearchByLabelActivity.getCameraInstance();
		if (mCamera == null) {
			// Without a camera the screen closes with no result set, so the caller gets
			// RESULT_CANCELED.
			finish();
		} else if (mHasSurface) {
			startPreview();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The preview callback is cleared before stopPreview and release, so no frame is
			// delivered for a camera that has been released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		StatService.onPause(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			Log.e(TAG, "preview display error: " + e);
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only when the camera lists it, since setParameters throws on a
		// value the camera doesn't support.
		if (focusModes != null
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		mCamera.setOneShotPreviewCallback(this);
		mCamera.startPreview();
	}

	/**
	 * Decodes one NV21 frame; its first width*height bytes are the luminance plane. Without a
	 * result the next frame is requested.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Example: a 640x480 preview gives a source over the first 307200 bytes, cropped to the
		// full frame and not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent resultIntent = new Intent();
			resultIntent.putExtra(TalsaRaParams.LABELSCAN_RESULT, result.getText());
			setResult(RESULT_OK, resultIntent);
			finish();
		} catch (ReaderException e) {
			camera.setOneShotPreviewCallback(this);
		} finally {
			// The reset in finally clears the reader after a hit and after a miss, so each frame
			// is decoded on its own.
			mReader.reset();
		}
	}
}
