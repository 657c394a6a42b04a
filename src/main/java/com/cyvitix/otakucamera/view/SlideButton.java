/*
 * Behaves exactly as the platform Switch; the two-argument constructor is the one that layout
 * inflation calls.
 */
package com.cyvitix.otakucamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the settings screen.
 */
public class SlideButton extends Switch {

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
