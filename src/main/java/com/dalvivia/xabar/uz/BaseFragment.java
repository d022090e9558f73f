/*
 * Common base for drawer sections. It reads the theme's action bar size once, at creation.
 */
package com.dalvivia.xabar.uz;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvivia.web.HttpAsyncTask;

/**
 * A drawer section shown under MainActivity's overlaid toolbar: mActionBarHeight is the room its
 * content leaves at the top, mHttpAsyncTask its running request.
 */
public class BaseFragment extends Fragment {

	protected int mActionBarHeight;
	protected HttpAsyncTask mHttpAsyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TypedArray a = getActivity().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		// Falls back to 0 when the theme has no actionBarSize. recycle must come after the read,
		// because it returns the array to the shared pool.
		mActionBarHeight = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}
}
