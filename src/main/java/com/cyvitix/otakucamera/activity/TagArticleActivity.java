/*
 * Shows a tag's articles in pages fetched from a web service, stores each page in a content
 * provider under a key unique to this activity instance, and displays them through one of two
 * cursor adapters. onResume picks which list is visible from a preference. init reads the intent
 * extras, builds both adapters over cursors filtered by the key, wires the views and starts the
 * first OneTagTask. Later pages come from tapping the shared footer or scrolling near the end. The
 * oneTagTask field stays set while a fetch runs, so only one request is in flight at a time.
 */
package com.cyvitix.otakucamera.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.ds.columns.OneCategoryDataColumns;
import com.cyvitix.otakucamera.ds.db.dao.OneCategoryDao;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.fragment.adapter.OneCategoryCursorAdapter;
import com.cyvitix.otakucamera.fragment.adapter.SimpleCursorAdapter;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.MPUtil;
import com.cyvitix.otakucamera.util.PreferenceUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.ws.request.WsRequestArticleCategory;
import com.cyvitix.otakucamera.ws.response.WsResponseArticle;
import com.cyvitix.otakucamera.ws.response.WsResponseArticleCategory;
import com.cyvitix.otakucamera.ws.util.TomWsUtil;

import java.util.ArrayList;

public class TagArticleActivity extends SherlockActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {

    private WsRequestArticleCategory request;
    private OneCategoryCursorAdapter oneCategoryCursorAdapter;
    private SimpleCursorAdapter simpleCursorAdapter;

    // タグ情報
    public String tag;
    private String headerTitle;
    private String title;
    private String id;

    // Viewを保持する変数
    private ImageButton backButton;
    private ImageButton settingButton;
    private TextView titleTextView;
    private ProgressBar firstProgressBar;
    private ListView articleListView;
    private ListView simpleArticleListView;
    private View readMoreFooter;

    /**
     * onScroll loads more once the last visible row is within this many rows of the total row
     * count.
     */
    private final static int READ_MORE_LOAD_DIFF = 3;
    /**
     * Non-null only while a fetch runs; readMore refuses to start another while it is set, and
     * onPostExecute clears it in its finally block.
     */
    private OneTagTask oneTagTask;
    /**
     * Page number sent to the service; it advances after each successful load and readMore
     * recomputes it from the stored row count.
     */
    private int page = 1;
    private OneCategoryDao oneCategoryDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // カスタムActionBarを設定
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.header_article_detail_layout);
        // Key under which this instance's fetched articles are inserted and later queried with
        // TAG=?, so each instance reads only its own rows.
        tag = Long.toString(System.currentTimeMillis() - 60000);
        setContentView(R.layout.tag_article_list);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A value of "1" shows the simple list; any other value, including none, shows the normal
        // list.
        String simpleMode = PreferenceUtil.getString(this, "SIMPLE_MODE_KEY");
        if ("1".equals(simpleMode)) {
            articleListView.setVisibility(View.GONE);
            simpleArticleListView.setVisibility(View.VISIBLE);
        } else {
            simpleArticleListView.setVisibility(View.GONE);
            articleListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // もどるボタンをおした時
        if (id == backButton.getId()) {
            GAUtil.trackEvent("Tag List", "TapBackButton", "-1", -1, getApplication());
            MPUtil.track("Tag List", "TapBackButton", "-1", getApplication());
            this.finish();
            // 設定ボタンをおした時
        } else if (id == settingButton.getId()) {
            GAUtil.trackEvent("Tag List", "TapSettingButton", "-1", -1, getApplication());
            MPUtil.track("Tag List", "TapSettingButton", "-1", getApplication());
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (readMoreFooter.equals(v)) {
            // さらに読み込むボタンをおした際の処理
            ((TextView) readMoreFooter.findViewById(R.id.readmore_textview))
                    .setVisibility(View.GONE);
            readMore();
            // ローディング表示を起動
            showLoadinFooter();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (view.getId() == articleListView.getId()) {
            // Example: with 20 rows, the first visible at 8 and 10 visible, 17 <= 18, so readMore
            // runs; lists of 3 or fewer rows never trigger it. onScroll fires many times, and
            // readMore's guards stop repeat requests.
            if (totalItemCount - READ_MORE_LOAD_DIFF <= firstVisibleItem + visibleItemCount
                    && totalItemCount > 3) {
                readMore();
            }
        } else if (view.getId() == simpleArticleListView.getId()) {

            if (totalItemCount - READ_MORE_LOAD_DIFF <= firstVisibleItem + visibleItemCount
                    && totalItemCount > 3) {
                readMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private Cursor newCursor() {
        ContentResolver contentResolver = getContentResolver();
        // Each call returns a new cursor, so the two adapters do not share one.
        Cursor c = contentResolver.query(OneCategoryDao.URI, OneCategoryDataColumns.PROJECTION,
                "TAG=?", new String[] {
                    tag
                }, null);
        return c;
    }

    // 初期設定ののち、前のActivityから渡された情報を基にタグの記事一覧を取得
    private void init() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        headerTitle = intent.getStringExtra("header_title");

        oneCategoryDao = new OneCategoryDao(this);
        // Both adapters receive the same instance key, URI, title with "#" prepended, id and
        // header title.
        oneCategoryCursorAdapter = new OneCategoryCursorAdapter(this, newCursor(), this,
                OneCategoryDao.URI, tag, "#" + title, id, headerTitle);

        simpleCursorAdapter = new SimpleCursorAdapter(this, newCursor(), this,
                OneCategoryDao.URI, tag, "OTHER", "#" + title, id,
                headerTitle);

        // ローディングプログレスバー
        firstProgressBar = (ProgressBar) findViewById(R.id.first_read_progressbar);
        // タイトル設定
        titleTextView = (TextView) findViewById(R.id.title_TextView);
        // ボタンの設定
        backButton = (ImageButton) findViewById(R.id.title_left_back_Button);
        settingButton = (ImageButton) findViewById(R.id.title_right_setting_Button);

        // 記事表示切替
        articleListView = (ListView) findViewById(R.id.tag_article_list_ListView);
        simpleArticleListView = (ListView) findViewById(R.id.tag_article_simple_list_ListView);

        // One footer view is added to both lists; only the visible list shows it.
        readMoreFooter = getLayoutInflater().inflate(R.layout.readmore, null);

        titleTextView.setText(headerTitle);
        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        settingButton.setVisibility(View.VISIBLE);

        articleListView.setOnScrollListener(this);
        simpleArticleListView.setOnScrollListener(this);
        readMoreFooter.setOnClickListener(this);
        // The footer stays hidden until the first task's result decides whether to show it.
        readMoreFooter.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older ListView versions require.
        articleListView.addFooterView(readMoreFooter);
        articleListView.setAdapter(oneCategoryCursorAdapter);
        simpleArticleListView.addFooterView(readMoreFooter);
        simpleArticleListView.setAdapter(simpleCursorAdapter);

        // 記事を取得するタスクを実行
        oneTagTask = new OneTagTask();
        oneTagTask.execute();
    }

    // さらに読み込むのボタンイベント
    private void readMore() {
        // Returns when a fetch is already running or the footer is hidden, so scroll events cannot
        // stack requests.
        if (oneTagTask == null) {
            // footerが表示されてない場合は処理しない
            if (readMoreFooter.getVisibility() != View.VISIBLE) {
                return;
            }
            ArrayList<Article> articleList = oneCategoryDao.findByTag(OneCategoryDao.URI, tag);
            // The page is derived from the rows already stored, at 10 per page with integer
            // division: 25 stored rows give 25/10 + 1 = 3.
            if (page != (articleList.size() / 10) + 1) {
                page = (articleList.size() / 10) + 1;
            }
            oneTagTask = new OneTagTask();
            oneTagTask.execute();
        }
    }

    // 記事を追加した時にローディングを表示する
    private void showLoadinFooter() {
        // Shows the footer's progress bar 100 ms later on the thread that created the Handler,
        // which here is the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(View.VISIBLE);
                ((TextView) readMoreFooter.findViewById(R.id.readmore_textview))
                        .setVisibility(View.GONE);
                readMoreFooter.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    // ローディングを非表示にして、さらに読み込むのボタンを表示する
    private void showReadMoreFooter() {
        readMoreFooter.findViewById(R.id.readmore_progressbar).setVisibility(View.GONE);
        ((TextView) readMoreFooter.findViewById(R.id.readmore_textview))
                .setText(R.string.readmore);
        ((TextView) readMoreFooter.findViewById(R.id.readmore_textview)).setVisibility(View.VISIBLE);
    }

    class OneTagTask extends AsyncTask<Void, Void, WsResponseArticleCategory> {

        @Override
        protected WsResponseArticleCategory doInBackground(Void... params) {
            WsResponseArticleCategory response = null;

            // Cancellation is checked only here, before the request is sent.
            if (isCancelled()) {
                return null;
            }
            // 記事を取得するためにAPIを叩く
            request = new WsRequestArticleCategory();
            // The service receives the intent's "id" extra as its tag, not the instance key,
            // together with the current page.
            request.tag = id;
            request.page = Integer.toString(page);
            response = TomWsUtil.responseArticleCategory(getApplicationContext(), request);

            return response;
        }

        @Override
        protected void onPostExecute(WsResponseArticleCategory result) {
            try {
                firstProgressBar.setVisibility(View.GONE);

                // On a null response no toast is shown; the footer shows its read-more text so a
                // tap can retry.
                if (result == null) {
                    readMoreFooter.setVisibility(View.VISIBLE);
                    showReadMoreFooter();
                } else if (!"ok".equals(result.status)) {
                    readMoreFooter.setVisibility(View.VISIBLE);
                    ToastUtil.showToast(getApplicationContext(), R.string.error_network);
                    showReadMoreFooter();
                    // 他のアクティビティに遷移するので記事を取得しない
                } else if (PreferenceUtil.getBoolean(getApplicationContext(),
                        "MOVE_ACTIVITY_FLAG", false)) {
                    return;
                } else {
                    for (WsResponseArticle article : result.articleList) {
                        oneCategoryDao.insert(OneCategoryDao.URI, article, tag);
                    }
                    // "true" shows the loading footer, which lets scrolling or tapping fetch the
                    // next page; any other value hides it.
                    if ("true".equals(result.more_available)) {
                        showLoadinFooter();
                    } else {
                        readMoreFooter.setVisibility(View.GONE);
                    }
                    // The page advances only after a successful, stored load, so a failed page is
                    // requested again.
                    page++;
                }
            } finally {
                // Runs on every path, including the early return, so readMore can start the next
                // task.
                oneTagTask = null;
            }
        }
    }
}
