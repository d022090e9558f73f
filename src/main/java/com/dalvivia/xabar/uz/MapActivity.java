/*
 * Builds a geo: URI from two extras, hands it to whatever app views it, and finishes at once, so
 * this screen never shows.
 */
package com.dalvivia.xabar.uz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the point given in the extras to the device's map app and closes.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0, which gives "geo:0.0,0.0".
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude)));
		finish();
	}
}
