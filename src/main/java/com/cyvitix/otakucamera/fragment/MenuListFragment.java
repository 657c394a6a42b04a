/*
 * Builds the menu list and turns a tap into a screen change in MainActivity. onActivityCreated
 * fills a MenuAdapter with eighteen rows in fixed order: five main screens at positions 0–4 and
 * thirteen category rows at 5–17. onListItemClick reads the tapped row's text and the activity's
 * current title; a tap on the screen already shown only toggles the menu, and any other tap builds
 * the matching fragment and passes it, titled with the row text, to switchContents. MenuAdapter
 * styles rows by position, indenting category rows and making their text white, and MenuItem holds
 * each row's text and drawable ids.
 */
package com.cyvitix.otakucamera.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.util.PreferenceUtil;

public class MenuListFragment extends ListFragment {


	/**
	 * lifecycle method
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the root of R.layout.list are not
		// applied from a container.
		View view = inflater.inflate(R.layout.list, null);
		return view;
	}

	/**
	 * lifecycle method
	 * 
	 * @param savedInstanceState
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Row order is the contract with onListItemClick, whose switch maps positions to screens,
		// and with getView, which styles positions above 4 as categories; inserting a row here
		// shifts both.
		MenuAdapter menuAdapter = new MenuAdapter(getActivity());
		menuAdapter.add(new MenuItem("Otaku Camera", R.drawable.selector_ic_slide_menu_otaku_camera,R.drawable.selector_right_arrow_gray, R.drawable.selector_bg_slide_menu));
		menuAdapter.add(new MenuItem("New", R.drawable.selector_ic_slide_menu_new,R.drawable.selector_right_arrow_gray, R.drawable.selector_bg_slide_menu));
		menuAdapter.add(new MenuItem("Top Posts", R.drawable.selector_ic_slide_menu_top_posts,R.drawable.selector_right_arrow_gray,R.drawable.selector_bg_slide_menu));
		menuAdapter.add(new MenuItem("Popular Tags",R.drawable.selector_ic_slide_menu_popular_tags,R.drawable.selector_right_arrow_gray,R.drawable.selector_bg_slide_menu));
		menuAdapter.add(new MenuItem("Categories", R.drawable.selector_ic_slide_menu_categories,R.drawable.selector_right_arrow_gray, R.drawable.selector_bg_slide_menu));
		// Category rows share one icon and use the white arrow and the sub-menu background; their
		// text is also the name OneCategoryFragment receives.
		menuAdapter.add(new MenuItem("SPECIAL", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("ANIME", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("ART", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("COSPLAY", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("EVENT", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("FIGURE",R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("FOOD", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("GAME", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("MANGA", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("MOVIE", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("MUSIC", R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("PRODUCT",R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));
		menuAdapter.add(new MenuItem("VOCALOID",R.drawable.selector_ic_slide_menu_sub,R.drawable.selector_right_arrow_white,R.drawable.selector_bitmap_bg_slide_sub_menu));

		setListAdapter(menuAdapter);

	}

	/**
	 * ListView - click listener
	 * 
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// ListViewが２回以上クリックされないようにするフラグ
		if (!PreferenceUtil.getBoolean(getActivity(), "MENU_LIST_FLAG", false)) {
			// on tapped flag on
			PreferenceUtil.putBoolean(getActivity(), "MENU_LIST_FLAG",true);
			
			// The preference flag, set just above before any branch, is never cleared in this
			// class, so every tap, including those that only close the menu, blocks further taps
			// until it is reset. currentTitle is the title the activity now shows, matched below
			// against each row's label.
			TextView titleTextView = (TextView)getActivity().findViewById(R.id.title_TextView);
			String currentTitle = titleTextView.getText().toString();
			TextView contentTitleTextView = (TextView) v.findViewById(R.id.menu_content_title_TextVeiw);
			// The row's own label becomes the new screen's title and, for category rows, the
			// category passed to OneCategoryFragment.
			String title =contentTitleTextView.getText().toString();
			
			Fragment newContent;
			
			// Each case compares the current title with its row's label; a match means that screen
			// is already shown, so the menu only closes. With "ANIME" shown, tapping position 6
			// just toggles the menu, while position 7 builds OneCategoryFragment("ART") titled
			// "ART".
			switch (position) {
			case 0:
				if("Otaku Camera".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OtakuCameraFragment();
				break;
			case 1:
				if("New".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new NewFragment();
				break;
			case 2:
				if("Top Posts".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new TopPostsFragment();
				break;
			case 3:
				if("Popular Tags".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new PopularTagsFragment();
				break;
			case 4:
				if("Categories".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new LatestCategoryFragment();
				break;
			case 5:
				if("SPECIAL".equals(currentTitle)){
					closeMenu();
					return;					
				}
				// Positions 5–17 differ only in the label compared; each passes the row text on.
				newContent = new OneCategoryFragment(title);
				break;
			case 6:
				if("ANIME".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 7:
				if("ART".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 8:
				if("COSPLAY".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 9:
				if("EVENT".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 10:
				if("FIGURE".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 11:
				if("FOOD".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 12:
				if("GAME".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 13:
				if("MANGA".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 14:
				if("MOVIE".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 15:
				if("MUSIC".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 16:
				if("PRODUCT".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			case 17:
				if("VOCALOID".equals(currentTitle)){
					closeMenu();
					return;					
				}
				newContent = new OneCategoryFragment(title);
				break;
			// None of the eighteen rows built above reaches this case, but it too yields a
			// category screen from the row text.
			default:
				newContent = new OneCategoryFragment(title);
				break;
			}

			switchFragment(newContent,title);
		}
	}

	/**
	 * fragmentの切り替え
	 * 
	 * @param fragment
	 * @param title
	 */
	private void switchFragment(Fragment fragment, String title) {
		// A fragment detached from its activity skips the switch.
		if (getActivity() == null) {
			return;
		}
		// Only a MainActivity host can switch content; under any other host the tap does nothing
		// beyond setting the flag.
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContents(fragment, title);
		}
	}

	/**
	 * close menu
	 */
	private void closeMenu(){
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			// Toggles the menu without changing content; used when the tapped row is the screen
			// already shown.
			mainActivity.toggle();
		}
	}
	
	/**
	 * Menu adapter class
	 */
	public class MenuAdapter extends ArrayAdapter<MenuItem> {
		// create different ABS margin
		LinearLayout.LayoutParams marginImageLayout= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		/**
		 * Width 0 with weight 16 lets the label take its weighted share of the row's width beside
		 * the wrap-content icon.
		 */
		LinearLayout.LayoutParams marginTextLayout= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 16);
		LinearLayout.LayoutParams imageLayout= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 16);

		public MenuAdapter(Context context) {
			// Resource id 0 is never inflated, since getView builds every row from
			// R.layout.menu_content itself.
			super(context, 0);
			// Category icons get a 60-pixel left margin (setMargins takes pixels), which indents
			// them, while main rows keep zero margins. Each params object is shared by every row
			// it is set on and is changed only here.
			marginImageLayout.setMargins(60, 0, 0, 0);
			imageLayout.setMargins(0, 0, 0, 0);
		}

		/**
		 * getView
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep the styles of their last position, so every property below is set
			// on each call, in both branches.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_content, null);
			}
			// background
			LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.menu_content_LinearLayout);
			linearLayout.setBackgroundResource(getItem(position).bgRes);
			// icon
			ImageView imageView = (ImageView) convertView.findViewById(R.id.menu_content_icon_ImageView);
			imageView.setImageResource(getItem(position).iconRes);
			// title
			TextView textView = (TextView) convertView.findViewById(R.id.menu_content_title_TextVeiw);
			//　arrow icon
			ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.menu_content_arrow_icon_ImageView);
			arrowImageView.setImageResource(getItem(position).arrowIconRes);

			textView.setText(getItem(position).tag);
			
			// set different ABS margin
			if(position>4){
				
				// Positions above 4 are the category rows, so they are indented and get white
				// text. Position 5, SPECIAL, takes this branch; position 4, Categories, does not.
				imageView.setLayoutParams(marginImageLayout);
				textView.setLayoutParams(marginTextLayout);
				textView.setTextColor(Color.WHITE);

			}else{
				imageView.setLayoutParams(imageLayout);
				textView.setLayoutParams(textLayout);
				try {
					// getResources here is the fragment's, since ArrayAdapter has none; the
					// selector's color list replaces the white a recycled category row may have
					// left. If loading it fails, the exception is dropped and the label keeps its
					// previous color.
					textView.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.selector_brack_to_white)));
				} catch (Exception e) {
				}
						
			}

			return convertView;
		}
	}

	/**
	 * menu item class
	 */
	private class MenuItem {
		/**
		 * Label shown on the row; onListItemClick reads it back from the text view rather than
		 * from this field.
		 */
		private final String tag;
		/**
		 * Drawable ids for the left icon, the right arrow and the row background, applied to the
		 * row in getView.
		 */
		private final int iconRes;
		private final int arrowIconRes;
		private final int bgRes;

		private MenuItem(String tag, int iconRes, int arrowIconRes, int bgRes) {
			this.tag = tag;
			this.iconRes = iconRes;
			this.arrowIconRes = arrowIconRes;
			this.bgRes = bgRes;
		}
	}
}
