/*
 * Adds nothing to the library grid; it only supplies the two constructors that code and layout
 * inflation use.
 */
package com.dalvivia.xabar.uz.adapters;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served grid with header and footer views, under the name the layouts and the gallery use.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	/**
	 * The AttributeSet constructor is the one XML inflation calls.
	 */
	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
