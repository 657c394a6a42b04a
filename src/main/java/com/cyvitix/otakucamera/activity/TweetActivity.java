/*
 * Lets the user edit and post a tweet that starts prefilled with an article URL and a hashtag.
 * onCreate gets a Twitter instance from TwitterUtil before init reads the "url" and "ARTICLE_ID"
 * extras, fills the text box and registers this activity as listener. Tapping tweet or back, and
 * focusing the text box, each send a Google Analytics event and a Mixpanel event tagged with the
 * article id. tweet posts the text through an AsyncTask, closes the activity on success, and
 * re-enables the button with a toast on failure.
 */
package com.cyvitix.otakucamera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.util.GAUtil;
import com.cyvitix.otakucamera.util.MPUtil;
import com.cyvitix.otakucamera.util.ToastUtil;
import com.cyvitix.otakucamera.util.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetActivity extends SherlockActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    // パラメータ
    private String url;
    /**
     * Sent as the label of every analytics event this screen sends.
     */
    private String articleId;

    // Viewを保持する変数
    private Button tweetButton;
    private ImageButton backButton;
    private EditText editText;

    /**
     * Created in onCreate before init; tweet's background step uses it off the main thread.
     */
    private Twitter twitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // カスタムActionBarを設定
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.header_article_detail_layout);

        // 設定したレイアウトをviewに紐付ける。
        setContentView(R.layout.tweet_layout);

        // ツイート処理で利用するツイッターインスタンスを取得
        twitter = TwitterUtil.getTwitterInstance(this);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GAログ計測
        GAUtil.trackPageView("/tweet", getApplication());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // tweetボタンが押された時に、ツイート処理を行う
        if (id == tweetButton.getId()) {
            // ログ送信
            GAUtil.trackEvent("Tweet", "TapTweetButton", articleId, -1, getApplication());
            MPUtil.track("Tweet", "TapTweetButton", articleId, getApplication());

            // ツイート処理
            tweet();
        }
        // backボタンが押された時に画面を閉じる
        else if (id == backButton.getId()) {
            // ログ送信
            GAUtil.trackEvent("Tweet", "TapBackButton", articleId, -1, getApplication());
            MPUtil.track("Tweet", "TapBackButton", articleId, getApplication());

            this.finish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is logged; losing focus sends nothing.
        if (hasFocus) {
            // ログ送信
            GAUtil.trackEvent("Tweet", "TapTextArea", articleId, -1, getApplication());
            MPUtil.track("Tweet", "TapTextArea", articleId, getApplication());
        }
    }

    private void init() {
        Intent intent = getIntent();
        // 前の画面から記事のURL・IDを取得する
        url = intent.getStringExtra("url");
        // The extra keys differ in case ("url" versus "ARTICLE_ID"), so the sending screen must
        // use exactly these names.
        articleId = intent.getStringExtra("ARTICLE_ID");

        // タイトルを設定
        TextView titleTextView = (TextView) findViewById(R.id.title_TextView);
        titleTextView.setText("Tweet");

        // レイアウトからViewを取得
        editText = (EditText) findViewById(R.id.input_text);
        backButton = (ImageButton) findViewById(R.id.title_left_back_Button);
        tweetButton = (Button) findViewById(R.id.action_tweet);
        // ハッシュタグ付きでURL text入力欄に事前挿入
        editText.setText(url + " #cyvitix");

        // リスナーをボタンと自分（Activity）に登録
        editText.setOnFocusChangeListener(this);
        tweetButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void tweet() {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

            // ツイッター接続処理を行う(非同期処理)
            // Boolean: ツイート成功可否
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // ツイートを試みる
                    twitter.updateStatus(params[0]);
                    return true;
                } catch (TwitterException e) {
                    // Only TwitterException becomes a false result, which leads onPostExecute to
                    // re-enable the button and show the toast.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // ツイート成功時はActivityを閉じる。
                if (result) {
                    // On success the button is left disabled, and the activity closes.
                    finish();
                } else {
                    tweetButton.setEnabled(true);
                    // ツイート失敗のエラーTOASTを表示させる。
                    if (getApplicationContext() != null) {
                        ToastUtil.showToast(getApplicationContext(), "tweet failed");
                    }
                }
            }
        };
        // The text is read on the UI thread when execute is called and passed to the background
        // step, so doInBackground never touches the view. The button stays disabled while the post
        // runs and after it succeeds, so a second tap does not post again.
        tweetButton.setEnabled(false);
        task.execute(editText.getText().toString());
    }

}
