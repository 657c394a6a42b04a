/*
 * Appends an ID to a comma-separated list kept under the PV_COUNT_UP preference. For example, a
 * stored "a1" plus "b2" becomes "a1,b2". Duplicates are kept, and an empty list becomes just the
 * ID.
 */
package com.cyvitix.otakucamera.util;

import android.content.Context;

/**
 * PVカウントアップ関連のユーティリティです。
 */
public class PvCountUpUtil {

	private PvCountUpUtil () {
	}

	/**
	 * 渡されたIDをPVカウントアップ対象として保存します。
	 * @param context コンテキスト
	 * @param id クリエイション記事ID
	 */
	public static void putPvCountUp (Context context, final String id) {
		String oldIds = PreferenceUtil.getString(context, "PV_COUNT_UP");
		String newIds = null;
		if (StringUtil.isEmpty(oldIds)) {
			newIds = id;
		} else {
			newIds = new StringBuilder().append(oldIds).append(",").append(id).toString();
		}
		PreferenceUtil.putString(context, "PV_COUNT_UP", newIds);
	}

}
