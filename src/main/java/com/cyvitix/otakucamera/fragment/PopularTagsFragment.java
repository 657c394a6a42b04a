/*
 * Shows a paged list of popular tags, cached in a content-provider table and fetched page by page
 * from a web service. When connected, init builds an adapter over only the rows stamped with this
 * instance's tag value and starts a TagsTask for page 1. Each successful response clears the table
 * on page 1, inserts the tags under that stamp, advances page, and shows or hides the read-more
 * footer. Scrolling near the end or tapping the footer calls readMore, which starts the next task
 * only when none is running and the footer is visible. Offline, the list shows every cached row
 * with a reload footer that rebuilds the fragment.
 */
package com.cyvitix.otakucamera.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.activity.TagArticleActivity;
import com.cyvitix.otakucamera.ds.columns.TagDataColumns;
import com.cyvitix.otakucamera.ds.db.dao.OneCategoryDao;
import com.cyvitix.otakucamera.ds.db.dao.TagsAllDao;
import com.cyvitix.otakucamera.fragment.adapter.PopularTagsCursorAdapter;
import com.cyvitix.otakucamera.util.ApplicationUtil;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.MPUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.ws.request.WsRequestTagAll;
import com.cyvitix.otakucamera.ws.response.WsResponseTagAll;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

public class PopularTagsFragment extends Fragment implements
		AbsListView.OnScrollListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Prefetch margin: with 20 rows, loading fires once first plus visible reaches 17, since 20 -
	 * 3 <= first + visible; lists of 3 rows or fewer never trigger it.
	 */
	private static final int READ_MORE_LOAD_DIFF = 3;
	private String tag;
	/**
	 * Next page number to request; it is sent as a string and raised by one only after a response
	 * with status ok.
	 */
	private int page = 1;
	private View root;
	private View readMoreFooter;
	private View reloadFooter;
	private ListView tagListView;
	private PopularTagsCursorAdapter popularTagsCursorAdapter;
	private TagsAllDao tagsAllDao;
	private ProgressBar firstProgressBar;
	private WsRequestTagAll request;
	/**
	 * Non-null while a request is in flight; onPostExecute resets it to null in its finally block,
	 * which is what lets readMore start another.
	 */
	private TagsTask tagsTask;
	private OneCategoryDao oneCategoryDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		oneCategoryDao = new OneCategoryDao(getActivity());
		// Each creation of the view empties the one-category table before the list is set up.
		oneCategoryDao.deleteAll(OneCategoryDao.URI);
		// Stamp for the rows this instance inserts: the current time minus 60000 ms (one minute),
		// so 1000000 becomes 940000. newCursor filters on it, so rows stored under an earlier
		// stamp stay hidden while online.
		tag = Long.toString(System.currentTimeMillis() - 60 * 1000);
		init(inflater);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		GAUtil.trackPageView("/popular_tags", this.getActivity()
				.getApplication());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A fetch still running when the screen goes would end with no activity, so it is
		// cancelled, and the list's cursor is closed.
		if (tagsTask != null) {
			tagsTask.cancel(true);
		}
		popularTagsCursorAdapter.changeCursor(null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Called on every scroll frame, so readMore's own guard is what keeps repeated calls from
		// starting duplicate requests.
		if (view.getId() == tagListView.getId()
				&& totalItemCount - READ_MORE_LOAD_DIFF <= firstVisibleItem
						+ visibleItemCount && totalItemCount > READ_MORE_LOAD_DIFF) {
			readMore();
		} else if (view.getId() == tagListView.getId()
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
		// A footer tap requests the next page and, after 100 ms, swaps the footer's text for its
		// spinner.
		if (v.equals(readMoreFooter)) {
			this.readMore();
			showLoadinFooter();
		} else if (v.equals(reloadFooter)
				&& this.getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) this.getActivity();
			mainActivity.switchContents(new PopularTagsFragment(),
					"Popular Tags");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), TagArticleActivity.class);
		// The adapter's cursor, positioned on the tapped row, supplies the tag id and display name
		// passed to TagArticleActivity, and the tag id logged to both analytics calls.
		Cursor c = (Cursor) popularTagsCursorAdapter.getItem(position);
		intent.putExtra("id", c.getString(TagDataColumns.ColumnId.VALUE));
		intent.putExtra("title", c.getString(TagDataColumns.ColumnId.DISPLAY_NAME));
		intent.putExtra("header_title", "Popular Tags");
		getActivity().startActivity(intent);
		GAUtil.trackEvent("Popular Tags", "TapTagImage",
				c.getString(TagDataColumns.ColumnId.VALUE), -1,
				getActivity().getApplication());
		MPUtil.track("Popular Tags", "TapTagImage",
				c.getString(TagDataColumns.ColumnId.VALUE),
				getActivity().getApplication());
	}

	/**
	 * Online view: only rows whose TAG column equals this instance's stamp, so rows from an
	 * earlier instance are excluded.
	 */
	private Cursor newCursor() {
		Cursor c = getActivity().getContentResolver().query(TagsAllDao.URI,
				TagDataColumns.PROJECTION, "TAG=?", new String[] { tag }, null);
		return c;
	}

	/**
	 * Offline view: every cached row, whatever stamp it carries, so the last fetched list still
	 * shows without a connection.
	 */
	private Cursor offlineNewCursor() {
		Cursor c = getActivity().getContentResolver().query(TagsAllDao.URI,
				TagDataColumns.PROJECTION, null, null, null);
		return c;
	}

	private void init(LayoutInflater inflater) {
		root = inflater.inflate(R.layout.tags_list, null);
		tagsAllDao = new TagsAllDao(getActivity());
		tagListView = (ListView) root.findViewById(R.id.tags_list_ListView);
		firstProgressBar = (ProgressBar) root
				.findViewById(R.id.first_read_progressbar);
		// Connectivity is checked once, here; the fragment stays in its online or offline mode
		// until a reload replaces it.
		if (ApplicationUtil.isConnected(this.getActivity())) {
			popularTagsCursorAdapter = new PopularTagsCursorAdapter(
					this.getActivity(), newCursor(), this.getActivity(),
					TagsAllDao.URI);
			readMoreFooter = inflater.inflate(R.layout.readmore, null);
			tagListView.setOnScrollListener(this);
			tagListView.setOnItemClickListener(this);
			readMoreFooter.setOnClickListener(this);
			readMoreFooter.setVisibility(View.GONE);
			// Footers go in before setAdapter, which older ListView versions require. The footer
			// starts hidden, so scrolling loads nothing until a response reports more_available
			// or a request fails.
			tagListView.addFooterView(readMoreFooter);
			tagListView.setAdapter(popularTagsCursorAdapter);
			tagsTask = new TagsTask();
			tagsTask.execute();
		} else {
			reloadFooter = inflater.inflate(R.layout.reload, null);
			popularTagsCursorAdapter = new PopularTagsCursorAdapter(
					this.getActivity(), offlineNewCursor(), this.getActivity(),
					TagsAllDao.URI);

			reloadFooter.setOnClickListener(this);
			// No request runs offline, so the first progress bar is hidden at once and the reload
			// footer shows its text instead of its spinner.
			firstProgressBar.setVisibility(View.GONE);
			reloadFooter.setVisibility(View.VISIBLE);
			showReloadFooter();
			tagListView.addFooterView(reloadFooter);
			tagListView.setOnItemClickListener(this);
			tagListView.setAdapter(popularTagsCursorAdapter);
		}
	}

	private void readMore() {
		// Allows one request at a time, since tagsTask is non-null while a request runs. In this
		// class the footer is made visible by showLoadinFooter's delayed post, or by
		// showReadMoreFooter after a failed request.
		if (tagsTask == null && readMoreFooter.getVisibility() == View.VISIBLE) {
			tagsTask = new TagsTask();
			tagsTask.execute();
		}
	}

	private void showLoadinFooter() {
		// ディレイを0.1秒に
		Handler handler = new Handler();
		// Posted to a Handler on the main thread; the footer becomes visible 100 ms later, which
		// is also what satisfies readMore's visibility check.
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
	class TagsTask extends AsyncTask<Void, Void, WsResponseTagAll> {
		@Override
		protected WsResponseTagAll doInBackground(Void... params) {
			// With AsyncTask a cancelled task gets onCancelled instead of onPostExecute, so a
			// cancelled fetch leaves the cache alone.
			if (isCancelled()) {
				return null;
			}
			request = new WsRequestTagAll();
			request.page = Integer.toString(page);
			return TomWsUtil.responseTagAll(getActivity(), request);
		}

		@Override
		protected void onPostExecute(WsResponseTagAll result) {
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
				// Page 1 replaces the cache: all rows, including ones under older stamps, are
				// deleted before the new tags go in under this instance's stamp.
				if ("1".equals(result.page)) {
					tagsAllDao.deleteAll(TagsAllDao.URI);
				}
				for (WsResponseTagAll.WsResponseTagAllTag tags : result.tagList) {
					tagsAllDao.insert(TagsAllDao.URI, tags, tag);
				}
				// more_available is compared as the string true; any other value, or null, hides
				// the footer, so scrolling stops loading.
				if ("true".equals(result.more_available)) {
					showLoadinFooter();
				} else {
					readMoreFooter.setVisibility(View.GONE);
				}
				// Example: page 1 succeeds, page becomes 2, and the next readMore asks for page 2.
				page += 1;
			} finally {
				tagsTask = null;
			}
		}
	}
}
