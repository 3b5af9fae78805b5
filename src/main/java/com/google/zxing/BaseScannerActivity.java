/*
 * Each capture screen runs a decode loop. onResume starts it, and every preview frame is turned
 * into pixels and run through one shared reader. A miss asks the camera for the next frame, while
 * a hit hands the result and the frame bitmap to handleDecode and asks for nothing more. IsCanScan
 * is the shared stop flag that onPause and handleDecode clear.
 */
package com.google.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.cailongwang.R;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.ralritec.activity.BaseActivity;

/**
 * Shared capture screen of the two scanners: while IsCanScan, camera frames are decoded one at a
 * time and the first one holding a code goes to handleDecode on the main thread.
 */
public class BaseScannerActivity extends BaseActivity implements CameraManager.PreviewCallback {
	public ViewfinderView viewfinderView;
	public boolean IsCanScan;
	private final int layoutId;
	/**
	 * Reused for every frame; the finally block resets it so state from one attempt never carries
	 * into the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	protected BaseScannerActivity(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		restartCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	public void restartCamera() {
		IsCanScan = true;
		CameraManager.get().requestPreviewFrame(this);
	}

	public void closeCamera() {
		IsCanScan = false;
		CameraManager.get().stopPreview();
	}

	@Override
	public void onPreviewFrame(final Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		// One int per pixel, row by row with stride w, the layout RGBLuminanceSource reads.
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
			runOnUiThread(() -> handleDecode(result, frame));
		} catch (NotFoundException e) {
			// The loop re-arms only while IsCanScan is set, so closeCamera ends it after the frame
			// already being decoded.
			if (IsCanScan)
				CameraManager.get().requestPreviewFrame(this);
		} finally {
			reader.reset();
		}
	}

	/**
	 * One result per scan: scanning resumes with restartCamera or onResume.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		IsCanScan = false;
	}
}
