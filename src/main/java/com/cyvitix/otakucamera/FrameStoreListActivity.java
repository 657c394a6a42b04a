/*
 * Lists the frame packages in the store and opens FrameStoreDetailActivity for the tapped one.
 * Loader 10003 is restarted on every onStart, so returning from the detail screen reloads the
 * list. FramePackagesCallback shows a progress dialog while the loader runs, feeds results into
 * the adapter, and reports a null or empty result through mHandler. The handler's connection-error
 * dialog closes the activity when OK is pressed. The activity itself supplies the row views
 * through createView.
 */
package com.cyvitix.otakucamera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cyvitix.otakucamera.adapter.FramePackageInformationAdapter;
import com.cyvitix.otakucamera.base.OtakuCameraActivity;
import com.cyvitix.otakucamera.fragment.MessageDialogFragment;
import com.cyvitix.otakucamera.loader.AsyncGetFramePackagesLoader;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.model.FramePackages;
import com.cyvitix.otakucamera.utils.ProgressHandler;
import com.cyvitix.otakucamera.utils.Tracking;
import com.cyvitix.otakucamera.utils.VolleyHelper;

import java.util.List;

public class FrameStoreListActivity extends OtakuCameraActivity implements FramePackageInformationAdapter.ViewCreator
{
	private static final int DIALOG_FINISH = 1;

	/**
	 * Posted from onLoadFinished, where fragment transactions are not allowed, so the dialog is
	 * shown later from handleMessage.
	 */
	private static final int MESSAGE_CONNECTION_ERROR = 1;

	private ImageLoader mImageLoader = null;

	/**
	 * Thumbnail edge length in pixels, applied to every cell in createView.
	 */
	private int mSize = 0;
	private LayoutInflater mInflater = null;
	private FramePackagesCallback mCallback = null;
	private FramePackageInformationAdapter mAdapter = null;
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MESSAGE_CONNECTION_ERROR:
					showConnectionError();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framestore_list);
		mImageLoader = VolleyHelper.getImageLoader();

		mSize = getResources().getDimensionPixelSize(R.dimen.framestore_thumbnail_size);

		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ListView lv = (ListView) findViewById(R.id.frameListView);
		mAdapter = new FramePackageInformationAdapter(this, this);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new OnItemClickListener(this, mAdapter));
		mCallback = new FramePackagesCallback(this, mAdapter, mHandler);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The progress dialog is dismissed here as well, so it is not left attached to a window
		// that is going away.
		FramePackages.getInstance().updateViewedTime();
		mCallback.dismissProgress();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// restartLoader, unlike initLoader, discards earlier results, so every return to this
		// screen fetches the packages again and shows progress again.
		getSupportLoaderManager().restartLoader(10003, null, mCallback);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				Tracking.menu("home");
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public View createView(FramePackageInformation framePackage, int position, View view, ViewGroup parent)
	{
		// Recycled cells are reused, and each field is overwritten below so nothing from the
		// previous row carries over.
		if (view == null)
		{
			view = mInflater.inflate(R.layout.cell_framelist, null);
		}

		// A null package leaves the cell unchanged.
		if (framePackage != null)
		{
			NetworkImageView niv = (NetworkImageView) view.findViewById(R.id.thumb);
			niv.setMaxWidth(mSize);
			niv.setMaxHeight(mSize);
			niv.setImageUrl(framePackage.getThumbPath(), mImageLoader);

			// is_new icon
			ImageView isNew = (ImageView) view.findViewById(R.id.is_new);
			if (framePackage.isNew())
			{
				isNew.setImageResource(R.drawable.framestore_new);
			}
			else
			{
				isNew.setImageResource(R.drawable.framestore_new_disable);
			}

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(framePackage.getPackageName());

			TextView price = (TextView) view.findViewById(R.id.price);
			price.setText(framePackage.getPrice());

			TextView expireAt = (TextView) view.findViewById(R.id.expire);
			// The expiry date is formatted with the date pattern resource and then placed into the
			// expires sentence; the click handler builds the same string for the detail screen.
			String expire = framePackage.getExpireAtFormatted(getString(R.string.frame_store_date_expires_format));
			expireAt.setText(getString(R.string.frame_store_date_expires, expire));
			if (framePackage.isDownloaded())
			{
				view.setBackgroundResource(R.drawable.framestore_cell_bg_click);
			}
			else
			{
				view.setBackgroundResource(R.drawable.list_bg);
			}
		}
		return view;
	}

	@Override
	public void onClickPositive(MessageDialogFragment fragment, DialogInterface di)
	{
		switch (fragment.getDialogId())
		{
			case DIALOG_FINISH:
				finish();
				break;
			default:
				break;
		}
	}

	private void showConnectionError()
	{
		// The dialog cannot be cancelled, so the only way out is OK, whose DIALOG_FINISH id closes
		// the activity.
		new MessageDialogFragment.Builder(this)
				.setId(DIALOG_FINISH)
				.setTitle(R.string.alert_title_internet_is_offline_error)
				.setMessage(R.string.alert_message_internet_is_offline_error)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(R.string.ok)
				.setCancelable(false)
				.create()
				.show(getSupportFragmentManager(), "message_dialog");
	}

	private static class OnItemClickListener implements AdapterView.OnItemClickListener
	{
		private final Context mContext;
		private final FramePackageInformationAdapter mAdapter;

		protected OnItemClickListener(Context context, FramePackageInformationAdapter adapter)
		{
			mContext = context;
			mAdapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The detail screen receives display strings ready to show, and only the package id is
			// looked up again there.
			FramePackageInformation p = mAdapter.get(position);
			Intent i = new Intent(mContext, FrameStoreDetailActivity.class);
			i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_ID, p.getPackageId());
			i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_NAME, p.getPackageName());
			String expire = p.getExpireAtFormatted(mContext.getResources().getString(R.string.frame_store_date_expires_format));
			i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_EXPIRE, mContext.getResources().getString(R.string.frame_store_date_expires, expire));
			i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_PRICE, p.getPrice());
			i.putExtra(FrameStoreDetailActivity.INTENT_PACKAGE_DESCRIPTION, p.getDescription());
			mContext.startActivity(i);
		}
	}

	/**
	 * Owns the loading progress dialog for loader 10003. ProgressHandler pushes the maximum and
	 * progress into it while the dialog exists and ignores updates after it is dismissed.
	 */
	private static class FramePackagesCallback implements LoaderManager.LoaderCallbacks<List<FramePackageInformation>>
	{
		private ProgressDialog mProgress = null;
		private ProgressHandler mProgressHandler = new ProgressHandler()
		{
			@Override
			protected void setProgressMax(int max)
			{
				if (mProgress != null)
				{
					mProgress.setMax(max);
				}
			}

			@Override
			protected void publishProgress(int value)
			{
				if (mProgress != null)
				{
					mProgress.setProgress(value);
				}
			}
		};
		private final Context mContext;
		private final FramePackageInformationAdapter mAdapter;
		private final Handler mHandler;

		protected FramePackagesCallback(Context context, FramePackageInformationAdapter adapter, Handler handler)
		{
			mContext = context;
			mAdapter = adapter;
			mHandler = handler;
		}

		@Override
		public Loader<List<FramePackageInformation>> onCreateLoader(int id, Bundle args)
		{
			// Any id other than 10003 returns a null loader.
			Loader<List<FramePackageInformation>> loader = null;

			switch (id)
			{
				case 10003:
				{
					showProgress();
					loader = new AsyncGetFramePackagesLoader(mContext, mProgressHandler);
					break;
				}
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<List<FramePackageInformation>> loader, List<FramePackageInformation> data)
		{
			// data may be null when an error occurred
			if ((data == null) || data.isEmpty())
			{
				mHandler.sendEmptyMessage(MESSAGE_CONNECTION_ERROR);
			}
			else
			{
				mAdapter.setData(data);
			}
			dismissProgress();
		}

		@Override
		public void onLoaderReset(Loader<List<FramePackageInformation>> loader)
		{
			dismissProgress();
		}

		private void showProgress()
		{
			// The null check prevents a second dialog if onCreateLoader runs again while one is
			// still showing.
			if (mProgress == null)
			{
				mProgress = new ProgressDialog(mContext);
				mProgress.setTitle("Please wait");
				mProgress.setMessage("Loading Frame Package...");
				mProgress.setCancelable(false);
				mProgress.setProgress(0);
				mProgress.show();
			}
		}

		private void dismissProgress()
		{
			if (mProgress != null)
			{
				mProgress.dismiss();
				// Clearing the field lets the next load create a fresh dialog, and makes repeated
				// dismiss calls from onLoadFinished, onLoaderReset and onDestroy harmless.
				mProgress = null;
			}
		}
	}

}
