/*
 * Wraps ViewPager's touch handling. A lock flag makes the pager ignore touches, and interception
 * errors are swallowed, so a bad gesture fails quietly instead of crashing.
 */
package com.dalvivia.xabar.uz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photos: it can be locked on the current page, and it ignores the
 * pointer-index errors that pinch gestures on PhotoView raise inside ViewPager.
 */
public class HackyViewPager extends ViewPager {

	private boolean isLocked;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			// Returning false leaves every touch to the child, such as a zoomed photo.
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The error is treated as "not intercepting" for this event only.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !isLocked && super.onTouchEvent(event);
	}

	/**
	 * Takes effect from the next touch event.
	 */
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
