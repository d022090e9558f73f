/*
 * Transforms each page by its offset from the centre: -1 is one page to the left, 0 centred, 1 one
 * page to the right.
 */
package com.dalvivia.xabar.uz.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides away; the page leaving to the right stays in place, fades
 * and shrinks, as if going down into depth.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		// Pages a full width or more away are hidden.
		if (position <= -1 || position >= 1) {
			view.setAlpha(0);
		} else if (position <= 0) {
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			view.setAlpha(1 - position);
			// Shifting by -position widths cancels the pager's own slide, so the page stays in
			// place while the next one covers it.
			view.setTranslationX(view.getWidth() * -position);
			// At 0.5 the scale is 0.75 + 0.25 × 0.5 = 0.875 and the alpha is 0.5; at 0 both are 1.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
