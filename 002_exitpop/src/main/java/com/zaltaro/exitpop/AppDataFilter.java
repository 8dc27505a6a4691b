package com.zaltaro.exitpop;

import java.io.File;
import java.io.FileFilter;

/** The apks downloaded into appdata. */
class AppDataFilter implements FileFilter {
	final AdPopupDialog owner;

	AppDataFilter(AdPopupDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File file) {
		// Only regular files ending in .apk; a download's ".part" file is skipped.
		return file.isFile() && file.getName().endsWith(".apk");
	}
}
