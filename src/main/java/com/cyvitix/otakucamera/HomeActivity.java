/*
 * Drives the home screen, which either handles an incoming share or parse intent, shows the
 * alternate layout, or builds the frame list. On the list path, loader 10003 fills mPackages, and
 * a non-empty result triggers buildListView. That method downloads posted images over HTTP with
 * basic auth and hands them to ListAdapter; an empty result posts a connection-error message to
 * mHandler instead. Camera and gallery results are stored in onActivityResult, then consumed in
 * onResume, which loads the image into ImageDataHolder and opens FrameSelectActivity. Share
 * buttons open a publish session and post the item's link to the Facebook feed.
 */
package com.cyvitix.otakucamera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import asia.abeja.cryption.Base64Cryption;
import asia.abeja.image.ImageUtils;
import asia.abeja.utils.NetUtil;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookException;
import com.facebook.GraphUser;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.cyvitix.otakucamera.base.OtakuCameraActivity;
import com.cyvitix.otakucameralibrary.AppInfoViewActivity;
import com.cyvitix.otakucamera.fragment.MessageDialogFragment;
import com.cyvitix.otakucamera.kyary.KyaryHelper;
import com.cyvitix.otakucamera.loader.AsyncGetFramePackagesLoader;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.parse.Parse;
import com.cyvitix.otakucamera.parse.ParseAction;
import com.cyvitix.otakucamera.utils.CameraHelper;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.utils.ProgressHandler;
import com.cyvitix.otakucamera.utils.Tracking;
import com.cyvitix.otakucamera.utils.VolleyHelper;
import com.cyvitix.otakucamera.volley.BitmapLruCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HomeActivity extends OtakuCameraActivity {

	/** Key for storing an image uri */
	private static final String IMAGE_KEY = "com.cyvitix.otakucamera.IMAGE";

	/**
	 * The two request codes tell onActivityResult whether a result came from the camera or the
	 * gallery picker.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 0;
	private static final int REQUEST_GALLERY = 1;

	private static final int DIALOG_FINISH = 1;

	/**
	 * The loader callback sends this to mHandler when no packages arrive.
	 */
	private static final int MESSAGE_CONNECTION_ERROR = 1;

	/**
	 * ImageView.setAlpha(int) takes 0 to 255, so 242 leaves the buttons slightly translucent.
	 */
	private static final int TRANSPARENCY = 242;

	/** Uri for storing an image file */
	private Uri mImageUri = null;
	/**
	 * Set by onActivityResult and consumed, then cleared, by onResume once the image is read.
	 */
	private Uri mCapturedUri = null;
	private Uri mPickedUri = null;
	/**
	 * True while the alternate layout is shown. onResume compares it with KyaryHelper.isExpired to
	 * switch layouts.
	 */
	private boolean mKyary = false;
	private View mListviewFooter = null;
	private FramePackagesLoaderCallback mFramePackagesLoaderCallback = null;
	/**
	 * The same list instance is filled by the loader callback and searched by findFrameById and
	 * FrameClickListener.
	 */
	List<FramePackageInformation> mPackages = null;
	ListView mListView = null;
	/**
	 * Saved first visible row and its top offset, restored by the delayed runnables after focus or
	 * result changes.
	 */
	int mListViewPosition = 0;
	int mListViewY = 0;
	/**
	 * 0 requests the "new" order and 1 requests the "rank" order; setOrderButtonState highlights
	 * the matching button.
	 */
	int mListOrder = 0;
	/**
	 * Display width; the height keeps a 700:556 ratio, e.g. 1080 wide gives 1080 / 700 * 556 =
	 * 857.
	 */
	int mImageContainerWidth = 0;
	int mImageContainerHeight = 0;
	/**
	 * IDs the user has already liked. They live on the activity, so they survive the new ListItem
	 * objects created by each list rebuild.
	 */
	ArrayList<String> mClickedIds = null;

	/**
	 * Created as a field of the activity, so it is bound to the main thread and can show the error
	 * dialog there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case MESSAGE_CONNECTION_ERROR:
					showConnectionError();
					break;
				default:
					break;
			}
		}
	};

	private final Facebook mFacebook = new Facebook("");

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A handled intent skips all setup, leaving mListView null; the null checks in the
		// runnables depend on that.
		if (!processReceivedIntent()) {
			// When isExpired is true, the normal frame list is built; otherwise the alternate
			// layout is shown.
			if (KyaryHelper.isExpired(HomeActivity.this, currentTimestamp())) {
				setContentView(R.layout.home);
				mClickedIds = new ArrayList<String>();

		        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				mImageContainerWidth = display.getWidth();
				// Integer division is avoided by using float constants; the cast then truncates,
				// e.g. 857.8 becomes 857.
				mImageContainerHeight = (int)(mImageContainerWidth / 700.0F * 556.0F);

				mPackages = new ArrayList<FramePackageInformation>();
				// buildListView runs only after packages load, so findFrameById can turn frame IDs
				// into names.
				mFramePackagesLoaderCallback = new FramePackagesLoaderCallback(this, mPackages,
						mHandler, new FramePackagesLoaderCallback.OnCompleteListener() {
					@Override
					public void onComplete() {
						buildListView();
					}
				});
		    	// ID 10003 must match the case in onCreateLoader; any other ID yields no loader.
		    	getSupportLoaderManager().restartLoader(10003,
		    			null, mFramePackagesLoaderCallback);

		    	setFacebookSession(savedInstanceState);
		    	mListView = (ListView)findViewById(R.id.top_frame_list);
		    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View header = inflater.inflate(R.layout.top_logo_frame, null);
		        // Header and footer are not selectable. The header takes list position 0, so saved
		        // positions include it.
		        mListView.addHeaderView(header, null, false);
		        mListviewFooter = inflater.inflate(R.layout.top_footer_frame, null);
		        mListView.addFooterView(mListviewFooter, null, false);

				((ImageButton)this.findViewById(R.id.camera_button)).setAlpha(TRANSPARENCY);
				((ImageButton)this.findViewById(R.id.gallery_button)).setAlpha(TRANSPARENCY);
				((ImageButton)this.findViewById(R.id.framestore_button)).setAlpha(TRANSPARENCY);

				setOrderButtonState();

			} else {
				mKyary = true;
				setContentView(R.layout.home_kawaii);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// The position where the window loses focus is the one shown again when it regains it
		if (!hasFocus && mListView != null && mListView.getChildCount() > 0) {
			mListViewPosition = mListView.getFirstVisiblePosition();
			mListViewY = mListView.getChildAt(0).getTop();
		}
		// リストの途中から表示できるように表示して削除する
		Handler handler = new Handler();
		// The zero delay runs this on a later message-loop pass, after pending layout. It jumps to
		// the top, shows the list, then scrolls to the saved row and offset.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (mListView != null) {
					mListView.setSelectionFromTop(0, 0);
					mListView.setVisibility(View.VISIBLE);
					mListView.setSelectionFromTop(mListViewPosition, mListViewY);
				}
			}
		}, 0);
	}

	protected void buildListView() {
		// The URL resource is filled with the order keyword, the configured limit and an offset of
		// "0".
		RemoteFileReader downloader = new RemoteFileReader(
			new HttpGet(getString(
				R.string.url_get_list,
				((mListOrder == 0) ? "new" : "rank"),
				getString(R.string.url_get_list_limit),
				"0"
			)))
			.setBasicAuth(
				"otakucamera_android",
				Base64Cryption.xor_decode_Base64("")
			).setListener(new RemoteFileReader.ParseListener() {
				@Override
				public void onParse(final RemoteFileReader downloader, final String text) {
					List<ListItem> data = new ArrayList<ListItem>();
					// An exception on any record, e.g. a line with fewer than six fields, ends
					// parsing. The records added before it are still shown.
					try {
						// Each line is one comma-separated record: 0 id, 1 image URL, 2 author, 3
						// frame ID, 4 share URL, 5 like count.
						String[] recs = text.split("\n");
						for (int i = 0; i < recs.length; i++) {
							// Blank lines, such as the one after a trailing newline, are skipped.
							if (!recs[i].equals("")) {
								String[] strs = recs[i].split(",");
								String frameName = "";
								// The frame ID is shown as its package name when known, and as the
								// raw ID otherwise.
								FramePackageInformation fp = findFrameById(strs[3]);
								if (fp != null) {
									frameName = fp.getPackageName();
								} else {
									frameName = strs[3];
								}
								ListItem item = new ListItem(
									strs[0],
									strs[2],
									strs[3],
									frameName,
									strs[1],
									strs[4],
									StringToInt(strs[5])
								);
								data.add(item);
							}
						}
					} catch (Exception e) {
						Logger.error("Failed to read and set image list from asset", e);
					}
					// A new adapter replaces the old one on each load, so switching order rebuilds
					// the whole list.
					ListAdapter adapter = new ListAdapter(getApplicationContext(), data);
					mListView.setAdapter(adapter);
				}
		    });
		downloader.execute();
	}

	/**
	 * Returns 0 for any unparsable text, e.g. "abc" or an empty field.
	 */
	protected int StringToInt(String s) {
		int i = 0;
		try {
			i = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return i;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the Facebook session so a login or publish-permission flow launched
        // from here can finish.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }

		// リストの途中から表示できるように表示して削除する
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (mListView != null) {
					mListView.setSelectionFromTop(0, 0);
					mListView.setVisibility(View.VISIBLE);
					mListView.setSelectionFromTop(mListViewPosition, mListViewY);
				}
			}
		}, 0);

		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE:
			if (resultCode == RESULT_OK) {
				mCapturedUri = CameraHelper.capturedUri(data, mImageUri);
			} else {
				if (mImageUri != null) {
					// A cancelled or failed capture deletes the empty MediaStore entry that
					// onClickCamera inserted.
					getContentResolver().delete(mImageUri, null, null);
				}
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				// Only the URI is stored here; onResume reads the image.
				mPickedUri = data.getData();
			}
			break;
		}
	}

	private boolean processReceivedIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A shared image is read and sent to frame selection. If reading fails, the intent falls
		// through to Parse.
		if (action != null && action.equals(Intent.ACTION_SEND)) {
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (readCapturedImage(uri)) {
				Intent i = new Intent(this, FrameSelectActivity.class);
				startActivity(i);
				return true;
			}
		}
		// Otherwise Parse builds an action from the extras, and a non-null action counts as
		// handled.
		ParseAction pa = Parse.createAction(this, intent.getExtras());
		if(pa != null) {
			pa.execute();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFramePackagesLoaderCallback != null) {
			mFramePackagesLoaderCallback.dismissProgress();
		}
	}

    @Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the capture target so the camera result can still be found if the activity was
		// recreated while the camera ran.
		if (savedInstanceState.containsKey(IMAGE_KEY)) {
			mImageUri = savedInstanceState.getParcelable(IMAGE_KEY);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mImageUri != null) {
			outState.putParcelable(IMAGE_KEY, mImageUri);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The result of the camera or gallery (onActivityResult) arrives after onStart, before onResume.
		if (!(mCapturedUri != null && processCapturedImage())) {
			if (mPickedUri != null && processPickedImage()) {
				// pass
			} else {
				// Not expired while showing the normal list switches to the alternate layout in
				// place.
				if (!mKyary && !KyaryHelper.isExpired(HomeActivity.this, currentTimestamp())) {
					mKyary = true;
					setContentView(R.layout.home_kawaii);
				}
				// Expired while showing the alternate layout recreates the activity, so onCreate
				// builds the normal list again.
				if (mKyary && KyaryHelper.isExpired(HomeActivity.this, currentTimestamp())) {
					mKyary = false;
					recreate();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onClickLogo(final View v) {
		// Intent を発行
		Intent i = new Intent(this, AppInfoViewActivity.class);
		startActivity(i);
	}

	public void onClickNew(final View v) {
		// Changing order redraws the toggle buttons and reloads the list from offset 0.
		mListOrder = 0;
		setOrderButtonState();
		buildListView();
	}
	public void onClickBest(final View v) {
		mListOrder = 1;
		setOrderButtonState();
		buildListView();
	}

	protected void setOrderButtonState() {
		((ImageButton)this.findViewById(R.id.tlfr_new)).setImageResource(
			(mListOrder == 0) ? R.drawable.btn_new_on : R.drawable.btn_new_off
		);
		((ImageButton)this.findViewById(R.id.tlfr_best)).setImageResource(
			(mListOrder == 1) ? R.drawable.btn_best_on : R.drawable.btn_best_off
		);
	}

	public void onClickKyary(final View v) {
		Tracking.button("kyary");
		Intent i = new Intent(this, com.cyvitix.otakucamera.kyary.HomeActivity.class);
		startActivity(i);
	}

	public void onClickCamera(final View v) {
		Tracking.button("camera");
		// release image data
		ImageDataHolder.getInstance().flushImages();

		String imageName = currentTimestamp() + ".jpg";

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, imageName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Cleared first so a failed insert leaves no stale target for onActivityResult.
		mImageUri = null;
		try {
			// Inserts an empty MediaStore image, and the camera writes its photo to that URI via
			// EXTRA_OUTPUT.
			mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
			i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
		} catch (UnsupportedOperationException e) {
			Logger.warn(e);
			showMessageDialog(
					R.string.alert_title_image_open_error,
					R.string.alert_message_image_open_error
			);
		}
	}

	public void onClickPhoto(final View v) {
		Tracking.button("photo");
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, REQUEST_GALLERY);
	}

	public void onClickStore(final View v) {
		// When offline, the store is not opened and only a dialog appears.
		if(!NetUtil.isConnected(getApplicationContext())) {
			showMessageDialog(
					R.string.alert_title_internet_is_offline_error,
					R.string.alert_message_internet_is_offline_error
			);
		}
		else {
			Tracking.button("store");
			Intent intent = new Intent(getApplicationContext(), FrameStoreListActivity.class);
			startActivity(intent);
		}
	}

	private boolean processCapturedImage() {
		if (!readCapturedImage(mCapturedUri)) {
			return false;
		}
		// The image is already in ImageDataHolder, so the captured file is removed. Both URIs are
		// cleared so onResume won't reprocess it.
		ImageUtils.removeImage(getApplicationContext(), mCapturedUri);
		mImageUri = null;
		mCapturedUri = null;
		Intent i = new Intent(this, FrameSelectActivity.class);
		startActivity(i);
		return true;
	}

	private boolean processPickedImage() {
		if (!readCapturedImage(mPickedUri)) {
			return false;
		}
		// Cleared so a later onResume does not read the same image again.
		mPickedUri = null;
		Intent i = new Intent(this, FrameSelectActivity.class);
		startActivity(i);
		return true;
	}

	/**
	 * Returns true only when ImageDataHolder reports success. A null URI or a thrown error shows a
	 * dialog and returns false.
	 */
	private boolean readCapturedImage(Uri uri) {
		if (uri == null) {
			Logger.warn("image uri is null");
			showMessageDialog(
					R.string.alert_title_image_open_error,
					R.string.alert_message_image_open_error
			);
		} else {
			try {
			return ImageDataHolder.getInstance().readAsCapturedImage(
					getApplicationContext(),
					uri
			);
			} catch (Throwable e) {
				Logger.error("Failed to read as captured image", e);
				showMessageDialog(
						R.string.alert_title_image_open_error,
						R.string.alert_message_image_open_error
				);
			}
		}
		return false;
	}

    /**
     * Linear search of mPackages. The first matching ID wins, and null is returned when none
     * matches.
     */
    private FramePackageInformation findFrameById(String s) {
    	Iterator<FramePackageInformation> it = mPackages.iterator();
    	while(it.hasNext()) {
    		FramePackageInformation fp = it.next();
    		if (fp.getPackageId().equals(s)) {
    			return fp;
    		}
    	}
    	return null;
    }

    /**
     * Non-static because getClickedSuki reads the activity's mClickedIds.
     */
    public class ListItem {
    	private String mId;
    	private String mAuthorName;
    	private String mImageUrl;
    	private String mFrameId;
    	private String mFrameName;
    	private String mShareUrl;
    	private int mSukiCount;
    	private boolean mClickedSuki;
    	private boolean mClickedShare;

    	public ListItem (String id, String authorName, String frameId, String frameName, String imageUrl, String shareUrl, int sukiCount) {
    		mId = "";
    		mAuthorName = "";
    		mImageUrl = "";
    		mFrameId = "";
    		mFrameName = "";
    		mShareUrl = "";
    		mSukiCount = 0;
    		mClickedSuki = false;
    		mClickedShare = false;

    		mId = id;
    		mAuthorName = authorName;
    		mFrameId = frameId;
    		mFrameName = frameName;
    		mImageUrl = imageUrl;
    		mShareUrl = shareUrl;
    		mSukiCount = sukiCount;
    		mClickedSuki = false;
    		mClickedShare = false;
    	}
    	public String getId() {
    		return mId;
    	}
    	public String getAuthorName() {
    		return mAuthorName;
    	}
    	public String getFrameName() {
    		return mFrameName;
    	}
    	public String getFrameId() {
    		return mFrameId;
    	}
    	public String getImageUrl() {
    		return mImageUrl;
    	}
    	public String getShareUrl() {
    		return mShareUrl;
    	}
    	public int getSukiCount() {
    		return mSukiCount;
    	}
    	public void incrementSukiCount() {
    		mSukiCount++;
    	}
    	public boolean getClickedSuki() {
    		// Like state comes from mClickedIds, not from a field, so it persists across list
    		// reloads.
    		return mClickedIds.contains(getId());
    	}
    	public void setClickedSuki(boolean b) {
    		// The ID is added only when absent, so mClickedIds holds each ID at most once.
    		if (!getClickedSuki()) {
        		mClickedIds.add(getId());
    		}
    	}
    	public boolean getClickedShare() {
    		return mClickedShare;
    	}
    	public void setClickedShare(boolean b) {
    		mClickedShare = b;
    	}
    }

    class ListAdapter extends ArrayAdapter<ListItem> {

		private LayoutInflater mInflater;
		private ImageLoaderEx mImageLoader;

		public ListAdapter(Context context, List<ListItem> objects) {
			// Resource 0 is passed because getView inflates its own layout.
			super(context, 0, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each adapter, and so each buildListView, gets a fresh bitmap cache.
			mImageLoader = new 	ImageLoaderEx(
					VolleyHelper.getRequestQueue(),
					new BitmapLruCache());

		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view;
			// Recycled rows are reused; every view below is rebound for the new item.
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(R.layout.top_frame_list_item, null);
			}
			final ListItem item = getItem(position);
			if (item != null) {
				((TextView)view.findViewById(R.id.tfli_suki_count)).setText(String.valueOf(item.getSukiCount()));
				((ImageButton)view.findViewById(R.id.tfli_suki_button)).setTag(item);
				((ImageButton)view.findViewById(R.id.tfli_suki_button)).setEnabled(!item.getClickedSuki());
				((ImageButton)view.findViewById(R.id.tfli_suki_button)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			    		Tracking.button("suki_" + ((ListItem)v.getTag()).getId());
						// The like is applied locally first: the button is disabled, the item is
						// marked and the count is incremented. The POST is then sent with no
						// listener, so its response is not read.
						v.setEnabled(false);
						((ListItem)v.getTag()).setClickedSuki(true);
						((ListItem)v.getTag()).incrementSukiCount();
						ListAdapter.this.notifyDataSetChanged();
				    	new RemoteFileReader(
				    		new HttpPost(
					    		getString(
						    		R.string.url_post_suki,
						    		((ListItem)v.getTag()).getId()
					    		)))
					    		.setBasicAuth(
					    			"otakucamera_android",
					    			Base64Cryption.xor_decode_Base64("")
					    		)
				    	.execute();
					}
				});
				((ImageButton)view.findViewById(R.id.tfli_share_button)).setTag(item);
				((ImageButton)view.findViewById(R.id.tfli_share_button)).setEnabled(!item.getClickedShare());
				((ImageButton)view.findViewById(R.id.tfli_share_button)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			    		Tracking.button("share_" + ((ListItem)v.getTag()).getId());
						// The scroll position is saved before a possible Facebook login screen, so
						// the list returns to this row.
						v.setEnabled(false);
						((ListItem)v.getTag()).setClickedShare(true);
						mListViewPosition = mListView.getFirstVisiblePosition();
						mListViewY = mListView.getChildAt(0).getTop();
						if (isConnected()) {
							preparePostToFacebook("\u202a#\u200eOtakuCamera\u202c", ((ListItem)v.getTag()).getShareUrl());
						}
					}
				});

				ImageView imageView = (ImageView)view.findViewById(R.id.tfli_image);
				android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
				// The image height is the container height minus a sixth of the width, e.g. 857 -
				// 180 = 677 for 1080.
				params.height = mImageContainerHeight - (int)((float)mImageContainerWidth / 6);
				imageView.setLayoutParams(params);

				// Cancel a previous request
				ImageLoader.ImageContainer old = (ImageLoader.ImageContainer)imageView.getTag();
				// A recycled view's tag holds its previous request, which is cancelled so an old
				// image cannot land in the new row.
				if (old != null) {
					old.cancelRequest();
				}
				ImageLoader.ImageListener l = ImageLoaderEx.getImageListener(
					imageView,
					(ProgressBar)view.findViewById(R.id.tfli_progressbar),
					android.R.drawable.ic_delete
				);
				// The new request's container is kept in the tag for the next reuse.
				imageView.setTag(mImageLoader.get(item.getImageUrl(), l));
			}
	        return view;
		}
	}

    /**
     * オンライン状態のチェックを行う.
     * @return オフラインならfalse
     */
    private final boolean isConnected() {
        // When offline, an alert is shown and false is returned, so sharing is skipped.
        if (!NetUtil.isConnected(getApplicationContext())) {
			new AlertDialog.Builder(HomeActivity.this)
			.setTitle(R.string.alert_title_internet_is_offline_error)
			.setMessage(R.string.alert_message_internet_is_offline_error)
			.setPositiveButton(R.string.alert_button_ok, null)
			.create()
			.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Static nested, so it has no implicit reference to the activity; the context is passed in.
     */
    private static class FramePackagesLoaderCallback implements LoaderManager.LoaderCallbacks<List<FramePackageInformation>> {

    	public interface OnCompleteListener {

    		public void onComplete();
    	}

    	/** Context */
		private final Context mContext;
		private final Handler mHandler;
		/**
		 * This is the activity's own list, so addAll in onLoadFinished fills
		 * HomeActivity.mPackages directly.
		 */
		private List<FramePackageInformation> mPackages;
		private OnCompleteListener mOnCompleteListener = null;

		/** Progress Bar */
		private ProgressDialog mProgress = null;

		/** Progress Handler */
		private ProgressHandler mProgressHandler = new ProgressHandler() {
			@Override
			protected void publishProgress(final int progress) {
				if (mProgress != null) {
					mProgress.setProgress(progress);
				}
			}

			@Override
			protected void setProgressMax(final int max) {
				if (mProgress != null) {
					mProgress.setMax(max);
				}
			}
		};

		protected FramePackagesLoaderCallback(final Context context, List<FramePackageInformation> packages, final Handler handler) {
			mContext = context;
			mHandler = handler;
			mPackages = packages;
		}

		protected FramePackagesLoaderCallback(final Context context, List<FramePackageInformation> packages, final Handler handler, final OnCompleteListener onCompleteListener) {
			this(context, packages, handler);
			mOnCompleteListener = onCompleteListener;
		}

		@Override
		public Loader<List<FramePackageInformation>> onCreateLoader(final int id, final Bundle args) {
			switch (id) {
			// The progress dialog is shown before the loader starts; its handler updates the
			// dialog's progress and maximum.
			case 10003:
				showProgress();
				return new AsyncGetFramePackagesLoader(mContext, mProgressHandler);
			default:
				break;
			}
			return null;
		}

		@Override
		public void onLoadFinished(
				final Loader<List<FramePackageInformation>> loader, final List<FramePackageInformation> items) {
			// A null or empty result sends the connection-error message instead of calling the
			// listener. The dialog is closed in both cases.
			if (items != null && !items.isEmpty()) {
				mPackages.addAll(items);
				if (mOnCompleteListener != null) {
					mOnCompleteListener.onComplete();
				}
			} else {
				mHandler.sendEmptyMessage(MESSAGE_CONNECTION_ERROR);
			}
			dismissProgress();
		}

		@Override
		public void onLoaderReset(final Loader<List<FramePackageInformation>> loader) {
			dismissProgress();
		}

		/**
		 * プログレスバーを表示する.
		 */
		private void showProgress() {
			// The guard keeps repeated calls from stacking dialogs.
			if (mProgress == null) {
				mProgress = new ProgressDialog(mContext);
				mProgress.setTitle("Please wait");
				mProgress.setMessage("Loading Frame Package...");
				mProgress.setCancelable(false);
				mProgress.setProgress(0);
				mProgress.show();
			}
		}

		/**
		 * プログレスバーを閉じる.
		 */
		private void dismissProgress() {
			// Safe to repeat: after the first call mProgress is null, which lets onDestroy call it
			// again.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		}
    }

	private void showConnectionError() {
    	// The dialog cannot be cancelled, so the user must press its button.
    	new MessageDialogFragment.Builder(this)
				.setId(DIALOG_FINISH)
				.setTitle(R.string.alert_title_internet_is_offline_error)
				.setMessage(R.string.alert_message_internet_is_offline_error)
				.setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.ok)
				.setCancelable(false).create()
				.show(getSupportFragmentManager(), "message_dialog");
    }

	private interface OnOpenSessionHandler {
		void onOpen(final Session session);
	}

    private void preparePostToFacebook(final String msg, final String url) {
    	Session session = Session.getActiveSession();
		// A fresh session is created and made active when none exists.
		if (session == null) {
			session = new Session(this);
			Session.setActiveSession(session);
		}
		final Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(final GraphUser user, final Response response) {
				// No user means the session could not be used, so its tokens are cleared and it is
				// dropped; otherwise the post goes ahead.
				if (user == null) {
					Session.getActiveSession().closeAndClearTokenInformation();
					Session.setActiveSession(null);
				} else {
					postToFacebook(msg, url);
				}
			}
		});

		// Opened or closed sessions run the me request directly; other states first open a publish
		// session and run it once OPENED.
		if (session.isOpened() || session.isClosed()) {
			meRequest.executeAsync();
		} else {
			requestOpenSession(session, new OnOpenSessionHandler() {
				@Override
				public void onOpen(final Session session) {
					meRequest.executeAsync();
				}
			});
		}
    }

    private void postToFacebook(final String msg, final String url) {
    	final Bundle parameters = new Bundle();
    	parameters.putString("message", msg);
    	parameters.putString("link", url);

	    showShareProgressDialog();
		// Posts the message and link to the user's feed. The spinner shown above is dismissed when
		// the response arrives.
		new Request(Session.getActiveSession(), "me/feed", parameters, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(final Response response) {
				dismissShareProgressDialog();

				FacebookException error = response.getError();
				// Only success shows an alert, and an error response shows nothing.
				if (error == null) {
					try {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
						alertDialogBuilder.setTitle(R.string.alert_title_posted);
						alertDialogBuilder.setIcon(R.drawable.ic_launcher);
						alertDialogBuilder.setPositiveButton(R.string.alert_button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}
						);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} catch (WindowManager.BadTokenException e) {
						// Showing a dialog after the activity window is gone throws this; it is
						// logged instead.
						Logger.err(e);
					}
				}
			}
		}).executeAsync();
    }

    /**
     * ActiveSession を確立する.
     */
    private void setFacebookSession(final Bundle savedInstanceState) {
        final Session session = Session.getActiveSession();
        // An existing active session is kept. Otherwise one is restored from saved state, or a new
        // one is created.
        if (session == null) {
			Session oldSession = null;
	        if (savedInstanceState != null) {
	        	oldSession = Session.restoreSession(this, null, null, savedInstanceState);
	            Session.setActiveSession(oldSession);
	        }
	        if (oldSession == null) {
    			final Session newSession = new Session(HomeActivity.this);
            	Session.setActiveSession(newSession);
	        }
        }
    }

    private void requestOpenSession(final Session session, final OnOpenSessionHandler openHandler) {
        Session.StatusCallback statusCallback = new Session.StatusCallback() {
        	@Override
	        public void call(final Session session, final SessionState state, final Exception exception) {
	            // Only the OPENED state triggers the handler, and other states are ignored.
	            if (state == SessionState.OPENED) {
	            	Session.setActiveSession(session);
	            	if (openHandler != null) {
	            		openHandler.onOpen(session);
	            	}
	            }
        	}
        };

        Session.OpenRequest openRequest = new Session.OpenRequest(this);
        List<String> permission = new ArrayList<String>();
        // Publishing to the feed needs the publish_actions permission.
        permission.add("publish_actions");
        openRequest.setPermissions(permission);
        openRequest.setCallback(statusCallback);
		session.openForPublish(openRequest);
    }

	private ProgressDialog mShareProgressDialog = null;

	private void showShareProgressDialog() {
		// Each share creates a new spinner, which dismissShareProgressDialog closes from the post
		// callback.
		mShareProgressDialog = new ProgressDialog(HomeActivity.this);
		mShareProgressDialog.setMessage(getString(R.string.progress_dialog_sharing));
		mShareProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mShareProgressDialog.show();
	}

	private void dismissShareProgressDialog() {
		if (mShareProgressDialog != null) {
			mShareProgressDialog.dismiss();
			mShareProgressDialog = null;
		}
	}

}
