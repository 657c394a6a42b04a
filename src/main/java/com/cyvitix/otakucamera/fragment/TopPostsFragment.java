/*
 * Shows a paged list of top posts in two alternative list views, a full one and a simple one, both
 * over the same cached table and sharing one read-more footer. onResume shows one list and hides
 * the other according to the SIMPLE_MODE_KEY preference. Online, each adapter reads only rows
 * stamped with this instance's tag, and a TopPostsTask loads page 1; each good response clears the
 * table on page 1, inserts the articles under the stamp and advances page. readMore derives the
 * page from how many stamped rows are cached before starting the next task. Offline, both lists
 * show every cached row under a reload footer.
 */
package com.cyvitix.otakucamera.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.ds.columns.TopPostsDataColumns;
import com.cyvitix.otakucamera.ds.db.dao.TopPostsDao;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.fragment.adapter.SimpleCursorAdapter;
import com.cyvitix.otakucamera.fragment.adapter.TopPostsCursorAdapter;
import com.cyvitix.otakucamera.util.ApplicationUtil;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleTopPost;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleTopPost;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

import java.util.ArrayList;

public class TopPostsFragment extends Fragment implements
		AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Prefetch margin: with 20 rows, loading fires once first plus visible reaches 17; lists of 3
	 * rows or fewer never trigger it.
	 */
	private static final int READ_MORE_LOAD_DIFF = 3;
	private String tag;
	/**
	 * Page to request next; readMore may overwrite it from the cached row count before each later
	 * request.
	 */
	private int page = 1;
	private View root;
	private View readMoreFooter;
	private View reloadFooter;
	private ListView articleListView;
	/**
	 * Alternative list over the same rows; onResume keeps exactly one of the two lists visible.
	 */
	private ListView simpleArticleListView;
	private TopPostsCursorAdapter topPostsCursorAdapter;
	private SimpleCursorAdapter simpleCursorAdapter;
	private TopPostsDao topPostsDao;
	private ProgressBar firstProgressBar;
	private WsRequestArticleTopPost request;
	/**
	 * Non-null while a request is in flight and reset in onPostExecute's finally block, so
	 * readMore can start only one at a time.
	 */
	private TopPostsTask topPostsTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stamp for the rows this instance inserts: the current time minus 60000 ms (one minute).
		// newCursor filters on it while online.
		tag = Long.toString(System.currentTimeMillis() - 60 * 1000);
		init(inflater);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		String simpleMode = PreferenceUtil.getString(this.getActivity(),
				"SIMPLE_MODE_KEY");
		// Only the value "1" selects the simple list; a missing or other value shows the full
		// list. It is read on every resume, so a changed setting applies when the screen returns.
		if (simpleMode != null && "1".equals(simpleMode)) {
			articleListView.setVisibility(View.GONE);
			simpleArticleListView.setVisibility(View.VISIBLE);
		} else {
			simpleArticleListView.setVisibility(View.GONE);
			articleListView.setVisibility(View.VISIBLE);
		}
		GAUtil.trackPageView("/top_posts", this.getActivity().getApplication());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A fetch still running when the screen goes would end with no activity, so it is
		// cancelled, and the lists' cursors are closed.
		if (topPostsTask != null) {
			topPostsTask.cancel(true);
		}
		topPostsCursorAdapter.changeCursor(null);
		simpleCursorAdapter.changeCursor(null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Either list can trigger loading, each matched by its own id, and readMore's guard keeps
		// the two from starting separate requests.
		if (view.getId() == articleListView.getId()
				&& totalItemCount - READ_MORE_LOAD_DIFF <= firstVisibleItem
						+ visibleItemCount && totalItemCount > READ_MORE_LOAD_DIFF) {
			readMore();
		} else if (view.getId() == simpleArticleListView.getId()
				&& totalItemCount - READ_MORE_LOAD_DIFF <= firstVisibleItem
						+ visibleItemCount && totalItemCount > READ_MORE_LOAD_DIFF) {
			readMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		if (v.equals(readMoreFooter)) {
			this.readMore();
			showLoadinFooter();
		} else if (v.equals(reloadFooter)) {
			// The reload tap rebuilds the screen by handing MainActivity a new TopPostsFragment,
			// whose init checks connectivity again.
			MainActivity mainActivity = (MainActivity) this.getActivity();
			mainActivity.switchContents(new TopPostsFragment(), "Top Posts");
		}
	}

	private Cursor newCursor() {
		Cursor c = getActivity().getContentResolver().query(TopPostsDao.URI,
				TopPostsDataColumns.PROJECTION, "TAG=?", new String[] { tag },
				null);
		return c;
	}

	private Cursor offlineNewCursor() {
		Cursor c = getActivity().getContentResolver().query(TopPostsDao.URI,
				TopPostsDataColumns.PROJECTION, null, null, null);
		return c;
	}

	private void init(LayoutInflater inflater) {
		root = inflater.inflate(R.layout.top_post_list, null);
		topPostsDao = new TopPostsDao(getActivity());
		articleListView = (ListView) root
				.findViewById(R.id.top_post_list_ListView);
		simpleArticleListView = (ListView) root
				.findViewById(R.id.top_post_simple_list_ListView);
		firstProgressBar = (ProgressBar) root
				.findViewById(R.id.first_read_progressbar);
		if (ApplicationUtil.isConnected(getActivity())) {
			// Each adapter gets its own cursor from newCursor plus the stamp; the simple one also
			// gets the Top Posts label. onDestroy closes both cursors.
			topPostsCursorAdapter = new TopPostsCursorAdapter(
					this.getActivity(), newCursor(), this.getActivity(),
					TopPostsDao.URI, tag);
			simpleCursorAdapter = new SimpleCursorAdapter(this.getActivity(),
					newCursor(), this.getActivity(), TopPostsDao.URI, tag,
					"Top Posts");
			readMoreFooter = inflater.inflate(R.layout.readmore, null);
			articleListView.setOnScrollListener(this);
			simpleArticleListView.setOnScrollListener(this);
			readMoreFooter.setOnClickListener(this);
			readMoreFooter.setVisibility(View.GONE);
			articleListView.addFooterView(readMoreFooter);
			articleListView.setAdapter(topPostsCursorAdapter);
			simpleArticleListView.addFooterView(readMoreFooter);
			simpleArticleListView.setAdapter(simpleCursorAdapter);
			topPostsTask = new TopPostsTask();
			topPostsTask.execute();
		} else {
			// Offline, both adapters read every cached row and are given null in place of the
			// stamp.
			topPostsCursorAdapter = new TopPostsCursorAdapter(
					this.getActivity(), offlineNewCursor(), this.getActivity(),
					TopPostsDao.URI, null);
			simpleCursorAdapter = new SimpleCursorAdapter(this.getActivity(),
					offlineNewCursor(), this.getActivity(), TopPostsDao.URI,
					null, "Top Posts");
			reloadFooter = inflater.inflate(R.layout.reload, null);
			reloadFooter.setOnClickListener(this);
			firstProgressBar.setVisibility(View.GONE);
			reloadFooter.setVisibility(View.VISIBLE);
			showReloadFooter();
			articleListView.addFooterView(reloadFooter);
			articleListView.setAdapter(topPostsCursorAdapter);
			simpleArticleListView.addFooterView(reloadFooter);
			simpleArticleListView.setAdapter(simpleCursorAdapter);
		}
	}

	private void readMore() {
		if (topPostsTask == null
				&& readMoreFooter.getVisibility() == View.VISIBLE) {
			// Page is derived from the stamped rows in the cache at ten per page: 25 rows give 25
			// / 10 + 1 = 3 by integer division, so page 3 is requested whatever the counter held.
			ArrayList<Article> articleList = topPostsDao.findByTag(
					TopPostsDao.URI, tag);
			if (page != (articleList.size() / 10 + 1)) {
				page = (articleList.size() / 10 + 1);
			}
			topPostsTask = new TopPostsTask();
			topPostsTask.execute();
		}
	}

	private void showLoadinFooter() {
		// ディレイを0.1秒に
		Handler handler = new Handler();
		// Posted to a Handler on the main thread; the footer becomes visible 100 ms later, which
		// is what readMore's visibility check waits for.
		handler.postDelayed(new Runnable() {
			public void run() {
				readMoreFooter.findViewById(R.id.readmore_progressbar)
						.setVisibility(View.VISIBLE);
				((TextView) readMoreFooter.findViewById(R.id.readmore_textview))
						.setVisibility(View.GONE);
				readMoreFooter.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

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

	private void showReloadFooter() {
		reloadFooter.findViewById(R.id.reload_progressbar).setVisibility(
				View.GONE);
		((TextView) reloadFooter.findViewById(R.id.reload_textview))
				.setText(R.string.reload);
	}

	/**
	 * Fetches page number page off the main thread, then applies the response to the cache and
	 * footer on the main thread.
	 */
	class TopPostsTask extends AsyncTask<Void, Void, WsResponseArticleTopPost> {
		@Override
		protected WsResponseArticleTopPost doInBackground(Void... params) {
			// With AsyncTask a cancelled task gets onCancelled instead of onPostExecute, so a
			// cancelled fetch leaves the cache alone.
			if (isCancelled()) {
				return null;
			}
			request = new WsRequestArticleTopPost();
			request.page = Integer.toString(page);
			return TomWsUtil.responseArticleTopPost(getActivity(), request);
		}

		@Override
		protected void onPostExecute(WsResponseArticleTopPost result) {
			try {
				// A null result leaves the cache and the page counter untouched. It shows the
				// footer's text so a tap can retry.
				if (result == null) {
					showReadMoreFooter();
					return;
				}
				if (!"ok".equals(result.status)) {
					ToastUtil.showToast(getActivity(), R.string.error_network);
					showReadMoreFooter();
					return;
				}
				firstProgressBar.setVisibility(View.GONE);
				boolean flag = PreferenceUtil.getBoolean(getActivity(),
						"MOVE_ACTIVITY_FLAG", false);
				// Checked before the page-1 delete, so a set flag leaves the table as it was. The
				// page counter and footer also stay as they were.
				if (flag) {
					return;
				}
				// Page 1 replaces the cache: all rows, including those under older stamps, are
				// deleted before the new articles are inserted under this instance's stamp.
				if ("1".equals(result.page)) {
					topPostsDao.deleteAll(TopPostsDao.URI);
				}
				for (WsResponseArticle article : result.articleList) {
					topPostsDao.insert(TopPostsDao.URI, article, tag);
				}
				// more_available is compared as the string true; any other value, or null, hides
				// the footer, so scrolling stops loading.
				if ("true".equals(result.more_available)) {
					showLoadinFooter();
				} else {
					readMoreFooter.setVisibility(View.GONE);
				}
				// Example: after page 1 succeeds the counter becomes 2, though readMore recomputes
				// it from the row count before the next request.
				page += 1;
			} finally {
				topPostsTask = null;
			}
		}
	}
}
