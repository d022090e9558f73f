/*
 * Test screen that initializes the Facebook SDK and loads one fixed image from the base URL into
 * an ImageView. It uses the shared ImageLoader, so XabarUzApp must already have configured it.
 */
package com.dalvivia.xabar.uz;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalvivia.helpers.UrlHelper;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TestActivity extends ActionBarActivity {

	private ImageView mIV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this);
		setContentView(R.layout.activity_test);
		
		mIV = (ImageView) findViewById(R.id.iv_test);
		ImageLoader.getInstance().displayImage(UrlHelper.getBaseUrl() + "/Content/UploadedFiles/NewsFiles/a2901122a09683869cee277352aee499.jpg", mIV);
		
	}
	/**
	 * Adds no handling of its own and returns the default result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}
}
