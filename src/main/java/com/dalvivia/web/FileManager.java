/*
 * Locates the shared downloads folder; the constructor keeps nothing from its Context.
 */
package com.dalvivia.web;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager {

	public FileManager(Context context) {
	}

	/**
	 * The device's public downloads folder, created when missing.
	 */
	public File getDownloadsStorageDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The result of mkdirs is ignored, so the folder is returned whether or not it existed or
		// could be made.
		dir.mkdirs();
		return dir;
	}
}
