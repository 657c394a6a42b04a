/*
 * Base activity for this feature's screens. On create it opens the private preferences named by
 * KyaryConstants.PACKAGE; on every resume it checks the active time window and shows an expiry
 * dialog if needed. It receives MessageDialogFragment callbacks, where only the expiry dialog's OK
 * does anything. Subclasses read and set the unlocked flag, return to HomeActivity, and send
 * tracking labels prefixed with the country.
 */
package com.cyvitix.otakucamera.kyary;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.base.TimeTrackingActivity;
import com.cyvitix.otakucamera.utils.LocaleHelper;
import com.cyvitix.otakucamera.utils.Tracking;

public abstract class KyaryActivity extends TimeTrackingActivity implements MessageDialogFragment.Listener {

	/**
	 * Subclasses add this to their own dialog ids so that they never equal DIALOG_EXPIRED; for
	 * example, HomeActivity's unlocked dialog is 1000 + 1 = 1001.
	 */
	protected static final int		DIALOG_ID_OFFSET	= 1000;
	protected static final int		DIALOG_EXPIRED		= 1;

	protected static final String	TAG_MESSAGE_DIALOG	= "message_dialog";

	private static final String		PREFS_UNLOCKED		= "unlocked";

	protected SharedPreferences	mKyaryPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mKyaryPrefs = getSharedPreferences(KyaryConstants.PACKAGE, MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkExpired();
	}

	/**
	 * Returns false before onCreate has opened the preferences, and also when the flag was never
	 * written.
	 */
	protected boolean isUnlocked() {
		if (mKyaryPrefs != null) {
			return mKyaryPrefs.getBoolean(PREFS_UNLOCKED, false);
		}
		return false;
	}

	protected void unlock() {
		if (mKyaryPrefs != null) {
			mKyaryPrefs.edit().putBoolean(PREFS_UNLOCKED, true).apply();
		}
	}

	protected void gotoHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected boolean isExpired() {
		return KyaryHelper.isExpired(this, currentTimestamp());
	}

	/**
	 * When the current timestamp falls outside the window, shows a dialog with id DIALOG_EXPIRED,
	 * whose OK is handled in onClickPositive. Returns whether the window has expired.
	 */
	protected boolean checkExpired() {
		boolean b = isExpired();
		if (b) {
			new MessageDialogFragment.Builder(this).setId(DIALOG_EXPIRED).setMessage(R.string.kyary_expired_message)
					.setPositiveButton(R.string.ok).create().show(getSupportFragmentManager(), "dialog");
		}
		return b;
	}

	protected void showMessageDialog(int titleId, int messageId) {
		new MessageDialogFragment.Builder(this).setTitle(titleId).setMessage(messageId).setIcon(R.drawable.ic_launcher)
				.setPositiveButton(R.string.ok).create().show(getSupportFragmentManager(), TAG_MESSAGE_DIALOG);
	}

	@Override
	public void onClickPositive(MessageDialogFragment f, DialogInterface dlg) {
		int id = f.getDialogId();
		switch (id) {
		// OK on the expiry dialog returns to the app's main HomeActivity in the parent package and
		// clears the activities above it.
		case DIALOG_EXPIRED:
			Intent i = new Intent(this, com.cyvitix.otakucamera.HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickNegative(MessageDialogFragment f, DialogInterface dlg) {
	}

	@Override
	public void onClickNeutral(MessageDialogFragment f, DialogInterface dlg) {
	}

	@Override
	public void onDismiss(MessageDialogFragment f, DialogInterface dlg) {
	}

	@Override
	public void onCancel(MessageDialogFragment f, DialogInterface dlg) {
	}

	/**
	 * Labels take the form "kyary_<country>_<label>"; for example, onClickCamera sends
	 * kyary_<country>_camera.
	 */
	protected void trackButton(String label) {
		Tracking.button(String.format("kyary_%s_%s", LocaleHelper.getCountry(this), label));
	}

	protected void trackMenu(String label) {
		Tracking.menu(String.format("kyary_%s_%s", LocaleHelper.getCountry(this), label));
	}

	protected void trackFrame(String label) {
		Tracking.frame(String.format("kyary_%s_%s", LocaleHelper.getCountry(this), label));
	}

	protected void trackShare(String label) {
		Tracking.event("share", String.format("kyary_%s_%s", LocaleHelper.getCountry(this), label));
	}

}
