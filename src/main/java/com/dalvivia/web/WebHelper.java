package com.dalvivia.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvivia.xabar.uz.R;

/**
 * 
 * Helper methods for managing web connections.
 * 
 */
public class WebHelper {
	
	/**
	 * Process-wide state: getWebData() returns null before setWebData and after releaseWebData.
	 */
	private static WebData webData = null;
	/**
	 * Remembered so that a cache choice made before setWebData still applies to the WebData
	 * created later.
	 */
	private static boolean cache = false;
	
	/**
	 * Get the web data instance
	 * 
	 * @return WebData object
	 */
	public static WebData getWebData() {
		return webData;
	}
	
	/**
	 * Set the web data
	 * 
	 * @param context		Activity context
	 */
	public static void setWebData(Context context) {
		webData = new WebData(context);
		getWebData().setCache(cache);
	}
	
	/**
	 * Releases web data object
	 */
	public static void releaseWebData() {
		webData = null;
	}

	/**
	 * Set the cache parameter
	 * 
	 * @param setCache		True or false
	 */
	public static void setCache(boolean setCache) {
		cache = setCache;
		if (getWebData() != null)
			getWebData().setCache(cache);
	}
	
	public static void setCache(Context context) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Caching is on when the preference has never been set.
		boolean cachePreference = preferences.getBoolean(context.getResources().getString(R.string.settings_cache_key), true);
		
		WebHelper.setCache(cachePreference);
		
	}
	
}
