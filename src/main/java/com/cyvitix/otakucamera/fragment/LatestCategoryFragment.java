/*
 * Shows the latest category articles in one of two list styles, filled from a local content
 * provider that a background web request refills. When online, init binds both lists to rows
 * marked with this screen's tag and starts LatestCategoryTask; its onPostExecute clears the table
 * on page one, inserts the articles with that tag and shows or hides the "Read more" footer shared
 * by both lists. When offline, both lists show every stored row under a reload footer that
 * rebuilds the screen. The latestCategoryTask field doubles as a busy flag: readMore starts a
 * fetch only while it is null, and onPostExecute resets it in a finally block.
 */
package com.cyvitix.otakucamera.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.ds.columns.LatestCategoryDataColumns;
import com.cyvitix.otakucamera.ds.db.dao.LatestCategoryDao;
import com.cyvitix.otakucamera.fragment.adapter.LatestCategoryCursorAdapter;
import com.cyvitix.otakucamera.fragment.adapter.SimpleCursorAdapter;
import com.cyvitix.otakucamera.util.ApplicationUtil;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleLatestCategory;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleLatestCategory;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

public class LatestCategoryFragment extends Fragment implements View.OnClickListener {
	/** Root View */
	private View root;
	/** LatestCategoryDao */
	private LatestCategoryDao latestCategoryDao;
	/** LatestCategoryCursorAdapter */
	private LatestCategoryCursorAdapter latestCategoryCursorAdapter;
	/** SimpleCursorAdapter */
	private SimpleCursorAdapter simpleCursorAdapter;
	/** ListView */
	private ListView articleListView;
	/** ListView */
	private ListView simpleArticleListView;
	/** ReadMoreFooter */
	private View readMoreFooter;
	/** reloadFooter */
	private View reloadFooter;
	/** WsRequest */
	private WsRequestArticleLatestCategory request;
	/** LatestCategoryTask */
	private LatestCategoryTask latestCategoryTask;
	/** ProgressBar */
	private ProgressBar firstProgressBar;

	/** TagString */
	private String tag;

	/**
	 * lifecycle method
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tag is the creation time in milliseconds minus one minute, as text; a clock of
		// 1000000 gives "940000". Rows inserted by the task carry it and newCursor filters on it,
		// so the online lists show only rows this screen instance stored.
		tag = Long.toString(System.currentTimeMillis() - (1 * 60 * 1000));
		init(inflater);
		return root;
	}

	/**
	 * 表示モードの切り替え
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Read on each resume so a mode change made while away takes effect on return; only the
		// exact value "1" picks the simple list, and anything else, including no value, picks the
		// full list.
		String simpleMode = PreferenceUtil.getString(getActivity(),
				"SIMPLE_MODE_KEY");
		if ("1".equals(simpleMode)) {
			articleListView.setVisibility(View.GONE);
			simpleArticleListView.setVisibility(View.VISIBLE);
		} else {
			simpleArticleListView.setVisibility(View.GONE);
			articleListView.setVisibility(View.VISIBLE);
		}
		GAUtil.trackPageView("/categories", getActivity().getApplication());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A fetch still running when the screen goes would end with no activity, so it is
		// cancelled, and the lists' cursors are closed.
		if (latestCategoryTask != null) {
			latestCategoryTask.cancel(true);
		}
		latestCategoryCursorAdapter.changeCursor(null);
		simpleCursorAdapter.changeCursor(null);
	}

	/**
	 * clickイベント
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// readMore may decline to start a fetch (one is running or the footer is hidden), but the
		// footer still switches to its spinner.
		if (v.equals(readMoreFooter)) {
			readMore();
			showLoadinFooter();
		} else if (v.equals(reloadFooter)) {
			// Retry replaces this screen with a fresh instance titled "Categories", whose init
			// checks connectivity again.
			if (getActivity() instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.switchContents(new LatestCategoryFragment(),
						"Categories");
			}
		}
	}

	/**
	 * CursorRe-取得
	 * 
	 * @return Cursor
	 */
	private Cursor newCursor() {
		// No sort order is given, so rows come back in the provider's default order.
		Cursor c = getActivity().getContentResolver().query(
				LatestCategoryDao.URI, LatestCategoryDataColumns.PROJECTION,
				"TAG=?",
				new String[] { tag }, null);
		return c;
	}

	/**
	 * Cursor取得
	 * 
	 * @return Cursor
	 */
	private Cursor offlineNewCursor() {
		// Without a selection this returns every stored row whatever its tag.
		Cursor c = getActivity().getContentResolver().query(
				LatestCategoryDao.URI, LatestCategoryDataColumns.PROJECTION,
				null, null, null);
		return c;
	}

	/**
	 * 初期化
	 * 
	 * @param inflater
	 */
	private void init(LayoutInflater inflater) {
		// Viewの初期化
		root = inflater
				.inflate(R.layout.latest_category_list, null);
		// Daoの初期化
		latestCategoryDao = new LatestCategoryDao(getActivity());
		// ListViewの初期化
		articleListView = (ListView) root
				.findViewById(R.id.latest_category_list_ListView);
		simpleArticleListView = (ListView) root
				.findViewById(R.id.latest_category_simple_list_ListView);
		// DOM取得
		firstProgressBar = (ProgressBar) root
				.findViewById(R.id.first_read_progressbar);
		// network接続可能の場合
		if (ApplicationUtil.isConnected(getActivity())) {
			readMoreFooter = inflater.inflate(R.layout.readmore, null);
			// Each adapter gets its own cursor from a separate query, both filtered by the tag.
			latestCategoryCursorAdapter = new LatestCategoryCursorAdapter(
					getActivity(), newCursor(), getActivity(),
					LatestCategoryDao.URI, tag);
			simpleCursorAdapter = new SimpleCursorAdapter(getActivity(),
					newCursor(), getActivity(), LatestCategoryDao.URI, tag,
					"Categories");
			readMoreFooter.setOnClickListener(this);
			// Hidden until a response reports more_available as "true" or a request fails.
			readMoreFooter.setVisibility(View.GONE);
			articleListView.addFooterView(readMoreFooter);
			articleListView.setAdapter(latestCategoryCursorAdapter);
			simpleArticleListView.addFooterView(readMoreFooter);
			simpleArticleListView.setAdapter(simpleCursorAdapter);
			// The first page is fetched at once; every path through onPostExecute hides
			// firstProgressBar, either directly or through showReadMoreFooter.
			latestCategoryTask = new LatestCategoryTask();
			latestCategoryTask.execute();
		} else {
			reloadFooter = inflater.inflate(R.layout.reload,
					null);
			// Offline, the adapters get a null tag and the unfiltered cursor.
			latestCategoryCursorAdapter = new LatestCategoryCursorAdapter(
					getActivity(), offlineNewCursor(), getActivity(),
					LatestCategoryDao.URI, null);
			simpleCursorAdapter = new SimpleCursorAdapter(getActivity(),
					offlineNewCursor(), getActivity(),
					LatestCategoryDao.URI, null,
					"Categories");
			reloadFooter.setOnClickListener(this);
			firstProgressBar.setVisibility(View.GONE);
			reloadFooter.setVisibility(View.VISIBLE);
			showReloadFooter();
			articleListView.addFooterView(reloadFooter);
			articleListView.setAdapter(latestCategoryCursorAdapter);
			simpleArticleListView.addFooterView(reloadFooter);
			simpleArticleListView.setAdapter(simpleCursorAdapter);
		}
	}

	/**
	 * Read More読み込み
	 */
	private void readMore() {
		// A null task field means no fetch is in flight; the visibility check stops taps once a
		// response has hidden the footer.
		if (latestCategoryTask == null && readMoreFooter.getVisibility() == View.VISIBLE) {
			latestCategoryTask = new LatestCategoryTask();
			latestCategoryTask.execute();
		}
	}

	/**
	 * LoadingFooterの表示
	 */
	private void showLoadinFooter() {
		readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(
				View.VISIBLE);
		((TextView) readMoreFooter.findViewById(R.id.readmore_textview))
				.setVisibility(View.GONE);
	}

	/**
	 * ReadMoreFooter表示
	 */
	private void showReadMoreFooter() {
		// A failed first page also ends the first progress bar, and its footer offers the retry.
		firstProgressBar.setVisibility(View.GONE);
		readMoreFooter.setVisibility(View.VISIBLE);
		readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(
				View.GONE);
		((TextView) readMoreFooter.findViewById(R.id.readmore_textview))
				.setText(R.string.readmore);
		((TextView) readMoreFooter.findViewById(R.id.readmore_textview))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * ReLoadFooter表示
	 */
	private void showReloadFooter() {
		// Only the spinner and the label text are set here; init makes the footer itself visible.
		reloadFooter.findViewById(R.id.reload_progressbar).setVisibility(
				View.GONE);
		((TextView) reloadFooter.findViewById(R.id.reload_textview))
				.setText(R.string.reload);
	}

	/**
	 * 最新記事取得処理(Latest Category)
	 */
	class LatestCategoryTask extends
			AsyncTask<Void, Void, WsResponseArticleLatestCategory> {

		@Override
		protected WsResponseArticleLatestCategory doInBackground(Void... params) {
			// A task cancelled before it runs skips the request.
			if (isCancelled()) {
				return null;
			}
			request = new WsRequestArticleLatestCategory();
			// A null return is handled in onPostExecute by showing the "Read more" footer.
			return TomWsUtil.responseArticleLatestCategory(getActivity(),
					request);
		}

		@Override
		protected void onPostExecute(WsResponseArticleLatestCategory result) {
			try {
				// A null result shows the "Read more" footer so the user can tap again.
				if (result == null) {
					showReadMoreFooter();
					return;
				}

				// The status must be the exact string "ok". Any other value shows a toast and the
				// "Read more" footer.
				if ("ok".equals(result.status)) {
					// progressbar消去
					firstProgressBar.setVisibility(View.GONE);
					// 初回取得の場合
					if ("1".equals(result.page)) {
						// Page "1" means a fresh list, so the whole table is cleared, rows of
						// every tag included, before the new rows go in; later pages append. For
						// example, page "1" with 10 articles leaves exactly 10 rows, all with this
						// tag.
						latestCategoryDao.deleteAll(LatestCategoryDao.URI);
					}
					// 取得内容の挿入
					for (WsResponseArticle article : result.articleList) {
						latestCategoryDao.insert(LatestCategoryDao.URI,
								article, tag);
					}
					// more_availableがtrueの場合
					if ("true".equals(result.more_available)) {
						// The footer and its label are both made visible; when more_available is
						// anything but "true", including null, the footer hides and readMore
						// ignores taps.
						readMoreFooter.setVisibility(View.VISIBLE);
						showReadMoreFooter();
					} else {
						readMoreFooter.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.showToast(getActivity(), R.string.error_network);
					showReadMoreFooter();
				}
			} finally {
				// Cleared in finally so the next "Read more" tap can start a fetch even when the
				// handling above throws.
				latestCategoryTask = null;
			}
		}
	}
}
