/*
 * Fills each list row from a TAG cursor row: newView inflates the row and sizes its image once,
 * and bindView puts the tag's image URI and display name into that view. Rows are recycled, so the
 * sizing in newView holds for every later bindView on the same view.
 */
package com.cyvitix.otakucamera.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.ds.columns.TagDataColumns;
import com.cyvitix.otakucamera.util.ImageResizeUtil;
import com.cyvitix.otakucamera.view.WebImageView;

/**
 * List adapter for the popular tag rows of the TAG table: the tag's image (PHOTO_APTR) with its
 * display name.
 */
public class PopularTagsCursorAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private final Activity activity;

    public PopularTagsCursorAdapter(Context context, Cursor c, Activity activity, Uri uri) {
        // The true is autoRequery, so the adapter requeries when the cursor's content changes.
        super(context, c, true);
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.popular_tags_list_item, parent, false);
        // The result is used as width at [0] and height at [1], read under the key
        // "article_populartag_image".
        int[] resizedSize = ImageResizeUtil.getResizeImageSize(activity, "article_populartag_image");
        // Set here and not in bindView, because a recycled row keeps these layout params.
        view.findViewById(R.id.popular_tags_list_item_WebImageView).setLayoutParams(
                new FrameLayout.LayoutParams(resizedSize[0], resizedSize[1]));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        WebImageView imageView = (WebImageView) view.findViewById(R.id.popular_tags_list_item_WebImageView);
        // The cursor is read by fixed column index from TagDataColumns.ColumnId, so its projection
        // must have the TAG columns in that order.
        imageView.setUri(cursor.getString(TagDataColumns.ColumnId.PHOTO_APTR));
        // show() comes after setUri so the image view already has the new URI when it is shown.
        imageView.show();
        ((TextView) view.findViewById(R.id.popular_tags_list_item_TextView))
                .setText(cursor.getString(TagDataColumns.ColumnId.DISPLAY_NAME));
    }
}
