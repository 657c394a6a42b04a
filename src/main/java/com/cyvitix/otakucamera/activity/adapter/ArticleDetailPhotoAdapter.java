/*
 * Supplies a list with one row per image URI string. Each row is inflated from the given layout
 * once, and its WebImageView is kept in a ViewHolder stored as the view's tag, so recycled rows
 * skip inflation and lookup. On every getView call the image view is sized to full width and the
 * height in size[1], given the item's URI and shown.
 */
package com.cyvitix.otakucamera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.view.WebImageView;

import java.util.List;

public class ArticleDetailPhotoAdapter extends ArrayAdapter<String> {

    private final int resourceId;
    /**
     * Only index 1 is read, as the row height in pixels, so the array must hold at least two
     * elements or getView throws.
     */
    private final int[] size;

    public ArticleDetailPhotoAdapter(final Context context, final int resource, final List<String> objects, final int[] size) {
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

            convertView = inflater.inflate(resourceId, null);
            holder.photoImageView = (WebImageView)convertView.findViewById(R.id.article_detail_pager_item_photo_item_WebImageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // This is set on every call, recycled rows included, so each row ends up with the same
        // height.
        holder.photoImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size[1]));

        holder.photoImageView.setUri(getItem(position));
        holder.photoImageView.show();

        return convertView;
    }

    static class ViewHolder {
        WebImageView photoImageView;
    }
}
