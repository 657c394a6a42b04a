/*
 * Every layout pass rebuilds all children from the adapter, placing them edge to edge from
 * -mScrollX, so scrolling only changes mScrollX and requests a layout. The GestureDetector sees
 * every touch before normal dispatch. A drag moves mScrollX within the content width, and a tap
 * looks up the child under its x position. A data change from the adapter only requests a layout,
 * which rebuilds the whole row.
 */
package asia.abeja.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views laid out left to right, scrolled by dragging; a tap on a view
 * reports it as an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mScrollX = 0;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report scrolls and taps
                // for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                int max = 0;
                if (getChildCount() > 0) {
                    // The last child's right edge plus mScrollX is the full content width, and
                    // subtracting the view width gives the furthest scroll. Example: content 500
                    // wide in a 300-wide view gives 200; content narrower than the view gives 0.
                    max = Math.max(0, getChildAt(getChildCount() - 1).getRight() + mScrollX - getWidth());
                }
                // dx is the finger's distance since the last event and is positive when dragging
                // left, so mScrollX grows and the content moves left.
                mScrollX = Math.max(0, Math.min(max, mScrollX + (int) dx));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Children are added in adapter order, so the child index i is also the
                        // adapter position.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter always starts at the left edge.
        mScrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The non-short-circuit | makes sure the children still receive the event after the
        // detector has seen it.
        return mGesture.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The views are made again on each layout, so a data change shows at once.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        int x = -mScrollX;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A fresh view is requested every time, with no convertView, because all the old
            // children were just removed.
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(lp.height > 0 ? lp.height : height, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
            // Children are aligned to the top, and x advances by each measured width.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }
}
