/*
 * Keeps text responses as files in the app's cache directory, one file per URL, named by a hash of
 * the URL so that any URL maps to a usable file name. WebData writes through cache after a
 * successful fetch and reads back through getData when a fetch comes back empty.
 */
package com.dalvivia.web;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class CacheData {

	private File cacheDir = null;
	
	protected CacheData(Context context) {
		cacheDir = context.getCacheDir();
	}
	
	/**
	 * Overwrites any earlier copy for the same URL; the text is stored in the platform default
	 * charset, which getData also uses to decode it.
	 */
	protected void cache(String url, String data) throws IOException {
		if (cacheDir != null && !cacheDir.equals("")) {

			String fname = getFileName(url);

			File cc = new File(cacheDir, fname);
			FileOutputStream fos = new FileOutputStream(cc);
			try {
				fos.write(data.getBytes());
			} finally {
				fos.close();
			}

		}

	}

	protected String getData(String url) throws IOException {

		String filename = getFileName(url);

		File f = new File(cacheDir, filename);
		// Stays empty when no copy exists, and WebData.GET then returns that empty string.
		String data = "";
		// Is the object in the cache?
		if (f.exists()) {

			int size = (int) f.length();
			byte[] bytes = new byte[size];
			FileInputStream fis = new FileInputStream(f);
			try {
				fis.read(bytes);
			} finally {
				fis.close();
			}
			data = new String(bytes);
			
		}

		return data;

	}

	private String getFileName(String url) {
		
		return generateFileName(url);
		
	}
	
	// Cache file name is the SHA-1 hash of the url, or empty if hashing is unavailable
	private String generateFileName(String url) {
		String name = "";
		try {
			name = Sha1Hex.makeSHA1Hash(url);
		} catch (NoSuchAlgorithmException e) {
		}
		return name;

	}
	
}
