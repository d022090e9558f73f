/*
 * Turns the stored language code into a Locale and installs it in two places: the JVM default and
 * the resources' configuration.
 */
package com.dalvivia.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language setting ("uz_UZ", "uk_UA", "ru_RU") to the process and the resources.
 */
public class LocaleHelper {

	public static void setLocaleFromSettings(Context context) {
		String[] parts = SettingsHelper.getInstance().getLanguage().split("_");
		// "uz_UZ" splits into language uz and country UZ; a code with no "_", such as "ru", gives
		// a language-only Locale.
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		// Resources loaded after this call come in the new language; views that are already built
		// keep their old texts.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
