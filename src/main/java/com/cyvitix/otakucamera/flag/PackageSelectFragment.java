/*
 * Shows the downloaded, valid frame packages as a horizontal strip of thumbnails and reports taps
 * to the host activity through FramePackageSelectListener. The package list comes from the
 * FramePackageInfoDAO instance in onCreate and is reloaded in onResume. Each cell's image path is
 * taken from frame 0 of its package through FrameInfoDAO and loaded by an ImageFetcher with memory
 * and disk caches. Cell and image sizes are recomputed from the fragment's measured height once
 * layout happens. mPosition marks the highlighted cell and is shared by the click handling and the
 * adapter.
 */
package com.cyvitix.otakucamera.flag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import asia.abeja.bitmap.ImageCache;
import asia.abeja.bitmap.ImageFetcher;
import asia.abeja.view.HorizontalListView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.utils.SharedPreferencesHelper;

import java.util.ArrayList;

public class PackageSelectFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private static final String IMAGE_CACHE_DIR = "thumbs_package_select";
	private static final float CACHE_PERCEHNT = 0.15f;
	private static final int DISC_CACHE_MAX_SIZE_MB = 3;
	
	/**
	 * Fraction of the fragment height used for each image; the other 20% becomes padding around
	 * it. A height of 200 gives 160 px images with 20 px padding on each side.
	 */
	private static final float VIEW_CELL_SCALE = 0.8f;
	/**
	 * Last nonzero measured height. It is zero before the first layout and lets the layout
	 * listener skip callbacks that bring no change.
	 */
	private int mFragmentHeight;
	
	private ImageAdaper mImageAdapter;
	
	private FramePackageSelectListener mListener;
	
	private ArrayList<FramePackageInformation> mDownloadedPackages = null;
	
	private ImageFetcher mImageFetcher = null;
	
	/**
	 * Index of the highlighted cell; it starts at 0, so the first package is highlighted before
	 * any tap.
	 */
	private int mPosition = 0;
	
    FramePackageInfoDAO mFramePacakageInfoDataSource = null;
    
	public interface FramePackageSelectListener {
		public void onFramePackageSelect(FramePackageInformation info);
		public void onFrameStoreSelect();
	}
	
	/**
	 * The disk cache limit works out to 3 * 1024 * 1024 = 3,145,728 bytes. The fetcher starts at
	 * size 320 until onGlobalLayout supplies a measured size, so it must exist before
	 * onCreateView's listener runs.
	 */
	private void initImageFetcher() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), CACHE_PERCEHNT); 
		cacheParams.memoryCacheEnabled = true;
		cacheParams.diskCacheEnabled = true;
		cacheParams.diskCacheSize = DISC_CACHE_MAX_SIZE_MB * 1024 * 1024;
		
        // Create ImageFetcher self informed size
		mImageFetcher = new ImageFetcher(getActivity(), 320);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
	}
	
	/**
	 * Fails at attach time when the host activity does not implement the listener, so later code
	 * can call mListener directly.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            mListener = (FramePackageSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FramePackageSelectListener");
        }
	}
	
	/**
	 * getDataSource returns null unless createDAOInstance has already been called before this
	 * fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initImageFetcher();
		
		mFramePacakageInfoDataSource = FramePackageInfoDAO.getDataSource();
		mDownloadedPackages = mFramePacakageInfoDataSource.findValidPackageInfo();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View v;
		v = inflater.inflate(R.layout.fragment_select_package, container, false);
		
		HorizontalListView view = (HorizontalListView) v.findViewById(R.id.package_select_listview);
		mImageAdapter = new ImageAdaper(inflater);
		view.setAdapter(mImageAdapter);
		view.setOnItemClickListener(this);
		
		// Fragmentのサイズ取得
	    view.getViewTreeObserver().addOnGlobalLayoutListener(
	            new ViewTreeObserver.OnGlobalLayoutListener() {
	                @Override
	                public void onGlobalLayout() {
	                    final int fragmentHeight = v.getHeight();
	                    
	                    // Skips the zero height seen before measurement and any repeat of the same
	                    // height, so resizing and redrawing happen only on a real change. A 200 px
	                    // fragment sets the fetcher to 160x160.
	                    if (fragmentHeight != 0 && fragmentHeight != mFragmentHeight) {
		                    mFragmentHeight = fragmentHeight;
		                    mImageFetcher.setImageSize((int) (mFragmentHeight * VIEW_CELL_SCALE), (int) (mFragmentHeight * VIEW_CELL_SCALE));
		                    mImageAdapter.setHeight(mFragmentHeight);
		                    mImageAdapter.notifyDataSetChanged();
	                    }
	                }
	            });
	    
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
	
	/**
	 * Any position at or past the end of the package list opens the store instead of selecting a
	 * package.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(mDownloadedPackages.size() <= position) {
			mListener.onFrameStoreSelect();
		} else {
			selectPackageByPosition(position);
		}
	}
	
	/**
	 * Tells the fetcher to stop pending work early and flushes its cache while the fragment is
	 * paused; onResume turns the early exit off again.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    mImageFetcher.setExitTasksEarly(true);
	    mImageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (mFramePacakageInfoDataSource == null) {
			mFramePacakageInfoDataSource = FramePackageInfoDAO.getDataSource();
		}
		// Reloaded on every resume, so packages downloaded while the fragment was paused appear in
		// the strip.
		mDownloadedPackages = mFramePacakageInfoDataSource.findValidPackageInfo();

	    mImageFetcher.setExitTasksEarly(false);
	    mImageAdapter.notifyDataSetChanged();

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    // An id saved under last_downloaded_package_id is selected once, then removed, so it acts
	    // on one resume only. An empty value means nothing to select. An id missing from the valid
	    // list selects nothing, but the key is still removed.
	    String pid = prefs.getString("last_downloaded_package_id", "");
	    if(!pid.isEmpty()) {
	    	selectPackageById(pid);
	    	SharedPreferencesHelper.persist(prefs.edit().remove("last_downloaded_package_id"));
	    }
	}
	
	/**
	 * Sets the highlight and redraws before notifying the listener; position must be inside the
	 * package list, or get throws.
	 */
	private void selectPackageByPosition(int position) {
		mPosition = position;
		mImageAdapter.notifyDataSetChanged();
		FramePackageInformation info = mDownloadedPackages.get(position);
		mListener.onFramePackageSelect(info);
	}

	/**
	 * Linear search by id: the first match wins, and an unknown id leaves the selection unchanged.
	 */
	private void selectPackageById(String id) {
		for(int i = 0; i < mDownloadedPackages.size(); i++) {
			FramePackageInformation p = mDownloadedPackages.get(i);
			if(p.getPackageId().equals(id)) {
				selectPackageByPosition(i);
				break;
			}
		}
	}

	/*******************************************************************************/
	// private class
	// 
    private class ImageAdaper extends BaseAdapter {
    	
        private final LayoutInflater mInflater;
        
        /**
         * Padding applied on all four sides of each cell; it stays zero until setHeight runs.
         */
        private int mViewCellLayoutPadding = 0;
        
        /**
         * Both start as wrap/match-parent placeholders and are replaced by fixed squares when
         * setHeight runs.
         */
        FrameLayout.LayoutParams mImageViewLayoutParams;
        FrameLayout.LayoutParams mViewCellLayoutParams;
        private FrameInfoDAO frameInfoDataSource;
        
        public ImageAdaper(LayoutInflater inflater) {
        	mInflater = inflater;
        	mImageViewLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        	mViewCellLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        	frameInfoDataSource = FrameInfoDAO.getDataSource();
        }
        
		@Override
		public int getCount() {
	        return mDownloadedPackages.size();
		}

		@Override
		public Object getItem(int position) {
	        return null;
		}
		
        @Override
        public long getItemId(int position) {
            return position;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout fl;
			ImageView imgView;
            // Check if the we're reusing a cell, if not create a new one.
            if (convertView == null) {
            	// Cell is null, construct a new frame
            	fl = (FrameLayout) mInflater.inflate(R.layout.cell_package_select, null, false);
            } else {
            	// Cell is recycled, use it
                fl = (FrameLayout) convertView;
            }
            // Layout, padding and background are reset on every call, so a recycled cell never
            // keeps the state of the position it showed before.
            fl.setLayoutParams(mViewCellLayoutParams);
            fl.setPadding(mViewCellLayoutPadding, mViewCellLayoutPadding, mViewCellLayoutPadding, mViewCellLayoutPadding);
            
        	imgView = (ImageView) fl.findViewById(R.id.cell_package_select_frame);
            if(position == mPosition) {
            	imgView.setBackgroundResource(R.drawable.select_frame_select);
            } else {
            	imgView.setBackgroundResource(R.drawable.select_frame_default);
            }
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgView.setLayoutParams(mImageViewLayoutParams);
            
            FramePackageInformation info = mDownloadedPackages.get(position);
            // The thumbnail comes from frame 0 of this package in the frame table, not from a path
            // stored on the package row.
            FrameInformation frameInfo = frameInfoDataSource.findFrame(info.getPackageId(), 0);
            ImageButton imageButton = (ImageButton) fl.findViewById(R.id.cell_package_select_image);
            imageButton.setBackgroundResource(R.drawable.imageview_packageselect_background);
            imageButton.setScaleType(ImageView.ScaleType.CENTER);
            imageButton.setLayoutParams(mImageViewLayoutParams);
            String thumbPath = frameInfo.getPath();
            mImageFetcher.loadImage(thumbPath, imageButton);

            return fl;
		}
		
        public void setHeight(int viewHeight) {
            setImageViewLayoutParams(viewHeight);
            setViewCellLayoutParams(viewHeight);
        }

        /**
         * Square side of 80% of the height, truncated to an int.
         */
        private void setImageViewLayoutParams(int viewHeight) {
            int height = (int)(viewHeight * VIEW_CELL_SCALE);
            mImageViewLayoutParams = new FrameLayout.LayoutParams(height, height);
        }
        
		/**
		 * The cell is a square of the full height with padding of ((1 - 0.8) * h) / 2 on each
		 * side. For h = 200 that is 20, leaving 160 px, which matches the image size from
		 * setImageViewLayoutParams.
		 */
		private void setViewCellLayoutParams(int viewHeight) {
            mViewCellLayoutPadding = (int)((viewHeight * (1.0f - VIEW_CELL_SCALE)) / 2);
            mViewCellLayoutParams = new FrameLayout.LayoutParams(viewHeight, viewHeight);
		}
    }
}
