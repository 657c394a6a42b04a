/*
 * Creates Twitter4J clients configured with the app's consumer credentials from string resources,
 * and keeps the user's access token in preferences. getTwitterInstance always sets the consumer
 * key and secret. It adds the saved token only when both saved parts are non-empty.
 * storeAccessToken writes the pair, and doTwitterLogout blanks it, which loadAccessToken then
 * reads as no token.
 */
package com.cyvitix.otakucamera.util;

import android.app.Activity;

import com.cyvitix.otakucamera.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUtil {

    private TwitterUtil() {
    }

    /**
     * Each call builds a new client. Without a saved token, the client carries only the consumer
     * credentials.
     */
    public static Twitter getTwitterInstance(Activity activity) {
        String consumerKey = activity.getString(R.string.TWITTER_CONSUMER_KEY);
        String consumerSecret = activity.getString(R.string.TWITTER_CONSUMER_SECRET);

        TwitterFactory factory = new TwitterFactory();
        Twitter twitter = factory.getInstance();

        // consumerKeyとconsumerSecretを設定
        twitter.setOAuthConsumer(consumerKey, consumerSecret);

        // AccessTokenを持っていれば設定
        if (TwitterUtil.hasAccessToken(activity)) {
            // hasAccessToken itself calls loadAccessToken, so the preferences are read twice on
            // this path.
            twitter.setOAuthAccessToken(TwitterUtil.loadAccessToken(activity));
        }

        return twitter;

    }

    /**
     * AccessTokenを引数からプリファレンスに保存します
     */
    public static void storeAccessToken(Activity activity, AccessToken accessToken) {
        PreferenceUtil.putString(activity.getApplicationContext(), "TWITTER_ACCESS_TOKEN", accessToken.getToken());
        PreferenceUtil.putString(activity.getApplicationContext(), "TWITTER_ACCESS_SECRET", accessToken.getTokenSecret());
    }

    /**
     * プリファレンスからAccessTokenを取得します
     * 
     * @return AccessToken
     */
    public static AccessToken loadAccessToken(Activity activity) {
        String token = PreferenceUtil.getString(activity.getApplicationContext(), "TWITTER_ACCESS_TOKEN");
        String tokenSecret = PreferenceUtil.getString(activity.getApplicationContext(), "TWITTER_ACCESS_SECRET");

        // If either part is empty the method returns null, so a half-written pair counts as no
        // token.
        if (StringUtil.isEmpty(token) || StringUtil.isEmpty(tokenSecret)) {
            return null;
        }

        return new AccessToken(token, tokenSecret);
    }

    /**
     * プリファレンスにAccessTokenがあるか確認します
     * 
     * @return 保存してあるかどうか
     */
    public static boolean hasAccessToken(Activity activity) {
        return (loadAccessToken(activity) != null);
    }

    /**
     * Writes empty strings rather than removing the keys. The emptiness check in loadAccessToken
     * turns these into null, so hasAccessToken then returns false.
     */
    public static void doTwitterLogout(Activity activity) {
        PreferenceUtil.putString(activity.getApplicationContext(), "TWITTER_ACCESS_TOKEN", "");
        PreferenceUtil.putString(activity.getApplicationContext(), "TWITTER_ACCESS_SECRET", "");
    }
}
