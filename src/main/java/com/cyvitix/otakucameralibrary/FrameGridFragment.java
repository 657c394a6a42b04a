/*
 * Shows the frames of one frame package as a grid of thumbnails and passes the tapped frame to the
 * host activity. onCreate loads the first valid package's frames from the DAOs, then builds the
 * adapter and an ImageFetcher with memory and disk caches. onCreateView wires up the grid, and the
 * first usable layout pass sizes the columns and item height from the grid width. The adapter puts
 * one row of zero-height placeholder cells ahead of the frames, so positions are offset by the
 * column count when indexing frameInfoList.
 */
package com.cyvitix.otakucameralibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import asia.abeja.bitmap.ImageCache;
import asia.abeja.bitmap.ImageFetcher;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucameralibrary.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucameralibrary.model.FramePackageInfo;
import com.cyvitix.otakucameralibrary.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Logger;

import java.util.ArrayList;

public class FrameGridFragment extends Fragment implements AdapterView.OnItemClickListener {

	public FrameGridFragment() {
		Logger.start();
	}

    /**
     * The host activity must implement this; onAttach casts the activity to it, and onItemClick
     * delivers the chosen frame through it.
     */
    public interface FrameSelectedListener {
        public void onFrameSelect(FrameInformation info);
    }
    
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private FrameSelectedListener mListener;
    private ArrayList<FrameInformation> frameInfoList = null;
    private FrameInfoDAO mFrameInfoDataSource = null;
    private FramePackageInfoDAO mPkgInfoDataSource = null;
    private static final float CACHE_PERCEHNT = 0.2f;

	void initImageFetcher() {
		Logger.start();
		// キャッシュの設定
        ImageCache.ImageCacheParams cacheParams =
            new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        
        // On API level 10 and below only the disk cache is enabled.
        if (Build.VERSION.SDK_INT > 10){
        	cacheParams.setMemCacheSizePercent(getActivity(), CACHE_PERCEHNT); //Set memory cache to % of app memory
        	cacheParams.memoryCacheEnabled = true;
        }
        else {
        	cacheParams.memoryCacheEnabled = false;        	
        }

        cacheParams.diskCacheEnabled = true;
        
		// ImageFetcher
    	mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
    	// The cache is registered through the activity's support fragment manager, so
    	// getActivity() must be non-null here. The fetcher starts at the resource thumbnail size,
    	// which setItemHeight later replaces with the measured cell height.
    	mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}

	public void loadDefaultFrameInfo(){
		Logger.start();

		ArrayList<FramePackageInfo> pkgList = mPkgInfoDataSource.findValidPackageInfo();
		// Only the first package from findValidPackageInfo is shown. An empty result makes
		// ArrayList.get throw IndexOutOfBoundsException, so at least one valid package must exist.
		FramePackageInfo pkg = pkgList.get(0);

		String packegeId = pkg.getPackageId();
		this.loadFrameInfo(packegeId);
	}
	
	public void loadFrameInfo(String packageId) {
		Logger.start();
		
		frameInfoList = mFrameInfoDataSource.findFrameList(packageId);
		
		// onCreate calls this before the adapter exists, hence the null check. Later calls, such
		// as from FrameSelectActivity.onFramePackageSelect, refresh the grid.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		Logger.start();
		super.onAttach(activity);
		
		try {
			// A host that does not implement the listener fails here at attach time, with a
			// message naming the activity, rather than on the first tap.
			mListener = (FrameSelectedListener) activity;
		} catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FrameSelectedListener");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.start();
		super.onCreate(savedInstanceState);

		mFrameInfoDataSource = FrameInfoDAO.getDataSource();
		mPkgInfoDataSource = FramePackageInfoDAO.getDataSource();

		// Frames load before the adapter is built, so frameInfoList is filled before getCount can
		// run.
		this.loadDefaultFrameInfo();

    	mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
    	mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        mAdapter = new ImageAdapter(getActivity());		
    	this.initImageFetcher();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.start();
		
		View v = inflater.inflate(R.layout.fragment_frame_grid, container, false);

		final GridView mGridView = (GridView) v.findViewById(R.id.frameGridView);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            	Logger.start();
            }
            
            // Loading is paused only during a fling; touch scrolling or idle resumes it.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            	Logger.start();
                // fling中は workをポーズさせる
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) mImageFetcher.setPauseWork(true);
                else mImageFetcher.setPauseWork(false);
            }
        });
		
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    	// This runs on every layout pass but sizes the grid only while the adapter
                    	// still reports zero columns. Example: a 720 px grid with 100 px
                    	// thumbnails and 4 px spacing gives 720 / 104 = 6 columns by integer
                    	// division, and cells 720 / 6 - 4 = 116 px tall. A grid narrower than one
                    	// thumbnail plus its spacing gives 0 columns and is retried on the next
                    	// pass.
                    	Logger.start();
                        //Object: The number of columns, dynamically calculated based on the width of the
                        //proportional to the ImageView minimum size specified in XML
                        if (mAdapter.getNumColumns() == 0) {
                            int numColumns = (int) Math.floor(
                            		mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            
                            if (numColumns > 0) {
                                int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                // setNumColumns does not notify on its own. The grid picks up the
                                // placeholder row through the notifyDataSetChanged in
                                // setItemHeight, which is skipped only when the height is
                                // unchanged.
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                            }
                        }
                    }
				});

		return v;
	}

	@Override
	public void onDestroy() {
		Logger.start();
		super.onDestroy();
		
		mImageFetcher.closeCache();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Logger.start();
		
		// The item id, not the position, indexes frameInfoList: with 6 columns, a tap at position
		// 8 has id 2 and selects frame 2. The host's onFrameSelect ignores its argument and starts
		// TrimmingActivity, so the choice is kept in ImageDataHolder.
		ImageDataHolder.getInstance().setFrameInfo(frameInfoList.get((int)id));

		EasyTracker.getTracker().trackEvent("ui_action", "frame_press", ImageDataHolder.getInstance().getFrameInfo().getFrameName(), null);

		mListener.onFrameSelect(ImageDataHolder.getInstance().getFrameInfo());
	}
	
	@Override
	public void onPause() {
		Logger.start();
		super.onPause();
		
		// While paused, running fetch tasks are told to exit early and the cache is flushed;
		// onResume clears the flag.
		mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
	}
	
	@Override
	public void onResume() {
		Logger.start();
		super.onResume();

		mImageFetcher.setExitTasksEarly(false);
        // Rebinding every cell restarts thumbnail loads that exited early during the pause.
        mAdapter.notifyDataSetChanged();
	}

    /**
     * The first mNumColumns positions are empty views forming a blank first row, followed by one
     * thumbnail cell for each entry of frameInfoList.
     */
    private class ImageAdapter extends BaseAdapter {
    	private final Context mContext;
    	private AbsListView.LayoutParams mImageViewLayoutParams;
    	private int mItemHeight = 0;
    	private int mNumColumns = 0;
    	
    	public ImageAdapter(Context context) {
    		Logger.start();
    		mContext = context;
    		mImageViewLayoutParams = new AbsListView.LayoutParams(
    				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    		
    		// アクションバーの高さを取得する (結果は使用していない)
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            	TypedValue.complexToDimensionPixelSize(tv.data,
            			context.getResources().getDisplayMetrics());
            }
    	}
    	
    	@Override
    	public int getCount() {
    		Logger.start();    		
    		// The count includes the placeholder row: 10 frames on 6 columns give 16 positions.
    		// Before the first sizing pass mNumColumns is 0, so only the frames are counted.
    		return frameInfoList.size() + mNumColumns;
    	}

    	@Override
    	public Object getItem(int position) {
    		Logger.start();
    		
			Object item;
    		if (position < mNumColumns) {
    			item = null;
    		} else {
    			item = frameInfoList.get(position - mNumColumns);
    		}
    		
    		return item;
    	}
    	
    	@Override
    	public long getItemId(int position) {
			long id;
    		// Frame positions map to their index in frameInfoList (position 7 with 6 columns has
    		// id 1); every placeholder cell gets id 0.
    		if (position < mNumColumns) {
    			id = 0;
    		} else {
    			id = position - mNumColumns;
    		}
    		
    		return id; 
    	}
    	
		@Override
		public int getItemViewType(int position) {
			Logger.start();
		    // Placeholders use type 1 and thumbnails type 0, so recycling never passes a plain
		    // View to a thumbnail slot, where getView casts convertView to ImageView.
		    return (position < mNumColumns) ? 1 : 0;
		}

    	@Override
    	public int getViewTypeCount() {
    		Logger.start();
    		// Two different item types
    	    return 2;
    	}

		@Override
    	public boolean hasStableIds() {
    		Logger.start();
    		return true;
    	}

		private int getNumColumns() {
			return mNumColumns;
		}

    	@Override
    	public View getView(int position, View convertView, ViewGroup container) {
    		Logger.start();

            // 最初の行は高さ0の空のview
    		View v;
    		if (position < mNumColumns) {
    			if (convertView == null) {
    				convertView = new View(mContext);
    			}
                // Height 0 is set on every bind, recycled views included, so the placeholder row
                // takes no space.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                		AbsListView.LayoutParams.MATCH_PARENT, 0));
    			v = convertView;
    		} else { // 2行目以降では image が表示される
                ImageView imageView;
    			if (convertView == null) { // if it's not recycled, initialize some attributes
            		imageView = new ImageView(mContext);
            		v = imageView;
            		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            		imageView.setLayoutParams(mImageViewLayoutParams);
    			} else {
    				imageView = (ImageView) convertView;
    				v = imageView;
    			}

                // 画像サイズが変化した場合などの対応
    			if (imageView.getLayoutParams().height != mItemHeight) {
    				// Recycled cells sized before the latest setItemHeight get the current params,
    				// which carry mItemHeight.
    				imageView.setLayoutParams(mImageViewLayoutParams);
    			}

    			// Finally load the image into the ImageView
    			FrameInformation info = frameInfoList.get(position - mNumColumns);
    			mImageFetcher.loadImage(info.getPath(), imageView);
    		}    		
    		return v;
    	}

    	/**
    	 * Sets the item height. Useful for when we know the column width so the height can be set to match.
    	 *
    	 * @param height
    	 */
    	public void setItemHeight(int height) {
    		Logger.start();
    		
    		// An unchanged height returns early, skipping the rebuild and the full grid refresh.
    		if (height == mItemHeight) {
    			return;
    		}

    		mItemHeight = height;
    		mImageViewLayoutParams =
    				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
    		mImageFetcher.setImageSize(height);
    		notifyDataSetChanged();
    	}
    	
    	public void setNumColumns(int numColumns) {
    		mNumColumns = numColumns;
    	}
    }
}
