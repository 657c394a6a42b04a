/*
 * Shows one list of articles as swipeable detail pages and loads further pages from the web
 * service when the user pulls past the last page or taps the right button on it. init uses the
 * "title" extra to choose which local DAO table fills articleList. It derives the next page number
 * from how many rows are already cached and turns the "id" extra into the starting pager index.
 * readMore starts one AsyncTask per source; that task fetches the next page, inserts the rows into
 * the same table, increments page, then re-reads the whole table into articleList and notifies the
 * pager adapter, which rebuilds every page from articleList. Entering, sliding and tapping inside
 * a page record analytics events and page-view counts, and the isCancel flag set by the back key
 * stops a finishing task from touching the views.
 */
package com.cyvitix.otakucamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.adapter.ArticleDetailPhotoAdapter;
import com.cyvitix.otakucamera.activity.adapter.ArticleDetailVideoAdapter;
import com.cyvitix.otakucamera.ds.db.dao.LatestCategoryDao;
import com.cyvitix.otakucamera.ds.db.dao.NewArticleDao;
import com.cyvitix.otakucamera.ds.db.dao.NewSpecialDao;
import com.cyvitix.otakucamera.ds.db.dao.OneCategoryDao;
import com.cyvitix.otakucamera.ds.db.dao.OtakuCameraDao;
import com.cyvitix.otakucamera.ds.db.dao.TopPostsDao;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.util.AnimationUtil;
import com.cyvitix.otakucamera.util.CommentsParserUtil;
import com.cyvitix.otakucamera.util.DateUtil;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.ImageResizeUtil;
import com.cyvitix.otakucamera.util.MPUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.PvCountUpUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.util.TomUtil;
import com.cyvitix.otakucamera.view.WebImageView;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleCategory;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleNew;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleOtakuCamera;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleTopPost;
import com.cyvitix.otakucamera.ws.response.Comments;
import com.cyvitix.otakucamera.ws.response.Replies;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleCategory;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleNew;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleOtakuCamera;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleTopPost;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own listener for the back button, the pull-to-refresh, touches on the hint
 * overlay, page-scroll state and the hint's fade animation, so all of these callbacks share the
 * fields below.
 */
public class ArticleDetailActivity extends SherlockActivity implements
														OnClickListener,
														OnRefreshListener<ViewPager>,
														OnTouchListener,
														OnPageChangeListener,
														AnimationListener {
	/**
	 * The list the pager shows. The adapter reads this field on every getCount and instantiateItem
	 * call, so each time it is reassigned or extended, notifyDataSetChanged has to follow before
	 * the pager is touched again.
	 */
	private ArrayList<Article> articleList;
	/**
	 * New-article rows read for the lists that put the special rows first; they are appended after
	 * the specials, so their pager indexes are offset by the special count.
	 */
	private ArrayList<Article> articleNewList;
	/**
	 * Created in init before any list is read. It holds no copy of the data; it always reads
	 * articleList through the enclosing activity.
	 */
	private ArticleDetailPagerAdapter articleDetailPagerAdapter;

	/**
	 * Wraps the ViewPager; its Mode is set to DISABLED when the cached rows or a response show
	 * that no further page exists, which stops both pull loading and the right-button load.
	 */
	private PullToRefreshViewPager pullToRefreshViewPager;
	/**
	 * Taken from pullToRefreshViewPager only after articleList has been chosen in init, then given
	 * the adapter.
	 */
	private ViewPager viewPager;

	private TextView titleTextView;
	private ImageButton backButton;
	/**
	 * First-run hint overlay; touching it or the end of its fade animation hides it.
	 */
	private LinearLayout animationLinearLayout;
	/**
	 * id is the tapped row's position as a string, title picks the source list and is shown in the
	 * header, and tag, when not empty, limits every DAO read and insert to rows stored under that
	 * tag.
	 */
	private String id,tag,title;

	/**
	 * Zero-based pager index derived from id in init; which offset applies depends on the source
	 * list.
	 */
	private Integer clickItemPosition;
	/**
	 * Pager index before the most recent settle, used for the "from-to" pair of the SlideArticle
	 * event.
	 */
	private Integer beforeItemPosition;

	/**
	 * Next page number to request from the service. init derives it from the cached row count and
	 * a task increments it only after an "ok" response, so a failed request asks for the same page
	 * again.
	 */
	private int page = 1;
	/**
	 * Selects which task readMore starts; "New" and "SPECIAL" share one task, as do "OTHER" and
	 * "OTHER_TAG". It is not set for the "Categories" list, which disables pull-to-refresh from
	 * the start.
	 */
	private String callApiKey;
	/**
	 * Set by the back key; every task's onPostExecute checks it before touching the refresh view
	 * or the adapter.
	 */
	private boolean isCancel;

	/**
	 * When true, the adapter labels rows whose type is "SPECIAL" with that word and the special
	 * colour instead of their category.
	 */
	private boolean isSpecialTag = false;

	//DB
	private NewArticleDao newArticleDao;
	/**
	 * Each DAO field is assigned in its task's doInBackground and read again in onPostExecute for
	 * the inserts, so it only holds a value once that task has run.
	 */
	private OneCategoryDao oneCategoryDao;
	private TopPostsDao topPostsDao;
	private OtakuCameraDao otakuCameraDao;

	//Task
	private NewTask newTask;
	/**
	 * Each task field is non-null while its task runs; readMore starts a task only when its field
	 * is null, and the task's onPostExecute resets it in a finally block.
	 */
	private OneCategoryTask oneCategoryTask;
	private TopPostsTask topPostsTask;
	private OtakuCameraTask otakuCameraTask;

	//tagKey
	private String tagKey;

	/**
	 * init looks views up by id, so it has to run after setContentView; the custom header layout
	 * is set first so that its title and back button exist when init finds them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//カスタムビューを設定できるようにする
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		//ヘッダーの設定
		getSupportActionBar().setCustomView(R.layout.header_article_detail_layout);
		//メインレイアウトの設定
		setContentView(R.layout.article_detail_pager);
		//初期化
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only the header's back button is registered here. It clears MOVE_ACTIVITY_FLAG, logs the
	 * article on the current page and closes the screen.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == backButton.getId()){
			PreferenceUtil.putBoolean(this, "MOVE_ACTIVITY_FLAG", false);
			GAUtil.trackEvent("Detail", "TapBackButton", articleList.get(viewPager.getCurrentItem()).idText, -1, getApplication());
			MPUtil.track("Detail", "TapBackButton", articleList.get(viewPager.getCurrentItem()).idText, getApplication());
			this.finish();
		}
	}

	/**
	 * Called by PullToRefreshViewPager when the user pulls past the end, and called directly by
	 * the right button on the last page.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		readMore();
	}

	/**
	 * Both the down and the up event of the back key pass through here, so the flag and the
	 * preference are set before super handles the key and the activity finishes. A task that
	 * completes afterwards then skips its UI work.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	isCancel = true;
        	PreferenceUtil.putBoolean(this, "MOVE_ACTIVITY_FLAG", false);
        }
       return super.dispatchKeyEvent(event);
    }

	/**
	 * Any touch on the hint overlay stops its animation and hides it. Returning false leaves the
	 * event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		animationLinearLayout.clearAnimation();
		//アニメーションのon,offで状態管理
		if(animationLinearLayout.getVisibility() == View.VISIBLE){
			animationLinearLayout.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * SCROLL_STATE_SETTLING is reported for swipes and also for smooth moves started by the left
	 * and right buttons or by arrowScroll. The event pairs beforeItemPosition with the pager's
	 * current item at that moment, then moves beforeItemPosition forward and counts a page view
	 * for the new article. A drag that springs back to its own page also settles, and then both
	 * ids in the pair are the same.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void onPageScrollStateChanged(int state) {
		if(state == ViewPager.SCROLL_STATE_SETTLING){
			GAUtil.trackEvent("Detail", "SlideArticle", articleList.get(beforeItemPosition).idText+"-"+articleList.get(viewPager.getCurrentItem()).idText, -1,getApplication());
			MPUtil.track("Detail", "SlideArticle", articleList.get(beforeItemPosition).idText+"-"+articleList.get(viewPager.getCurrentItem()).idText, getApplication());
			beforeItemPosition = viewPager.getCurrentItem();
			PvCountUpUtil.putPvCountUp(this,articleList.get(viewPager.getCurrentItem()).idText);
			GAUtil.trackPageView("/detail/"+articleList.get(viewPager.getCurrentItem()).idText,getApplication());
		}
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionPixels) {}
	@Override
	public void onPageSelected(int position) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	/**
	 * Hides the hint once its fade finishes, as the touch handler does; an overlay already hidden
	 * by a touch is left as it is.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		animationLinearLayout.clearAnimation();
		//アニメーションのon,offで状態管理
		if(animationLinearLayout.getVisibility() == View.VISIBLE){
			animationLinearLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}

	/**
	 * Reads the intent, fills articleList from the table the title selects, sets the next page
	 * number and the refresh mode from the cached row count, records the entry events for the
	 * tapped article, and only then attaches the adapter and jumps to the starting index.
	 */
	@SuppressWarnings("boxing")
	private void init() {
		//Intentから必要情報を取得
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		tag = intent.getStringExtra("tag");
		title = intent.getStringExtra("title");

		// "1" means the simple list layout; it changes the analytics label and, for the
		// new-article list, whether specials come before the new rows.
		String simpleMode = PreferenceUtil.getString(this, "SIMPLE_MODE_KEY");

		articleDetailPagerAdapter = new ArticleDetailPagerAdapter(this);

		animationLinearLayout = (LinearLayout)findViewById(R.id.article_detail_animation_LinearLayout);
		titleTextView = (TextView)findViewById(R.id.title_TextView);
		backButton = (ImageButton)findViewById(R.id.title_left_back_Button);
		pullToRefreshViewPager = (PullToRefreshViewPager)findViewById(R.id.article_detail_ViewPager);
		pullToRefreshViewPager.setOnRefreshListener(this);

		// Prefix of every TapArticle label, for example "Simple." followed by the article id.
		String trackModeLabel;
		if("1".equals(simpleMode)){
			trackModeLabel = "Simple";
		}else{
			trackModeLabel = "Normal";
		}

		// The "New" screen has two entry paths: a tapped article when categoryKey is empty, or the
		// special area when it is set.
		if("New".equals(title)){
			isSpecialTag = true;
			String fromSpecial = intent.getStringExtra("categoryKey");
			if(StringUtil.isEmpty(fromSpecial)){
				// In the simple list only new articles are paged, so id maps straight to an index
				// with id minus one.
				if("1".equals(simpleMode)){
					articleList = getNewArticleList();
					// The first page of new articles holds 5 rows and later pages 10. With 25
					// rows, page is (20/10)+2 = 4 and the remainder is 0, so loading stays on;
					// with 23 rows, page is (18/10)+2 = 3 and the remainder of 8 marks a short
					// last page, so loading is disabled. Fewer than 5 rows leaves page 1 and the
					// mode unchanged.
					if(articleList.size() == 5){
						page = 2;
					}else if(articleList.size() > 5){
						page = ((articleList.size()-5)/10) + 2;
						if((articleList.size()-5)%10 != 0){
							pullToRefreshViewPager.setMode(Mode.DISABLED);
						}
					}
					clickItemPosition = Integer.valueOf(id)-1;
				}else{
					// Specials come first and new articles follow, so the tapped new-article index
					// is shifted by the number of specials: with 3 specials and id "2",
					// clickItemPosition is 2+3-1 = 4.
					articleList = getSpecialList();
					int size = articleList.size();
					articleNewList = getNewArticleList();
					// Same 5-then-10 page rule as the simple list, counted on the new articles
					// only, because only they are paged.
					if(articleNewList.size() == 5){
						page = 2;
					}else if(articleNewList.size() > 5){
						page = ((articleNewList.size()-5)/10) + 2;
						if((articleNewList.size()-5)%10 != 0){
							pullToRefreshViewPager.setMode(Mode.DISABLED);
						}
					}
					articleList.addAll(articleNewList);
					clickItemPosition = Integer.valueOf(id)+size-1;
				}
				// readMore starts NewTask for this key.
				callApiKey = "New";
				GAUtil.trackEvent("New", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, -1,getApplication());
				MPUtil.track("New", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, getApplication());
				PvCountUpUtil.putPvCountUp(this,articleList.get(clickItemPosition).idText);
				GAUtil.trackPageView("/detail/"+articleList.get(clickItemPosition).idText,getApplication());
			}else{
				//special
				articleList = getSpecialList();
				articleNewList = getNewArticleList();
				if(articleNewList.size() == 5){
					page = 2;
				}else if(articleNewList.size() > 5){
					page = ((articleNewList.size()-5)/10) + 2;
					if((articleNewList.size()-5)%10 != 0){
						pullToRefreshViewPager.setMode(Mode.DISABLED);
					}
				}
				articleList.addAll(articleNewList);
				clickItemPosition = Integer.valueOf(id);
				// readMore treats "SPECIAL" like "New", and NewTask rebuilds the combined list,
				// specials first.
				callApiKey = "SPECIAL";
				GAUtil.trackEvent("New", "TapSpecialSpace", articleList.get(clickItemPosition).idText, -1,getApplication());
				MPUtil.track("New", "TapSpecialSpace", articleList.get(clickItemPosition).idText, getApplication());
				PvCountUpUtil.putPvCountUp(this,articleList.get(clickItemPosition).idText);
				GAUtil.trackPageView("/detail/"+articleList.get(clickItemPosition).idText,getApplication());
			}
		}else if("Top Posts".equals(title)){
			// Top posts come in pages of 10 from page 1: 30 cached rows give page 4 with loading
			// on, while 27 rows give page 3 and a remainder of 7, which disables loading.
			articleList = getTopPostsArticleList();
			page = (articleList.size()/10) + 1;
			if(articleList.size()%10 != 0){
				pullToRefreshViewPager.setMode(Mode.DISABLED);
			}
			clickItemPosition = Integer.valueOf(id)-1;
			callApiKey = "Top Posts";
			GAUtil.trackEvent("Top Posts", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, -1,getApplication());
			MPUtil.track("Top Posts", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, getApplication());
			PvCountUpUtil.putPvCountUp(this,articleList.get(clickItemPosition).idText);
			GAUtil.trackPageView("/detail/"+articleList.get(clickItemPosition).idText,getApplication());
		}else if("Categories".equals(title)){
			// This list is never extended from here, so pull-to-refresh is switched off and no
			// callApiKey is set; page is computed but not used by any task.
			pullToRefreshViewPager.setMode(Mode.DISABLED);
			articleList = getLatestCategoryArticleList();
			page = (articleList.size()/10) + 1;
			clickItemPosition = Integer.valueOf(id)-1;
			GAUtil.trackEvent("CATEGORIES", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, -1,getApplication());
			MPUtil.track("CATEGORIES", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, getApplication());
			PvCountUpUtil.putPvCountUp(this,articleList.get(clickItemPosition).idText);
			GAUtil.trackPageView("/detail/"+articleList.get(clickItemPosition).idText,getApplication());
		}else if("Otaku Camera".equals(title)){
			// The Otaku Camera list starts with 2 rows and then 10 per page. With 12 rows, page is
			// (10/10)+2 = 3 and loading stays on. With 1 row, integer division gives (-1/10)+2 = 2
			// and the remainder -1 is not 0, so loading is disabled.
			articleList = getOtakuCameraArticleList();
			if(articleList.size() == 2){
				page = 2;
			}else{
				page = ((articleList.size()-2)/10) + 2;
				if((articleList.size()-2)%10 != 0){
					pullToRefreshViewPager.setMode(Mode.DISABLED);
				}
			}
			clickItemPosition = Integer.valueOf(id)-1;
			callApiKey = "Otaku Camera";
			GAUtil.trackEvent("Otaku Camera", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, -1,getApplication());
			MPUtil.track("Otaku Camera", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, getApplication());
			PvCountUpUtil.putPvCountUp(this,articleList.get(clickItemPosition).idText);
			GAUtil.trackPageView("/detail/"+articleList.get(clickItemPosition).idText,getApplication());
		}else{
			// Any other title means a category screen whose key arrives as categoryKey. The key
			// then serves as the header title, the request's category and the analytics category.
			title = intent.getStringExtra("categoryKey");
			callApiKey = "OTHER";
			String categorySubStr = title.substring(0, 1);
			// A key starting with "#" is a tag list: tagKey makes OneCategoryTask request by tag,
			// and the header_title extra replaces the key as the title shown and logged.
			if("#".equals(categorySubStr)){
				tagKey = intent.getStringExtra("tagKey");
				title = intent.getStringExtra("header_title");
				callApiKey = "OTHER_TAG";

			}else if("SPECIAL".equals(title)){
				// The special category shows the "SPECIAL" label on special-type rows, as the
				// "New" screen does.
				isSpecialTag = true;
			}

			articleList = getOneCategoryArticleList();
			// One category is paged 10 at a time from page 1, with the same remainder rule as the
			// top posts.
			page = (articleList.size()/10) + 1;
			if(articleList.size()%10 != 0){
				pullToRefreshViewPager.setMode(Mode.DISABLED);
			}
			clickItemPosition = Integer.valueOf(id)-1;

			// At this point title may already be the tag header; a header of "Popular Tags" is
			// logged under the "Tag List" category, and any other title is logged under its own
			// text.
			if("Popular Tags".equals(title)){
				GAUtil.trackEvent("Tag List", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, -1,getApplication());
				MPUtil.track("Tag List", "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, getApplication());
				PvCountUpUtil.putPvCountUp(this,articleList.get(clickItemPosition).idText);
				GAUtil.trackPageView("/detail/"+articleList.get(clickItemPosition).idText,getApplication());
			}else{
				GAUtil.trackEvent(title, "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, -1,getApplication());
				MPUtil.track(title, "TapArticle", trackModeLabel+"."+articleList.get(clickItemPosition).idText, getApplication());
				PvCountUpUtil.putPvCountUp(this,articleList.get(clickItemPosition).idText);
				GAUtil.trackPageView("/detail/"+articleList.get(clickItemPosition).idText,getApplication());
			}
		}

		// The adapter reads articleList as soon as it is attached, so the pager is wired only
		// after the list has been chosen.
		viewPager = pullToRefreshViewPager.getRefreshableView();

		//ヘッダーのタイトルを設定する
		titleTextView.setText(title);
		//ViewPagerにAdapterを設定
		viewPager.setAdapter(articleDetailPagerAdapter);

		backButton.setOnClickListener(this);
		animationLinearLayout.setOnTouchListener(this);
		viewPager.setOnPageChangeListener(this);

		// setCurrentItem needs the adapter to be attached, otherwise the index has no page to land
		// on; beforeItemPosition starts equal so the first slide event pairs the tapped article
		// with its neighbour.
		viewPager.setCurrentItem(clickItemPosition);
		beforeItemPosition = clickItemPosition;

		// The flag defaults to true and is cleared right away, so the hint runs only while the
		// preference is missing or still true.
		if(PreferenceUtil.getBoolean(this, "FIRST_ANIMATION_FLAG",true)){
			PreferenceUtil.putBoolean(this, "FIRST_ANIMATION_FLAG", false);
			animationLinearLayout.setVisibility(View.VISIBLE);
			//アニメーションを設定
			AlphaAnimation alpha = new AlphaAnimation(1, 0.2f);
			alpha.setAnimationListener(this);
			animationLinearLayout.startAnimation(AnimationUtil.setProperty(alpha, 1500, Animation.REVERSE, 3));
		}
	}

	/**
	 * Reads the special rows, limited to the current tag when one is set. init and NewTask call
	 * addAll on the returned list, so the DAO has to hand back a list that accepts additions.
	 */
	private ArrayList<Article> getSpecialList() {
		NewSpecialDao newSpecialDao = new NewSpecialDao(this);
		ArrayList<Article> specialList;
		if (!StringUtil.isEmpty(tag)) {
			specialList = newSpecialDao.findByTag(NewSpecialDao.URI, tag);
		} else {
			specialList = newSpecialDao.find(NewSpecialDao.URI);
		}
		return specialList;
	}

	/**
	 * Reads the new-article rows, filtered by tag when tag is not empty; NewTask inserts its rows
	 * with the same tag, so re-reading returns them too.
	 */
	private ArrayList<Article> getNewArticleList() {
		NewArticleDao newArticleDao = new NewArticleDao(this);
		ArrayList<Article> newArticleList;
		if (!StringUtil.isEmpty(tag)) {
			newArticleList = newArticleDao.findByTag(NewArticleDao.URI, tag);
		} else {
			newArticleList = newArticleDao.find(NewArticleDao.URI);
		}
		return newArticleList;
	}

	/**
	 * Top-post rows, filtered by tag in the same way; TopPostsTask's onSuccess reads the table
	 * again through this method.
	 */
	private ArrayList<Article> getTopPostsArticleList() {
		TopPostsDao topPostsArticleDao = new TopPostsDao(this);
		ArrayList<Article> topPostsArticleList;
		if (!StringUtil.isEmpty(tag)) {
			topPostsArticleList = topPostsArticleDao.findByTag(TopPostsDao.URI, tag);
		} else {
			topPostsArticleList = topPostsArticleDao.find(TopPostsDao.URI);
		}
		return topPostsArticleList;
	}

	/**
	 * Latest-category rows, only used by the "Categories" screen, which loads no further pages.
	 */
	private ArrayList<Article> getLatestCategoryArticleList() {
		LatestCategoryDao latestCategoryArticleDao = new LatestCategoryDao(this);
		ArrayList<Article> latestCategoryArticleList;
		if (!StringUtil.isEmpty(tag)) {
			latestCategoryArticleList = latestCategoryArticleDao.findByTag(LatestCategoryDao.URI, tag);
		} else {
			latestCategoryArticleList = latestCategoryArticleDao.find(LatestCategoryDao.URI);
		}
		return latestCategoryArticleList;
	}

	/**
	 * Rows of the one category or tag list shown; OneCategoryTask appends to the same table and
	 * reads it again through this method.
	 */
	private ArrayList<Article> getOneCategoryArticleList() {
		OneCategoryDao oneCategoryDao = new OneCategoryDao(this);
		ArrayList<Article> oneCategoryArticleList;
		if (!StringUtil.isEmpty(tag)) {
			oneCategoryArticleList = oneCategoryDao.findByTag(OneCategoryDao.URI, tag);
		} else {
			oneCategoryArticleList = oneCategoryDao.find(OneCategoryDao.URI);
		}
		return oneCategoryArticleList;
	}

	/**
	 * Otaku Camera rows, filtered by tag when one is set, and read again after each load.
	 */
	private ArrayList<Article> getOtakuCameraArticleList() {
		OtakuCameraDao otakuCameraArticleDao = new OtakuCameraDao(this);
		ArrayList<Article> otakuCameraArticleList;
		if (!StringUtil.isEmpty(tag)) {
			otakuCameraArticleList = otakuCameraArticleDao.findByTag(OtakuCameraDao.URI, tag);
		} else {
			otakuCameraArticleList = otakuCameraArticleDao.find(OtakuCameraDao.URI);
		}
		return otakuCameraArticleList;
	}

	/**
	 * A pull or right-button tap while a task of the same kind is still running does nothing,
	 * because the task field is still set. The "OTHER" and "OTHER_TAG" keys start the same task,
	 * which looks at tagKey to decide what to request.
	 */
	private void readMore() {
		if(callApiKey.equals("New") || callApiKey.equals("SPECIAL")){
			if(newTask == null){
				newTask = new NewTask();
				newTask.execute();
			}
		}else if(callApiKey.equals("Top Posts")){
			if(topPostsTask == null){
				topPostsTask = new TopPostsTask();
				topPostsTask.execute();
			}
		}else if(callApiKey.equals("OTHER")){
			if(oneCategoryTask == null){
				oneCategoryTask = new OneCategoryTask();
				oneCategoryTask.execute();
			}
		}else if(callApiKey.equals("OTHER_TAG")){
			if(oneCategoryTask == null){
				oneCategoryTask = new OneCategoryTask();
				oneCategoryTask.execute();
			}
		}else if(callApiKey.equals("Otaku Camera")){
			if(otakuCameraTask == null){
				otakuCameraTask = new OtakuCameraTask();
				otakuCameraTask.execute();
			}
		}
	}

	/**
	 * Fetches the next page of new articles off the UI thread and, back on the UI thread, stores
	 * it and rebuilds the pager list.
	 */
	class NewTask extends AsyncTask<Void, Void, WsResponseArticleNew> {

		@Override
		protected WsResponseArticleNew doInBackground(Void... params) {
			// The DAO is kept in the field so that onPostExecute, running later on the UI thread,
			// can insert into it.
			newArticleDao = new NewArticleDao(getApplicationContext());
			WsRequestArticleNew wsRequestArticleNew = new WsRequestArticleNew();
			// page is read when the task runs; it changes only in onPostExecute, so a request
			// never sees a half-updated value.
			wsRequestArticleNew.page = Integer.toString(page);
			WsResponseArticleNew wsResponseArticleNew = TomWsUtil.responseArticleNew(getApplicationContext(), wsRequestArticleNew);
			return wsResponseArticleNew;
		}

		/**
		 * onRefreshComplete runs before the response checks so the spinner stops on every outcome.
		 * A null response ends quietly, and a status other than "ok" shows the network error
		 * toast. Only an "ok" response inserts its rows, can disable further loading and advances
		 * page.
		 */
		@Override
		protected void onPostExecute(WsResponseArticleNew wsResponseArticleNew) {
			try{
				if(isCancel == false){
					pullToRefreshViewPager.onRefreshComplete();
					if (wsResponseArticleNew != null) {
						if ("ok".equals(wsResponseArticleNew.status)) {
							for (WsResponseArticle wsResponseArticle : wsResponseArticleNew.articleList) {
								// Rows are inserted with the activity's tag, so the tag-filtered
								// read in onSuccess returns them.
								newArticleDao.insert(NewArticleDao.URI, wsResponseArticle, tag);
							}
							if("false".equals(wsResponseArticleNew.more_available)){
								pullToRefreshViewPager.setMode(Mode.DISABLED);
							}
							page++;
							onSuccess();
						} else {
							ToastUtil.showToast(getApplicationContext(),R.string.error_network);
						}
					}
				}
			}finally{
				// Clearing the field in finally lets the next pull start a new task even after a
				// failed or skipped update.
				newTask = null;
			}
		}

		/**
		 * The whole list is re-read as specials plus new articles, so the special rows stay in
		 * front of the new ones (the simple list's pager, see init, holds the new articles only).
		 * arrowScroll then moves the pager one page right, onto the first newly loaded article.
		 */
		private void onSuccess(){
			articleList = getSpecialList();
			articleNewList = getNewArticleList();
			// In the simple new list the pager holds no specials, so the specials just read are
			// discarded before the new rows are added.
			if("New".equals(callApiKey) && "1".equals(PreferenceUtil.getString(ArticleDetailActivity.this, "SIMPLE_MODE_KEY"))){
				articleList.clear();
			}
			articleList.addAll(articleNewList);
			// Because getItemPosition returns POSITION_NONE, this rebuilds every live page from
			// the replaced list.
			articleDetailPagerAdapter.notifyDataSetChanged();
			viewPager.arrowScroll(View.FOCUS_RIGHT);
		}
	}

	/**
	 * Same flow as NewTask for the top-posts table, with a cancellation check before the request
	 * is built.
	 */
	class TopPostsTask extends AsyncTask<Void, Void, WsResponseArticleTopPost> {

		@Override
		protected WsResponseArticleTopPost doInBackground(Void... params) {
			// Returns before any network call if the task was cancelled by the time it starts.
			if (isCancelled()) {
				return null;
			}
			topPostsDao = new TopPostsDao(getApplicationContext());
			WsRequestArticleTopPost wsRequestArticleTopPost = new WsRequestArticleTopPost();
			wsRequestArticleTopPost.page = Integer.toString(page);
			WsResponseArticleTopPost wsResponseArticleTopPost = TomWsUtil.responseArticleTopPost(getApplicationContext(),wsRequestArticleTopPost);
			return wsResponseArticleTopPost;
		}

		@Override
		protected void onPostExecute(WsResponseArticleTopPost wsResponseArticleTopPost) {
			try{
				if(isCancel == false){
					pullToRefreshViewPager.onRefreshComplete();
					if (wsResponseArticleTopPost != null) {
						// On "ok" the rows go into the top-posts table under the current tag, a
						// more_available value of "false" turns loading off, and page moves on by
						// one.
						if ("ok".equals(wsResponseArticleTopPost.status)) {
							for (WsResponseArticle wsResponseArticle : wsResponseArticleTopPost.articleList) {
								topPostsDao.insert(TopPostsDao.URI, wsResponseArticle, tag);
							}
							if("false".equals(wsResponseArticleTopPost.more_available)){
								pullToRefreshViewPager.setMode(Mode.DISABLED);
							}
							page++;
							onSuccess();
						} else {
							ToastUtil.showToast(getApplicationContext(),R.string.error_network);
						}
					}
				}
			}finally{
				// Clearing the field lets readMore start another top-posts task.
				topPostsTask = null;
			}
		}

		/**
		 * The whole table is read again, so the list contains the cached rows plus the page just
		 * inserted, in the DAO's order.
		 */
		private void onSuccess(){
			articleList = getTopPostsArticleList();
			articleDetailPagerAdapter.notifyDataSetChanged();
			viewPager.arrowScroll(View.FOCUS_RIGHT);
		}
	}

	/**
	 * Loads the next page of one category or one tag.
	 */
	class OneCategoryTask extends AsyncTask<Void, Void, WsResponseArticleCategory> {

		@Override
		protected WsResponseArticleCategory doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			oneCategoryDao = new OneCategoryDao(getApplicationContext());
			WsRequestArticleCategory wsRequestArticleCategory = new WsRequestArticleCategory();
			// Only one filter is sent: the category name from title when there is no tagKey, or
			// the tag key otherwise. In the tag case title holds the header text, so it would not
			// be a valid category.
			if(StringUtil.isEmpty(tagKey)){
				wsRequestArticleCategory.category = title;
			}else{
				wsRequestArticleCategory.tag = tagKey;
			}
			wsRequestArticleCategory.page = Integer.toString(page);
			WsResponseArticleCategory wsResponseArticleCategory = TomWsUtil.responseArticleCategory(getApplicationContext(),wsRequestArticleCategory);
			return wsResponseArticleCategory;
		}

		@Override
		protected void onPostExecute(WsResponseArticleCategory wsResponseArticleCategory) {
			try{
				if(isCancel == false){
					pullToRefreshViewPager.onRefreshComplete();
					if (wsResponseArticleCategory != null) {
						if ("ok".equals(wsResponseArticleCategory.status)) {
							for (WsResponseArticle wsResponseArticle : wsResponseArticleCategory.articleList) {
								// Inserted under tag, the intent extra, not under tagKey; the
								// refreshing read in onSuccess filters on the same tag.
								oneCategoryDao.insert(OneCategoryDao.URI, wsResponseArticle, tag);
							}
							if("false".equals(wsResponseArticleCategory.more_available)){
								pullToRefreshViewPager.setMode(Mode.DISABLED);
							}
							page++;
							onSuccess();
						} else {
							ToastUtil.showToast(getApplicationContext(),R.string.error_network);
						}
					}
				}
			}finally{
				// Reset in finally so the shared "OTHER"/"OTHER_TAG" slot is free again.
				oneCategoryTask = null;
			}
		}

		private void onSuccess(){
			articleList = getOneCategoryArticleList();
			articleDetailPagerAdapter.notifyDataSetChanged();
			viewPager.arrowScroll(View.FOCUS_RIGHT);
		}
	}

	/**
	 * Same flow for the Otaku Camera table; the page number follows the 2-then-10 sizing worked
	 * out in init.
	 */
	class OtakuCameraTask extends AsyncTask<Void, Void, WsResponseArticleOtakuCamera> {
		@Override
		protected WsResponseArticleOtakuCamera doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			otakuCameraDao = new OtakuCameraDao(getApplicationContext());
			WsRequestArticleOtakuCamera wsRequestArticleOtakuCamera = new WsRequestArticleOtakuCamera();
			wsRequestArticleOtakuCamera.page = Integer.toString(page);
			WsResponseArticleOtakuCamera wsResponseArticleOtakuCamera = TomWsUtil.responseArticleOtakuCamera(getApplicationContext(),wsRequestArticleOtakuCamera);
			return wsResponseArticleOtakuCamera;
		}

		@Override
		protected void onPostExecute(WsResponseArticleOtakuCamera wsResponseArticleOtakuCamera) {
			try{
				if(isCancel == false){
					pullToRefreshViewPager.onRefreshComplete();
					if (wsResponseArticleOtakuCamera != null) {
						if ("ok".equals(wsResponseArticleOtakuCamera.status)) {
							for (WsResponseArticle wsResponseArticle : wsResponseArticleOtakuCamera.articleList) {
								otakuCameraDao.insert(OtakuCameraDao.URI, wsResponseArticle, tag);
							}
							// A more_available value of "false" ends loading; any other value,
							// including a missing one, keeps the pull enabled.
							if("false".equals(wsResponseArticleOtakuCamera.more_available)){
								pullToRefreshViewPager.setMode(Mode.DISABLED);
							}
							page++;
							onSuccess();
						} else {
							ToastUtil.showToast(getApplicationContext(),R.string.error_network);
						}
					}
				}
			}finally{
				otakuCameraTask = null;
			}
		}

		/**
		 * Reads the whole table again and moves one page right onto the first newly loaded
		 * article.
		 */
		private void onSuccess(){
			articleList = getOtakuCameraArticleList();
			articleDetailPagerAdapter.notifyDataSetChanged();
			viewPager.arrowScroll(View.FOCUS_RIGHT);
		}
	}

	/**
	 * Builds every detail page from scratch out of the activity's articleList, including the media
	 * lists, related articles, comments and related tags, and wires their taps to other screens.
	 */
	public class ArticleDetailPagerAdapter extends PagerAdapter {

		/**
		 * Used to inflate layouts, read colours and start activities; it is cast to Activity for
		 * the image sizing calls, so it has to be an activity.
		 */
		Context context;
		LayoutInflater inflater;

		public ArticleDetailPagerAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * POSITION_NONE tells the ViewPager that no existing page is still valid, so after
		 * notifyDataSetChanged it destroys every live page and instantiates it again from the new
		 * list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Reads the field at call time, so it reflects a list that a task has replaced.
			return articleList.size();
		}

		/**
		 * Looks up every view of the page first, then fills each section of the page in turn.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final Article article = articleList.get(position);
			// Inflated without a parent; the view is added to the container at the end, once it
			// has been filled.
			View pagerItemView = inflater.inflate(R.layout.article_detail_pager_item, null);
			TextView titleTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_title_TextView);
			WebImageView topImageView = (WebImageView)pagerItemView.findViewById(R.id.article_detail_pager_item_top_WebImageView);
			TextView tagTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_tag_TextView);
			TextView viewTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_view_TextView);
			TextView likeTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_like_TextView);
			TextView commentTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_comment_TextView);
			TextView bodyTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_body_TextView);
			TextView bodyInitialTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_body_initial_TextView);
			final ListView videoListView = (ListView)pagerItemView.findViewById(R.id.article_detail_pager_item_video_ListView);
			final GridView photoGridView = (GridView)pagerItemView.findViewById(R.id.article_detail_pager_item_photo_GridView);
			LinearLayout relatedPostTitleLinearLayout = (LinearLayout)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post_title_LinearLayout);
			LinearLayout relatedPost1LinearLayout = (LinearLayout)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post1_LinearLayout);
			WebImageView relatedPost1WebImageView = (WebImageView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post1_WebImageView);
			TextView relatedPost1CategoryTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post1_category_TextView);
			TextView relatedPost1TextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post1_TextView);
			TextView relatedPost1dateTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post1_date_TextView);
			LinearLayout relatedPost2LinearLayout = (LinearLayout)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post2_LinearLayout);
			WebImageView relatedPost2WebImageView = (WebImageView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post2_WebImageView);
			TextView relatedPost2CategoryTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post2_category_TextView);
			TextView relatedPost2TextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post2_TextView);
			TextView relatedPost2dateTextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_post2_date_TextView);
			FrameLayout forumFrameLayout = (FrameLayout)pagerItemView.findViewById(R.id.article_detail_pager_item_forum_FrameLayout);
			LinearLayout forumLinearLayout = (LinearLayout)pagerItemView.findViewById(R.id.article_detail_pager_item_forum_LinearLayout);
			FrameLayout relatedTagFrameLayout = (FrameLayout)pagerItemView.findViewById(R.id.article_detail_pager_item_related_tag_FrameLayout);
			FrameLayout relatedTag1FrameLayout = (FrameLayout)pagerItemView.findViewById(R.id.article_detail_pager_item_related_tag1_FrameLayout);
			WebImageView relatedTag1WebImageView = (WebImageView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_tag1_WebImageView);
			TextView relatedTag1TextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_tag1_TextView);
			FrameLayout relatedTag2FrameLayout = (FrameLayout)pagerItemView.findViewById(R.id.article_detail_pager_item_related_tag2_FrameLayout);
			WebImageView relatedTag2WebImageView = (WebImageView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_tag2_WebImageView);
			TextView relatedTag2TextView = (TextView)pagerItemView.findViewById(R.id.article_detail_pager_item_related_tag2_TextView);
			Button leftButton = (Button)pagerItemView.findViewById(R.id.article_detail_pager_left_Button);
			Button rightButton = (Button)pagerItemView.findViewById(R.id.article_detail_pager_right_Button);

			titleTextView.setText(article.titleText);
			//TOP画像は最適化して設定する
			int[] resizeImageSize = ImageResizeUtil.getResizeImageSize((Activity)context, "article_detail_image");
			topImageView.setLayoutParams(new LayoutParams(resizeImageSize[0], resizeImageSize[1]));
			String topURI = article.adrImages;
			if(!StringUtil.isEmpty(topURI)){
				topImageView.setVisibility(View.VISIBLE);
				// A comma-separated adrImages shows its second entry: "a,b" shows "b". A value
				// without a comma is used whole as the image address.
				if(topURI.matches(".*,.*")){
					String[] splitTopURI = topURI.split(",");
					if(splitTopURI.length != 0){
						topImageView.setUri(splitTopURI[1]);
						topImageView.show();
					}
				}else{
					topImageView.setUri(topURI);
					topImageView.show();
				}
			}else{
				topImageView.setVisibility(View.GONE);
			}

			// Special-type rows show the word "SPECIAL" on the special colour only on screens that
			// set isSpecialTag; everywhere else the category name and its colour are shown.
			if(isSpecialTag == true){
				if("SPECIAL".equals(article.typeText)){
					tagTextView.setText(article.typeText);
					tagTextView.setBackgroundColor(context.getResources().getColor(R.color.special));
				}else{
					tagTextView.setText(article.categoryText);
					tagTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(article.categoryText,context));
				}
			}else{
				tagTextView.setText(article.categoryText);
				tagTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(article.categoryText,context));
			}
			viewTextView.setText(article.pageViewsText);
			likeTextView.setText(article.likesCountText);
			commentTextView.setText(article.commentsCountText);
			// The first character of the body goes into its own initial view and the rest into the
			// body view; an empty body leaves both empty.
			bodyInitialTextView.setText(article.bodyText.substring(0, Math.min(1, article.bodyText.length())));
			bodyTextView.setText(article.bodyText.substring(Math.min(1, article.bodyText.length())));

			// videoAvtr, videoLink and videoId are parallel comma lists, so a tapped row's
			// position indexes all three. The ListView is given a fixed height of (image height +
			// 4) times the row count: with 100-pixel thumbnails and 3 videos it is 312 pixels, so
			// every row is laid out at once.
			String videoAvtrStr = article.videoAvtr;
			if(!StringUtil.isEmpty(videoAvtrStr)){
				String[] videoAvtr = videoAvtrStr.split(",");
				final String[] videoLink = article.videoLink.split(",");
				final String[] videoId = article.videoId.split(",");
				ArrayList<String> alist = new ArrayList<String>();
				for(String str:videoAvtr){
					alist.add(str);
				}
				int[] videoImageSize = ImageResizeUtil.getResizeImageSize((Activity)context, "article_detail_video_image");
				ArticleDetailVideoAdapter articleDetailVideoAdapter = new ArticleDetailVideoAdapter(context, R.layout.article_detail_pager_item_video_item, alist, videoImageSize);
				videoListView.setAdapter(articleDetailVideoAdapter);
				videoListView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (videoImageSize[1]+4) * alist.size()));
				videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GAUtil.trackEvent("Detail", "PlayMovie", articleList.get(viewPager.getCurrentItem()).idText+"."+videoId[position],-1,getApplication());
						MPUtil.track("Detail", "PlayMovie", articleList.get(viewPager.getCurrentItem()).idText+"."+videoId[position],getApplication());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(videoLink[position]));
						// The intent names the YouTube app's watch activity explicitly, so the
						// link opens there instead of being resolved by the system.
						intent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
						context.startActivity(intent);
					}
				});
			}

			// The first two comma entries of atrImages are skipped; the rest fill the grid. The
			// height counts rows of two: 5 photos give 5/2 + 5%2 = 3 rows, each (image height + 8)
			// pixels tall.
			final String photoStr = article.atrImages;
			if(!StringUtil.isEmpty(photoStr)){
				if(photoStr.matches(".*,.*")){
					String[] photo = photoStr.split(",");
					ArrayList<String> alist2 = new ArrayList<String>();
					for(int i=2;i<photo.length;i++){
						alist2.add(photo[i]);
					}
					int[] photoImageSize = ImageResizeUtil.getResizeImageSize((Activity)context, "article_detail_photo_image");
					ArticleDetailPhotoAdapter articleDetailPhotoAdapter = new ArticleDetailPhotoAdapter(context, R.layout.article_detail_pager_item_photo_item, alist2, photoImageSize);
					photoGridView.setAdapter(articleDetailPhotoAdapter);
					photoGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (photoImageSize[1]+8) * (alist2.size()/2 + alist2.size()%2)));
					photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							String articleId = articleList.get(viewPager.getCurrentItem()).idText;
							// Gallery index 0 belongs to the top image, so a grid photo at
							// position p opens at index p+1 of agrImages.
							String articlePosition = String.valueOf(position+1);
							GAUtil.trackEvent("Detail", "TapImage", articleId+"."+articlePosition, -1,getApplication());
							MPUtil.track("Detail", "TapImage", articleId+"."+articlePosition, getApplication());
							PvCountUpUtil.putPvCountUp(context,articleId);
					        GAUtil.trackPageView("/detail/images/"+articleId+"_"+articlePosition,getApplication());
							Intent intent = new Intent(context,GalleryActivity.class);
							intent.putExtra("id", position+1);
							intent.putExtra("value", article.agrImages);
							intent.putExtra("ARTICLE_ID", articleId);
							intent.putExtra("URL_EMAIL", articleList.get(viewPager.getCurrentItem()).urlEmailText);
							intent.putExtra("URL_FACEBOOK", articleList.get(viewPager.getCurrentItem()).urlFacebookText);
							intent.putExtra("URL_TWITTER", articleList.get(viewPager.getCurrentItem()).urlTwitterText);
							context.startActivity(intent);
						}
					});
				}
			}

			// The first two comma entries of each related-article list fill the two slots. A
			// single related article uses only the second slot and hides the first one.
			String relatedArticleId = article.relatedArticleId;
			if(!StringUtil.isEmpty(relatedArticleId)){
				if(relatedArticleId.matches(".*,.*")){
					// 関連記事が複数の場合
					final String[] relatedArticlesId = relatedArticleId.split(",");
					String[] relatedArticleArpr = article.relatedArticleArpr.split(",");
					final String[] relatedArticleCategory = article.relatedArticleCategory.split(",");
					String[] relatedArticleTitle = article.relatedArticleTitle.split(",");
					String[] relatedArticlePublishedTime = article.relatedArticlePublishedTime.split(",");
					//時刻を変換する
					for(int i =0;i < relatedArticlePublishedTime.length; i++){
						// Published times are seconds since the epoch; multiplied by 1000 they
						// become the milliseconds Date expects, and the pattern prints an English
						// day name, the day of the month, the year and 24-hour time.
						Long timestamp = Long.valueOf(relatedArticlePublishedTime[i]);
						Date date = new Date(timestamp * 1000l);
					    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd yyyy HH:mm", Locale.ENGLISH);
					    relatedArticlePublishedTime[i] = dateFormat.format(date);
					 }

					relatedPost1WebImageView.setUri(relatedArticleArpr[0]);
					relatedPost1WebImageView.show();
					relatedPost1CategoryTextView.setText(relatedArticleCategory[0]);
					relatedPost1CategoryTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(relatedArticleCategory[0],context));
					relatedPost1TextView.setText(relatedArticleTitle[0]);
					relatedPost1dateTextView.setText(relatedArticlePublishedTime[0]);

					relatedPost2WebImageView.setUri(relatedArticleArpr[1]);
					relatedPost2WebImageView.show();
					relatedPost2CategoryTextView.setText(relatedArticleCategory[1]);
					relatedPost2CategoryTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(relatedArticleCategory[1],context));
					relatedPost2TextView.setText(relatedArticleTitle[1]);
					relatedPost2dateTextView.setText(relatedArticlePublishedTime[1]);

					// Each slot opens the related article with its own id and passes its category
					// as the new screen's title.
					relatedPost1LinearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAUtil.trackEvent("Detail", "TapRelatedArticles", articleList.get(viewPager.getCurrentItem()).idText+"."+relatedArticlesId[0],-1,getApplication());
							MPUtil.track("Detail", "TapRelatedArticles", articleList.get(viewPager.getCurrentItem()).idText+"."+relatedArticlesId[0],getApplication());
							Intent intent = new Intent(context,RelatedArticleDetailActivity.class);
							intent.putExtra("id", relatedArticlesId[0]);
							intent.putExtra("title", relatedArticleCategory[0]);
							context.startActivity(intent);
						}
					});

					relatedPost2LinearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAUtil.trackEvent("Detail", "TapRelatedArticles", articleList.get(viewPager.getCurrentItem()).idText+"."+relatedArticlesId[1],-1,getApplication());
							MPUtil.track("Detail", "TapRelatedArticles", articleList.get(viewPager.getCurrentItem()).idText+"."+relatedArticlesId[1],getApplication());
							Intent intent = new Intent(context,RelatedArticleDetailActivity.class);
							intent.putExtra("id", relatedArticlesId[1]);
							intent.putExtra("title", relatedArticleCategory[1]);
							context.startActivity(intent);
						}
					});

					relatedPost1LinearLayout.setVisibility(View.VISIBLE);
				}else{
					// 関連記事が一つの場合
					relatedPost2WebImageView.setUri(article.relatedArticleArpr);
					relatedPost2WebImageView.show();
					relatedPost2CategoryTextView.setText(article.relatedArticleCategory);
					relatedPost2CategoryTextView.setBackgroundColor(TomUtil.getCategoryTagBackgroundColor(article.relatedArticleCategory,context));
					relatedPost2TextView.setText(article.relatedArticleTitle);
					String publish_time = article.relatedArticlePublishedTime;
					Long timestamp = Long.valueOf(publish_time);
					Date date = new Date(timestamp * 1000l);
				    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd yyyy HH:mm", Locale.ENGLISH);
				    publish_time = dateFormat.format(date);
					relatedPost2dateTextView.setText(publish_time);

					relatedPost2LinearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAUtil.trackEvent("Detail", "TapRelatedArticles", articleList.get(viewPager.getCurrentItem()).idText+"."+article.relatedArticleId,-1,getApplication());
							MPUtil.track("Detail", "TapRelatedArticles", articleList.get(viewPager.getCurrentItem()).idText+"."+article.relatedArticleId,getApplication());
							Intent intent = new Intent(context,RelatedArticleDetailActivity.class);
							intent.putExtra("id", article.relatedArticleId);
							intent.putExtra("title", article.relatedArticleCategory);
							context.startActivity(intent);
						}
					});

					relatedPost1LinearLayout.setVisibility(View.GONE);
				}
				// Shared by both branches: the second slot and the section title are visible
				// whenever any related article exists.
				relatedPost2LinearLayout.setVisibility(View.VISIBLE);
				relatedPostTitleLinearLayout.setVisibility(View.VISIBLE);
			}else{
				relatedPostTitleLinearLayout.setVisibility(View.GONE);
				relatedPost1LinearLayout.setVisibility(View.GONE);
				relatedPost2LinearLayout.setVisibility(View.GONE);
			}

			// The comment list is built in code from the stored JSON array. An empty array or a
			// parse error hides the forum frame. When the string itself is empty the frame keeps
			// its layout visibility.
			String commentStr = article.jsonComments;
			if(!StringUtil.isEmpty(commentStr)){
				try{
					JSONArray jsonArray = new JSONArray(commentStr);
					int length = jsonArray.length();
					if(length != 0){
						ArrayList<Comments> commentList = new ArrayList<Comments>(length);
						for(int i=0;i<length; i++){
							commentList.add(CommentsParserUtil.parseComments(jsonArray.getJSONObject(i)));
						}

						int i = 0;
						for(Comments comments:commentList){
							//コメントのテキストViewを設定
							TextView descriptionTextView = new TextView(context);
							descriptionTextView.setText(comments.commentDescription);

							//時間を設定
							TextView publishTimeTextView = new TextView(context);
							// The three entries are read as days, hours and minutes: days "0" and
							// hours "3" give "posted 3hours ago by", and when hours is also "0"
							// the minutes text replaces it.
							ArrayList<String> differenceTime = DateUtil.getDifferenceTime(System.currentTimeMillis(), Long.valueOf(comments.create_time));
							if(StringUtil.equals(differenceTime.get(0),"0")){
								publishTimeTextView.setText("posted " + differenceTime.get(1) + "hours ago by");
								if(StringUtil.equals(differenceTime.get(1),"0")){
									publishTimeTextView.setText("posted " + differenceTime.get(2) + "minutes ago by");
								}
							}else{
								publishTimeTextView.setText("posted " + differenceTime.get(0) + "days ago by");
							}
							publishTimeTextView.setTextColor(context.getResources().getColor(R.color.gray2));

							//アイコンを設定
							WebImageView userImage = new WebImageView(context);
							userImage.setBackgroundColor(context.getResources().getColor(R.color.gray2));
							userImage.setUri(comments.q);
							userImage.show();
							// Plain LayoutParams take pixels, so the avatar is 30 by 30 pixels
							// with 10-pixel side margins on every screen density.
							LayoutParams userImageParams = new LayoutParams(30, 30);
							userImageParams.setMargins(10, 0, 10, 0);
							userImage.setLayoutParams(userImageParams);

							//ユーザーネームを設定
							TextView userName = new TextView(context);
							userName.setText(comments.name);
							userName.setTextColor(context.getResources().getColor(R.color.gray2));

							//コメント、返信を格納するLinearLayoutを設定
							LinearLayout middleLinearLayout = new LinearLayout(context);
							middleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							middleLinearLayout.setPadding(0, 10, 0, 10);
							middleLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

							//テキストとアイコンを格納するLayout
							LinearLayout rightSmallLinearLayout = new LinearLayout(context);
							rightSmallLinearLayout.setOrientation(LinearLayout.VERTICAL);
							rightSmallLinearLayout.setPadding(20, 0, 0, 0);
							//時間とアイコン、ユーザー名を格納するLayout
							LinearLayout rightSmallUnderLinearLayout = new LinearLayout(context);
							rightSmallUnderLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							rightSmallUnderLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

							//時間とアイコン、ユーザー名
							rightSmallUnderLinearLayout.addView(publishTimeTextView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							rightSmallUnderLinearLayout.addView(userImage);
							rightSmallUnderLinearLayout.addView(userName,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							rightSmallLinearLayout.addView(descriptionTextView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1f));
							rightSmallLinearLayout.addView(rightSmallUnderLinearLayout,new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							middleLinearLayout.addView(rightSmallLinearLayout,new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							//境界線を格納するLinearLayout
							if(i!=0){
								LinearLayout borderLinearLayout = new LinearLayout(context);
								borderLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.gray2));
								forumLinearLayout.addView(borderLinearLayout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1));
							}
							forumLinearLayout.addView(middleLinearLayout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
							//返信リストを追加
							for(Replies replies:comments.replies){
								//コメントのテキストViewを設定
								TextView repliesDescriptionTextView = new TextView(context);
								repliesDescriptionTextView.setText(replies.commentDescription);

								//時間を設定
								TextView repliesPublishTimeTextView = new TextView(context);
								ArrayList<String> repliesdifferenceTime = DateUtil.getDifferenceTime(System.currentTimeMillis(), Long.valueOf(replies.create_time));
								if(StringUtil.equals(repliesdifferenceTime.get(0),"0")){
									repliesPublishTimeTextView.setText("posted " + repliesdifferenceTime.get(1) + "hours ago by");
									if(StringUtil.equals(repliesdifferenceTime.get(1),"0")){
										repliesPublishTimeTextView.setText("posted " + repliesdifferenceTime.get(2) + "minutes ago by");
									}
								}else{
									repliesPublishTimeTextView.setText("posted " + repliesdifferenceTime.get(0) + "days ago by");
								}
								repliesPublishTimeTextView.setTextColor(context.getResources().getColor(R.color.gray2));

								//アイコンを設定
								WebImageView repliesUserImage = new WebImageView(context);
								repliesUserImage.setBackgroundColor(context.getResources().getColor(R.color.gray2));
								repliesUserImage.setUri(replies.q);
								repliesUserImage.show();
								LayoutParams repliesUserImageParams = new LayoutParams(30, 30);
								repliesUserImageParams.setMargins(10, 0, 10, 0);
								repliesUserImage.setLayoutParams(repliesUserImageParams);

								//ユーザーネームを設定
								TextView repliesUserName = new TextView(context);
								repliesUserName.setText(replies.name);
								repliesUserName.setTextColor(context.getResources().getColor(R.color.gray2));

								//コメント、返信を格納するLinearLayoutを設定
								LinearLayout repliesMiddleLinearLayout = new LinearLayout(context);
								repliesMiddleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
								repliesMiddleLinearLayout.setPadding(50, 10, 0, 10);
								repliesMiddleLinearLayout.setGravity(Gravity.CENTER);

								//テキストとアイコンを格納するLayout
								LinearLayout repliesRightSmallLinearLayout = new LinearLayout(context);
								repliesRightSmallLinearLayout.setOrientation(LinearLayout.VERTICAL);
								repliesRightSmallLinearLayout.setPadding(20, 0, 0, 0);
								//時間とアイコン、ユーザー名を格納するLayout
								LinearLayout repliesRightSmallUnderLinearLayout = new LinearLayout(context);
								repliesRightSmallUnderLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
								repliesRightSmallUnderLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

								//時間とアイコン、ユーザー名
								repliesRightSmallUnderLinearLayout.addView(repliesPublishTimeTextView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								repliesRightSmallUnderLinearLayout.addView(repliesUserImage);
								repliesRightSmallUnderLinearLayout.addView(repliesUserName,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								repliesRightSmallLinearLayout.addView(repliesDescriptionTextView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1f));
								repliesRightSmallLinearLayout.addView(repliesRightSmallUnderLinearLayout,new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								repliesMiddleLinearLayout.addView(repliesRightSmallLinearLayout,new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								forumLinearLayout.addView(repliesMiddleLinearLayout, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							}
							i++;
						}
						forumFrameLayout.setVisibility(View.VISIBLE);
					}else{
						forumFrameLayout.setVisibility(View.GONE);
					}
				}catch(JSONException e){
					forumFrameLayout.setVisibility(View.GONE);
				}
			}

			// Related tags use the same first-two-entries rule as related articles; their images
			// share one height from the "article_detail_relatedtag_image" size plus 10 pixels.
			String relatedTagKey = article.relatedTagKey;
			if(!StringUtil.isEmpty(relatedTagKey)){
				int[] photoImageSize = ImageResizeUtil.getResizeImageSize((Activity) context, "article_detail_relatedtag_image");
				if(relatedTagKey.matches(".*,.*")){
					//relatedTagが2つ以上の場合
					final String[] relatedTagKeys = relatedTagKey.split(",");
					final String[] relatedTagDisplayName = article.relatedTagDisplayName.split(",");
					String[] relatedTagArtr = article.relatedTagArtr.split(",");

					relatedTag1WebImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, photoImageSize[1]+10));
					relatedTag2WebImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, photoImageSize[1]+10));

					relatedTag1WebImageView.setUri(relatedTagArtr[0]);
					relatedTag1WebImageView.show();
					relatedTag1TextView.setText("#"+relatedTagDisplayName[0]);

					relatedTag2WebImageView.setUri(relatedTagArtr[1]);
					relatedTag2WebImageView.show();
					relatedTag2TextView.setText("#"+relatedTagDisplayName[1]);

					relatedTag1FrameLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAUtil.trackEvent("Detail", "TapRelatedTags", articleList.get(viewPager.getCurrentItem()).idText+"."+relatedTagKeys[0],-1,getApplication());
							MPUtil.track("Detail", "TapRelatedTags", articleList.get(viewPager.getCurrentItem()).idText+"."+relatedTagKeys[0],getApplication());
							// MOVE_ACTIVITY_FLAG is cleared before the tag list opens, as the back
							// button and back key do when leaving this screen.
							PreferenceUtil.putBoolean(context, "MOVE_ACTIVITY_FLAG", false);
							Intent intent = new Intent(context,TagArticleActivity.class);
							intent.putExtra("id", relatedTagKeys[0]);
							intent.putExtra("title", relatedTagDisplayName[0]);
							intent.putExtra("header_title", "Related Tags");
							context.startActivity(intent);
						}
					});

					relatedTag2FrameLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAUtil.trackEvent("Detail", "TapRelatedTags", articleList.get(viewPager.getCurrentItem()).idText+"."+relatedTagKeys[1],-1,getApplication());
							MPUtil.track("Detail", "TapRelatedTags", articleList.get(viewPager.getCurrentItem()).idText+"."+relatedTagKeys[1],getApplication());
							PreferenceUtil.putBoolean(context, "MOVE_ACTIVITY_FLAG", false);
							Intent intent = new Intent(context,TagArticleActivity.class);
							intent.putExtra("id", relatedTagKeys[1]);
							intent.putExtra("title", relatedTagDisplayName[1]);
							intent.putExtra("header_title", "Related Tags");
							context.startActivity(intent);
						}
					});

					relatedTag2FrameLayout.setVisibility(View.VISIBLE);
				}else{
					//relatedTagが1つの場合
					relatedTag1WebImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, photoImageSize[1]+10));
					relatedTag1WebImageView.setUri(article.relatedTagArtr);
					relatedTag1WebImageView.show();
					relatedTag1TextView.setText("#"+article.relatedTagDisplayName);

					relatedTag1FrameLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAUtil.trackEvent("Detail", "TapRelatedTags", articleList.get(viewPager.getCurrentItem()).idText+"."+article.relatedTagKey,-1,getApplication());
							MPUtil.track("Detail", "TapRelatedTags", articleList.get(viewPager.getCurrentItem()).idText+"."+article.relatedTagKey,getApplication());
							PreferenceUtil.putBoolean(context, "MOVE_ACTIVITY_FLAG", false);
							Intent intent = new Intent(context,TagArticleActivity.class);
							intent.putExtra("id", article.relatedTagKey);
							intent.putExtra("title", article.relatedTagDisplayName);
							intent.putExtra("header_title", "Related Tags");
							context.startActivity(intent);
						}
					});

					relatedTag2FrameLayout.setVisibility(View.GONE);
				}
				// The second image is made visible in both cases; in the single-tag case its frame
				// stays hidden, so nothing of it shows.
				relatedTag2WebImageView.setVisibility(View.VISIBLE);
				relatedTagFrameLayout.setVisibility(View.VISIBLE);
			}else{
				relatedTagFrameLayout.setVisibility(View.GONE);
			}

			// The top image opens the gallery at index 0, before the grid photos at index 1 and
			// up.
			topImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					GAUtil.trackEvent("Detail", "TapImage", article.idText+".0",-1,getApplication());
					MPUtil.track("Detail", "TapImage", article.idText+".0",getApplication());
					GAUtil.trackPageView("/detail/images/"+article.idText+"_0",getApplication());
					Intent intent = new Intent(context,GalleryActivity.class);
					intent.putExtra("id", 0);
					intent.putExtra("value", article.agrImages);
					intent.putExtra("ARTICLE_ID", article.idText);
					intent.putExtra("URL_EMAIL", article.urlEmailText);
					intent.putExtra("URL_FACEBOOK", article.urlFacebookText);
					intent.putExtra("URL_TWITTER", article.urlTwitterText);
					context.startActivity(intent);
				}
			});

			// On the first page the index becomes -1, which ViewPager clamps to the first page, so
			// the tap does nothing.
			leftButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);
				}
			});

			rightButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Only on the last page does the tap start loading; on any other page it moves
					// one page right.
					if(articleList.size() == viewPager.getCurrentItem()+1){
						pullToRefreshViewPager.setRefreshing(true);
						// The served PullToRefresh shows a manual refresh but starts no load.
						if(pullToRefreshViewPager.isPullToRefreshEnabled()){
							onRefresh(pullToRefreshViewPager);
						}
					}else{
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
					}
				}
			});

			// The video and photo lists start hidden and are shown by a runnable posted 1 ms later
			// on the UI thread's queue, after instantiateItem has returned; they are also made
			// non-focusable at that point.
			videoListView.setVisibility(View.GONE);
			photoGridView.setVisibility(View.GONE);
			//1ms後に動画・写真一覧を表示させる
			Handler handler = new Handler();
			handler.postDelayed( new Runnable() {
				@Override
				public void run() {
					videoListView.setVisibility(View.VISIBLE);
					photoGridView.setVisibility(View.VISIBLE);
					videoListView.setFocusable(false);
					photoGridView.setFocusable(false);
				}
			},1);
			// The page view itself is the key object, which isViewFromObject matches and
			// destroyItem removes.
			container.addView(pagerItemView);
			return pagerItemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages that leave the ViewPager's offscreen range, and every page after
			// notifyDataSetChanged, are removed here and built again when needed.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches a child view to the key returned by instantiateItem, which is that same
			// view.
			return view.equals(object);
		}
	}
}
