/*
 * Shows one category's articles as a paged list, in a full and a simple list view, backed by a
 * content-provider cursor filtered by a per-view tag. When online, init builds cursor adapters on
 * that tag and starts OneCategoryTask, whose onPostExecute writes each fetched page into the
 * provider under the tag and decides whether the read-more footer appears. Scrolling or a footer
 * tap calls readMore, which starts the next fetch only when no task is running and the footer is
 * visible. When offline, the lists show rows saved under the category's last stored tag, and a
 * reload footer replaces the fragment with a fresh instance.
 */
package com.cyvitix.otakucamera.fragment;

import android.annotation.SuppressLint;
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
import com.cyvitix.otakucamera.ds.columns.OneCategoryDataColumns;
import com.cyvitix.otakucamera.ds.db.dao.OneCategoryDao;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.fragment.adapter.OneCategoryCursorAdapter;
import com.cyvitix.otakucamera.fragment.adapter.SimpleCursorAdapter;
import com.cyvitix.otakucamera.util.ApplicationUtil;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.util.TomUtil;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleCategory;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleCategory;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

import java.util.ArrayList;

/**
 * Lint's ValidFragment check is suppressed because the category arrives through a constructor
 * argument rather than a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class OneCategoryFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

    // remaining items before the end of the list that trigger loading the next page
    private static final int READ_MORE_LOAD_DIFF = 3;

    private View root = null;
    /**
     * Only one of these two lists is visible at a time; onResume picks it from the SIMPLE_MODE_KEY
     * preference each time the fragment resumes.
     */
    private ListView articleListView = null;
    private ListView simpleArticleListView = null;

    private OneCategoryCursorAdapter oneCategoryCursorAdapter = null;
    private SimpleCursorAdapter simpleCursorAdapter = null;

    /**
     * Non-null exactly while a fetch is in flight; onPostExecute resets it in a finally block, and
     * readMore uses it as its lock.
     */
    private OneCategoryTask oneCategoryTask = null;

    private OneCategoryDao oneCategoryDao = null;
    /**
     * Replaced by each fetch in doInBackground, carrying the category and the current page as a
     * string.
     */
    private WsRequestArticleCategory request = null;
    /**
     * The page number sent with the next request, starting at 1; readMore recomputes it from the
     * stored row count before each later fetch.
     */
    private int page = 1;

    /**
     * Only created when online; its visibility is the gate readMore checks, so hiding it stops
     * further paging.
     */
    private View readMoreFooter = null;
    /**
     * Only created when offline; tapping it rebuilds the fragment for the same category.
     */
    private View reloadFooter = null;

    private ProgressBar firstProgressBar = null;
    /**
     * A null category is reported to analytics as the new-articles page.
     */
    private final String category;

    /**
     * Key under which fetched rows are stored and queried; every cursor here filters on TAG equal
     * to this value.
     */
    private String tag = null;

    /**
     * The category is kept in a final field and passed on unchanged to requests, adapters, the
     * stored category tag and the reload replacement.
     */
    public OneCategoryFragment(String category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view gets its own tag, the current time in milliseconds minus one minute as a
        // string, so its rows are kept apart from rows written under earlier tags.
        tag = Long.toString(System.currentTimeMillis() - 60000);
        init(inflater);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        //simple list change check
        String simpleModeValue = PreferenceUtil.getString(getActivity(), "SIMPLE_MODE_KEY");
        // Any preference value other than "1", including a missing one, selects the full list.
        if ("1".equals(simpleModeValue)) {
            articleListView.setVisibility(View.GONE);
            simpleArticleListView.setVisibility(View.VISIBLE);
        } else {
            simpleArticleListView.setVisibility(View.GONE);
            articleListView.setVisibility(View.VISIBLE);
        }

        //GA logs
        if (category == null) {
            // Categories outside the listed names record no page view.
            GAUtil.trackPageView("/new", getActivity().getApplication());

        } else if ("SPECIAL".equals(category)) {
            GAUtil.trackPageView("/special", getActivity().getApplication());

        } else if ("ANIME".equals(category)) {
            GAUtil.trackPageView("/anime", getActivity().getApplication());

        } else if ("ART".equals(category)) {
            GAUtil.trackPageView("/art", getActivity().getApplication());

        } else if ("COSPLAY".equals(category)) {
            GAUtil.trackPageView("/cosplay", getActivity().getApplication());

        } else if ("EVENT".equals(category)) {
            GAUtil.trackPageView("/event", getActivity().getApplication());

        } else if ("FIGURE".equals(category)) {
            GAUtil.trackPageView("/figure", getActivity().getApplication());

        } else if ("FOOD".equals(category)) {
            GAUtil.trackPageView("/food", getActivity().getApplication());

        } else if ("MANGA".equals(category)) {
            GAUtil.trackPageView("/manga", getActivity().getApplication());

        } else if ("MOVIE".equals(category)) {
            GAUtil.trackPageView("/movie", getActivity().getApplication());

        } else if ("MUSIC".equals(category)) {
            GAUtil.trackPageView("/music", getActivity().getApplication());

        } else if ("PRODUCT".equals(category)) {
            GAUtil.trackPageView("/product", getActivity().getApplication());

        } else if ("VOCALOID".equals(category)) {
            GAUtil.trackPageView("/vocaloid", getActivity().getApplication());

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fetch still running when the screen goes would end with no activity, so it is
        // cancelled, and the lists' cursors are closed.
        if (oneCategoryTask != null) {
            oneCategoryTask.cancel(true);
        }
        oneCategoryCursorAdapter.changeCursor(null);
        simpleCursorAdapter.changeCursor(null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page loads once the last visible row is within three rows of the end: with 20
        // items, first visible 15 and 3 visible, 18 >= 17 triggers readMore; lists of three or
        // fewer items never trigger it.
        if (view.getId() == articleListView.getId()) {
            if (((totalItemCount - READ_MORE_LOAD_DIFF) <= (firstVisibleItem + visibleItemCount))
                    && (totalItemCount > READ_MORE_LOAD_DIFF)) {
                readMore();
            }
        } else if (view.getId() == simpleArticleListView.getId()) {
            if (((totalItemCount - READ_MORE_LOAD_DIFF) <= (firstVisibleItem + visibleItemCount))
                    && (totalItemCount > READ_MORE_LOAD_DIFF)) {
                readMore();
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View v) {
        // A footer tap starts the load and then swaps the footer to its spinner after a short
        // delay.
        if (v.equals(readMoreFooter)) {
            readMore();
            showLoadinFooter();
        } else if (v.equals(reloadFooter)) {
            // Reloading is done by swapping in a new fragment, so init runs again and rechecks
            // connectivity.
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.switchContents(new OneCategoryFragment(category), category);
            }
        }
    }

    private Cursor newCursor() {
        // Returns the rows stored under the current tag, in the provider's default order; right
        // after onCreateView this is normally empty until the first fetch inserts rows.
        Cursor cursor = getActivity().getContentResolver().query(
                OneCategoryDao.URI,
                OneCategoryDataColumns.PROJECTION,
                "TAG=?",
                new String[] {
                        tag
                },
                null);

        return cursor;
    }

    // for offline
    private Cursor offlineNewCursor() {
        // Reads the tag saved by the last successful fetch for this category.
        String offlineCategoryTag = TomUtil.getCategoryTag(getActivity(), category);
        Cursor cursor = null;
        if (!StringUtil.isEmpty(offlineCategoryTag)) {
            // Adopting the saved tag makes later queries and the adapters read the cached rows
            // instead of the new empty tag.
            tag = offlineCategoryTag;
            cursor = getActivity().getContentResolver().query(
                    OneCategoryDao.URI,
                    OneCategoryDataColumns.PROJECTION,
                    "TAG=?",
                    new String[] {
                            offlineCategoryTag
                    },
                    null);
        } else {
            cursor = getActivity().getContentResolver().query(
                    OneCategoryDao.URI,
                    OneCategoryDataColumns.PROJECTION,
                    "TAG=?",
                    new String[] {
                            tag
                    },
                    null);
        }

        return cursor;
    }

    /**
     * Inflates the layout, wires both lists to their adapters and footer, then either starts the
     * first fetch or falls back to cached data.
     */
    private void init(LayoutInflater inflater) {
        root = inflater.inflate(R.layout.one_category_list, null);
        oneCategoryDao = new OneCategoryDao(getActivity());
        articleListView = (ListView) root.findViewById(R.id.one_category_list_ListView);
        simpleArticleListView = (ListView) root.findViewById(R.id.one_category_simple_list_ListView);

        firstProgressBar = (ProgressBar) root.findViewById(R.id.first_read_progressbar);

        if (ApplicationUtil.isConnected(getActivity())) {
            readMoreFooter = inflater.inflate(R.layout.readmore, null);
            // Each adapter gets its own cursor from a separate query, so each can be closed
            // independently in onDestroy.
            oneCategoryCursorAdapter = new OneCategoryCursorAdapter(
                    getActivity(), newCursor(), getActivity(), OneCategoryDao.URI, tag, category);
            simpleCursorAdapter = new SimpleCursorAdapter(
                    getActivity(), newCursor(), getActivity(), OneCategoryDao.URI, tag, "OTHER", category);

            articleListView.setOnScrollListener(this);
            simpleArticleListView.setOnScrollListener(this);
            readMoreFooter.setOnClickListener(this);
            // The footer stays hidden until a response says more articles are available or a
            // request fails.
            readMoreFooter.setVisibility(View.GONE);
            articleListView.addFooterView(readMoreFooter);
            articleListView.setAdapter(oneCategoryCursorAdapter);
            simpleArticleListView.addFooterView(readMoreFooter);
            simpleArticleListView.setAdapter(simpleCursorAdapter);

            // The first fetch uses page 1, whose successful response clears previously stored rows
            // before inserting.
            oneCategoryTask = new OneCategoryTask();
            oneCategoryTask.execute();
        } else {
            // 常にリロード
            reloadFooter = inflater.inflate(R.layout.reload, null);
            // Java evaluates arguments left to right, so offlineNewCursor runs before tag is read
            // and the adapter receives the saved tag it just adopted.
            oneCategoryCursorAdapter = new OneCategoryCursorAdapter(
                    getActivity(), offlineNewCursor(), getActivity(), OneCategoryDao.URI, tag, category);
            simpleCursorAdapter = new SimpleCursorAdapter(
                    getActivity(), offlineNewCursor(), getActivity(), OneCategoryDao.URI, tag, "OTHER", category);

            reloadFooter.setOnClickListener(this);
            // No fetch runs offline, so the first-load spinner is hidden at once.
            firstProgressBar.setVisibility(View.GONE);
            reloadFooter.setVisibility(View.VISIBLE);
            showReloadFooter();
            articleListView.addFooterView(reloadFooter);
            articleListView.setAdapter(oneCategoryCursorAdapter);
            simpleArticleListView.addFooterView(reloadFooter);
            simpleArticleListView.setAdapter(simpleCursorAdapter);
        }
    }

    private void readMore() {
        // Scrolling calls this over and over, so a load starts only when no task is running and
        // the footer is visible. The footer becomes visible only after a response reports
        // more_available or a request fails.
        if (oneCategoryTask == null && readMoreFooter.getVisibility() == View.VISIBLE) {
            ArrayList<Article> articleList = oneCategoryDao.findByTag(OneCategoryDao.URI, tag);
            // The page follows from stored rows at ten per page: 23 rows gives 23 / 10 + 1 = 3,
            // and exactly 20 rows gives page 3 as well.
            if (page != (articleList.size() / 10) + 1) {
                page = (articleList.size() / 10) + 1;
            }
            // Assigning the field before execute closes the gate against scroll events arriving
            // before the task finishes.
            oneCategoryTask = new OneCategoryTask();
            oneCategoryTask.execute();
        }
    }

    private void showLoadinFooter() {
        // The Handler posts to the thread that calls this method; after 100 ms the footer shows
        // its spinner instead of the text, and becoming visible also re-opens the readMore gate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(View.VISIBLE);
                ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setVisibility(View.GONE);
                readMoreFooter.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void showReadMoreFooter() {
        // A failed first page also ends the first progress bar, and its footer offers the retry.
        firstProgressBar.setVisibility(View.GONE);
        readMoreFooter.setVisibility(View.VISIBLE);
        readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(View.GONE);
        ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setText(R.string.readmore);
        ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setVisibility(View.VISIBLE);
    }

    /**
     * Turns the reload footer into a plain tappable label by hiding its spinner and setting the
     * reload text.
     */
    private void showReloadFooter() {
        reloadFooter.findViewById(R.id.reload_progressbar).setVisibility(View.GONE);
        ((TextView) reloadFooter.findViewById(R.id.reload_textview)).setText(R.string.reload);
    }

    /**
     * One fetch of a single page; the network call runs in doInBackground and all list, footer and
     * provider updates happen in onPostExecute.
     */
    class OneCategoryTask extends AsyncTask<Void, Void, WsResponseArticleCategory> {

        @Override
        protected WsResponseArticleCategory doInBackground(Void... params) {
            // A task cancelled before it starts skips the network call and yields null.
            if (isCancelled()) {
                return null;
            }
            // The request reads the shared page field at the moment the background work runs.
            request = new WsRequestArticleCategory();
            request.category = category;
            request.page = Integer.toString(page);

            // A null response takes the same path as a failure in onPostExecute.
            WsResponseArticleCategory responseArticleCategory = TomWsUtil.responseArticleCategory(getActivity(), request);

            return responseArticleCategory;
        }

        @Override
        protected void onPostExecute(WsResponseArticleCategory result) {
            try {
                // A null result leaves the list unchanged and shows the "read more" footer, so the
                // user can tap to retry.
                if (result == null) {
                    showReadMoreFooter();
                } else {
                    // Any status other than "ok" shows a network-error toast and leaves the footer
                    // as a retry button.
                    if (!"ok".equals(result.status)) {
                        ToastUtil.showToast(getActivity(), R.string.error_network);
                        showReadMoreFooter();
                    } else {
                        firstProgressBar.setVisibility(View.GONE);
                        // While MOVE_ACTIVITY_FLAG is set, the response is dropped (nothing is
                        // deleted) and the page is not advanced.
                        if (!PreferenceUtil.getBoolean(getActivity(), "MOVE_ACTIVITY_FLAG", false)) {
                            // Only a page-1 response wipes the provider's rows before the new ones
                            // go in, so later pages append to what is shown.
                            if ("1".equals(result.page)) {
                                oneCategoryDao.deleteAll(OneCategoryDao.URI);
                            }
                            // Saving this tag lets an offline start of the same category find
                            // these rows.
                            TomUtil.setCategoryTag(getActivity(), category, tag);
                            for (WsResponseArticle wsResponseArticle : result.articleList) {
                                oneCategoryDao.insert(OneCategoryDao.URI, wsResponseArticle, tag);
                            }
                            // Only the exact string "true" keeps paging open; any other value
                            // hides the footer, after which readMore does nothing.
                            if ("true".equals(result.more_available)) {
                                showLoadinFooter();
                            } else {
                                readMoreFooter.setVisibility(View.GONE);
                            }
                            // Advances the page for bookkeeping, though readMore recomputes it
                            // from the row count before the next request.
                            ++page;
                        }
                    }
                }
            } finally {
                // Cleared on every path, including failures, so a later scroll or tap can start a
                // new fetch.
                oneCategoryTask = null;
            }
        }
    }

}
