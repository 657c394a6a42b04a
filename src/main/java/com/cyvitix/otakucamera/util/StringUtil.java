/*
 * Null-tolerant string checks and comparison, plus join and escaping helpers for comma-joined
 * lists.
 */
package com.cyvitix.otakucamera.util;

import java.util.Collection;

/**
 * 文字列ユーティリティ
 */
public class StringUtil {

	/** null or "" */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null, "" or whitespace only */
	public static boolean isBlank(String s) {
		// trim removes only characters up to U+0020, so a string of full-width spaces is not
		// blank.
		return s == null || s.trim().length() == 0;
	}

	/** null-safe equals */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** items joined by sep ("" for an empty collection) */
	public static String join(Collection<?> items, String sep) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			// A null item is written as "null".
			sb.append(item);
		}
		return sb.toString();
	}

	/** text as one entry of a comma-joined column: a comma in it becomes a full-width comma, so it splits nothing */
	public static String toListEntry(String text) {
		// Example: "a,b" becomes "a，b". A null text throws.
		return text.replace(',', '\uFF0C');
	}
}
