/*
 * Binds the rows of a cursor into post cards showing a title, a formatted time, a body, view, like
 * and comment counts, a category button and an optional image. getView reuses rows through a
 * ViewHolder, sizes the image view once when a row is first inflated, then moves the adapter's
 * cursor and reads fixed column indexes. Tapping the card opens the article detail screen through
 * ArticleOnClickListener, and tapping the category button switches to that category through
 * ArticleTagOnClickListener. Both listeners are given the fixed category "Top Posts".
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

public class TopPostsCursorAdapter extends CursorAdapter {

	private final LayoutInflater inflater;
	private final Activity activity;
	private final String tag;

	public TopPostsCursorAdapter(Context context, Cursor c, Activity activity, Uri uri,String tag) {
		super(context, c, true);
		this.activity = activity;
		this.tag = tag;
		 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.top_post_list_item, null);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.top_post_list_item_title_TextView);
			holder.typeButton = (Button) convertView.findViewById(R.id.top_post_list_item_type_Button);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.top_post_list_item_time_TextView);
			holder.articleImageView = (WebImageView) convertView.findViewById(R.id.top_post_list_item_article_WebImageView);
			holder.bodyTextView = (TextView) convertView.findViewById(R.id.top_post_list_item_body_TextView);
			holder.viewTextView = (TextView) convertView.findViewById(R.id.top_post_list_item_view_TextView);
			holder.likeTextView = (TextView) convertView.findViewById(R.id.top_post_list_item_like_TextView);
			holder.commentTextView = (TextView) convertView.findViewById(R.id.top_post_list_item_comment_TextView);
			holder.casetteLinearLayout = (LinearLayout) convertView.findViewById(R.id.top_post_list_item_casette_LinearLayout);
			// The image height comes from ImageResizeUtil for the "article_image" key, and the
			// width fills the parent; it is set only on inflation, so recycled rows keep it.
			int[] articleImageSize = ImageResizeUtil.getResizeImageSize(activity, "article_image");
			holder.articleImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,articleImageSize[1]));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Cursor c = getCursor();


		// If the position is out of range, the recycled row keeps its previous content.
		if (c.moveToPosition(position)) {
			String title = c.getString(2);
			// Column 28 must hold a decimal long; Long.valueOf throws NumberFormatException on
			// null or non-numeric text, so "1400000000000" parses while "" does not.
			String time = c.getString(28);
			String body = c.getString(3);
			String viewCount = c.getString(8);
			String likeCount = c.getString(9);
			String commentCount = c.getString(10);

			Long longTime = Long.valueOf(time);
			time = DateUtil.getFormatTime(longTime);

			// The column 5 category sets the button background, the button text, and, read back
			// from the button, the tag listener's category.
			String type = c.getString(5);
			holder.typeButton.setBackgroundResource(TomUtil.getCategoryTagBackgroundImage(type));

			// Column 16 holds either one image URL or several separated by commas, and only the
			// first is shown.
			String imageUrls = c.getString(16);

			if(!StringUtil.isEmpty(imageUrls)){
				holder.articleImageView.setVisibility(View.VISIBLE);
				// The pattern matches any string containing a comma, so "a.jpg,b.jpg" shows a.jpg;
				// for "," alone, split drops the trailing empty strings and returns an empty
				// array, so nothing is loaded into the already visible view.
				if(imageUrls.matches(".*,.*")){
					String[] arrays = imageUrls.split(",");
					if(arrays.length != 0){
						holder.articleImageView.setUri(arrays[0]);
						holder.articleImageView.show();
					}
				}else{
					holder.articleImageView.setUri(imageUrls);
					holder.articleImageView.show();
				}
			}else{
				// GONE removes the image's space, so rows without images collapse.
				holder.articleImageView.setVisibility(View.GONE);
			}
			holder.typeButton.setText(type);
			holder.timeTextView.setText(time);
			holder.titleTextView.setText(title);
			holder.bodyTextView.setText(body);
			holder.viewTextView.setText(viewCount);
			holder.likeTextView.setText(likeCount);
			holder.commentTextView.setText(commentCount);
	        ArticleItem.ArticleOnClickListener articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity,String.valueOf(position+1),tag,"Top Posts");
			holder.casetteLinearLayout.setOnClickListener(articleOnClickListener);
			// The label is read back from the button, which holds the column 5 category set just
			// above.
			ArticleTagItem.ArticleTagOnClickListener articleTagOnClickListener = new ArticleTagItem.ArticleTagOnClickListener(activity,holder.typeButton.getText().toString(),"Top Posts");
			holder.typeButton.setOnClickListener(articleTagOnClickListener);
		}

		return convertView;
	}

    /**
     * Caches the card's views so findViewById runs only once per inflated row.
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
