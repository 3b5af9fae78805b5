// Stand-in for the device camera (opens no hardware): a scanner asks for one preview frame at a time,
// and the frames a caller hands to offerFrame go to the scanner waiting for one.
package com.google.zxing.camera;

import android.graphics.Bitmap;

public class CameraManager {
	public interface PreviewCallback {
		void onPreviewFrame(Bitmap frame);
	}

	private static final CameraManager INSTANCE = new CameraManager();
	private PreviewCallback callback;

	public static CameraManager get() {
		return INSTANCE;
	}

	public synchronized void requestPreviewFrame(PreviewCallback callback) {
		this.callback = callback;
	}

	public synchronized void stopPreview() {
		callback = null;
	}

	/** Returns false when no scanner is waiting for a frame. */
	public boolean offerFrame(Bitmap frame) {
		PreviewCallback cb;
		synchronized (this) {
			cb = callback;
			callback = null;
		}
		if (cb == null)
			return false;
		cb.onPreviewFrame(frame);
		return true;
	}
}
