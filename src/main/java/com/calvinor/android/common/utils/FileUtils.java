/*
 * Finds the app's external files folder and reads a whole file as UTF-8 text.
 */
package com.calvinor.android.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

	/**
	 * The app's folder on external storage (getExternalFilesDir creates it).
	 */
	public static File getStorageDir(Context context) {
		// Null when external storage isn't available.
		return context.getExternalFilesDir(null);
	}

	public static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The whole file is gathered in memory in 4096-byte chunks. Decoding happens only
			// after all bytes are in, so multi-byte characters split across chunks stay intact.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Closed in finally so the stream is released even when reading or decoding throws.
			in.close();
		}
	}
}
