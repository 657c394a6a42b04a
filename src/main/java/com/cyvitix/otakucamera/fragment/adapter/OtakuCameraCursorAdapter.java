/*
 * Turns cursor rows into the rows of the "Otaku Camera" article list. getView inflates a row once
 * and caches its child views in a ViewHolder on the row's tag. It then moves the cursor to the
 * row's position and copies the title, formatted time, body, counts, the category from column 5
 * and the first image URI into the row. Each bind attaches an article listener with the one-based
 * position, the constructor's tag and the label "Otaku Camera". It also attaches a tag listener on
 * the category button, keyed by the button's text.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.util.ArticleItem;
import com.cyvitix.otakucamera.util.ArticleTagItem;
import com.cyvitix.otakucamera.util.DateUtil;
import com.cyvitix.otakucamera.util.ImageResizeUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.util.TomUtil;
import com.cyvitix.otakucamera.view.WebImageView;

public class OtakuCameraCursorAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    /**
     * Supplies the image sizing and acts as host for the click listeners created in getView.
     */
    private final Activity activity;
    /**
     * Forwarded unchanged to every article click listener.
     */
    private final String tag;

    public OtakuCameraCursorAdapter(Context context, Cursor c, Activity activity, Uri uri, String tag) {
        // True for autoRequery makes the adapter requery the cursor when the cursor signals a
        // content change.
        super(context, c, true);
        this.activity = activity;

        this.tag = tag;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Empty because the overriding getView below does the binding and replaces the CursorAdapter
     * getView that calls newView and bindView.
     */
    public void bindView(View view, Context context, Cursor cursor) {

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        OtakuCameraCursorAdapter.ViewHolder holder;

        // Only a fresh row is inflated and searched for its views; a recycled one gets its holder
        // from the tag.
        if (convertView == null) {
            holder = new OtakuCameraCursorAdapter.ViewHolder();

            convertView = inflater.inflate(R.layout.otaku_camera_list_item, null);

            holder.titleTextView = (TextView)convertView.findViewById(R.id.otaku_camera_list_item_title_TextView);
            holder.typeButton = (Button)convertView.findViewById(R.id.otaku_camera_list_item_type_Button);
            holder.timeTextView = (TextView)convertView.findViewById(R.id.otaku_camera_list_item_time_TextView);
            holder.articleImageView = (WebImageView)convertView.findViewById(R.id.otaku_camera_list_item_article_WebImageView);
            holder.bodyTextView = (TextView)convertView.findViewById(R.id.otaku_camera_list_item_body_TextView);
            holder.viewTextView = (TextView)convertView.findViewById(R.id.otaku_camera_list_item_view_TextView);
            holder.likeTextView = (TextView)convertView.findViewById(R.id.otaku_camera_list_item_like_TextView);
            holder.commentTextView = (TextView)convertView.findViewById(R.id.otaku_camera_list_item_comment_TextView);
            holder.casetteLinearLayout = (LinearLayout)convertView.findViewById(R.id.otaku_camera_list_item_casette_LinearLayout);

            // The resized size's second element is the image height and the width fills the row.
            // It is set once per inflated row because it is independent of the cursor.
            int[] resizedSize = ImageResizeUtil.getResizeImageSize(activity, "article_image");
            holder.articleImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resizedSize[1]));

            convertView.setTag(holder);
        } else {
            holder = (OtakuCameraCursorAdapter.ViewHolder) convertView.getTag();
        }

        Cursor c = getCursor();
        // An unreachable position leaves the row unbound, still showing its previous content.
        if (c.moveToPosition(position)) {
            // Columns are read by index and must follow the projection order: 2 title, 3 body, 5
            // type, 8 to 10 view, like and comment counts, 16 image and 28 time.
            String title   = c.getString(2);
            String time    = c.getString(28);
            String text    = c.getString(3);
            String view    = c.getString(8);
            String like    = c.getString(9);
            String comment = c.getString(10);

            // Long.valueOf parses the raw time, so a null, empty or non-numeric value throws
            // NumberFormatException.
            time = DateUtil.getFormatTime(Long.valueOf(time));

            String type = c.getString(5);
            holder.typeButton.setBackgroundResource(TomUtil.getCategoryTagBackgroundImage(type));
            String image = c.getString(16);

            if(!StringUtil.isEmpty(image)) {
                // Visibility is set on both paths because a recycled row may still hold another
                // row's image state.
                holder.articleImageView.setVisibility(View.VISIBLE);

                // Only the first part of a comma-separated value loads, e.g. "a.jpg,b.jpg" gives
                // "a.jpg". A value of only commas splits to nothing, because trailing empty
                // strings are dropped, and no image is loaded.
                if(image.matches(".*,.*")) {
                    String[] splits = image.split(",");

                    if(splits.length != 0) {

                        holder.articleImageView.setUri(splits[0]);
                        holder.articleImageView.show();
                    }
                } else {
                    holder.articleImageView.setUri(image);
                    holder.articleImageView.show();
                }
            } else {
                holder.articleImageView.setVisibility(View.GONE);
            }

            holder.typeButton.setText(type);
            holder.timeTextView.setText(time);
            holder.titleTextView.setText(title);
            holder.bodyTextView.setText(text);
            holder.viewTextView.setText(view);
            holder.likeTextView.setText(like);
            holder.commentTextView.setText(comment);

            // The position is sent one-based, so row 0 passes "1".
            ArticleItem.ArticleOnClickListener articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity, String.valueOf(position + 1), this.tag, "Otaku Camera");
            holder.casetteLinearLayout.setOnClickListener(articleOnClickListener);

            // Built after setText so the listener gets the category just shown. Both listeners are
            // recreated per bind so a recycled row never keeps an earlier row's values.
            ArticleTagItem.ArticleTagOnClickListener articleTagOnClickListener = new ArticleTagItem.ArticleTagOnClickListener(activity,holder.typeButton.getText().toString(),  "Otaku Camera");
            holder.typeButton.setOnClickListener(articleTagOnClickListener);
        }

        return convertView;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // not implement
        return null;
    }

    /**
     * One row's child views, kept on the row's tag so lookups happen only when the row is
     * inflated.
     */
    static class ViewHolder {
        public TextView titleTextView;
        public Button typeButton;
        public TextView timeTextView;
        public WebImageView articleImageView;
        public TextView bodyTextView;
        public TextView viewTextView;
        public TextView likeTextView;
        public TextView commentTextView;
        public LinearLayout casetteLinearLayout;
    }
}
