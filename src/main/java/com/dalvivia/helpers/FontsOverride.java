/*
 * Loads a font from the assets and writes it, by reflection, into the named static field of
 * Typeface. After that, every lookup of that family gets the asset font instead of the system one.
 */
package com.dalvivia.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static families with a font from the assets.
 */
public class FontsOverride {

	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			// The target is null because the field is static.
			field.set(null, regular);
		} catch (Exception e) {
			// The platform may refuse to replace a final field; the system font stays then.
			Log.d("xml", "font " + staticTypefaceFieldName + ": " + e);
		}
	}
}
