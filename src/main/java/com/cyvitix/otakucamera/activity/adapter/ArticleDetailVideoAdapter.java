/*
 * Supplies a list with one row per video thumbnail URI. Each row is inflated once, and its
 * thumbnail WebImageView and play-icon ImageView are kept in a ViewHolder stored as the view's
 * tag, so recycled rows skip the lookups. On each getView call the thumbnail is sized to full
 * width and the height in size[1], given the item's URI and shown. The play icon gets the same
 * size so it covers the thumbnail.
 */
package com.cyvitix.otakucamera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.view.WebImageView;

import java.util.List;

public class ArticleDetailVideoAdapter extends ArrayAdapter<String> {

    private final int resourceId;
    private final int[] size;

    public ArticleDetailVideoAdapter(final Context context, final int resource, final List<String> objects, final int[] size) {
        super(context, resource, objects);
        resourceId = resource;
        this.size = size;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();
            final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent drops the root layout parameters declared in the XML,
            // so the child views are sized explicitly below.
            convertView = inflater.inflate(resourceId, null);
            holder.videoImageView = (WebImageView)convertView.findViewById(R.id.article_detail_pager_item_video_item_WebImageView);
            holder.videoPlayImageView = (ImageView)convertView.findViewById(R.id.article_detail_pager_item_video_item_ImageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // FrameLayout.LayoutParams only take effect when these views sit directly inside a
        // FrameLayout in the inflated layout. Only size[1] is read, so the array needs at least
        // two elements.
        holder.videoImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size[1]));
        holder.videoImageView.setUri(getItem(position));
        holder.videoImageView.show();

        holder.videoPlayImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size[1]));

        return convertView;
    }

    static class ViewHolder {
        WebImageView videoImageView;
        ImageView videoPlayImageView;
    }
}
