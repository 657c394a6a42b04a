/*
 * Shows the frames of KyaryConstants.PACKAGE in a grid of square thumbnails loaded asynchronously
 * through an ImageFetcher with memory and disk caches. The frame list is queried from FrameInfoDAO
 * on each onStart, and the grid's first usable global layout fixes the column size, which resizes
 * every cell and the fetcher's decode size. Only the first frame is selectable until the host
 * marks the fragment unlocked; locked cells show an overlay. Taps are passed to the host activity
 * when it implements FrameSelectedListener.
 */
package com.cyvitix.otakucamera.kyary;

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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import asia.abeja.bitmap.ImageCache;
import asia.abeja.bitmap.ImageFetcher;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FrameInformation;

import java.util.ArrayList;

public class FrameGridFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * Share of app memory given to the thumbnail memory cache, applied only on API levels above
     * Gingerbread MR1.
     */
    private static final float CACHE_PERCEHNT = 0.2f;

    private int mSpacing;

    private int mImageSize;

    private ImageAdapter mAdapter;

    private ImageFetcher mImageFetcher;

    private GridView mGridView;

    private FrameSelectedListener mListener;

    /**
     * Set by the host activity; while false only position 0 is enabled and shown without the
     * overlay.
     */
    private boolean mUnlocked = false;

    /**
     * Replaced wholesale in onStart; the adapter reads this field directly, so it must be notified
     * after each swap.
     */
    private ArrayList<FrameInformation> mFrames = new ArrayList<FrameInformation>();
    private FrameInfoDAO mFrameInfoDataSource = null;
    private FramePackageInfoDAO mPkgInfoDataSource = null;

    public static interface FrameSelectedListener {
        public void onFrameSelect(FrameInformation frame);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hosts that do not implement the listener leave mListener null.
        if (activity instanceof FrameSelectedListener) {
            mListener = (FrameSelectedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFrameInfoDataSource = FrameInfoDAO.getDataSource();
        mPkgInfoDataSource = FramePackageInfoDAO.getDataSource();

        // Spacing and cell size come from theme attributes resolved without following references;
        // a missing attribute yields 0.
        TypedValue v = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.frameGridSpacing, v, false)) {
            mSpacing = TypedValue.complexToDimensionPixelSize(v.data, getResources()
                    .getDisplayMetrics());
        } else {
            mSpacing = 0;
        }

        TypedValue grid = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.frameGridSize, grid, false)) {
            mImageSize = TypedValue.complexToDimensionPixelSize(grid.data, getResources()
                    .getDisplayMetrics());
        } else {
            mImageSize = 0;
        }

        mAdapter = new ImageAdapter(getActivity());

        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_frame_grid, container, false);
        mGridView = (GridView) v.findViewById(R.id.frameGridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);
        // The listener stays registered; onGlobalLayout only acts while the column size is still
        // 0.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        FrameInformation info = mFrames.get(pos);
        mListener.onFrameSelect(info);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Queried again on every start, replacing the list the adapter reads.
        mFrames = mFrameInfoDataSource.findFrameList(KyaryConstants.PACKAGE);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes pending image tasks exit early while paused and flushes the cache; onResume turns
        // early exit back off.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // Rebinds cells so images skipped while paused, and any unlock state set since, are
        // applied.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView lv, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView lv, int scrollState) {
        // Image loading pauses only during a fling and resumes on touch scroll or idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mImageFetcher.setPauseWork(true);
        } else {
            mImageFetcher.setPauseWork(false);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Sizes columns once: after a nonzero size is set, later layouts do nothing. Example:
        // width 720, spacing 8, thumbnail 200 gives 720 / 208 = 3 columns by integer division,
        // then (720 - 8 * 2) / 3 = 234 px per column. If the grid is narrower than one cell,
        // numCounts is 0 and sizing waits for a later layout.
        if (mAdapter.getColumnSize() == 0) {
            int grid_width = mGridView.getWidth();
            int size = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
            int numCounts = (int) Math.floor(grid_width / (mSpacing + size));
            if (numCounts > 0) {
                int columnSize = (grid_width - (mSpacing * (numCounts - 1))) / numCounts;
                mAdapter.setColumnSize(columnSize);
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {

        /**
         * Cell height in pixels; 0 until onGlobalLayout sizes the grid.
         */
        private int mColumnSize;

        /**
         * Shared by every cell; starts at 0 by 0 and is rebuilt as full width by mColumnSize tall.
         */
        private AbsListView.LayoutParams mLayoutParams;

        public ImageAdapter(Context context) {
            mColumnSize = 0;
            mLayoutParams = new AbsListView.LayoutParams(0, 0);
        }

        @Override
        public int getCount() {
            return mFrames.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            return mFrames.size() <= position ? null : mFrames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        private int getColumnSize() {
            return mColumnSize;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int pos) {
            // Matches the overlay rule in getView, so locked cells cannot be clicked.
            return pos >= 0 && pos < mFrames.size() && (pos == 0 || mUnlocked);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            FrameLayout frameContainer = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) FrameGridFragment.this.getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                frameContainer = (FrameLayout) inflater.inflate(R.layout.kyary_grid_item, null);
                frameContainer.setLayoutParams(mLayoutParams);
            } else {
                frameContainer = (FrameLayout) convertView;
            }

            ImageView frameView = (ImageView) frameContainer.findViewById(R.id.image_frame);
            ImageView overlayView = (ImageView) frameContainer.findViewById(R.id.image_overlay);

            // Recycled views created before sizing keep stale params, so any cell whose height
            // differs gets the current ones.
            if (frameContainer.getLayoutParams().height != mColumnSize) {
                frameContainer.setLayoutParams(mLayoutParams);
            }

            FrameInformation info = mFrames.get(pos);
            mImageFetcher.loadImage(info.getPath(), frameView);

            if (pos == 0 || mUnlocked) {
                overlayView.setVisibility(View.INVISIBLE);
            } else {
                overlayView.setVisibility(View.VISIBLE);
            }

            return frameContainer;
        }

        public void setColumnSize(int columnSize) {
            // Ignores repeats so further layout passes do not trigger extra refreshes.
            if (columnSize != mColumnSize) {
                mColumnSize = columnSize;

                mLayoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mColumnSize);

                // The fetcher decodes at the column size, replacing the 0 given at construction.
                mImageFetcher.setImageSize(mColumnSize);
                this.notifyDataSetChanged();
            }
        }
    };

    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                IMAGE_CACHE_DIR);

        // Memory cache only above API 10; the disk cache is enabled in every case.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            cacheParams.setMemCacheSizePercent(getActivity(), CACHE_PERCEHNT);
            cacheParams.memoryCacheEnabled = true;
        } else {
            cacheParams.memoryCacheEnabled = false;
        }
        cacheParams.diskCacheEnabled = true;

        // Image size starts at 0 and is set once columns are measured.
        mImageFetcher = new ImageFetcher(getActivity(), 0);
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
    }

    void setUnlocked(boolean unlocked) {
        mUnlocked = unlocked;
    }

    boolean isUnlocked() {
        return mUnlocked;
    }
}
