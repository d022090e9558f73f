/*
 * Preference screen built from an XML resource that reacts to every saved setting change. onCreate
 * loads the preferences and registers the activity as a listener on the default shared
 * preferences. onPostCreate looks up the notification checkboxes and the news-count picker, then
 * injects a toolbar above the list. onSharedPreferenceChanged routes each key to the notification,
 * cache or locale helpers, and a language change relaunches this screen's intent; onDestroy
 * unregisters the listener.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvivia.helpers.LocaleHelper;
import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.web.WebHelper;
import com.dalvivia.widgets.NumericUpDownPreference;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences mPreferences;

	private CheckBoxPreference mPushNotification;
	private CheckBoxPreference mPushNotificationBeeps;
	private CheckBoxPreference mPushNotificationVibration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the system recreates the activity from saved state, it finishes itself instead of
		// restoring, though the rest of onCreate still runs before the finish takes effect.
		if (savedInstanceState != null) {
			restart();
		}		
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The three checkbox fields are filled here, after onCreate has added the preferences;
		// setNotificationParamsEnable reads them, so they must be set before it is called.
		mPushNotification = (CheckBoxPreference) findPreference(getResources().getString(R.string.settings_push_notification_key));
		mPushNotificationBeeps = (CheckBoxPreference) findPreference(getResources().getString(R.string.settings_notification_beeps_key));
		mPushNotificationVibration = (CheckBoxPreference) findPreference(getResources()
				.getString(R.string.settings_notification_vibration_key));
		setNotificationParamsEnable();
		NumericUpDownPreference nud = (NumericUpDownPreference) findPreference(getResources().getString(R.string.settings_news_count_key));
		if(nud != null){
			// The summary shows the stored count, falling back to 10 when the key was never saved.
			int newsCount = mPreferences.getInt(getString(R.string.settings_news_count_key), 10);
			nud.setSummary(String.valueOf(newsCount));
		}
		
		// Climbs three parents from the preference list and assumes that view is a LinearLayout;
		// adding the toolbar at index 0 places it above the list.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
		bar.setBackgroundColor(getResources().getColor(R.color.bg_color));
		root.addView(bar, 0);
		bar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Cache changes push the new flag to WebHelper with true as the default; beep or vibration
		// changes refresh the notification defaults.
		if (key.equals(getString(R.string.settings_push_notification_key))) {
			setNotificationParamsEnable();
		} else if (key.equals(getString(R.string.settings_cache_key))) {
			WebHelper.setCache(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(getString(R.string.settings_notification_beeps_key)) || key.equals(getString(R.string.settings_notification_vibration_key))){
			NotificationHelper.setDefaults(this);
		}
		// Runs for every key, so the cached settings and the locale are refreshed even for keys
		// not matched above.
		SettingsHelper.getInstance().initialize(this);
		LocaleHelper.setLocaleFromSettings(this);
		// Relaunching the same intent with CLEAR_TOP and no animation rebuilds this screen under
		// the new locale, and setChanged(true) records the change in SettingsHelper.
		if(key.equals(getString(R.string.settings_language_key))){
			SettingsHelper.getInstance().setChanged(true);
			Intent intent = getIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
			Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivity(intent); 
		}
	}

	@Override
	protected void onDestroy() {
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private void restart() {
	    finish();
	}
	
	/**
	 * Beep and vibration options can be edited only while push notifications are checked.
	 */
	private void setNotificationParamsEnable() {
		mPushNotificationBeeps.setEnabled(mPushNotification.isChecked());

		mPushNotificationVibration.setEnabled(mPushNotification.isChecked());
	}
}
