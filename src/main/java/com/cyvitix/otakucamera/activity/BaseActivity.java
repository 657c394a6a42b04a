/*
 * Builds the screen in a fixed order. The action bar's custom header is set before its title view
 * is looked up, and the behind view is inflated before MenuListFragment is placed into its
 * menu_frame. The header's left button opens or closes the slide menu. Every opening of the menu
 * writes false to the MENU_LIST_FLAG preference.
 */
package com.cyvitix.otakucamera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.fragment.MenuListFragment;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the main news screen: the header with its title and menu button, and the slide menu
 * (MenuListFragment) behind the content.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private final int titleRes;
	protected TextView headerTextView;

	/**
	 * Subclasses pass the string resource for the header title through this constructor.
	 */
	public BaseActivity(int titleRes) {
		this.titleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.header_article_detail_layout);
		headerTextView = (TextView) findViewById(R.id.title_TextView);
		headerTextView.setText(titleRes);
		findViewById(R.id.title_left_back_Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle opens the slide menu when it is closed and closes it when it is open.
				toggle();
			}
		});

		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuListFragment()).commit();
		// MenuListFragment takes one tap per opening of the menu: it sets MENU_LIST_FLAG on a tap.
		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				PreferenceUtil.putBoolean(BaseActivity.this, "MENU_LIST_FLAG", false);
			}
		});
	}
}
