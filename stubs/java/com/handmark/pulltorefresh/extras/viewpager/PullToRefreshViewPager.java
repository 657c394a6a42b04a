/*
 * Stand-in for PullToRefresh's extras PullToRefreshViewPager (not served; the served PullToRefresh
 * library 2.1.1 is used): a ViewPager inside PullToRefreshBase that can be pulled past its first
 * or last page.
 */
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ViewPager pager = getRefreshableView();
		return pager.getAdapter() != null && pager.getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ViewPager pager = getRefreshableView();
		PagerAdapter adapter = pager.getAdapter();
		return adapter != null && pager.getCurrentItem() == adapter.getCount() - 1;
	}
}
