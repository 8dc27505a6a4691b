package com.zaltaro.exitpop.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileSaver {
	/** Writes text to name under the app's files dir. */
	public static void save(Context context, String name, String text) {
		try {
			// Overwrites any earlier file. A failure is only logged, and the caller is not told.
			FileOutputStream out = new FileOutputStream(context.getFilesDir() + name);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Logger.error("FileSaver.save() " + name + " " + e);
		}
	}
}
