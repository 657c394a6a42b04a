/*
 * Runs the app's launch path and reports the screen it reaches. It starts the server and sets the
 * JVM default locale from start.locale. It then builds the splash from the launcher intent, gives
 * it a second of looper time, builds the screen it started, and gives that three more seconds to
 * load. Finally it prints the visible texts and draws the window into target/start-screen.png.
 * NATIVE graphics mode makes Robolectric draw real pixels, so the saved picture shows the screen.
 */
package com.cyvitix.otakucamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * The start command (README): starts the app as its users do, with the stand-in server running, and
 * shows the screen it ends on. Run with {@code mvn -B test -Dtest=StartApp}; add {@code -Dstart.locale=ja}
 * for a Japanese device. Not a test (its name keeps it out of {@code mvn test}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// With no start.locale property the locale is en-US, which takes the non-Japanese route
		// that SplashActivityTest checks.
		java.util.Locale.setDefault(java.util.Locale.forLanguageTag(System.getProperty("start.locale", "en-US")));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// This builds SplashActivity by name, while the launch intent's component is only used as
		// the intent. Screens.launch instead reads the activity class from the intent.
		Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		Screens.settle(1000);
		// next throws "started nothing" if the splash has not started a screen within the second
		// above.
		screen = Screens.next(screen);
		// the first screen's lists and images arrive from the server
		Screens.settle(3000);

		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : Screens.visibleTexts(screen)) {
			System.out.println("  " + text);
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory has to exist, or
		// FileOutputStream throws.
		File png = new File("target/start-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
