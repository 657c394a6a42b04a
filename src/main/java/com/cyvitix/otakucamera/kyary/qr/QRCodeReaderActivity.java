/*
 * Hosts the QR reader screen, keeps the display on while scanning, and returns the first decoded
 * text to the caller.
 */
package com.cyvitix.otakucamera.kyary.qr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.utils.Logger;

/**
 * QRコードリーダーアクティビティ
 */
public final class QRCodeReaderActivity extends FragmentActivity
		implements QRCodeReaderFragment.QRCodeFoundListener {

	/**
	 * Extra key under which the decoded text is put in the result intent, sent with RESULT_OK just
	 * before finishing.
	 */
	public static final String KEY_RESULT = "result";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		// 常に画面点灯
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.kyary_qrreader);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onQRCodeFound(final String result) {
		Logger.debug("onQRCodeFound: " + result);
		final Intent i = new Intent();
		i.putExtra(KEY_RESULT, result);
		setResult(RESULT_OK, i);
		finish();
	}

}
