/*
 * Shows the frame-package store as a list and opens a detail screen for the tapped package. Rows
 * come from the shared ConstFramePackageInfo list. Immortal packages are added at once; every
 * other package is added only after a per-package HTTP expiry check answers with success. Expired
 * free packages have their local frames and record deleted in the background. Once in-app billing
 * is set up, store titles and prices replace the local name and price in the shared items list,
 * which backs the adapter. Only the cells present when setup finishes are queried.
 */
package com.cyvitix.otakucameralibrary;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asia.abeja.bitmap.ImageCache;
import asia.abeja.bitmap.ImageFetcher;
import asia.abeja.cryption.Base64Cryption;
import asia.abeja.view.CustomProgressDialog;

import com.actionbarsherlock.view.MenuItem;
import com.android.inappbilling.IabHelper;
import com.android.inappbilling.IabResult;
import com.android.inappbilling.Inventory;
import com.android.inappbilling.SkuDetails;
import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvitix.otakucameralibrary.api.APIUtil;
import com.cyvitix.otakucamera.aws.OtakuCameraAPIClient;
import com.cyvitix.otakucameralibrary.base.BaseFragmentActivity;
import com.cyvitix.otakucameralibrary.config.ConstFramePackageInfo;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucameralibrary.database.FramePackageInfoDAO;
import com.cyvitix.otakucameralibrary.model.FramePackageInfo;
import com.cyvitix.otakucamera.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameStoreListActivity extends BaseFragmentActivity {

	/**
	 * The adapter wraps this same items list, so code that changes items must call
	 * adapter.notifyDataSetChanged() for the ListView to show the change.
	 */
	ListView frameListView = null;
	ArrayList<FrameListViewCell> items = null;
	FrameListViewAdapter adapter = null;
	private FrameInfoDAO mFrameInfoDataSource = null;
	private FramePackageInfoDAO mPackageInfoDataSource = null;
	private static final String IMAGE_CACHE_DIR = "framestore_thumbs";
	private static final int IMAGE_THUMB_SIZE = 240;
	private ImageFetcher mImageFetcher;
	/**
	 * Passed to setMemCacheSizePercent in initImageFetcher as 0.1.
	 */
	private static final float CACHE_PERCEHNT = 0.1f;

	/**
	 * Created on the first background removal and reused by later removals.
	 */
	private CustomProgressDialog progressDialog=null;
	private IabHelper mIabHelper=null;

	/**
	 * Takes expire in seconds and multiplies by 1000 for Date; both 0 and Long.MAX_VALUE return an
	 * empty string, so packages without a real expiry show no text.
	 */
	private String convertExpirlyDate(long expire) {
		if(expire==0 || expire== Long.MAX_VALUE){
			return "";
		}
		// format Expire
		Date expireDate = new Date(expire * 1000);
		// English language with Japan's country code, so month names in the non-Japanese branch
		// come out in English.
		Locale locale = new Locale(Locale.ENGLISH.getLanguage(),
				Locale.JAPAN.getCountry());
		String expireDateString = "";
		String currentLocale = Locale.getDefault().getLanguage();

		// use formatter to show Date
		if (currentLocale.equals(Locale.JAPANESE.getLanguage())) {
			SimpleDateFormat formatterJP = new SimpleDateFormat("", locale);
			expireDateString = formatterJP.format(expireDate);
		} else {
			SimpleDateFormat formatterEn = new SimpleDateFormat(
					"MMM. dd, yyyy", locale);
			// Non-Japanese output is the localized "expires" string, a space, then the date as
			// "MMM. dd, yyyy".
			expireDateString = getString(R.string.frame_store_date_expires)
					+ " "
					+ formatterEn.format(expireDate) + "";
		}

		return expireDateString;
	}

	/**
	 * Must run before the adapter draws a row, because getView calls mImageFetcher.loadImage.
	 */
	private void initImageFetcher() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), IMAGE_CACHE_DIR);

		cacheParams.setMemCacheSizePercent(getApplicationContext(),
				CACHE_PERCEHNT);
		cacheParams.memoryCacheEnabled = true;
		cacheParams.diskCacheEnabled = true;
		cacheParams.diskCacheSize = 5;

		mImageFetcher = new ImageFetcher(getApplicationContext(),
				IMAGE_THUMB_SIZE);
		// The cache is attached through the support fragment manager, and onDestroy closes it.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the layout is inflated with
		// it.
		setTheme(App.APP_THEME);
		super.onCreate(savedInstanceState);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_framestore_list);
		initImageFetcher();
		mFrameInfoDataSource = FrameInfoDAO.getDataSource();
		mPackageInfoDataSource = FramePackageInfoDAO.getDataSource();

		items = new ArrayList<FrameListViewCell>();
		frameListView = (ListView) findViewById(R.id.frameListView);
		adapter = new FrameListViewAdapter(this, R.layout.cell_framelist, items);
		frameListView.setAdapter(adapter);

		// position indexes items directly. The expiry is sent as the formatted display string, not
		// as raw seconds.
		frameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						FrameStoreDetailActivity.class);
				// pass to anotherActivity packageId
				intent.putExtra("INTENT_PACKAGE_ID", items.get(position).packageId);
				intent.putExtra("INTENT_PACKAGE_NAME",
						items.get(position).packageName);
				// DateFormat
				intent.putExtra(
						"INTENT_PACKAGE_EXPIRE",convertExpirlyDate(items.get(position).expire));
				intent.putExtra("INTENT_PACKAGE_PRICE",
						items.get(position).price);
				intent.putExtra("INTENT_PACKAGE_DESCRIPTION",
						items.get(position).description);

				// start FrameStoreDetailActivity
				startActivity(intent);
			}
		});


		// view data
		setPackageInfoList();
		// Runs after setPackageInfoList, so immortal cells are already in items when billing setup
		// finishes. Cells added later by HTTP callbacks may not be part of the SKU query.
		setupInAppBillingHelper();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Called after super.onDestroy. The fetcher is created in onCreate, so it is never null
		// here.
		mImageFetcher.closeCache();

		// Updates the viewed time on the shared package-info singleton each time this screen is
		// destroyed.
		ConstFramePackageInfo.getInstance().updateViewedTime();

		// The helper is disposed and the field cleared so a late billing callback does not use a
		// disposed helper through this field.
		if(mIabHelper!=null){
			mIabHelper.dispose();
			mIabHelper=null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			EasyTracker.getTracker().trackEvent(
					"ui_action",
					"menu_item",
					"back", null);
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, including ones the switch does not handle.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, pending image work is told to stop early and the cache is flushed.
		// onResume clears the flag again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	/**
	 * Deletes one package's local data off the UI thread, with a progress dialog shown for the
	 * duration.
	 */
	private void removeFramePackage(String pname) {
		new AsyncTask<String, Void, Void>(){

			@Override
			protected Void doInBackground(String... params) {
				// The package id passed to execute is used as the package name when removing
				// frames.
				String pkgId = params[0];
				try {
					// Frames are removed before the package record. Any exception is only printed,
					// and onPostExecute still dismisses the dialog.
					mFrameInfoDataSource.removeFramesByPackageName(pkgId);
					mPackageInfoDataSource.removePackageInfo(pkgId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onCancelled () {
				try{
					progressDialog.dismiss();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			protected void onPostExecute(Void result) {
				try{
					progressDialog.dismiss();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			protected void onPreExecute(){
				// The dialog is built lazily on the UI thread and reused, so overlapping removals
				// share one dialog.
				if(progressDialog==null){
					progressDialog = new CustomProgressDialog(FrameStoreListActivity.this);
				}
				progressDialog.show();
			}
		}.execute(pname);
	}


	/**
	 * Adds immortal packages to items synchronously. Every other package waits for its own
	 * asynchronous expiry response, so rows appear in response order until each sort.
	 */
	private void setPackageInfoList() {

		//PackageInfo
		ArrayList<FramePackageInfo> constPkgInfo=ConstFramePackageInfo.getInstance().getList();
		//async client
		AsyncHttpClient client=new AsyncHttpClient();
		// One client carries the basic-auth credentials and user agent for every expiry request
		// sent in the loop below.
		client.setBasicAuth("client_android", Base64Cryption.xor_decode_Base64(""));

		//ua
		String ua_str=OtakuCameraAPIClient.buildUserAgent();
		client.setUserAgent(ua_str);

		for (FramePackageInfo constInfo : constPkgInfo) {
			// Immortal packages skip the network check and are shown even if not enabled. Price
			// stays empty unless the package is free.
			if(constInfo.isImmortal()){
				// free
				String price="";
				if(constInfo.isFree()){
					price = getString(R.string.frame_store_free);
				}

				items.add(new FrameListViewCell(constInfo.getPackageId(), APIUtil.getThumbUrl(constInfo.getPackageId()), 
						constInfo.getPackageName(), price, constInfo.getDescription(), constInfo.getExpireDate(), constInfo.isNew(),constInfo.getPriority()));
				// These cells are not sorted here; they move into priority order only when a later
				// HTTP callback sorts the whole list.
				adapter.notifyDataSetChanged();
			}else{
				// The package's expiry timestamp is sent as the "timestamp" query parameter.
				RequestParams params=new RequestParams("timestamp", String.valueOf(constInfo.getExpireDate()));
				client.get("http://127.0.0.1:18080/v1/isExpired", params,new JsonHttpResponseHandler(){
					// On failure the package is silently left out of the list.
					@Override
					public void onFailure(Throwable arg0, String arg1){
						// nop
					}

					@Override
					public void onSuccess(JSONObject response){
						try {
							// Any status other than "success", or a missing status, drops the
							// package without showing or deleting it.
							if(!response.getString("status").equals("success")){
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						boolean isExpired=false;
						try {

							// The response is looked up by the timestamp string itself. If that
							// key is missing, the JSONException leaves isExpired false and the
							// package is treated as live.
							if(response.getString(String.valueOf(constInfo.getExpireDate())).equals("true")){
								isExpired=true;
							}else{
								isExpired=false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Disabled or expired packages are hidden. Only free packages that are
						// expired are also deleted locally; paid expired ones are just hidden.
						if(!constInfo.isEnable() || isExpired){
							// NOT available
							if(constInfo.isFree() && isExpired){
								/// delete local data
								removeFramePackage(constInfo.getPackageId());
							}
							return;
						}
						String price="";
						if (constInfo.isFree()) {
							price = getString(R.string.frame_store_free);
						}

						items.add(new FrameListViewCell(constInfo.getPackageId(), APIUtil.getThumbUrl(constInfo.getPackageId()), 
								constInfo.getPackageName(), price, constInfo.getDescription(), constInfo.getExpireDate(), constInfo.isNew(),constInfo.getPriority()));
						// sort by priority
						Collections.sort(items, new FrameListViewCellComparator());
						// After each insertion the whole list is re-sorted by ascending priority
						// before the view refreshes.
						adapter.notifyDataSetChanged();

					}
				});
			}
		}
	}



	/**
	 * Row adapter. It keeps its own reference to the list it was built with, which here is the
	 * activity's items.
	 */
	public class FrameListViewAdapter extends ArrayAdapter<FrameListViewCell> {

		private final LayoutInflater mInflater;
		private final ArrayList<FrameListViewCell> mItems;

		public FrameListViewAdapter(Context context, int textViewResourceId,
				ArrayList<FrameListViewCell> objects) {
			super(context, textViewResourceId, objects);
			mItems = objects;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public FrameListViewCell getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * Reuses convertView when given and inflates cell_framelist only when it is null. For this
		 * reason every field of a row, including the new-badge, is reset on each call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.cell_framelist, null);
			}

			FrameListViewCell item = getItem(position);

			// A null cell returns the view without binding, leaving whatever a recycled view
			// already showed.
			if (item != null) {
				// thumbnail
				ImageView imageView = (ImageView) view
						.findViewById(R.id.cell_framelist_thumb);
				// The thumbnail URL is loaded through the cached fetcher, not fetched directly.
				mImageFetcher.loadImage(item.thumbPath, imageView);
				// new icon
				ImageView imageNew = (ImageView) view
						.findViewById(R.id.cell_framelist_thumb_new);
				if (item.isNew) {
					imageNew.setImageResource(R.drawable.framestore_new);
				} else {
					// clear the icon left over from a recycled view
					imageNew.setImageDrawable(null);
				}
				// title
				TextView textView = (TextView) view
						.findViewById(R.id.cell_framelist_title);
				// price
				TextView priceView = (TextView) view
						.findViewById(R.id.cell_framelist_price);
				// expire
				TextView expireView = (TextView) view
						.findViewById(R.id.cell_framelist_expire);

				textView.setText(item.packageName);
				priceView.setText(item.price);
				// Uses the same expiry formatting as the detail intent, so a zero or
				// Long.MAX_VALUE expiry shows blank.
				expireView.setText(convertExpirlyDate(item.expire));
			}
			return view;
		}
	}

	/**
	 * Row model. packageId is final because it is the match key for item clicks and SKU lookups;
	 * name and price are mutable so billing results can overwrite them in place.
	 */
	public class FrameListViewCell {
		public final String packageId;
		public String thumbPath;
		public String packageName;
		public String price;
		public long expire;
		public String description;
		public boolean isNew;
		public int priority=0;

		public FrameListViewCell(String packageId, String thumbPath,
				String name, String price,
				String description, long expire, boolean isNew) {
			this.packageId = packageId;
			this.thumbPath = thumbPath;
			this.packageName = name;
			this.price = price;
			this.expire = expire;
			// A null description becomes "", so the detail intent never carries a null
			// description.
			this.description = (description!=null)?description:"";
			this.isNew = isNew;
		}
		
		/**
		 * The seven-argument form leaves priority at 0; this form sets it after delegating.
		 */
		public FrameListViewCell(String packageId, String thumbPath,
				String name, String price,
				String description, long expire, boolean isNew, int priority) {
			this(packageId,thumbPath,name,price,description,expire,isNew);
			this.priority=priority;
		}

		@Override
		public String toString() {
			return "FrameListViewCell: " + packageId + "," + packageName + "," + price;
		}
	}


	/**
	 * Orders cells by ascending priority.
	 */
	class FrameListViewCellComparator implements Comparator<FrameListViewCell>{
		public int compare(FrameListViewCell c1, FrameListViewCell c2){
			// For example, priorities 1 and 3 give -2, so the priority-1 cell sorts first.
			return c1.priority-c2.priority;
		}
	}

	// InAppBilling
	private void setupInAppBillingHelper(){
		// initialize InApp Billing
		String base64EncodedPublicKey = Base64Cryption
			.xor_decode_Base64("");
		// The helper is created with a key decoded by Base64Cryption and kept in a field until
		// onDestroy disposes it.
		mIabHelper = new IabHelper(this, base64EncodedPublicKey);
		mIabHelper.enableDebugLogging(true);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// On setup failure no prices are fetched, and the rows keep their local names and
				// prices.
				if (!result.isSuccess()) {
					//nop
					return;
				}

				// IAP is set up: query details for the listed packages
				List<String> additionalSkuList=new ArrayList<String>();
				// Every cell's packageId is used as a SKU, including free and immortal packages.
				for (FrameListViewCell com_fVc : items) {
					/** add query list **/
					String pkgName=com_fVc.packageId;
					additionalSkuList.add(pkgName);
				}
				// The first argument asks for SKU details in addition to owned items; results
				// arrive in mQueryFinishedListener.
				mIabHelper.queryInventoryAsync(true,additionalSkuList,mQueryFinishedListener);
			}
		});
	}

	// Listener for query InAPP Billing
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// On failure the cells keep their local name and price.
			if (result.isFailure()) {
				// nothing to update
			} else {
				// For every SKU the inventory reports, all cells are scanned, with no break, so
				// duplicate package ids are all updated.
				List<String> skuList=inventory.getAllStoreSkus();
				for (String sku : skuList) {
					SkuDetails sku_details=inventory.getSkuDetails(sku);

					for (int i=0; i<items.size(); ++i) {
						FrameListViewCell com_fVc=items.get(i);

						if (com_fVc.packageId.equals(sku_details.getSku())) {
							com_fVc.packageName = sku_details.getTitle();
							com_fVc.price = sku_details.getPrice();
							// The cell is changed in place; set stores the same object back at its
							// index.
							items.set(i,com_fVc);
						}
					}
				}
				// refresh
				adapter.notifyDataSetChanged();
			}
		}
	};

}
