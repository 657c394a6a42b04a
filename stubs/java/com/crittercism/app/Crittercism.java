/*
 * Stand-in for Crittercism (a crash-reporting service, which the real agent would reach over the
 * network and which refuses the app's placeholder app id): a plain stand-in that accepts the
 * calls the app makes and sends nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
	public static void initialize(Context context, String appId, CrittercismConfig config) {
	}
}
