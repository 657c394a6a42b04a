/*
 * Stand-in for the SlidingMenu library (not served): a layout holding a menu ("behind") and the
 * content ("above"); showing the menu slides the content aside so that the menu shows at the left.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing;
	private OnOpenListener onOpenListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The app sets TOUCHMODE_NONE (2): the content opens no menu by a swipe, which is all this stand-in does. */
	public void setTouchModeAbove(int mode) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		behind.setPadding(0, 0, getWidth() / 5, 0);
		// The content jumps with no animation to four fifths of the width, for example 800 of
		// 1000, with the menu padded 200 on the right; the library slides it by its behind offset.
		above.setTranslationX(getWidth() * 4 / 5);
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.GONE);
		above.setTranslationX(0);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** A tap on the content beside an open menu closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return true;
	}
}
