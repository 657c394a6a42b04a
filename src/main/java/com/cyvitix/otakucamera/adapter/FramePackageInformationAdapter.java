/*
 * A list adapter for frame packages that builds each row by calling a ViewCreator, with the
 * package entry at that position, the position, the view to reuse and the parent.
 */
package com.cyvitix.otakucamera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.sileria.android.adapter.AbstractListAdapter;

public class FramePackageInformationAdapter extends AbstractListAdapter<FramePackageInformation> {
	private final ViewCreator mVc;
	
	public interface ViewCreator {
		View createView(FramePackageInformation entry, int pos, View v, ViewGroup parent);
	}
	
	public FramePackageInformationAdapter(Context context, final ViewCreator vc) {		
		super(context);
		
		mVc = vc;
	}
	
	/**
	 * Row layout and view reuse are entirely up to the ViewCreator passed to the constructor.
	 */
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		FramePackageInformation entry = get(pos);
		return mVc.createView(entry, pos, v, parent);
	}
	
}
