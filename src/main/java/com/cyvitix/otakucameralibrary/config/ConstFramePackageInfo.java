/*
 * Holds a fixed, built-in catalogue of frame packages and decides which of them count as new since
 * the user last looked. createInstance must run once with a Context before getInstance returns
 * anything other than null. The list is built lazily by the first call to areNewPackagesComing,
 * findFramePackageInfo or getList, and that same call loads the last viewed time from
 * SharedPreferences. updateViewedTime saves the current time in seconds, which later isNewPackage
 * checks compare against each package's birth date.
 */
package com.cyvitix.otakucameralibrary.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvitix.otakucameralibrary.R;
import com.cyvitix.otakucameralibrary.model.FramePackageInfo;

import java.util.ArrayList;

/**
 * パッケージの登場、および終焉情報を一カ所でまとめて管理する
 * 
 */
public class ConstFramePackageInfo {

    private static final String PREFERENCE_NAME = "OTAKUCAMERA_PREFERENCE_PACKAGE";
    private static final String VIEWED_TIME = "VIEWED_TIME";

    /**
     * Shared by every caller through the static field. It stays 0 until createPackageInfo loads
     * it, so any enabled package with a nonzero birth date counts as new until then.
     */
    private static long viewedTime = 0;
    private static ConstFramePackageInfo instance = null;

    private ArrayList<FramePackageInfo> pkgInfo = null;
    /**
     * Stays null until createPackageInfo runs; updateViewedTime depends on it being set.
     */
    private SharedPreferences preferences = null;
    private Context mContext = null;

    /**
     * Keeps the context it is given, because it is needed later to read string resources and
     * preferences.
     */
    private ConstFramePackageInfo(Context context) {
        mContext = context;
    }

    public final static ConstFramePackageInfo createInstance(Context context) {
        synchronized (ConstFramePackageInfo.class) {
            // Only the first call creates the instance. Later calls return that same instance and
            // ignore the context they pass in.
            if (instance == null)
                instance = new ConstFramePackageInfo(context);
        }
        return instance;
    }

    /**
     * Returns null until createInstance has been called once.
     */
    public final static ConstFramePackageInfo getInstance() {
        return instance;
    }

    /**
     * 新着のパッケージが来ているか
     * 
     * @return true 新着のパッケージが来ている false 新着のパッケージは来ていない
     */
    public boolean areNewPackagesComing() {
        if (pkgInfo == null) {
            createPackageInfo();
        }

        boolean areNewEntries = false;
        // Checks every entry with no early exit. The result is true if at least one entry is new.
        for (FramePackageInfo info : pkgInfo) {
            if (isNewPackage(info)) {
                areNewEntries = true;
            }
        }
        return areNewEntries;
    }

    /**
     * パッケージ情報の取得
     */
    private void createPackageInfo() {
        // A new list replaces any previous one, and the viewed time is reloaded from the
        // preferences file, defaulting to 0 when nothing has been saved yet.
        pkgInfo = new ArrayList<FramePackageInfo>();
        preferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        viewedTime = preferences.getLong(VIEWED_TIME, 0);

        // The ids follow insertion order: the first entry gets 1 and each later entry one more, so
        // the sixteen entries get 1 to 16. Inserting an entry shifts the id of every entry after
        // it.
        int id = 1;
        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.berserk01.ja", mContext
                .getString(R.string.pkg_title_berserk01), "9QVbx5pP",
                1366210800,
                1384095599,
                true,
                mContext.getString(R.string.pkg_description_berserk01), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.hkbeams01.ja", mContext
                .getString(R.string.pkg_title_hkbeams01), "T3AQmYsf",
                1365001200,
                1370012399,
                true,
                mContext.getString(R.string.pkg_description_hkbeams01), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.kitty03.en", mContext
                .getString(R.string.pkg_title_kitty03), "cEB15z6I",
                1363832276,
                1370012399,
                true,
                mContext.getString(R.string.pkg_description_kitty03), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.meme01.en",
                mContext.getString(R.string.pkg_title_meme01), "njmw9XR7",
                1363832276,
                1367333999,
                true,
                mContext.getString(R.string.pkg_description_meme01), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.beautypack01.en",
                mContext.getString(R.string.pkg_title_beautypack01), "rW1ARQf7",
                1363832276,
                0,
                true,
                mContext.getString(R.string.pkg_description_beautypack01), id++));


        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.kitty02.en",
                mContext.getString(R.string.pkg_title_hello_kitty_world), "Rulj9oHB",
                1362409200,
                1367333999,
                true,
                mContext.getString(R.string.pkg_description_hello_kitty_world), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.hk01.ja",
                mContext.getString(R.string.pkg_title_hentai_kamen), "Tp9o18a0",
                1362409200,
                1370012399,
                true,
                mContext.getString(R.string.pkg_description_hentai_kamen), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.tiger01.ja",
                mContext.getString(R.string.pkg_title_tiger_and_bunny), "2gE1cWGf",
                1361937600,
                1376837999,
                true,
                mContext.getString(R.string.pkg_description_tiger_and_bunny), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.dragon02.ja",
                mContext.getString(R.string.pkg_title_dragon_zakura2), "Tac5S2Hc",
                1361937600,
                1376837999,
                true,
                mContext.getString(R.string.pkg_description_dragon_zakura2), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.kitty01.en",
                mContext.getString(R.string.pkg_title_hello_kitty_world), "7V1TIknv",
                1360038835,
                1364741999,
                true,
                mContext.getString(R.string.pkg_description_hello_kitty_world), id++));

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.dragon01.ja",
                mContext.getString(R.string.pkg_title_dragon_zakura), "2vMQeoKR",
                1360038835,
                1364741999,
                true,
                mContext.getString(R.string.pkg_description_dragon_zakura), id++));

        // スポーツパック

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.sports01.ja",
                mContext.getString(R.string.pkg_title_sports), "39OSGGsr",
                0,
                Long.MAX_VALUE,
                true,
                mContext.getString(R.string.pkg_description_sports), id++));

        // 少女漫画風フレーム

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.girlscomic01.ja",
                mContext.getString(R.string.pkg_title_girls_comic), "hbehcONq",
                0,
                Long.MAX_VALUE,
                true,
                mContext.getString(R.string.pkg_description_girls_comic), id++));

        // 英語フレーム

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.default01.en",
                mContext.getString(R.string.pkg_title_english_frame), "FRtSxnTL",
                0,
                Long.MAX_VALUE,
                true,
                mContext.getString(R.string.pkg_description_english_frame), id++));

        // 中国語フレーム

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.default01.cn",
                mContext.getString(R.string.pkg_title_chinese_frame), "OlsnRYc4",
                0,
                Long.MAX_VALUE,
                true,
                mContext.getString(R.string.pkg_description_chinese_frame), id++));

        // スペイン語フレーム

        pkgInfo.add(new FramePackageInfo("com.cyvitix.otakucamera.default01.es",
                mContext.getString(R.string.pkg_title_spanish_frame), "Vi9upZ1U",
                0,
                Long.MAX_VALUE,
                true,
                mContext.getString(R.string.pkg_description_spanish_frame), id++));

    }

    /**
     * パッケージIDからパッケージ情報を検索する
     * 
     * @param val
     *            パッケージID
     */
    public FramePackageInfo findFramePackageInfo(String val) {
        // This is a linear scan that returns the first entry whose package id equals val, and null
        // when no entry matches.
        if (pkgInfo == null) {
            createPackageInfo();
        }

        for (FramePackageInfo info : pkgInfo) {
            if (info.getPackageId().equals(val)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 変数を返す getter のようなもの
     * 
     * @return ArrayList<FramePackageInfo>
     */
    public ArrayList<FramePackageInfo> getList() {
        if (pkgInfo == null) {
            createPackageInfo();
        }
        // Returns the internal list itself, so changes a caller makes to it affect every later
        // lookup and new-package check.
        return pkgInfo;
    }

    /**
     * 指定されたパッケージが新着で表示しなければならないかどうかの判定
     * 
     * @param info
     *            判定対象のパッケージ
     * @return true: 判定対象のパッケージは新着である false: 判定対象のパッケージは新着でない
     */
    public boolean isNewPackage(FramePackageInfo info) {
        // A package is new only when it is enabled, its birth date is not 0, and the last viewed
        // time is not later than that birth date. For example, with viewedTime 0 every enabled
        // package with a nonzero birth date qualifies; once viewedTime is past a package's birth
        // date, that package stops being new. This method does not load the package list or the
        // saved viewed time by itself.
        return info.isEnable() == true
                && info.getBirthDate() != 0
                && viewedTime <= info.getBirthDate();
    }

    /**
     * 新着のパッケージ確認時刻を記録する
     */
    public void updateViewedTime() {
        // Nothing is saved or changed unless the list has already been built, because only
        // createPackageInfo sets preferences.
        if (preferences != null) {
            // The time is stored in seconds, the same unit the birth dates are compared in.
            viewedTime = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(VIEWED_TIME, viewedTime);
            editor.commit();
        }
    }
}
