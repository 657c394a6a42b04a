/*
 * Shows the store detail page for one frame package and lets the user obtain it. onCreate reads
 * the package id and display fields from the launching Intent and looks up static package info to
 * decide whether the package is free. It then starts Google Play billing setup, which queries the
 * inventory and may replace the title and price with store values. Pressing the button either
 * downloads a free package directly or runs the purchase flow; a successful purchase marks the
 * package purchased in the local database, then downloads the zip and extracts it asynchronously.
 * Progress and outcomes appear in a single dialog fragment tagged "dialog", which showDialog
 * replaces and dismissDialog removes.
 */
package com.cyvitix.otakucameralibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import asia.abeja.bitmap.ImageCache;
import asia.abeja.bitmap.ImageFetcher;
import asia.abeja.cryption.Base64Cryption;
import asia.abeja.net.AsyncFileDownloader;
import asia.abeja.utils.NetUtil;

import com.actionbarsherlock.view.MenuItem;
import com.android.inappbilling.IabHelper;
import com.android.inappbilling.IabResult;
import com.android.inappbilling.Inventory;
import com.android.inappbilling.Purchase;
import com.android.inappbilling.SkuDetails;
import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.otakucameralibrary.api.APIUtil;
import com.cyvitix.otakucameralibrary.api.PackageExtracter;
import com.cyvitix.otakucameralibrary.base.BaseFragmentActivity;
import com.cyvitix.otakucameralibrary.config.ConstFramePackageInfo;
import com.cyvitix.otakucameralibrary.database.FramePackageInfoDAO;
import com.cyvitix.otakucameralibrary.model.FramePackageInfo;
import com.cyvitix.otakucamera.App;

import java.util.Locale;

public class FrameStoreDetailActivity extends BaseFragmentActivity {
	/**
	 * Intent extra keys read in onCreate; the caller supplies the package id, display name, expiry
	 * text, price text and HTML description.
	 */
	public static final String INTENT_PACKAGE_ID = "INTENT_PACKAGE_ID";
	public static final String INTENT_PACKAGE_NAME = "INTENT_PACKAGE_NAME";
	public static final String INTENT_PACKAGE_EXPIRE = "INTENT_PACKAGE_EXPIRE";
	public static final String INTENT_PACKAGE_PRICE = "INTENT_PACKAGE_PRICE";
	public static final String INTENT_PACKAGE_DESCRIPTION = "INTENT_PACKAGE_DESCRIPTION";

	private String mExpiryDate;
	private String mPrice;
	private String mDescription;
	private FramePackageInfoDAO mFramePackageInfoDataSource;
	/**
	 * Entry from ConstFramePackageInfo for mPackageId; null when the id is unknown, in which case
	 * the button shows an error toast and the package is treated as not free.
	 */
	private FramePackageInfo mConstInfo;
	/**
	 * Starts with the value from the Intent and is overwritten by the Play Store title once the
	 * inventory query returns details for mPackageId.
	 */
	private String mPackageName;

	private IabHelper mIabHelper = null;
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001; // arbitrary code
	/**
	 * Read by updateButton to choose the download image over the buy image.
	 */
	boolean mIsPurchased = false;
	boolean mIsFree = false;

	private String mPackageId = null;

	/**
	 * Disk cache subdirectory name shared by every ImageFetcher this activity creates.
	 */
	private static final String IMAGE_CACHE_DIR = "framestore_detail_thumbs";

	/**
	 * Selects which dialog showDialog builds; INSTALL is a non-cancellable spinner and the rest
	 * are result alerts.
	 */
	enum DIALOG_TYPE {
		INSTALL, INTERNET_CONNECTION_ERROR, DL_ERROR, EXTRACTION_ERROR, COMPLETE
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after billing setup succeeds. On failure only a toast is shown, and the
		// Intent-supplied name and price stay on screen. If Play returns details for mPackageId,
		// its title and price replace them and updateText redraws all texts.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Toast.makeText(getApplicationContext(), getString(R.string.frame_store_detail_toast_failed_to_connect_play_store), Toast.LENGTH_SHORT).show();
				return;
			}

			SkuDetails skuDetail = inventory.getSkuDetails(mPackageId);
			inventory.hasPurchase(mPackageId);
			if (skuDetail != null) {
				mPackageName = skuDetail.getTitle();
				mPrice = skuDetail.getPrice();
				updateText();
			}
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			result.isSuccess();
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure, including a cancelled purchase, leaves the database and button untouched. On
		// success with the matching SKU, the package row is fetched, flagged purchased and written
		// back before the download starts, so the purchase is recorded even if the download later
		// fails.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				return;
			}

			// result is success
			if (purchase.getSku().equals(mPackageId)) {
				FramePackageInfo info = mFramePackageInfoDataSource.findPackageInfo(mPackageId);
				info.setPurchased(true);
				mFramePackageInfoDataSource.insertPackageInfo(info);
				downloadAndExtractPakcage(mPackageId);
			}
		}
	};

	/**
	 * Closes the current dialog fragment, if any, and removes it in a committed transaction. The
	 * extraction callbacks call it before showing the result dialog so the spinner does not
	 * linger.
	 */
	void dismissDialog() {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

		DialogFragment prev = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			// Dismissal is guarded because getDialog can return null; the fragment is removed
			// either way.
			try {
				prev.getDialog().dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ft.remove(prev);
			ft.commit();
		}
	}

	/**
	 * Free packages skip billing: the row is marked purchased and saved, then the same download
	 * path runs, using mPackageId rather than an id taken from info.
	 */
	private void downloadAndExtractFreePackage(FramePackageInfo info) {
		info.setPurchased(true);
		mFramePackageInfoDataSource.insertPackageInfo(info);
		downloadAndExtractPakcage(mPackageId);
	}

	/**
	 * Works in two asynchronous stages. AsyncFileDownloader fetches the package zip from APIUtil's
	 * URL, then PackageExtracter unpacks the saved file under packageId. The INSTALL spinner
	 * appears only after the download has finished, so no dialog is shown during the download
	 * itself.
	 */
	private void downloadAndExtractPakcage(final String packageId) {
		// download
		String fileUrl = APIUtil.getPackageUrl(packageId);
		AsyncFileDownloader downloader = new AsyncFileDownloader(this, fileUrl, new AsyncFileDownloader.FileDownloaderCallback() {
			public void onFailue() {
				showDialog(DIALOG_TYPE.DL_ERROR);
			}

			public void onSuccess(String filepath) {
				try {
					// Wrapped in try because showing a fragment can throw once the activity's
					// state has been saved, for example when the download finishes while the
					// screen is in the background.
					showDialog(DIALOG_TYPE.INSTALL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				PackageExtracter extracter = new PackageExtracter();
				extracter.extractAsync(packageId, filepath, new PackageExtracter.PackageExtractCallback() {

					public void onFailue() {
						try {
							dismissDialog();
							showDialog(DIALOG_TYPE.EXTRACTION_ERROR);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Sends two analytics events, one plain and one with the default locale
					// appended, for example "download_ja_JP". updateButton then re-reads the
					// database so the button reflects the state the extraction left behind.
					public void onSuccess() {
						String locale = Locale.getDefault().toString();
						EasyTracker.getTracker().trackEvent("event", "download", packageId, null);
						EasyTracker.getTracker().trackEvent("event", "download_" + locale, packageId, null);
						try {
							dismissDialog();
							showDialog(DIALOG_TYPE.COMPLETE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						updateButton();
					}
				});
			}
		});
		downloader.execute();
	}

	private void initButtons() {
		Button purchaseButton = (Button) findViewById(R.id.framestore_detail_button_purchase);
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EasyTracker.getTracker().trackEvent("ui_action", "ui_button", "purchase", null);
				// Connectivity is checked first, so neither billing nor a download starts while
				// offline.
				if (!NetUtil.isConnected(getApplicationContext())) {
					showDialog(DIALOG_TYPE.INTERNET_CONNECTION_ERROR);
					return;
				}
				if (mConstInfo == null) {
					Toast.makeText(getApplicationContext(), "unexpected error", Toast.LENGTH_SHORT).show();
					return;
				}
				// Free status is read from mConstInfo here, whereas updateButton uses mIsFree,
				// which onCreate computes once from the same object.
				if (mConstInfo.isFree()) {
					downloadAndExtractFreePackage(mConstInfo);
				} else {
					// The result comes back through onActivityResult with RC_REQUEST, which passes
					// it to mIabHelper, which then calls mPurchaseFinishedListener.
					mIabHelper.launchPurchaseFlow(FrameStoreDetailActivity.this, mPackageId, RC_REQUEST,
							mPurchaseFinishedListener);
				}
			}
		});
	}

	/**
	 * Builds an image loader that caches only on disk, with the memory cache switched off, and
	 * requests images sized to the screen width in pixels.
	 */
	private ImageFetcher initImageFetcher() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(),
				IMAGE_CACHE_DIR);
		cacheParams.memoryCacheEnabled = false;
		cacheParams.diskCacheEnabled = true;
		cacheParams.diskCacheSize = 3;

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		ImageFetcher fetcher = new ImageFetcher(getApplicationContext(), metrics.widthPixels, 9999);
		fetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);
		return fetcher;
	}

	/**
	 * handleActivityResult returns false for request codes it does not own, and only those results
	 * reach the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass on the activity result to the helper for handling
		if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that the views inflate
		// with it.
		this.setTheme(App.APP_THEME);

		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_framestore_detail);

		Intent intent = getIntent();
		mPackageId = intent.getStringExtra(INTENT_PACKAGE_ID);
		mPackageName = intent.getStringExtra(INTENT_PACKAGE_NAME);
		mExpiryDate = intent.getStringExtra(INTENT_PACKAGE_EXPIRE);
		mPrice = intent.getStringExtra(INTENT_PACKAGE_PRICE);
		mDescription = intent.getStringExtra(INTENT_PACKAGE_DESCRIPTION);

		// Package info must be resolved before updateButton runs, because updateButton relies on
		// mIsFree.
		mConstInfo = ConstFramePackageInfo.getInstance().findFramePackageInfo(mPackageId);
		mIsFree = (mConstInfo != null) && mConstInfo.isFree();

		initImageFetcher();

		mFramePackageInfoDataSource = FramePackageInfoDAO.getDataSource();

		initButtons();

		// Billing setup is asynchronous, so the texts drawn by updateText below show the Intent
		// values until the inventory callback replaces the name and price.
		setupInAppBillingHelper();

		updateImages();

		updateButton();

		updateText();
	}

	@Override
	protected void onDestroy() {
		// Disposing the helper releases its billing connection, and setting the field to null
		// prevents a second dispose.
		super.onDestroy();

		if (mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}

	/*
	 * Do action when button or menu item has being pressed
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The action bar's up button closes this screen; every item returns true, so no item falls
		// through to the superclass.
		case android.R.id.home:
			EasyTracker.getTracker().trackEvent("ui_action", "menu_item", "back", null);
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The start and stop calls are paired so analytics records the span during which this
		// screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Builds the helper with a key obtained through Base64Cryption, then starts setup. The
	 * inventory is queried only if setup succeeds; otherwise the query is silently skipped.
	 */
	private void setupInAppBillingHelper() {
		// compute your public key and store it in base64EncodedPublicKey
		String encBase64EncodedPublicKey = Base64Cryption.xor_decode_Base64("");
		mIabHelper = new IabHelper(this, encBase64EncodedPublicKey);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					return;
				}
				mIabHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * Only one dialog is kept at a time under the tag "dialog". Any existing one is dismissed and
	 * removed before the new fragment is shown under the same tag, which is how dismissDialog
	 * later finds it.
	 */
	void showDialog(DIALOG_TYPE type) {

		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		DialogFragment prev = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			try {
				prev.getDialog().dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ft.remove(prev);
			ft.commit();
		}

		DialogFragment newFragment = null;
		switch (type) {
		case INSTALL:
			newFragment = InstallProgressDialogFragment.newInstance();
			newFragment.show(getSupportFragmentManager(), "dialog");
			break;
		case INTERNET_CONNECTION_ERROR:
			newFragment = ResultDialogFragment.newInstance(R.string.alert_title_internet_is_offline_error,
					R.string.alert_message_internet_is_offline_error);
			newFragment.show(getSupportFragmentManager(), "dialog");
			break;
		case DL_ERROR:
			newFragment = ResultDialogFragment.newInstance(
					R.string.frame_store_detail_alert_title_download_error,
					R.string.frame_store_detail_alert_message_download_error);
			newFragment.show(getSupportFragmentManager(), "dialog");
			break;
		case EXTRACTION_ERROR:
			newFragment = ResultDialogFragment.newInstance(R.string.frame_store_detail_alert_title_extraction_error,
					R.string.frame_store_detail_alert_message_extraction_error);
			newFragment.show(getSupportFragmentManager(), "dialog");
			break;
		case COMPLETE:
			newFragment = ResultDialogFragment.newInstance(R.string.frame_store_detail_alert_title_succeed,
					R.string.frame_store_detail_alert_message_succeed);
			newFragment.show(getSupportFragmentManager(), "dialog");
			break;
		}
	}

	/**
	 * Has three states. It shows installed and is disabled when the stored row is downloaded,
	 * shows download when the package is free or purchased, and otherwise shows buy. A missing row
	 * counts as not downloaded.
	 */
	private void updateButton() {
		Button purchaseButton = (Button) findViewById(R.id.framestore_detail_button_purchase);

		FramePackageInfo info = mFramePackageInfoDataSource.findPackageInfo(mPackageId);
		if (info != null && info.isDownloaded()) {
			purchaseButton.setBackgroundResource(R.drawable.btn_installed);
			purchaseButton.setEnabled(false);
		} else {
			if (mIsFree == true || mIsPurchased == true) {
				purchaseButton.setBackgroundResource(R.drawable.button_download);
				purchaseButton.setEnabled(true);
			} else {
				purchaseButton.setBackgroundResource(R.drawable.button_buy);
				purchaseButton.setEnabled(true);
			}
		}
	}

	/**
	 * Each image gets its own fetcher, and both share the disk cache directory.
	 */
	private void updateImages() {
		ImageFetcher fetcher = initImageFetcher();

		// Thumb image
		String thumbUrl = APIUtil.getThumbUrl(mPackageId);
		ImageView thumbImage = (ImageView) findViewById(R.id.framestore_detail_thumb);
		fetcher.loadImage(thumbUrl, thumbImage);

		// Detail image
		ImageView detailImage = (ImageView) findViewById(R.id.framestore_detail_frame_list_image);
		String detailImageUrl = APIUtil.getDetailImageUrl(mPackageId);
		fetcher = initImageFetcher();
		fetcher.loadImage(detailImageUrl, detailImage);
	}

	private void updateText() {
		// Date
		TextView expireText = (TextView) findViewById(R.id.framestore_detail_date);
		expireText.setText(mExpiryDate);

		// Package name
		TextView packageNameText = (TextView) findViewById(R.id.framestore_detail_package_name);
		packageNameText.setText(mPackageName);

		// Price
		TextView priceText = (TextView) findViewById(R.id.framestore_detail_price);
		priceText.setText(mPrice);

		// Description
		WebView descText = (WebView) findViewById(R.id.framestore_detail_description);

		// Without a description the WebView is disabled and left empty.
		if (mDescription == null) {
			descText.setEnabled(false);
		} else {
			String content = mDescription;
			// The description is inserted as raw HTML inside a body, and the asset base URL lets
			// it reference files in the app's assets folder.
			String html = "<html><head></head><body>" + content + "</body></html>";
			descText.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Dialog that indicates that installing zip is processing
	 */
	public static class InstallProgressDialogFragment extends DialogFragment {

		public static InstallProgressDialogFragment newInstance() {
			InstallProgressDialogFragment f = new InstallProgressDialogFragment();
			// Cancelling is turned off on both the fragment and the dialog, so back cannot dismiss
			// the spinner; only dismissDialog or showDialog closes it.
			f.setCancelable(false); // avoid keyevent canceling
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.frame_store_detail_dialog_install));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			return progressDialog;
		}
	}

	/**
	 * Dialog that indicates result of downloading or installing zip
	 */
	public static class ResultDialogFragment extends DialogFragment {

		// Note that parameter titleResId is resource Id of title
		public static ResultDialogFragment newInstance(int titleResId, int msgResId) {
			// Resource ids travel in the arguments under "title" and "msg" so the dialog can be
			// rebuilt after the fragment is recreated.
			ResultDialogFragment f = new ResultDialogFragment();
			// Supply resource Id of title and message of content
			Bundle args = new Bundle();
			args.putInt("title", titleResId);
			args.putInt("msg", msgResId);
			f.setArguments(args);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final int titleId = getArguments().getInt("title");
			final int msgId = getArguments().getInt("msg");
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(titleId);
			alertDialogBuilder.setMessage(msgId);
			alertDialogBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The success title id marks the completion dialog. Confirming it closes the
					// whole activity, while confirming an error dialog only closes the dialog.
					if (titleId == R.string.frame_store_detail_alert_title_succeed) {
						// finish this activity
						getActivity().finish();
					}
				}
			});
			alertDialogBuilder.setCancelable(true);
			AlertDialog alertDialog = alertDialogBuilder.create();
			return alertDialog;
		}
	}
}
