/*
 * Click listeners that open ArticleDetailActivity with extras describing which article to show.
 * ArticleOnClickListener carries values from the list adapters and adds categoryKey, then tagKey
 * and header_title, only when the earlier key is non-empty. SpecialOnClickListener takes its id
 * from a ViewPager's current page and fixes categoryKey to SPECIAL and title to New.
 */
package com.cyvitix.otakucamera.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvitix.otakucamera.activity.ArticleDetailActivity;

public class ArticleItem {
	public static class ArticleOnClickListener implements View.OnClickListener{
		Activity activity;
		String id;
		String tag;
		String category;
		String categorykey;
		String headerTitle;
		String tagKey;
		
		
		

		public ArticleOnClickListener(Activity activity,String id,String tag,String category){
			this.activity = activity;
			this.id = id;
			this.tag = tag;
			this.category = category;
		}
		
		public ArticleOnClickListener(Activity activity,String id,String tag,String category,String categorykey){
			this.activity = activity;
			this.id = id;
			this.tag = tag;
			this.category = category;
			this.categorykey = categorykey;
		}

		public ArticleOnClickListener(Activity activity,String id,String tag,String category,String categorykey,String tagKey,String headerTitle){
			this.activity = activity;
			this.id = id;
			this.tag = tag;
			this.category = category;
			this.categorykey = categorykey;
			this.tagKey = tagKey;
			this.headerTitle = headerTitle;
		}

		public void onClick(View v) {
			// The MOVE_ACTIVITY_FLAG preference is set to true before navigating;
			// SpecialOnClickListener does not set it.
			PreferenceUtil.putBoolean(activity, "MOVE_ACTIVITY_FLAG", true);
			Intent intent = new Intent(this.activity, ArticleDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("tag", tag);
			// The category is sent under the key "title", not "category".
			intent.putExtra("title", category);
			// tagKey and header_title are sent only inside this check, so a listener with a tagKey
			// but an empty categorykey sends neither.
			if(!StringUtil.isEmpty(categorykey)){
				intent.putExtra("categoryKey", categorykey);
				if(!StringUtil.isEmpty(tagKey)){
					intent.putExtra("tagKey", tagKey);
					intent.putExtra("header_title", headerTitle);
				}
			}
			activity.startActivity(intent);
		}
	}
	
	public static class SpecialOnClickListener implements View.OnClickListener{
		Activity activity;
		ViewPager viewPager;
		String tag;
		
		
		

		public SpecialOnClickListener(Activity activity,ViewPager viewPager,String tag){
			this.activity = activity;
			this.viewPager = viewPager;
			this.tag = tag;
		}
		
		
		public void onClick(View v) {
			int currentItem = viewPager.getCurrentItem();
			// The id is the 0-based page index, so page 0 sends "0", whereas
			// ArticleOnClickListener sends a 1-based position.
			String id = String.valueOf(currentItem);
			Intent intent = new Intent(this.activity, ArticleDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("tag", tag);
			intent.putExtra("categoryKey", "SPECIAL");
			intent.putExtra("title", "New");
			activity.startActivity(intent);
		}
	}
}
