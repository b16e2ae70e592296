/*
 * File helpers: finding a cache folder and creating it if needed, and copying a stream with a
 * 4096-byte buffer.
 */
package com.dravera.stlouismarathon.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Returns, and creates if needed, the folder &lt;cache&gt;/folder/subFolder in the app's internal
	 * cache, or in its external cache when external is true and one is mounted. With noMedia the
	 * folder gets a .nomedia file so its images stay out of the gallery.
	 */
	public static File getCacheDirectory(Context context, String folder, String subFolder, boolean external, boolean noMedia) throws IOException {
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is the fallback.
		File base = external && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File dir = new File(new File(base, folder), subFolder);
		// Creates any missing parent folders too; a folder that already exists is left as it is.
		dir.mkdirs();
		if (noMedia) {
			// createNewFile does nothing when .nomedia already exists, so repeated calls are
			// harmless.
			new File(dir, ".nomedia").createNewFile();
		}
		return dir;
	}

	/**
	 * Copies the stream to its end into out; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
