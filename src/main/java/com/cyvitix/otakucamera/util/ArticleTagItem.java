/*
 * Makes a tap on a category label switch MainActivity to a OneCategoryFragment for that category.
 * Before switching, it passes the tap to GAUtil.trackEvent and MPUtil.track, using the current
 * screen's category as the first argument.
 */
package com.cyvitix.otakucamera.util;

import android.app.Activity;
import android.view.View;

import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.fragment.OneCategoryFragment;

public class ArticleTagItem {
	public static class ArticleTagOnClickListener implements View.OnClickListener{
		Activity activity;
		String category;
		String currentCategory;
		
		
		

		public ArticleTagOnClickListener(Activity activity,String category,String currentCategory){
			this.activity = activity;
			this.category = category;
			this.currentCategory = currentCategory;
		}
		public void onClick(View v) {
			// When the activity is null or is not a MainActivity, the tap does nothing, and
			// tracking is skipped too.
			if(activity != null){
				if(activity instanceof MainActivity){
					
					GAUtil.trackEvent(currentCategory, "TapCategoriesLabel", category, -1, activity.getApplication());

			        MPUtil.track(currentCategory, "TapCategoriesLabel", category, activity.getApplication());

					
					MainActivity mainActivity = (MainActivity)activity;
					// A new fragment is created on every tap and passed along with the category.
					mainActivity.switchContents(new OneCategoryFragment(category),category);
				}
			}
		}
	}
}
