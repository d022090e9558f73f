/*
 * Plain holder for the user settings, filled from the default shared preferences on construction
 * or whenever initialize runs again. Field initializers matter only where initialize leaves a
 * value untouched: text size and ad type when no stored string matches, and changed, which
 * initialize never sets.
 */
package com.dalvivia.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvivia.xabar.uz.R;

public class SettingsValues {

	private String language = "ru_RU";
	private int textSize = 2;
	private int refreshInterval = 60;
	private boolean showMediaFile = true;
	private boolean pushNotification = true;
	private boolean beeps = true;
	private boolean vibrate = true;
	private boolean cache = true;
	private int pageSize = 10;
	private int adType = 1;
	private boolean changed = false;

	public SettingsValues(Context context) {
		initialize(context);
	}

	public void initialize(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The preference default is uz_UZ, so on a fresh install the field becomes uz_UZ rather
		// than the ru_RU initializer.
		setLanguage(prefs.getString(
				context.getString(R.string.settings_language_key), "uz_UZ"));
		String sizeString = prefs.getString(
				context.getString(R.string.settings_text_size_key), "normal");
		String[] sizes = context.getResources().getStringArray(
				R.array.text_size_values);
		// textSize becomes the 1-based position of the stored string in text_size_values, so a
		// match at index 1 gives 2. With no match it keeps its earlier value; the loop does not
		// stop, so with duplicate entries the last match wins.
		for (int i = 0; i < sizes.length; i++) {
			if (sizes[i].equals(sizeString)) {
				setTextSize(i + 1);
			}
		}
		// Defaults to 30 when nothing is stored, replacing the field's 60.
		// SharedPreferences.getInt throws ClassCastException if the key holds a value of another
		// type; the same holds for the other typed reads below.
		setRefreshInterval(prefs.getInt(
				context.getString(R.string.settings_refresh_interval_key), 30));
		setShowMediaFile(prefs.getBoolean(
				context.getString(R.string.settings_media_file_key), true));

		setPushNotification((prefs.getBoolean(
				context.getString(R.string.settings_push_notification_key),
				true)));
		setBeeps((prefs.getBoolean(context
				.getString(R.string.settings_notification_beeps_key), true)));
		setVibrate((prefs.getBoolean(context
				.getString(R.string.settings_notification_vibration_key),
				true)));
		setCache(prefs.getBoolean(
				context.getString(R.string.settings_cache_key), true));
		// UrlHelper sends this number as the pageSize query parameter, doubled for the gallery.
		setPageSize(prefs.getInt(
				context.getString(R.string.settings_news_count_key), 10));

		String adString = prefs.getString(
				context.getString(R.string.settings_ad_type_key), "text");
		String[] ads = context.getResources().getStringArray(
				R.array.ad_type_values);
		// adType is the 1-based position of the stored string in ad_type_values. With no match, it
		// keeps its earlier value, which is 1 on a new object.
		for (int i = 0; i < ads.length; i++) {
			// As with text size, the loop does not break, so duplicates resolve to the last
			// matching position.
			if (ads[i].equals(adString)) {
				setAdType(i + 1);
			}
		}
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public boolean isShowMediaFile() {
		return showMediaFile;
	}

	public void setShowMediaFile(boolean showMediaFile) {
		this.showMediaFile = showMediaFile;
	}

	public boolean isPushNotification() {
		return pushNotification;
	}

	public void setPushNotification(boolean pushNotification) {
		this.pushNotification = pushNotification;
	}

	public boolean isBeeps() {
		return beeps;
	}

	public void setBeeps(boolean beeps) {
		this.beeps = beeps;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Only this setter changes the flag; initialize leaves it as it was.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
