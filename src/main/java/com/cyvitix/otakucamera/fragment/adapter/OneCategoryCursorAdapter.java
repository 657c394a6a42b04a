/*
 * Binds cursor rows into one category's article list. getView inflates a row once, caches its
 * child views in a ViewHolder on the row's tag, and then copies the cursor row at the same
 * position into it. The button label comes from the category given to the constructor: "SPECIAL"
 * fixes it for every row, and any other category makes each row show its own column 5. Each row's
 * container gets an article listener with the one-based position, the tag, the label "OTHER" and
 * the category. The longer constructor adds tagKey and headerTitle, and a non-empty tagKey selects
 * the listener form that also carries those two.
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
import com.cyvitix.otakucamera.util.DateUtil;
import com.cyvitix.otakucamera.util.ImageResizeUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.util.TomUtil;
import com.cyvitix.otakucamera.view.WebImageView;

public class OneCategoryCursorAdapter extends CursorAdapter {

    final Context context;
    private final LayoutInflater inflater;
    Activity activity;
    /**
     * Reassigned on every bind. Each row keeps the listener object it was handed, so this field
     * only holds the one built last.
     */
    ArticleItem.ArticleOnClickListener articleOnClickListener;
    String tag;
    /**
     * Stays null when the shorter constructor is used, which makes getView build the five-argument
     * listener.
     */
    String tagKey;
    String category;
    String headerTitle;

    public OneCategoryCursorAdapter(Context context, Cursor c, Activity activity, Uri uri, String tag, String category) {
        // With true for autoRequery, the adapter requeries the cursor when the cursor reports that
        // its content changed.
        super(context, c, true);
        this.context = context;
        this.activity = activity;
        this.category = category;
        this.tag = tag;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the shorter constructor, but it also stores tagKey and headerTitle for the longer
     * listener form.
     */
    public OneCategoryCursorAdapter(Context context, Cursor c, Activity activity, Uri uri, String tag, String category, String tagKey, String headerTitle) {
        super(context, c, true);
        this.context = context;
        this.activity = activity;
        this.category = category;
        this.tag = tag;
        this.tagKey = tagKey;
        this.headerTitle = headerTitle;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Empty because getView below binds rows itself and replaces the CursorAdapter getView that
     * would call newView and bindView.
     */
    public void bindView(View view, Context context, Cursor cursor) {

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflation and view lookups happen only for fresh rows; recycled rows fetch their holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.one_category_list_item, null);

            holder.titleTextView = (TextView)convertView.findViewById(R.id.one_category_list_item_title_TextView);
            holder.typeButton = (Button)convertView.findViewById(R.id.one_category_list_item_type_Button);
            holder.timeTextView = (TextView)convertView.findViewById(R.id.one_category_list_item_time_TextView);
            holder.articleImageView = (WebImageView)convertView.findViewById(R.id.one_category_list_item_article_WebImageView);
            holder.bodyTextView = (TextView)convertView.findViewById(R.id.one_category_list_item_body_TextView);
            holder.viewTextView = (TextView)convertView.findViewById(R.id.one_category_list_item_view_TextView);
            holder.likeTextView = (TextView)convertView.findViewById(R.id.one_category_list_item_like_TextView);
            holder.commentTextView = (TextView)convertView.findViewById(R.id.one_category_list_item_comment_TextView);
            holder.casetteLinearLayout = (LinearLayout)convertView.findViewById(R.id.one_category_list_item_casette_LinearLayout);

            // The second element of the resized size sets the image height, with the width filling
            // the row. It is done once per inflated row because it does not vary by cursor row.
            int[] resizedSize = ImageResizeUtil.getResizeImageSize(activity, "article_image");
            holder.articleImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resizedSize[1]));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Cursor c = getCursor();
        // If the cursor cannot reach the position, the row is returned as it is, with its earlier
        // content.
        if (c.moveToPosition(position)) {
            // Indexes must follow the query's projection: 2 title, 3 body, 5 type, 8 to 10 view,
            // like and comment counts, 16 image and 28 time.
            String title   = c.getString(2);
            String time    = c.getString(28);
            String text    = c.getString(3);
            String view    = c.getString(8);
            String like    = c.getString(9);
            String comment = c.getString(10);

            // Long.valueOf parses the raw time, so a null, empty or non-numeric value throws
            // NumberFormatException here.
            time = DateUtil.getFormatTime(Long.valueOf(time));

            String type;

            // The constant-first equals treats a null category as a normal category. For example,
            // category "SPECIAL" labels every row "SPECIAL", while any other category uses each
            // row's column 5.
            if("SPECIAL".equals(category)) { // スペシャル

                holder.typeButton.setBackgroundResource(R.drawable.bg_article_category_red);
                type = "SPECIAL";
            } else { // カテゴリ

                type = c.getString(5);
                holder.typeButton.setBackgroundResource(TomUtil.getCategoryTagBackgroundImage(type));
            }

            String image = c.getString(16);

            // Visibility is set in both branches because a recycled row may carry the image state
            // of a different row.
            if(!StringUtil.isEmpty(image)) {
                holder.articleImageView.setVisibility(View.VISIBLE);

                // Only the first comma-separated entry loads, e.g. "a.jpg,b.jpg" loads "a.jpg".
                // Because split drops trailing empty strings, a value of only commas gives zero
                // entries and loads nothing.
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

            // The listener form depends on tagKey. A null or empty tagKey sends position, tag,
            // "OTHER" and category; otherwise tagKey and headerTitle are added. For example, the
            // third row sends "3".
            if(StringUtil.isEmpty(tagKey)) {
                articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity, Integer.toString(position + 1), this.tag, "OTHER", category);

            } else {
                articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity, Integer.toString(position + 1), this.tag, "OTHER", category, tagKey, headerTitle);
            }

            holder.casetteLinearLayout.setOnClickListener(articleOnClickListener);
        }

        return convertView;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // not implement
        return null;
    }

    /**
     * Child views of one row, cached on its tag so findViewById runs only when the row is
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
