/*
 * Lets zoomable pages keep their pinch gestures inside a pager. Only the interception step is
 * guarded, so ordinary swipes still run through the superclass unchanged.
 */
package com.cyvitix.otakucamera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: a pinch inside a page can hand the pager a pointer index it no
 * longer has, which it reports with an IllegalArgumentException; that touch is then not taken.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Swipe detection stays entirely with ViewPager; this override only wraps the call.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Answering false means the pager does not intercept this event, so it goes on to the
			// child page.
			return false;
		}
	}
}
