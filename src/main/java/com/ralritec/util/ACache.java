/*
 * Hands out one cache per directory and stores each key as its own file, named by the key's hash
 * code. save writes an expiry time followed by the object. read checks that time and returns the
 * object while it is live; it deletes the file once it has expired or cannot be read.
 */
package com.ralritec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘缓存：每个key一个文件，值以Java序列化保存，前面是过期时间(ms，0为永久)。
 */
public class ACache {
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	/**
	 * Synchronized so that two callers never create separate instances for the same directory.
	 */
	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	private void save(String key, Serializable value, int saveTimeSec) {
		// A saveTimeSec of 60 gives now + 60000 ms, while zero or a negative value stores 0, which
		// read treats as never expiring.
		long deadline = saveTimeSec > 0 ? System.currentTimeMillis() + saveTimeSec * 1000L : 0;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
			out.writeLong(deadline);
			out.writeObject(value);
		} catch (Exception e) {
			// A failed write deletes the file, so the key then reads as absent.
			file(key).delete();
		}
	}

	private Object read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			long deadline = in.readLong();
			if (deadline == 0 || System.currentTimeMillis() < deadline) {
				return in.readObject();
			}
		} catch (Exception e) {
		}
		// Reached for expired entries and unreadable files alike; both are deleted and read as
		// null.
		f.delete();
		return null;
	}

	public void put(String key, String value) {
		save(key, value, 0);
	}

	public void put(String key, String value, int saveTimeSec) {
		save(key, value, saveTimeSec);
	}

	public void put(String key, Serializable value) {
		save(key, value, 0);
	}

	public void put(String key, Bitmap value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The bitmap is stored as PNG bytes, which getAsBitmap decodes back.
		value.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		save(key, bytes.toByteArray(), 0);
	}

	public String getAsString(String key) {
		// The cast requires that the key was stored as a String.
		return (String) read(key);
	}

	public Object getAsObject(String key) {
		return read(key);
	}

	public Bitmap getAsBitmap(String key) {
		byte[] bytes = (byte[]) read(key);
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public void remove(String key) {
		file(key).delete();
	}
}
