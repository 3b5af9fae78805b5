/*
 * getByCamera and getByAlbum start the pickers with request codes that onActivityResult later
 * recognises, so the calling activity must pass its results through. The camera path reads the
 * bitmap from the "data" extra, and the album path decodes the picked content URI. Either result
 * is then written over the file at PATH as JPEG.
 */
package com.ralritec.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.ralritec.log.CLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照/相册选图. The picture is also saved to /sdcard/contact.jpg, the file callers upload.
 */
@SuppressLint("SdCardPath")
public class SelectPicUtil {
	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_ALBUM = 102;
	private static final String PATH = "/sdcard/contact.jpg";

	public static void getByCamera(Activity activity) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	public static void getByAlbum(Activity activity) {
		activity.startActivityForResult(
				new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
	}

	/**
	 * Returns the picture for this class's own successful results, null for anything else.
	 */
	public static Bitmap onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return null;
		Bitmap bm = null;
		if (requestCode == REQUEST_CAMERA) {
			// Without EXTRA_OUTPUT, the camera app returns only a small thumbnail in this extra.
			bm = data.getParcelableExtra("data");
		} else if (requestCode == REQUEST_ALBUM) {
			try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
				bm = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				CLog.e("read picture fail");
			}
		}
		// A failed save is only logged and the bitmap is still returned, so the file may hold an
		// older picture.
		if (bm != null) {
			try (OutputStream out = new FileOutputStream(PATH)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				CLog.e("save picture fail");
			}
		}
		return bm;
	}
}
