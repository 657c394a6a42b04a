/*
 * Helpers that drive Robolectric screens the way a user meets them. until is the core: it advances
 * the main looper in 100 ms steps and sleeps 20 ms between checks, so background threads and the
 * local server can answer. untilEquals, untilSteady, settle, readMore and untilShowsFirst are all
 * built on it. next and launch turn the intents an activity started into built activities. served
 * and get read the same JSON from the server that the screens show, and titles reads the list
 * rows, so tests compare the two. find, texts and visibleTexts walk the view tree and skip views
 * that are not shown.
 */
package com.cyvitix.otakucamera.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.StandInServer;

/** Test helper: runs the screens as a user meets them, with their background work and delays. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main thread (and its delayed posts) until the condition holds, giving background work up to 10 s. */
	public static void until(BooleanSupplier condition) {
		// The deadline is wall-clock time, measured from the start of this call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idleFor moves the paused main looper's clock forward 100 ms and runs every task due
			// by then. Delayed posts therefore fire without real waiting, and the condition is
			// always checked after at least one step, even if it was already true.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// Background threads run in real time, so this short sleep gives them time to post
				// their results before the next looper step.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main thread until the supplier gives the expected value; fails showing the last value otherwise. */
	public static <T> void untilEquals(T expected, Supplier<T> actual) {
		try {
			// The 10 s limit applies, and each check calls actual.get() again.
			until(() -> Objects.equals(expected, actual.get()));
		} catch (AssertionError e) {
			// After a timeout this turns the failure into an expected/actual message. It calls the
			// supplier once more, so the value shown can differ from the last one checked, and if
			// it now matches, untilEquals returns normally.
			org.junit.Assert.assertEquals(expected, actual.get());
		}
	}

	/** Runs the main thread until the supplier's value has not changed for a second and a half. */
	public static <T> void untilSteady(Supplier<T> value) {
		// Single-element arrays act as mutable holders, because a lambda can only capture
		// effectively final locals.
		Object[] last = { value.get() };
		long[] since = { System.currentTimeMillis() };
		until(() -> {
			T now = value.get();
			if (!Objects.equals(now, last[0])) {
				last[0] = now;
				since[0] = System.currentTimeMillis();
			}
			// The value has to stay equal for more than 1500 ms of real time. Because until stops
			// at 10 s, a value that keeps changing for about 8.5 s times out.
			return System.currentTimeMillis() - since[0] > 1500;
		});
	}

	/** Runs the main thread for the given time. */
	public static void settle(long millis) {
		// The looper clock advances 100 ms per pass while each pass takes at least 20 ms of real
		// time, so the looper can run well past millis of its own time. Any millis over 10000
		// times out.
		long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() >= end);
	}

	/** Creates and shows the activity that {@code from} started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started activities in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		// The intent needs an explicit component. An implicit intent would fail here on
		// getComponent().
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from its launcher icon with the stand-in server running and returns the screen it opens. */
	public static Activity launch() throws Exception {
		StandInServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher intent's component names the splash activity. Building it by that name
		// tests the manifest's launcher entry rather than a class the test names.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The splash finishes once it has started the next screen, which next then builds.
		until(() -> splash.isFinishing());
		return next(splash);
	}

	/**
	 * Taps the list's read-more footer once it shows and waits for the list to show the first and second pages
	 * at path + n (a list whose end shows loads its next page by itself: then there is nothing left to tap).
	 */
	public static void readMore(ListView list, String path) throws Exception {
		// The expected content is page 1 followed by page 2, fetched as path + "1" and path + "2".
		// With a path ending in "page=" these become page=1 and page=2.
		List<String> both = new ArrayList<String>(served(path + 1));
		both.addAll(served(path + 2));
		// The last adapter item is taken as the read-more footer. A fresh view is asked for, and
		// the code relies on the adapter setting its visibility from its own state.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The wait ends either when the footer shows, so it can be tapped, or when both pages
		// already show because the list loaded page 2 by itself.
		until(() -> footer.getVisibility() == View.VISIBLE || both.equals(titles(list)));

		if (footer.getVisibility() == View.VISIBLE) {
			footer.performClick();
		}

		// The comparison is exact, so a third page loaded by then would fail this wait.
		untilEquals(both, () -> titles(list));
	}

	/** The first text column of each cursor row a list shows (an article's title, a tag's name). */
	public static List<String> titles(ListView list) {
		// Items that are not a Cursor, such as a footer, add nothing. A null adapter gives an
		// empty list.
		List<String> titles = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Cursor) {
				// Column index 2 of each row is read as the title. Every list passed here has to
				// keep its title or display name in that column.
				titles.add(((Cursor) adapter.getItem(i)).getString(2));
			}
		}
		return titles;
	}

	/**
	 * Runs the main thread until the list begins with the server's page at the path (rows short enough to
	 * show a whole page make the list load its next page too).
	 */
	public static void untilShowsFirst(String path, ListView list) throws Exception {
		// Only the shown list's prefix of first.size() items is compared. A list still shorter
		// than the page stays unequal, and extra rows from a second page are ignored.
		List<String> first = served(path);
		untilEquals(first, () -> {
			List<String> shown = titles(list);
			return shown.subList(0, Math.min(first.size(), shown.size()));
		});
	}

	/** The titles (or, for tags, display names) the stand-in server serves at a path under /v2/. */
	public static List<String> served(String path) throws Exception {
		// The JSON is read as tags when it has a "tags" array and as articles otherwise. An item
		// with neither "title" nor "display_name" throws a JSONException.
		JSONObject page = new JSONObject(get(path));
		JSONArray items = page.has("tags") ? page.getJSONArray("tags") : page.getJSONArray("articles");
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			titles.add(item.has("title") ? item.getString("title") : item.getString("display_name"));
		}
		return titles;
	}

	/**
	 * Reads a path under /v2/ from the local server as UTF-8 text. An HTTP error status makes
	 * openStream throw an IOException.
	 */
	public static String get(String path) throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:" + StandInServer.PORT + "/v2/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The first visible view of the type in the hierarchy, or null. */
	public static View find(View view, Class<? extends View> type) {
		// A hidden view hides its whole subtree, including views of the type inside it. The search
		// is depth-first, parent before children, so the first match wins.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts the user sees on the activity's window, in drawing order. */
	public static List<String> visibleTexts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts shown in a view and its children. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks every ancestor, so texts in a hidden parent are skipped even when
		// the TextView itself is visible.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out, so the list only holds text a user could actually read.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
