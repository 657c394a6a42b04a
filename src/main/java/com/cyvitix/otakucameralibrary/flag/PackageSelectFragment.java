/*
 * Shows the valid frame packages as a horizontal strip of thumbnails and passes taps on to the
 * hosting activity. onCreate and onResume load the package list from FramePackageInfoDAO, and the
 * inner adapter reads that same outer field to build each cell. A layout listener sizes the cells
 * from the fragment's measured height, and mPosition picks the cell drawn with the selected
 * background. The shared ImageFetcher is created in onCreate, paused in onPause, resumed in
 * onResume and has its cache closed in onDestroy.
 */
package com.cyvitix.otakucameralibrary.flag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.cyvitix.otakucameralibrary.R;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucameralibrary.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucameralibrary.model.FramePackageInfo;

import java.util.ArrayList;

public class PackageSelectFragment extends SherlockFragment implements AdapterView.OnItemClickListener{
	
	private static final String IMAGE_CACHE_DIR = "thumbs_package_select";
	/**
	 * Share of the cell height used for the image, with the rest split as padding; a 200 px tall
	 * fragment gives a 160 x 160 image.
	 */
	private static final float  VIEW_CELL_SCALE = 0.8f;
	/**
	 * Passed to setMemCacheSizePercent as a fraction (0.15), not as a whole percent.
	 */
	private static final float	CACHE_PERCEHNT  = 0.15f;
	private static final int    DISC_CACHE_MAX_SIZE_MB = 3;
	
	/**
	 * Shared with the adapter, whose getCount reads it, so each time it is replaced the adapter
	 * must be notified.
	 */
	private ArrayList<FramePackageInfo> mDownloadedPackages = null;
    private ImageFetcher mImageFetcher = null;
    private ImageAdaper  mImageAdapter;
    /**
     * Index of the highlighted cell. It starts at 0, so the first package is highlighted before
     * any tap.
     */
    private int mPosition = 0;
    /**
     * Last non-zero height applied, kept so the layout listener resizes only when the height
     * really changes.
     */
    private int mFragmentHeight;
    
    private FramePackageSelectListener mListener;
    FramePackageInfoDAO mFramePacakageInfoDataSource = null;
    
    public interface FramePackageSelectListener{
    	public void onFramePackageSelect(FramePackageInfo info);
    	public void onFrameStoreSelect();
    }
    
    /**
     * Needs getActivity(), so it can only run once the fragment is attached. The 320 size is a
     * first guess that onGlobalLayout replaces once a real height is known.
     */
    private void initImageFetcher() {
    	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), CACHE_PERCEHNT);
		cacheParams.memoryCacheEnabled = true;
		cacheParams.diskCacheEnabled   = true;
		cacheParams.diskCacheSize      = DISC_CACHE_MAX_SIZE_MB;
		
		mImageFetcher = new ImageFetcher(getActivity(), 320);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	// A failed cast is rethrown with the activity's name, so a host without the callbacks
    	// fails at attach time rather than on the first tap.
    	try {
    		//The activity using this fragment must implement FramePackageSelectListener
    		this.mListener = (FramePackageSelectListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FramePackageSelectListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageFetcher(); 
        
        mFramePacakageInfoDataSource = FramePackageInfoDAO.getDataSource();
        // Loaded here for the first pass; onResume loads it again.
        this.mDownloadedPackages = mFramePacakageInfoDataSource.findValidPackageInfo();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	
    	View v = inflater.inflate(R.layout.fragment_select_package, container, false);
    	final View parent_v = v;//Using to calculate the size of cell object
    	
    	HorizontalListView horizontal_listview = 
        		(HorizontalListView)v.findViewById(R.id.package_select_listview);
        
    	
        mImageAdapter = new ImageAdaper(getActivity().getApplicationContext(), inflater);
        horizontal_listview.setAdapter(mImageAdapter);
        horizontal_listview.setOnItemClickListener(this);
        
        ViewTreeObserver vto = horizontal_listview.getViewTreeObserver();
        // Stays registered and runs on every layout pass. A height of 0, seen before the first
        // measure, is skipped.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int viewheight = parent_v.getHeight();
				if(viewheight!=0 && viewheight != mFragmentHeight){
					mFragmentHeight = viewheight;
					// Keeps the decoded bitmap size equal to the image view size that setHeight
					// computes from the same height.
					mImageFetcher.setImageSize((int)(VIEW_CELL_SCALE*mFragmentHeight), 
							(int)(VIEW_CELL_SCALE*mFragmentHeight));
		            mImageAdapter.setHeight(mFragmentHeight);
		            
		            // Rebinds the visible cells so they pick up the new image layout params.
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
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// Any position at or past the end of the list is treated as the store entry rather than a
    	// package.
    	if(mDownloadedPackages.size() <= position){
    		mListener.onFrameStoreSelect();
    		
    	}else{
    		//Set selected image
    		this.mPosition = position;
    		// Redraws first so the highlight moves to the tapped cell before the listener is
    		// called.
    		this.mImageAdapter.notifyDataSetChanged();
    		
    		FramePackageInfo info = this.mDownloadedPackages.get(position);
    		mListener.onFramePackageSelect(info);
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	    	
    	// Signals the fetcher to cut pending loads short while paused; onResume clears the flag
    	// again.
    	mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	/*　アプリ起動時：onCreate→onResume 次回以降: onResume */
    	if(mFramePacakageInfoDataSource == null){
    		this.mFramePacakageInfoDataSource = FramePackageInfoDAO.getDataSource();
    	}
        // Reloaded on every resume, so packages added or removed while the fragment was paused
        // appear in the strip.
        this.mDownloadedPackages = this.mFramePacakageInfoDataSource.findValidPackageInfo();
        
    	mImageFetcher.setExitTasksEarly(false);
    	mImageAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }

    /* ItemAdapter for image fetching task */
	private class ImageAdaper extends BaseAdapter {
		
		private final Context mContext;
        private final LayoutInflater mInflater;
        /**
         * Stays 0 until setHeight runs, so cells inflated before the first layout have no padding.
         */
        private int mViewCellLayoutPadding = 0;
        
        /**
         * setHeight replaces these objects instead of changing them, so views that already hold
         * the old objects keep the old sizes.
         */
        FrameLayout.LayoutParams mImageViewLayoutParams;
        FrameLayout.LayoutParams mViewCellLayoutParams;
        
        private FrameInfoDAO frameInfoDataSource;
        
        public ImageAdaper(Context context, LayoutInflater inflater) {
            super();
            mContext = context;
            mInflater = inflater;
            mImageViewLayoutParams = 
            		new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mViewCellLayoutParams = 
            		new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameInfoDataSource = FrameInfoDAO.getDataSource();
        }
		@Override
		public int getCount() {
			return mDownloadedPackages.size();
		}

		@Override
		public Object getItem(int position) {
			//Not use
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			FrameLayout l;
			// Padding and cell params are set only when a new cell is inflated; a recycled cell
			// keeps what it had.
			if(convertView == null){	//first rendering
				l = (FrameLayout)mInflater.inflate(R.layout.cell_package_select, null, false);
				l.setLayoutParams(mViewCellLayoutParams);
				l.setPadding(
                        mViewCellLayoutPadding,
                        mViewCellLayoutPadding,
                        mViewCellLayoutPadding,
                        mViewCellLayoutPadding);
				
			}else{						//restore of cache
				l = (FrameLayout)convertView;
			}
			
			ImageView imgView = (ImageView)l.findViewById(R.id.cell_package_select_frame);
			// Only the cell at mPosition gets the selected background; every other cell is reset
			// to the default one, which matters because cells are recycled.
			if(position == mPosition){
				imgView.setBackgroundResource(R.drawable.select_frame_select);
			}else{
				imgView.setBackgroundResource(R.drawable.select_frame_default);
			}
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgView.setLayoutParams(mImageViewLayoutParams);
			
			FramePackageInfo info = PackageSelectFragment.this.mDownloadedPackages.get(position);
			// The thumbnail is the path of the frame found for this package id with 0 as the frame
			// argument.
			FrameInformation frameInfo = frameInfoDataSource.findFrame(info.getPackageId(),0);
			
			ImageButton imageButton = (ImageButton)l.findViewById(R.id.cell_package_select_image);
			imageButton.setBackgroundResource(R.drawable.imageview_packageselect_background);
			imageButton.setScaleType(ImageView.ScaleType.CENTER);
			imageButton.setLayoutParams(mImageViewLayoutParams);
			
			String thumbPath =frameInfo.getPath();
			// The fetcher is given both the path and the button, and it puts the bitmap into that
			// button.
			mImageFetcher.loadImage(thumbPath,imageButton);

			return l;
		}
		
		/**
		 * Both params come from the same height, so the image and its padding add up to about the
		 * full cell.
		 */
		public void setHeight(int viewHeight){
			setImageViewLayoutParams(viewHeight);
			setViewCellLayoutParams(viewHeight);
		}
			 
		/* Regenerate image_view layout prams. The constant value is scaled accordingly */
		private void setImageViewLayoutParams(int viewHeight) {
			int size = (int)(viewHeight * VIEW_CELL_SCALE);
			this.mImageViewLayoutParams = 
            		new FrameLayout.LayoutParams(size, size);
		}
		
		/* Regenerate item cell layout params. The constant value is scaled accordingly */
		private void setViewCellLayoutParams(int viewHeight) {
			// With a 200 px height, each side gets about a tenth of the height (close to 20 px,
			// rounded down by the int cast), which centres the 160 px image in the 200 px cell.
			this.mViewCellLayoutPadding = (int)(viewHeight * (1-VIEW_CELL_SCALE) / 2);
			this.mViewCellLayoutParams = 
            		new FrameLayout.LayoutParams(viewHeight, viewHeight);
		}
	}
	

}
