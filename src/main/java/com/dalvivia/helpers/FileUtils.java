/*
 * Gives the app's private files folder for the given Context, with no setup of its own.
 */
package com.dalvivia.helpers;

import android.content.Context;

import java.io.File;

public class FileUtils {

	/**
	 * The app's private files folder, where downloaded issues are kept.
	 */
	public static File getFilesDirectory(Context context) {
		return context.getFilesDir();
	}
}
