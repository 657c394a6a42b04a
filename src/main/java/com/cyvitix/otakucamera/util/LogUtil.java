package com.cyvitix.otakucamera.util;

import android.content.Context;
import android.util.Log;

/**
 * Logのユーティリティです。
 */
public class LogUtil {

	/**
	 * インスタンスを生成しません。
	 */
	private LogUtil () {
	}
	
	/**
	 * デバッグレベルのログを出力します。
	 * @param context コンテキスト
	 * @param key ログのタグ
	 * @param log ログの文字列
	 */
	public static void d (Context context, String key, String log) {
		// Any failure in the debuggable check or in Log itself is swallowed, so logging never
		// throws into the caller.
		try {
			if (ApplicationUtil.isDebuggable(context)) {
				Log.d(key, log);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * エラーレベルのログを出力します。
	 * @param context コンテキスト
	 * @param key ログのタグ
	 * @param t スロー
	 */
	public static void e (Context context, String key, Throwable t) {
		try {
			if (ApplicationUtil.isDebuggable(context)) {
				// A null message is logged as an empty string; a null throwable fails here and is
				// swallowed.
				if (t.getMessage() == null) {
					Log.e(key, "", t);
				} else {
					Log.e(key, t.getMessage(), t);
				}
			}
		} catch (Throwable t2) {
		}
	}
	
}
