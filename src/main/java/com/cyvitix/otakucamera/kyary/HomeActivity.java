/*
 * Home screen of this feature: it picks a layout by the unlocked flag, sizes its images after the
 * first layout, and starts camera, gallery or QR scanner activities whose results come back
 * through onActivityResult. A captured or picked image is loaded into ImageDataHolder, and then
 * FrameSelectActivity opens. A code typed in InputCodeDialogFragment goes straight to
 * checkUnlockCode; a scanned code waits in mUnlockCode until onResume. Confirming the success
 * dialog stores the unlocked flag and reopens this screen. The other buttons log a tracking label
 * and open web pages chosen by locale.
 */
package com.cyvitix.otakucamera.kyary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import asia.abeja.image.ImageUtils;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.kyary.qr.QRCodeReaderActivity;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.LocaleHelper;
import com.cyvitix.otakucamera.utils.Logger;

public class HomeActivity extends KyaryActivity implements MessageDialogFragment.Listener {

	private static final int		REQUEST_IMAGE_CAPTURE	= 0;
	private static final int		REQUEST_GALLERY			= 1;
	private static final int		REQUEST_QRCODE			= 2;

	/**
	 * The offset keeps this id apart from the base class's DIALOG_EXPIRED (1), so onClickPositive
	 * can tell the two dialogs apart: 1000 + 1 = 1001.
	 */
	private static final int		DIALOG_UNLOCKED			= DIALOG_ID_OFFSET + 1;

	private static final String		UNLOCK_CODE				= "1971530";

	/**
	 * Content URI created before the camera launches. It is kept across recreation by
	 * onSaveInstanceState, so imageCaptured can still find the photo.
	 */
	private Uri						mImageUri				= null;
	/**
	 * Set by receivedQRCode and used in onResume, which checks it and then clears it so the result
	 * dialog shows only once.
	 */
	private String					mUnlockCode				= null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code goes to its own handler, and the superclass is called afterwards for
		// every code.
		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE:
			imageCaptured(resultCode, data);
			break;
		case REQUEST_GALLERY:
			selectedByGallery(resultCode, data);
			break;
		case REQUEST_QRCODE:
			receivedQRCode(resultCode, data);
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onCameraSelected() {
		// Asks ImageDataHolder to flush the images it holds before a new capture begins.
		ImageDataHolder.getInstance().flushImages();

		String filename = currentTimestamp() + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		// Reset first so that a failed insert leaves no stale URI for imageCaptured or
		// onSaveInstanceState.
		mImageUri = null;
		try {
			mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (UnsupportedOperationException ex) {
			Logger.warn(ex);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.alert_title_image_open_error);
			alertDialog.setMessage(R.string.alert_message_image_open_error);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setPositiveButton(R.string.alert_button_ok, null);
			alertDialog.create();
			alertDialog.show();
			return;
		}

		// The insert can also return null; in that case only a short toast is shown.
		if (mImageUri == null) {
			Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
			Logger.error("mImageUri == null");
		} else {
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to the pre-created entry instead
			// of returning a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout;
		if (isUnlocked()) {
			layout = R.layout.kyary_home_unlocked;
		} else {
			layout = R.layout.kyary_home;
		}
		final View v = getLayoutInflater().inflate(layout, null);
		setContentView(v);

		// Adjust size
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Remove listener
				if (Build.VERSION.SDK_INT < 16) {
					v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				fitImageViews();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera URI saved in onSaveInstanceState. A missing key, as when no capture
		// was pending, is only logged.
		String str = savedInstanceState.getString("EXT_IMAGE_URI");
		if (str == null) {
			Logger.warn("str == null");
		} else {
			mImageUri = Uri.parse(str);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only while a capture is pending, so the camera result can still be matched if the
		// activity was recreated in the meantime.
		if (mImageUri != null) {
			outState.putString("EXT_IMAGE_URI", mImageUri.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onActivityResult runs before onResume, so a code stored there by receivedQRCode is
		// checked here.
		if (mUnlockCode != null) {
			checkUnlockCode(mUnlockCode);
			mUnlockCode = null;
		}
	}

	/**
	 * ボタン イベントハンドラー
	 * 
	 * @param v
	 */
	public void onClickCamera(View v) {
		// Each click handler first logs a tracking label through trackButton and then acts.
		trackButton("camera");
		onCameraSelected();
	}

	public void onClickPhoto(View v) {
		trackButton("gallery");
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	public void onClickQr(View v) {
		trackButton("qr");
		Intent i = new Intent(this, QRCodeReaderActivity.class);
		startActivityForResult(i, REQUEST_QRCODE);
	}

	public void onClickInputCode(View v) {
		trackButton("code");
		InputCodeDialogFragment f = new InputCodeDialogFragment();
		f.show(getSupportFragmentManager(), "dialog");
	}

	public void onClickHome(View v) {
		trackButton("back_home");
		// Opens the app's main HomeActivity in the parent package, not this class. CLEAR_TOP
		// removes any activities above it if it is already in the task.
		Intent i = new Intent(this, com.cyvitix.otakucamera.HomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void onClickMovie15(View v) {
		trackButton("cm15");
		// Japan locales get one link and all other locales get another; the movie and detail
		// handlers below follow the same pattern.
		if (LocaleHelper.isJapan(this)) {
			openUri("http://www.youtube.com/watch?v=MdgZxcpte4U");
		} else {
			openUri("http://www.brand-campaign.example/movie/en/cm1");
		}
	}

	public void onClickMovie30(View v) {
		trackButton("cm30");
		if (LocaleHelper.isJapan(this)) {
			openUri("http://www.youtube.com/watch?v=BQzthUPw8E0");
		} else {
			openUri("http://www.brand-campaign.example/movie/en/cm2");
		}
	}

	public void onClickMovieMaking(View v) {
		trackButton("making");
		if (LocaleHelper.isJapan(this)) {
			openUri("http://www.youtube.com/watch?v=8z9V2UTVXQQ");
		} else {
			openUri("http://www.brand-campaign.example/movie/en/making");
		}
	}

	public void onClickDetails(View v) {
		trackButton("details");
		if (LocaleHelper.isJapan(this)) {
			openUri("http://www.brand-campaign.example/sp");
		} else {
			openUri("http://www.brand-campaign.example/sp/en");
		}
	}

	public void onClickDetails_en(View v) {
		trackButton("details_en");
		openUri("http://www.brand-campaign.example/en/");
	}

	public void onClickDetails_ch(View v) {
		trackButton("details_ch");
		openUri("http://www.brand-tw.example");
	}

	public void onClickDetails_th(View v) {
		trackButton("details_th");
		openUri("http://www.brand-th.example/");
	}

	public void onClickCampaign(View v) {
		trackButton("campaign");
		openUri("http://www.brand-campaign.example/inquires/");
	}

	/**
	 * ACTION_VIEW lets the system pick an app for the URL.
	 */
	private void openUri(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}

	private void imageCaptured(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri;
			// Some camera apps return the image URI in the result; otherwise the pre-created
			// mImageUri is used.
			if (data != null && data.getData() != null) {
				uri = data.getData();
			} else {
				uri = mImageUri;
			}

			// Null here means neither source gave a URI, so an error dialog is shown and nothing
			// opens.
			if (uri == null) {
				Logger.warn("uri == null");
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.alert_title_image_open_error);
				alertDialog.setMessage(R.string.alert_message_image_open_error);
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setPositiveButton("OK", null);
				alertDialog.create();
				alertDialog.show();
				return;
			} else {
				// After a successful read, the MediaStore entry is removed and the URI is cleared
				// before frame selection opens. If the read fails, the entry stays and nothing
				// opens.
				if (readCapturedImage(uri)) {
					ImageUtils.removeImage(getApplicationContext(), uri);
					mImageUri = null;
					Intent intent = new Intent(this, FrameSelectActivity.class);
					startActivity(intent);
				}
			}
		} else {
			// On a cancelled or failed capture, the MediaStore entry created in onCameraSelected
			// is deleted.
			if (mImageUri != null) {
				getContentResolver().delete(mImageUri, null, null);
			}
		}
	}

	private void selectedByGallery(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The picked image's URI comes from the result data. Unlike a camera capture, nothing
			// is deleted afterwards.
			Uri uri = data.getData();
			if (readCapturedImage(uri)) {
				Intent intent = new Intent(this, FrameSelectActivity.class);
				startActivity(intent);
			}
		}
	}

	private void receivedQRCode(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Stored rather than checked at once; onResume does the check.
			mUnlockCode = data.getStringExtra("result");
		}
	}

	private boolean readCapturedImage(Uri uri) {
		// Any Throwable while reading, including errors such as running out of memory, shows the
		// image error dialog and returns false instead of propagating.
		try {
			return ImageDataHolder.getInstance().readAsCapturedImage(getApplicationContext(), uri);
		} catch (Throwable ex) {
			Logger.err(ex);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.alert_title_image_open_error);
			alertDialog.setMessage(R.string.alert_message_image_open_error);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setPositiveButton("OK", null);
			alertDialog.create();
			alertDialog.show();
			return false;
		}
	}

	private void checkUnlockCode(String code) {
		// Exact, case-sensitive match. Only the success dialog gets an id, so only it reaches the
		// DIALOG_UNLOCKED branch of onClickPositive.
		if (code.equals(UNLOCK_CODE)) {
			new MessageDialogFragment.Builder(this).setId(DIALOG_UNLOCKED)
					.setTitle(R.string.kyary_qr_unlocked).setPositiveButton(R.string.ok).create()
					.show(getSupportFragmentManager(), "dialog");
		} else {
			new MessageDialogFragment.Builder(this).setTitle(R.string.kyary_qr_unlock_failed)
					.setPositiveButton(R.string.close).create().show(getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	public void onClickPositive(MessageDialogFragment f, DialogInterface dlg) {
		// Other ids, such as the expiry dialog's, go to the base class.
		int id = f.getDialogId();
		switch (id) {
		case DIALOG_UNLOCKED:
			// The flag is stored first, so the screen that gotoHome recreates inflates the
			// unlocked layout.
			unlock();
			gotoHome();
			break;
		default:
			super.onClickPositive(f, dlg);
			break;
		}
	}

	@Override
	public void onClickNegative(MessageDialogFragment f, DialogInterface dlg) {
		super.onClickNegative(f, dlg);
	}

	@Override
	public void onClickNeutral(MessageDialogFragment f, DialogInterface dlg) {
		super.onClickNeutral(f, dlg);
	}

	@Override
	public void onDismiss(MessageDialogFragment f, DialogInterface dlg) {
		super.onDismiss(f, dlg);
	}

	@Override
	public void onCancel(MessageDialogFragment f, DialogInterface dlg) {
		super.onCancel(f, dlg);
	}

	private void fitImageViews() {
		fitImageView(R.id.img_01);
		fitImageView(R.id.k_title_02);
		fitImageView(R.id.k_title_03);
		fitImageView(R.id.k_text_06);
		// Which views are sized depends on locale and the unlocked flag: k_title_04 only outside
		// Japan, and k_title_01 only while locked.
		if (!LocaleHelper.isJapan(this)) {
			fitImageView(R.id.k_title_04);
		}
		if (!isUnlocked()) {
			fitImageView(R.id.k_title_01);
		}
	}

	private void fitImageView(int id) {
		ImageView v = (ImageView) findViewById(id);
		int w = v.getWidth();
		Drawable d = v.getDrawable();
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Scales the height to the view's width while keeping the drawable's aspect ratio. For
		// example, a 720 px wide view showing a 360x100 drawable gets a ratio of 2.0 and a height
		// of 200.
		float ratio = (float) w / (float) dw;
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = (int) (dh * ratio);
		v.requestLayout();
	}

	/**
	 * Dialog for typing a code. Both the keyboard send action and OK dismiss it and pass the text
	 * to HomeActivity.checkUnlockCode.
	 */
	public static class InputCodeDialogFragment extends DialogFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			getDialog().setTitle(R.string.kyary_title_input_code_dialog);
			// Shows the soft keyboard together with the dialog.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			View v = inflater.inflate(R.layout.kyary_input_code_fragment, container, false);

			final EditText edit = (EditText) v.findViewById(R.id.edit_code);
			edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the send action is consumed; other actions return false, so default
					// handling continues.
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						String code = v.getText().toString();
						dismiss();
						Activity a = getActivity();
						// The instanceof check skips the call when the fragment is detached or
						// hosted by another activity.
						if (a instanceof HomeActivity) {
							((HomeActivity) a).checkUnlockCode(code);
						}
						return true;
					}
					return false;
				}
			});

			Button ok = (Button) v.findViewById(R.id.button_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String code = edit.getText().toString();
					dismiss();
					Activity a = getActivity();
					if (a instanceof HomeActivity) {
						((HomeActivity) a).checkUnlockCode(code);
					}
				}
			});

			Button cancel = (Button) v.findViewById(R.id.button_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel closes the dialog without checking anything.
					dismiss();
				}
			});

			return v;
		}

	}

}
