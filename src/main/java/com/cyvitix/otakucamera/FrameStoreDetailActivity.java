/*
 * Shows one frame package from the store, with a thumbnail, a sample image, text and one action
 * button, and installs free packages on request. The package id and display strings come from the
 * launching Intent, or from saved state when there are no extras. The id is then looked up in
 * FramePackages and in the local database to pick the images and the button state. Pressing the
 * button records the package, downloads its file and extracts it. Both asynchronous callbacks
 * report back only by posting messages to mHandler, whose processMessage shows and dismisses the
 * dialogs.
 */
package com.cyvitix.otakucamera;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import asia.abeja.net.AsyncFileDownloader;
import asia.abeja.utils.NetUtil;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cyvitix.otakucamera.api.APIUtil;
import com.cyvitix.otakucamera.api.PackageExtracter;
import com.cyvitix.otakucamera.base.OtakuCameraActivity;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.fragment.MessageDialogFragment;
import com.cyvitix.otakucamera.fragment.ProgressDialogFragment;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.model.FramePackages;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.utils.QueuedHandler;
import com.cyvitix.otakucamera.utils.SharedPreferencesHelper;
import com.cyvitix.otakucamera.utils.Tracking;
import com.cyvitix.otakucamera.utils.VolleyHelper;

public class FrameStoreDetailActivity extends OtakuCameraActivity
{
	/**
	 * Extra keys filled by the list screen when it opens this one; onSaveInstanceState reuses the
	 * same keys.
	 */
	public static final String INTENT_PACKAGE_ID = "INTENT_PACKAGE_ID";
	public static final String INTENT_PACKAGE_NAME = "INTENT_PACKAGE_NAME";
	public static final String INTENT_PACKAGE_EXPIRE = "INTENT_PACKAGE_EXPIRE";
	public static final String INTENT_PACKAGE_PRICE = "INTENT_PACKAGE_PRICE";
	public static final String INTENT_PACKAGE_DESCRIPTION = "INTENT_PACKAGE_DESCRIPTION";

	private static final String TAG_DIALOG = "dialog";
	private static final String TAG_PROGRESS = "progress";

	/**
	 * Dialog ids read back in onClickPositive: DIALOG_DEFAULT does nothing on OK, while
	 * DIALOG_SUCCESS closes the activity.
	 */
	private static final int DIALOG_DEFAULT = 0;
	private static final int DIALOG_SUCCESS = 1;

	/**
	 * Codes posted by the download and extraction callbacks. Progress is shown on
	 * MESSAGE_INSTALL_START and dismissed on either install outcome. A download failure does not
	 * dismiss progress, because progress is only shown after a download succeeds.
	 */
	private static final int MESSAGE_DOWNLOAD_FAILED = 1;
	private static final int MESSAGE_INSTALL_START = 2;
	private static final int MESSAGE_INSTALL_SUCCEEDED = 3;
	private static final int MESSAGE_INSTALL_FAILED = 4;

	/**
	 * Every dialog change after a button press happens here, never directly in the callbacks, so
	 * fragment work stays on this handler.
	 */
	private final QueuedHandler mHandler = new QueuedHandler()
	{

		@Override
		protected void processMessage(Message msg)
		{
			switch (msg.what)
			{
				case MESSAGE_DOWNLOAD_FAILED:
					showDialog(R.string.frame_store_detail_alert_title_download_error, R.string.frame_store_detail_alert_message_download_error);
					break;
				case MESSAGE_INSTALL_FAILED:
					dismissProgress();
					showDialog(R.string.frame_store_detail_alert_title_extraction_error, R.string.frame_store_detail_alert_message_extraction_error);
					break;
				case MESSAGE_INSTALL_START:
					showProgress();
					break;
				case MESSAGE_INSTALL_SUCCEEDED:
				{
					dismissProgress();
					showDialog(DIALOG_SUCCESS, R.string.frame_store_detail_alert_title_succeed, R.string.frame_store_detail_alert_message_succeed);
					// Reads the row again after install so the button shows the new downloaded
					// state, not the state read in onCreate.
					FramePackageInformation info = mDataSource.findPackageInfo(mPackageId);
					updateButton(info);
					break;
				}
			}
		}

	};
	boolean mIsPurchased = false;

	boolean mIsFree = false;

	private DisplayMetrics mMetrics;
	private String mPackageId = null;
	private String mPackageName;
	private String mExpiryDate;
	private String mPrice;
	private String mDescription;
	/**
	 * Catalogue entry for mPackageId; if it is null the id is unknown and onCreate finishes
	 * without building the view.
	 */
	private FramePackageInformation mConstInfo;
	private FramePackageInfoDAO mDataSource;
	private ImageLoader mImageLoader = null;
	/**
	 * Thumbnail edge length in pixels, from R.dimen.framestore_thumbnail_size; it must be set
	 * before updateImages uses it.
	 */
	private int mSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framestore_detail);
		mImageLoader = VolleyHelper.getImageLoader();
		mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		Intent caller = getIntent();
		Bundle args = caller.getExtras();
		// Intent extras take precedence; saved state is read only when the activity was recreated
		// without extras.
		if (args != null)
		{
			readFromBundle(args);
		}
		else
		{
			Logger.debug("args are null, restoring from saved state");
			if (savedInstanceState != null)
			{
				Logger.debug("saved has..." + savedInstanceState.getString(INTENT_PACKAGE_ID));
				readFromBundle(savedInstanceState);
			}
			else
			{
				Logger.warn("missing save state");
			}
		}

		// A null or unknown id ends the screen here, so every later method can rely on mConstInfo
		// being non-null.
		mConstInfo = FramePackages.getInstance().findFramePackageInfo(mPackageId);
		if (mConstInfo == null)
		{
			Logger.debug("invalid package id: " + mPackageId);
			finish();
		}
		else
		{
			mIsFree = mConstInfo.isFree();

			mDataSource = FramePackageInfoDAO.getDataSource();
			mSize = getResources().getDimensionPixelSize(R.dimen.framestore_thumbnail_size);

			// A null row means the package was never recorded locally, and updateButton treats
			// that as not downloaded.
			FramePackageInformation info = mDataSource.findPackageInfo(mPackageId);
			updateImages(info);
			updateButton(info);
			updateText();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Paired with resume() in onResumeFragments: the handler is held across the span after
		// state is saved, when fragment dialogs may not be shown.
		mHandler.pause();

		super.onSaveInstanceState(outState);
		outState.putString(INTENT_PACKAGE_ID, mPackageId);
		outState.putString(INTENT_PACKAGE_NAME, mPackageName);
		outState.putString(INTENT_PACKAGE_EXPIRE, mExpiryDate);
		outState.putString(INTENT_PACKAGE_PRICE, mPrice);
		outState.putString(INTENT_PACKAGE_DESCRIPTION, mDescription);
	}

	@Override
	public void onResumeFragments()
	{
		super.onResumeFragments();
		mHandler.resume();
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		Tracking.menu("back");
		finish();
		return true;
	}

	@Override
	public void onClickPositive(MessageDialogFragment fragment, DialogInterface di)
	{
		switch (fragment.getDialogId())
		{
			// Only the install-success dialog closes the screen; error dialogs just dismiss.
			case DIALOG_SUCCESS:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * The connectivity check comes first, so nothing is written to the database while offline.
	 */
	public void onClickButton(final View v)
	{
		Tracking.button("purchase");
		if (!NetUtil.isConnected(getApplicationContext()))
		{
			showDialog(R.string.alert_title_internet_is_offline_error, R.string.alert_message_internet_is_offline_error);
			return;
		}

		if (mConstInfo == null)
		{
			Toast.makeText(getApplicationContext(), "unexpected error", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only free packages go on to download; any other package ends in the error toast.
		if (mConstInfo.isFree())
		{
			getFreePackage(mConstInfo);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "unexpected error", Toast.LENGTH_SHORT).show();
		}
	}

	private void readFromBundle(Bundle bundle)
	{
		mPackageId = bundle.getString(INTENT_PACKAGE_ID);
		mPackageName = bundle.getString(INTENT_PACKAGE_NAME);
		mExpiryDate = bundle.getString(INTENT_PACKAGE_EXPIRE);
		mPrice = bundle.getString(INTENT_PACKAGE_PRICE);
		mDescription = bundle.getString(INTENT_PACKAGE_DESCRIPTION);
	}

	private void updateButton(FramePackageInformation info)
	{
		Button btn = (Button) findViewById(R.id.button);
		// Three states, for example: downloaded gives a disabled installed button; a free or
		// purchased package that is not downloaded gives download; otherwise buy.
		if ((info != null) && info.isDownloaded())
		{
			// downloaded
			btn.setBackgroundResource(R.drawable.btn_installed);
			btn.setEnabled(false);
		}
		else
		{
			if (mConstInfo.isFree() || mIsPurchased)
			{
				btn.setBackgroundResource(R.drawable.button_download);
				btn.setEnabled(true);
			}
			else
			{
				// default
				btn.setBackgroundResource(R.drawable.button_buy);
				btn.setEnabled(true);
			}
		}
	}

	private void updateImages(FramePackageInformation info)
	{
		// thumbnail
		NetworkImageView thumb = (NetworkImageView) findViewById(R.id.thumb);
		// The thumbnail is capped to an mSize square, while the sample image below is capped only
		// by screen width.
		thumb.setMaxWidth(mSize);
		thumb.setMaxHeight(mSize);
		thumb.setImageUrl(APIUtil.getThumbUrl(mPackageId), mImageLoader);

		// samples
		NetworkImageView samples = (NetworkImageView) findViewById(R.id.samples);
		samples.setMaxWidth(mMetrics.widthPixels);
		samples.setImageUrl(APIUtil.getDetailImageUrl(mPackageId), mImageLoader);
	}

	private void updateText()
	{
		TextView expire = (TextView) findViewById(R.id.expire);
		expire.setText(mExpiryDate);
		TextView pname = (TextView) findViewById(R.id.package_name);
		pname.setText(mPackageName);
		TextView price = (TextView) findViewById(R.id.price);
		price.setText(mPrice);
		WebView desc = (WebView) findViewById(R.id.description);
		// With no description the WebView is disabled and left empty.
		if (mDescription == null)
		{
			desc.setEnabled(false);
		}
		else
		{
			// The description is inserted as raw HTML inside a body, and the asset base URL lets
			// relative references in it resolve to the app's assets.
			String parsed = "<html><head></head><body>" + mDescription + "</body></html>";
			desc.loadDataWithBaseURL("file:///android_asset/", parsed, "text/html", "UTF-8", null);
		}
	}

	private void showDialog(DialogFragment fragment)
	{
		// Any dialog already under TAG_DIALOG is dismissed first, so at most one message dialog is
		// shown at a time.
		DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
		if (prev != null)
		{
			prev.dismiss();
		}
		fragment.show(getSupportFragmentManager(), TAG_DIALOG);
	}

	private void showDialog(int id, int title, int message)
	{
		showDialog(new MessageDialogFragment.Builder(this)
				.setId(id)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok)
				.create());
	}

	private void showDialog(int title, int message)
	{
		showDialog(DIALOG_DEFAULT, title, message);
	}

	private void showProgress()
	{
		// The progress dialog cannot be cancelled; only dismissProgress, which looks it up by
		// TAG_PROGRESS, removes it.
		new ProgressDialogFragment.Builder(this)
				.setMessage(R.string.frame_store_detail_dialog_install)
				.setStyle(ProgressDialog.STYLE_SPINNER)
				.setCancelable(false)
				.create()
				.show(getSupportFragmentManager(), TAG_PROGRESS);
	}

	private void dismissProgress()
	{
		DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS);
		if (prev != null)
		{
			prev.dismiss();
		}
	}

	// download
	private void getFreePackage(FramePackageInformation packageInfo)
	{
		// The row is marked purchased and stored before the download starts, so it remains even if
		// download or extraction later fails.
		packageInfo.setPurchased(true);
		mDataSource.insertPackageInfo(packageInfo);
		downloadAndExtractPakcage(mPackageId);
	}

	private void downloadAndExtractPakcage(String packageId)
	{
		String fileUrl = APIUtil.getPackageUrl(packageId);

		// Each callback holds its own copy of the package id, so the id flows through both
		// download and extraction stages.
		AsyncFileDownloader downloader = new AsyncFileDownloader(this, fileUrl, new MyFileDownloaderCallback(packageId));
		downloader.execute();
	}

	private class MyFileDownloaderCallback implements AsyncFileDownloader.FileDownloaderCallback
	{
		private final String mPackageId;

		protected MyFileDownloaderCallback(String packageId)
		{
			mPackageId = packageId;
		}

		@Override
		public void onFailue()
		{
			mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_FAILED);
		}

		@Override
		public void onSuccess(String filepath)
		{
			// Progress is shown before extraction starts, so extractAsync's outcome always finds a
			// progress dialog to dismiss.
			mHandler.sendEmptyMessage(MESSAGE_INSTALL_START);

			PackageExtracter extracter = new PackageExtracter();
			extracter.extractAsync(mPackageId, filepath, new MyPackageExtractCallback(mPackageId));
		}

	}

	private class MyPackageExtractCallback implements PackageExtracter.PackageExtractCallback
	{
		private final String mPackageId;

		protected MyPackageExtractCallback(String packageId)
		{
			mPackageId = packageId;
		}

		@Override
		public void onFailue()
		{
			mHandler.sendEmptyMessage(MESSAGE_INSTALL_FAILED);
		}

		@Override
		public void onSuccess()
		{
			// The locale string is appended to a second event name, for example locale en_US gives
			// the event download_en_US.
			String locale = getResources().getConfiguration().locale.toString();

			Tracking.event("download", mPackageId);
			Tracking.event("download_" + locale, mPackageId);

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FrameStoreDetailActivity.this);
			Editor editor = pref.edit();
			// The last installed package id is persisted before success is reported.
			editor.putString("last_downloaded_package_id", mPackageId);
			SharedPreferencesHelper.persist(editor);

			mHandler.sendEmptyMessage(MESSAGE_INSTALL_SUCCEEDED);
		}
	}
}
