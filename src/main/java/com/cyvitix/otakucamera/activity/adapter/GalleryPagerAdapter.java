/*
 * Backs a pager with one page per image URI in the given array. instantiateItem inflates a page
 * and points its WebImageView at that URI, with a logo drawable as the default image. It adds the
 * page to the container and returns the page view itself as the page key. isViewFromObject
 * compares against that key, and destroyItem removes the same view. Tapping a page asks the
 * hosting GalleryActivity to show its header.
 */
package com.cyvitix.otakucamera.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.GalleryActivity;
import com.cyvitix.otakucamera.view.WebImageView;

public class GalleryPagerAdapter extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final String[] photoImage;

    public GalleryPagerAdapter(final Context context, final String[] photoImage) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photoImage = photoImage;
    }

    @Override
    public int getCount() {
        // A null array makes this throw, and an empty array yields a pager with no pages.
        return photoImage.length;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = inflater.inflate(R.layout.gallery_pager_item, null);

        final LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.gallery_pager_item_LinearLayout);
        final WebImageView webImageView = (WebImageView)view.findViewById(R.id.gallery_pager_item_WebImageView);

        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The check lets the adapter run under any Context; outside a GalleryActivity,
                // taps do nothing.
                if(context instanceof GalleryActivity) {
                    final GalleryActivity galleryActivity = (GalleryActivity)context;
                    galleryActivity.showHeader();
                }
            }
        });

        webImageView.setDefaultImageId(R.drawable.bg_common_logo);
        webImageView.setUri(photoImage[position]);
        webImageView.show(context);

        // Pages are not recycled. Each instantiateItem call inflates a fresh view, and the pager
        // relies on destroyItem to take it out again.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view.equals(object);
    }
}
