/*
 * Shows the frames of one frame package as a grid of square thumbnails and reports a tapped frame
 * to the host activity through FrameSelectedListener. The package comes from saved state or, on a
 * fresh start, the first valid package; selectFramePackage switches it later. Frames are loaded
 * from FrameInfoDAO on every start and on every package switch. The cell size is unknown until the
 * grid is laid out, so onGlobalLayout computes it once from the grid width. It then feeds that
 * size to both the adapter and the ImageFetcher, whose work is paused during flings and stopped
 * early while the fragment is paused.
 */
package com.cyvitix.otakucamera;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import android.widget.TextView;

import asia.abeja.bitmap.ImageCache;
import asia.abeja.bitmap.ImageFetcher;

import com.google.analytics.tracking.android.EasyTracker;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.model.FramePackageInformation;

import java.util.ArrayList;

public class FrameGridFragment extends Fragment implements AdapterView.OnItemClickListener, GridView.OnScrollListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Bundle keys; onCreate restores from them only when both are present.
     */
    private static final String STATE_PACKAGE_ID = "package_id";
    private static final String STATE_EXPIRE_AT = "expire_at";

    public interface FrameSelectedListener {
        public void onFrameSelect(FrameInformation frameInfo);
    }

    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final float CACHE_PERCENT = 0.2f;

    private ArrayList<FrameInformation> mFrames = new ArrayList<FrameInformation>();
    private TextView mDescriptionTextView;
    private GridView mGridView;
    private int mSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private int mImageSize;
    /**
     * Set only when the host activity implements FrameSelectedListener; it stays null otherwise.
     */
    private FrameSelectedListener mListener;
    private String mPackageId = null;
    /**
     * Long.MAX_VALUE, like 0, means there is no expiry to show (see updateExpireAt).
     */
    private long mExpireAt = Long.MAX_VALUE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FrameSelectedListener) {
            mListener = (FrameSelectedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_PACKAGE_ID) && savedInstanceState.containsKey(STATE_EXPIRE_AT)) {
            mPackageId = savedInstanceState.getString(STATE_PACKAGE_ID);
            mExpireAt = savedInstanceState.getLong(STATE_EXPIRE_AT);
        }
        else {
            // Without saved state, the first valid package is shown. An empty list throws, so the
            // fragment cannot be created unless at least one valid package exists.
            ArrayList<FramePackageInformation> packageList =
                    FramePackageInfoDAO.getDataSource().findValidPackageInfo();
            if (packageList.isEmpty()) {
                throw new IllegalStateException("No packages found");
            }
            FramePackageInformation info = packageList.get(0);
            mPackageId = info.getPackageId();
            mExpireAt = info.getExpireDateTime();
        }

        TypedValue outValue = new TypedValue();
        // Reads the theme's frameGridSpacing dimension without resolving references and converts
        // it to pixels. Themes lacking the attribute get zero spacing.
        if (getActivity().getTheme().resolveAttribute(R.attr.frameGridSpacing, outValue, false)) {
            mSpacing = TypedValue.complexToDimensionPixelSize(outValue.data,
                    getResources().getDisplayMetrics());
        } else {
            mSpacing = 0;
        }

        // The thumbnail dimension is only the fetcher's starting size; onGlobalLayout later
        // replaces it with the measured column size.
        mImageSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        mAdapter = new ImageAdapter(getActivity());
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_frame_grid, container, false);
        mGridView = (GridView) v.findViewById(R.id.frameGridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);
        // The listener stays registered, but onGlobalLayout does work only while the column size
        // is still zero.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        mDescriptionTextView = (TextView) v.findViewById(R.id.text_description);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_PACKAGE_ID, mPackageId);
        outState.putLong(STATE_EXPIRE_AT, mExpireAt);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start picks up frames stored while the fragment was stopped.
        reloadFrameInfo();
        updateExpireAt();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Clicks outside the current list are ignored.
        if (pos >= 0 && pos < mFrames.size()) {
            FrameInformation frameInfo = mFrames.get(pos);
            EasyTracker.getTracker().trackEvent("ui_action", "frame_press", frameInfo.getFrameName(), null);
            mListener.onFrameSelect(frameInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending loads early and flushes the cache before the fragment leaves the
        // foreground; onResume clears the flag and redraws.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Do nothing
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Pause fetcher to ensure smoother scrolling when flinging
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mImageFetcher.setPauseWork(true);
        } else {
            mImageFetcher.setPauseWork(false);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (mAdapter.getColumnSize() == 0) {
            final int w = mGridView.getWidth();
            final int size = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
            // The division w / (mSpacing + size) is integer division, so floor leaves it
            // unchanged. With w = 720, spacing 8 and size 200, this gives 720 / 208 = 3 columns.
            final int colsCount = (int) Math.floor(w / (mSpacing + size));

            if (colsCount > 0) {
                // Spreads the width left after the gaps across the columns: (720 - 8 * 2) / 3 =
                // 234 pixels per cell. A colsCount of 0, such as from a zero width before layout,
                // sets nothing and waits for the next layout pass.
                final int colSize = (w - mSpacing * (colsCount - 1)) / colsCount;
                mAdapter.setColumnSize(colSize);
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private int mColumnSize = 0;
        /**
         * Starts at 0 by 0, so cells have no size until a column size is known.
         */
        private android.widget.AbsListView.LayoutParams mLayoutParams =
                new android.widget.AbsListView.LayoutParams(0, 0);

        public ImageAdapter(Context context) {
        }

        public void setColumnSize(int size) {
            if (size != mColumnSize) {
                mColumnSize = size;
                // Full width and a height equal to the column size, so each cell is as tall as its
                // column is wide.
                mLayoutParams = new android.widget.AbsListView.LayoutParams(
                        android.widget.AbsListView.LayoutParams.FILL_PARENT, mColumnSize);
                // Apply the column size for the ImageFetcher too
                mImageFetcher.setImageSize(mColumnSize);
                notifyDataSetChanged();
            }
        }

        private int getColumnSize() {
            return mColumnSize;
        }

        @Override
        public int getCount() {
            return mFrames.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield null instead of throwing.
            return mFrames.size() <= position ? null : mFrames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, and hasStableIds reports true.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup container) {
            ImageView iv;
            if (convertView == null) { // if it's not recycled, initialize some attributes
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The item layout's root must be an ImageView, given the cast below.
                View v = li.inflate(R.layout.frame_grid_item, null);
                iv = (ImageView) v;
                iv.setLayoutParams(mLayoutParams);
            } else {
                iv = (ImageView) convertView;
            }
            // Check the height matches our calculated column width
            if (iv.getLayoutParams().height != mColumnSize) {
                // Recycled views may still carry the parameters from before setColumnSize ran, so
                // they are replaced here.
                iv.setLayoutParams(mLayoutParams);
            }

            FrameInformation info = mFrames.get(pos);
            // Loads by path through the fetcher, which uses the thumbnail cache configured in
            // initImageFetcher.
            mImageFetcher.loadImage(info.getPath(), iv);
            return iv;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);

        // GINGERBREAD_MR1 is API 10, so the memory cache is used on API 11 and later with a 20
        // percent share. The disk cache is enabled on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            cacheParams.setMemCacheSizePercent(getActivity(), CACHE_PERCENT);
            cacheParams.memoryCacheEnabled = true;
        }
        else {
            cacheParams.memoryCacheEnabled = false;
        }
        cacheParams.diskCacheEnabled = true;

        mImageFetcher = new ImageFetcher(getActivity(), mImageSize);
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
    }

    private void reloadFrameInfo() {
        if (mPackageId != null) {
            // Replaces the list reference. The adapter reads mFrames through the outer class, so
            // notifying it is enough to show the new list. A null package id leaves the list
            // untouched.
            mFrames = FrameInfoDAO.getDataSource().findFrameList(mPackageId);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateExpireAt() {
        // Both 0 and Long.MAX_VALUE mean there is no expiry date, and either one hides the
        // description.
        if (mExpireAt != 0 && mExpireAt != Long.MAX_VALUE) {
            // mExpireAt is in epoch seconds (package.db); formatDateTime expects milliseconds.
            String date = DateUtils.formatDateTime(getActivity(), mExpireAt * 1000,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            mDescriptionTextView.setText(getString(R.string.package_enabled_until, date));
            mDescriptionTextView.setVisibility(View.VISIBLE);
        }
        else {
            mDescriptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the host activity when another package is picked; it sets the same package and
     * expiry state that onCreate establishes, then refreshes the list and the text.
     */
    void selectFramePackage(FramePackageInformation framePackage) {
        mPackageId = framePackage.getPackageId();
        mExpireAt = framePackage.getExpireDateTime();
        reloadFrameInfo();
        updateExpireAt();
        // スクロール位置を先頭に戻す
        mGridView.post(new Runnable() {
            @Override
            public void run() {
                mGridView.setSelection(0);
            }
        });
    }

}
