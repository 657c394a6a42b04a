/*
 * Shows the newest articles in one of two lists, a full one or a simple one picked on resume by a
 * preference, with a sliding header of specials on the full list. Online, a NewTask fetches a page
 * from the web service and stores its articles and specials in content-provider tables under this
 * instance's tag. The tag-filtered cursors then feed the adapters, and scrolling near the end or
 * tapping the footer asks for the next page. Offline, both lists read every stored row, and a
 * reload footer swaps in a fresh fragment. Paging is gated by page, newTask and the footer's
 * visibility together, and init must run before any other method touches the views.
 */
package com.cyvitix.otakucamera.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.activity.MainActivity;
import com.cyvitix.otakucamera.ds.columns.NewArticleDataColumns;
import com.cyvitix.otakucamera.ds.columns.NewSpecialDataColumns;
import com.cyvitix.otakucamera.ds.db.dao.NewArticleDao;
import com.cyvitix.otakucamera.ds.db.dao.NewSpecialDao;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.fragment.adapter.NewCursorAdapter;
import com.cyvitix.otakucamera.fragment.adapter.NewPagerAdapter;
import com.cyvitix.otakucamera.fragment.adapter.SimpleCursorAdapter;
import com.cyvitix.otakucamera.util.ApplicationUtil;
import com.cyvitix.otakucamera.util.ArticleItem;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.ImageResizeUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleNew;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleNew;
import com.cyvitix.otakucamera.ws.response.WsResponseSpecial;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Distance from the end, in items, that starts the next page. It is also the minimum count, so
     * a list with three or fewer items, headers and footers included, never pages by scrolling.
     */
    private static final int READ_MORE_LOAD_DIFF = 3;
    private View root;
    private ListView articleListView;
    private ListView simpleArticleListView;
    private View readMoreFooter;
    private View reloadFooter;
    private ProgressBar firstProgressBar;
    private Button specialViewPagerItemButton;
    private ViewPager specialViewPager;
    /**
     * Marks the rows this instance writes. The online cursors and the pager adapter receive it so
     * they show only this instance's rows.
     */
    private String tag;
    /**
     * The running fetch, or null when none runs. readMore takes null as its go-ahead.
     */
    private NewTask newTask;
    private NewArticleDao newArticleDao;
    private NewSpecialDao newSpecialDao;
    private WsRequestArticleNew request;
    private NewPagerAdapter newPagerAdapter;
    private NewCursorAdapter newCursorAdapter;
    private SimpleCursorAdapter simpleCursorAdapter;
    /**
     * Next page number to request. It advances after each stored response and can be recomputed
     * from stored row counts in readMore.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* 取得データ識別用のタグ */
        tag = Long.toString(System.currentTimeMillis() - 60 * 1000);
        init(inflater);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        String simpleMode = PreferenceUtil.getString(getActivity(), "SIMPLE_MODE_KEY");
        // Only the exact string "1" selects the simple list. A missing or other value keeps the
        // full list. Both lists were filled in init, so this only switches which one is visible.
        if ("1".equals(simpleMode)) {
            articleListView.setVisibility(View.GONE);
            simpleArticleListView.setVisibility(View.VISIBLE);
        } else {
            simpleArticleListView.setVisibility(View.GONE);
            articleListView.setVisibility(View.VISIBLE);
        }
        GAUtil.trackPageView("/new", getActivity().getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fetch still running when the screen goes would end with no activity, so it is
        // cancelled, and the lists' cursors are closed.
        if (newTask != null) {
            newTask.cancel(true);
        }
        newCursorAdapter.changeCursor(null);
        simpleCursorAdapter.changeCursor(null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == articleListView.getId()) {
            // Example: with 20 items, firstVisibleItem 10 and visibleItemCount 7 give 17, which
            // reaches 20 - 3 = 17, so readMore runs. This fires on every scroll event, and
            // readMore drops repeated calls.
            if ((totalItemCount - READ_MORE_LOAD_DIFF) <= (firstVisibleItem + visibleItemCount) && totalItemCount > READ_MORE_LOAD_DIFF) {
                readMore();
            }
        } else if (view.getId() == simpleArticleListView.getId()) {
            // The simple list pages under the same rule.
            if ((totalItemCount - READ_MORE_LOAD_DIFF) <= (firstVisibleItem + visibleItemCount) && totalItemCount > READ_MORE_LOAD_DIFF) {
                readMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View v) {
        if (v.equals(readMoreFooter)) {
            readMore();
            // The footer turns to its spinner 100 ms later even when readMore started no fetch.
            showLoadinFooter();
        } else if (v.equals(reloadFooter)) {
            // 新しいNewFragmentに切り替えて再読み込みする
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.switchContents(new NewFragment(), "New");
            }
        }
    }

    /**
     * @return スペシャルの カーソル
     */
    private Cursor newSpecialCursor() {
        // The slide timer closes each cursor it gets from here.
        Cursor c = getActivity().getContentResolver().query(NewSpecialDao.URI, NewSpecialDataColumns.PROJECTION, "TAG=?", new String[]{tag}, null);
        return c;
    }

    /**
     * @return 新着カーソル
     */
    private Cursor newCursor() {
        // Each adapter in init gets its own cursor from this query.
        Cursor c = getActivity().getContentResolver().query(NewArticleDao.URI, NewArticleDataColumns.PROJECTION, "TAG=?", new String[]{tag}, null);
        return c;
    }

    /**
     * @return スペシャルのオフラインカーソル 全て取得
     */
    private Cursor offlineNewSpecialCursor() {
        // No selection, so specials stored under every tag are returned.
        Cursor c = getActivity().getContentResolver().query(NewSpecialDao.URI, NewSpecialDataColumns.PROJECTION, null, null, null);
        return c;
    }

    /**
     * @return 新着オフラインカーソル 全て取得
     */
    private Cursor offlineNewCursor() {
        Cursor c = getActivity().getContentResolver().query(NewArticleDao.URI, NewArticleDataColumns.PROJECTION, null, null, null);
        return c;
    }

    /**
     * 初期化
     *
     * @param inflater
     */
    private void init(LayoutInflater inflater) {
        // Inflated without a parent. onCreateView returns it as the fragment's view.
        root = inflater.inflate(R.layout.new_list, null);
        newSpecialDao = new NewSpecialDao(getActivity());
        newArticleDao = new NewArticleDao(getActivity());
        articleListView = (ListView) root.findViewById(R.id.new_list_ListView);
        simpleArticleListView = (ListView) root.findViewById(R.id.new_simple_list_ListView);
        firstProgressBar = (ProgressBar) root.findViewById(R.id.first_read_progressbar);
        // ネットワークに繋がっている場合
        if (ApplicationUtil.isConnected(getActivity())) {
            // 「もっと読む」 のView
            readMoreFooter = inflater.inflate(R.layout.readmore, null);
            // Online, the adapters read only this tag's rows. The special header is added when the
            // first page arrives.
            newCursorAdapter = new NewCursorAdapter(getActivity(), newCursor(), getActivity(), NewArticleDao.URI, tag);
            simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), newCursor(), getActivity(), NewArticleDao.URI, tag, "New");
            articleListView.setOnScrollListener(this);
            simpleArticleListView.setOnScrollListener(this);
            readMoreFooter.setOnClickListener(this);
            // Added hidden. It is shown when a response reports more_available or a request fails.
            readMoreFooter.setVisibility(View.GONE);
            articleListView.addFooterView(readMoreFooter);
            articleListView.setAdapter(newCursorAdapter);
            simpleArticleListView.addFooterView(readMoreFooter);
            simpleArticleListView.setAdapter(simpleCursorAdapter);
            // The first fetch runs with page still 1, so its result resets the tables and adds the
            // header.
            newTask = new NewTask();
            newTask.execute();
        } else {
            // オフライン時の読み込み
            // 「リロード」 のView
            reloadFooter = inflater.inflate(R.layout.reload, null);
            // The adapters get a null tag, to go with the unfiltered offline cursors.
            newCursorAdapter = new NewCursorAdapter(getActivity(), offlineNewCursor(), getActivity(), NewArticleDao.URI, null);
            simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), offlineNewCursor(), getActivity(), NewArticleDao.URI, null, "New");
            reloadFooter.setOnClickListener(this);
            // DBにデータがあればスペシャルをセット
            if (newSpecialDao.find(NewSpecialDao.URI).size() != 0) {
                // Only the full list gets a header. The simple list never has one.
                articleListView.addHeaderView(makeOfflineSpecialView());
            }
            // No fetch runs offline, so the first-load spinner is hidden at once. readMoreFooter
            // stays null here, and with no scroll listener set, readMore is never reached.
            firstProgressBar.setVisibility(View.GONE);
            reloadFooter.setVisibility(View.VISIBLE);
            showReloadFooter();
            articleListView.addFooterView(reloadFooter);
            articleListView.setAdapter(newCursorAdapter);
            simpleArticleListView.addFooterView(reloadFooter);
            simpleArticleListView.setAdapter(simpleCursorAdapter);
        }
    }

    /**
     * 初回読み込み時の「スペシャル」のViewを作成
     *
     * @return ヘッダー部のスペシャルのView
     */
    private View makeSpecialView() {
        /* ビューを膨らませるためのインフレーター */
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /* 1つのリストの要素 */
        View specialView = inflater.inflate(R.layout.special_pager_list, null);

        // Overwrites the pager fields that nextPage, firstPage and the slide timer use.
        specialViewPager = (ViewPager) specialView.findViewById(R.id.new_list_ViewPagr);
        specialViewPagerItemButton = (Button) specialView.findViewById(R.id.special_pager_list_item_Button);
        /* 画像サイズを端末に合わせて変更する */
        int[] resizeImageSize = ImageResizeUtil.getResizeImageSize(getActivity(), "special_image");
        // The pager and the button take the same width and height from the resized size, so the
        // button lies over the whole pager.
        specialViewPager.setLayoutParams(new FrameLayout.LayoutParams(resizeImageSize[0], resizeImageSize[1]));
        specialViewPagerItemButton.setLayoutParams(new FrameLayout.LayoutParams(resizeImageSize[0], resizeImageSize[1]));
        specialViewPagerItemButton.setOnClickListener(new ArticleItem.SpecialOnClickListener(getActivity(), specialViewPager, tag));
        // The pager adapter is given this tag, as the cursor the timer counts with is limited to
        // it.
        newPagerAdapter = new NewPagerAdapter(getFragmentManager(), getActivity(), NewSpecialDao.URI, tag);
        newPagerAdapter.notifyDataSetChanged();
        specialViewPager.setAdapter(newPagerAdapter);

        // Created here on the UI thread, so the timer's posts run where the pager may be changed.
        final Handler handler = new Handler();
        /* スペシャルのスライド イベント登録 */
        final Timer timer = new Timer(false);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Cursor c = null;
                        int currentItemIndex = specialViewPager.getCurrentItem();
                        try {
                            c = newSpecialCursor();
                            // Wraps round. With 4 specials, index 3 plus one equals 4, so the
                            // pager returns to 0. From index 1 it moves right to 2.
                            if ((currentItemIndex + 1) == c.getCount()) {
                                firstPage();
                            } else {
                                nextPage();
                            }
                        } catch (Exception e) {
                            // Any failure cancels the timer, so the slides stop for good.
                            timer.cancel();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                });
            }
        };
        // The first slide comes after 10 seconds, then one every 10 seconds. The timer thread is
        // not a daemon.
        timer.schedule(task, 10 * 1000, 10 * 1000);
        return specialView;
    }

    /**
     * オフライン時に保存されているスペシャルを使用
     *
     * @return ヘッダー部のスペシャルのView
     */
    private View makeOfflineSpecialView() {
        /* ビューを膨らませるためのインフレーター */
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /* 1つのリストの要素 */
        View specialView = inflater.inflate(R.layout.special_pager_list, null);

        // Builds the same header and timer as makeSpecialView, but the button, the pager adapter
        // and the slide count use every stored special rather than one tag's.
        specialViewPager = (ViewPager) specialView.findViewById(R.id.new_list_ViewPagr);
        specialViewPagerItemButton = (Button) specialView.findViewById(R.id.special_pager_list_item_Button);
        /* 画像サイズを端末に合わせて変更する */
        int[] resizeImageSize = ImageResizeUtil.getResizeImageSize(getActivity(), "special_image");
        specialViewPager.setLayoutParams(new FrameLayout.LayoutParams(resizeImageSize[0], resizeImageSize[1]));
        specialViewPagerItemButton.setLayoutParams(new FrameLayout.LayoutParams(resizeImageSize[0], resizeImageSize[1]));
        specialViewPagerItemButton.setOnClickListener(new ArticleItem.SpecialOnClickListener(getActivity(), specialViewPager, null));
        newPagerAdapter = new NewPagerAdapter(getFragmentManager(), getActivity(), NewSpecialDao.URI, null);
        newPagerAdapter.notifyDataSetChanged();
        specialViewPager.setAdapter(newPagerAdapter);

        final Handler handler = new Handler();
        /* スペシャルのスライド イベント登録 */
        final Timer timer = new Timer(false);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Cursor c = null;
                        int currentItemIndex = specialViewPager.getCurrentItem();
                        try {
                            // The count comes from all stored specials, matching the offline
                            // pager.
                            c = offlineNewSpecialCursor();
                            if ((currentItemIndex + 1) == c.getCount()) {
                                firstPage();
                            } else {
                                nextPage();
                            }
                        } catch (Exception e) {
                            timer.cancel();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(task, 10 * 1000, 10 * 1000);
        return specialView;
    }

    /**
     * スライドを次に進める
     */
    private void nextPage() {
        // Moves one page right, as an arrow key would. At the last page the timer calls firstPage
        // instead.
        specialViewPager.arrowScroll(View.FOCUS_RIGHT);
    }

    /**
     * 最初に戻す
     */
    private void firstPage() {
        // Animated jump back to the first special.
        specialViewPager.setCurrentItem(0, true);
    }

    /**
     * 続きの読み込み
     */
    private void readMore() {
        // Only one load runs at a time, because newTask is cleared only in onPostExecute. Loading
        // also needs a visible footer, and the footer becomes visible only when the last response
        // reported more_available or failed.
        if (newTask == null && readMoreFooter.getVisibility() == View.VISIBLE) {
            // The page is rederived from stored rows, treating the first page as 5 articles and
            // later ones as 10. 5 rows give page 2, 15 give (15 - 5) / 10 + 2 = 3, and 12 give 2
            // again. Fewer than 5 rows leave page unchanged.
            ArrayList<Article> tmpList = newArticleDao.findByTag(NewArticleDao.URI, tag);
            if (tmpList.size() == 5) {
                page = 2;
            } else if (tmpList.size() > 5) {
                page = (tmpList.size() - 5) / 10 + 2;
            }
            newTask = new NewTask();
            newTask.execute();
        }
    }

    /**
     * Posted 100 ms later. Called both on a tap and when a response reports more items, and it
     * leaves the footer visible, which lets scrolling start readMore.
     */
    private void showLoadinFooter() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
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
        // The text shows again so the user can tap it to retry.
        readMoreFooter.setVisibility(View.VISIBLE);
        readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(View.GONE);
        ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setText(R.string.readmore);
        ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setVisibility(View.VISIBLE);
    }

    private void showReloadFooter() {
        // Hides the spinner and sets the reload text. The footer's own visibility is set by init.
        reloadFooter.findViewById(R.id.reload_progressbar).setVisibility(View.GONE);
        ((TextView) reloadFooter.findViewById(R.id.reload_textview)).setText(R.string.reload);
    }

    /**
     * 新着記事の読み込み
     */
    class NewTask extends AsyncTask<Void, Void, WsResponseArticleNew> {
        @Override
        protected WsResponseArticleNew doInBackground(Void... params) {
            WsResponseArticleNew response;
            // A cancelled task sends no request and returns null.
            if (isCancelled()) {
                response = null;
            } else {
                // Built fresh for each fetch from the current page number.
                request = new WsRequestArticleNew();
                request.page = Integer.toString(page);
                // A null result is handled in onPostExecute as a failure.
                response = TomWsUtil.responseArticleNew(getActivity(), request);
            }
            return response;
        }

        @Override
        protected void onPostExecute(WsResponseArticleNew result) {
            try {
                // null means no response came back. The footer shows its tappable "read more"
                // text.
                if (result == null) {
                    showReadMoreFooter();
                } else {
                    if ("ok".equals(result.status)) {
                        firstProgressBar.setVisibility(View.GONE);

                        /*
                         * 別画面に遷移している場合は、何もしない
                         */
                        if (!PreferenceUtil.getBoolean(getActivity(), "MOVE_ACTIVITY_FLAG", false)) {
                            // The server's own page value decides the reset. On "1", both tables
                            // are cleared and the specials replaced, and the articles are then
                            // added under this tag. When the flag is set, nothing is stored and
                            // page is not advanced.
                            if ("1".equals(result.page)) {
                                newArticleDao.deleteAll(NewArticleDao.URI);
                                newSpecialDao.deleteAll(NewSpecialDao.URI);
                                for (WsResponseSpecial special : result.specialList) {
                                    newSpecialDao.insert(NewSpecialDao.URI, special, tag);
                                }
                            }
                            for (WsResponseArticle article : result.articleList) {
                                newArticleDao.insert(NewArticleDao.URI, article, tag);
                            }

                            // The header needs an activity to inflate from.
                            if (getActivity() != null) {
                                // The header is attached only once, on the first page. The list
                                // already has its footer, so older ListView versions also take a
                                // header after setAdapter.
                                if (page == 1) {
                                    articleListView.addHeaderView(makeSpecialView());
                                }
                            }
                            // Only the string "true" means more pages. The footer then shows its
                            // spinner and stays visible, which allows readMore. Otherwise hiding
                            // it stops all further loads.
                            if ("true".equals(result.more_available)) {
                                showLoadinFooter();
                            } else {
                                readMoreFooter.setVisibility(View.GONE);
                            }
                            // Counts this page as loaded. readMore may still recompute it from
                            // stored rows.
                            page++;
                        }
                    } else {
                        // On a non-ok status the page is kept, so a retry from the footer asks for
                        // the same page again.
                        ToastUtil.showToast(getActivity(), R.string.error_network);
                        showReadMoreFooter();
                    }
                }
            } finally {
                // Cleared on every outcome, exceptions included, so a later readMore can start a
                // new fetch.
                newTask = null;
            }
        }
    }
}
