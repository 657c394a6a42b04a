/*
 * Lists the rows of a cursor as simple items, each showing a title and a colored type label, and
 * makes each row open the article detail screen when tapped. getView does all the work: it
 * inflates or reuses a row through a ViewHolder, moves the adapter's cursor to the row position,
 * and reads columns 2, 4 and 5. It then picks the label text and color from the category mode and
 * attaches a new ArticleOnClickListener. The three constructors differ only in how many of
 * oneCategory, tagKey and headerTitle they set; unset ones stay null, and getView tests them with
 * StringUtil.isEmpty to pick the listener constructor.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.util.ArticleItem;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.util.TomUtil;

public class SimpleCursorAdapter extends CursorAdapter {

	private final LayoutInflater inflater;
	private final Activity activity;
	final Context context;
	private final String tag;
	/**
	 * Reassigned for every row that getView binds, so it holds only the last row's listener; each
	 * row's layout keeps its own reference.
	 */
	private ArticleItem.ArticleOnClickListener articleOnClickListener;
	private final String category;
	/**
	 * Set only by the second and third constructors; it decides the label in the fallback branch
	 * and which listener constructor is used.
	 */
	private String oneCategory;
	private String tagKey;
	private String headerTitle;

   public SimpleCursorAdapter(Context context, Cursor c, Activity activity, Uri uri, String tag, String category) {
		// The true flag asks CursorAdapter to requery automatically when the cursor's content
		// changes.
		super(context, c, true);
		this.context = context;
		this.activity = activity;
		this.tag = tag;
		this.category = category;
		 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

   public SimpleCursorAdapter(Context context, Cursor c, Activity activity, Uri uri, String tag, String category, String oneCategory) {
	   super(context, c, true);
	   this.context = context;
	   this.activity = activity;
	   this.tag = tag;
	   this.category = category;
	   this.oneCategory = oneCategory;
	   inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   public SimpleCursorAdapter(Context context, Cursor c, Activity activity, Uri uri, String tag, String category, String oneCategory,String tagKey,String headerTitle) {
	   super(context, c, true);
	   this.context = context;
	   this.activity = activity;
	   this.tag = tag;
	   this.category = category;
	   this.oneCategory = oneCategory;
	   this.tagKey = tagKey;
	   this.headerTitle = headerTitle;
	   inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	/**
	 * Overrides CursorAdapter's own getView, which would otherwise call newView and bindView, so
	 * rows are built and filled entirely here.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root element's layout attributes are not applied
			// as parent layout params.
			convertView = inflater.inflate(R.layout.simple_list_item, null);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.simple_list_item_title_TextView);
			holder.typeTextView = (TextView) convertView.findViewById(R.id.simple_list_item_type_TextView);
			holder.casetteLinearLayout = (LinearLayout) convertView.findViewById(R.id.simple_list_item_casette_LinearLayout);
			// Storing the holder as the view's tag lets a recycled convertView skip the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Cursor c = getCursor();

		// When the position is out of the cursor's range, the row is returned with the text and
		// listener it held before.
		if (c.moveToPosition(position)) {
			String title = c.getString(2);
			// Column 4 gives the default label, and most branches below replace it with column 5.
			String type = c.getString(4);
			if("Categories".equals(category)){
				type = c.getString(5);
				holder.typeTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(type, context));
			}else if("New".equals(category)){
				// In New mode, a row whose column 4 is SPECIAL keeps that text and its color is
				// looked up for SPECIAL; any other row shows column 5.
				if(!"SPECIAL".equals(type)){
					type = c.getString(5);
				}
				holder.typeTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(type, context));
			}else{
				// Outside Categories and New, the choice depends on the adapter-wide oneCategory
				// rather than on the row: SPECIAL forces the fixed special color and text on every
				// row, while any other value, null included, uses column 5.
				if(!"SPECIAL".equals(oneCategory)){
					type = c.getString(5);
					holder.typeTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(type, context));;
				}else{
					holder.typeTextView.setBackgroundColor(context.getResources().getColor(R.color.special));
					type = "SPECIAL";
				}
			}
			holder.typeTextView.setText(type);
			holder.titleTextView.setText(title);

	        if(StringUtil.isEmpty(oneCategory)){
	        	// The id passed on is the 1-based list position, not a cursor column; for example,
	        	// row 0 sends "1".
	        	articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity,String.valueOf(position+1),tag,category);
	        }else{
	        	if(StringUtil.isEmpty(tagKey)){
	        		articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity,String.valueOf(position+1),tag,category,oneCategory);
	        	}else{
	        		articleOnClickListener = new ArticleItem.ArticleOnClickListener(activity,String.valueOf(position+1),tag,category,oneCategory,tagKey,headerTitle);
	        	}
	        }
			holder.casetteLinearLayout.setOnClickListener(articleOnClickListener);
		}

		return convertView;
	}

    static class ViewHolder {
        public TextView titleTextView;
        public TextView typeTextView;
        public LinearLayout casetteLinearLayout;
    }

}
