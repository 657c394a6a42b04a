package com.cyvitix.otakucamera.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.util.AttributeSet;

/**
 * Viewのユーティリティです。
 */
@TargetApi(4)
public class ViewUtil {

	/**
	 * インスタンスを生成しません。
	 */
	protected ViewUtil() {
	}

	/**
	 * 色情報を取得します。
	 * 属性にリソースIDが指定されている場合は、リソースを取得します。
	 *
	 * @param resources
	 *            リソース
	 * @param set
	 *            属性
	 * @param namespace
	 *            名前空間
	 * @param attributeName
	 *            属性名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 属性
	 */
	public static int getAttributeColor(Resources resources, AttributeSet set, String namespace, String attributeName,
			int defaultValue) {
		int result;
		// Resource ID 0 is never valid, so it marks an attribute that is a literal or absent.
		// Every getter below follows this rule: a reference such as @color/x is resolved through
		// Resources, and otherwise the literal is parsed with the default.
		int resId = set.getAttributeResourceValue(namespace, attributeName, 0);
		if (resId == 0) {
			// Also returns defaultValue when the attribute is absent.
			result = set.getAttributeIntValue(namespace, attributeName, defaultValue);
		} else {
			result = resources.getColor(resId);
		}
		return result;
	}

	/**
	 * 文字列情報を取得します。
	 * 属性にリソースIDが指定されている場合は、リソースを取得します。
	 *
	 * @param resources
	 *            リソース
	 * @param set
	 *            属性
	 * @param namespace
	 *            名前空間
	 * @param attributeName
	 *            属性名
	 * @return 属性
	 */
	public static String getAttributeString(Resources resources, AttributeSet set, String namespace,
			String attributeName) {
		String result;
		int resId = set.getAttributeResourceValue(namespace, attributeName, 0);
		if (resId == 0) {
			// Returns null when the attribute is absent; there is no default for strings.
			result = set.getAttributeValue(namespace, attributeName);
		} else {
			result = resources.getString(resId);
		}
		return result;
	}

	/**
	 * ブール情報を取得します。
	 * 属性にリソースIDが指定されている場合は、リソースを取得します。
	 *
	 * @param resources
	 *            リソース
	 * @param set
	 *            属性
	 * @param namespace
	 *            名前空間
	 * @param attributeName
	 *            属性名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 属性
	 */
	public static boolean getAttributeBoolean(Resources resources, AttributeSet set, String namespace,
			String attributeName, boolean defaultValue) {
		boolean result;
		int resId = set.getAttributeResourceValue(namespace, attributeName, 0);
		if (resId == 0) {
			result = set.getAttributeBooleanValue(namespace, attributeName, defaultValue);
		} else {
			result = resources.getBoolean(resId);
		}
		return result;
	}

	/**
	 * 次元情報を取得します。
	 * 属性にリソースIDが指定されている場合は、リソースを取得します。
	 *
	 * @param resources
	 *            リソース
	 * @param set
	 *            属性
	 * @param namespace
	 *            名前空間
	 * @param attributeName
	 *            属性名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 属性
	 */
	public static float getAttributeDimension(Resources resources, AttributeSet set, String namespace,
			String attributeName, float defaultValue) {
		float result;
		int resId = set.getAttributeResourceValue(namespace, attributeName, 0);
		if (resId == 0) {
			// The literal branch reads a plain number with no unit conversion. Only the resource
			// branch converts the dimension to pixels.
			result = set.getAttributeFloatValue(namespace, attributeName, defaultValue);
		} else {
			result = resources.getDimension(resId);
		}
		return result;
	}

	/**
	 * 次元情報を取得します。
	 * 属性にリソースIDが指定されている場合は、リソースを取得します。
	 *
	 * @param resources
	 *            リソース
	 * @param set
	 *            属性
	 * @param namespace
	 *            名前空間
	 * @param attributeName
	 *            属性名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 属性
	 */
	public static int getAttributeDimensionPixelOffset(Resources resources, AttributeSet set, String namespace,
			String attributeName, int defaultValue) {
		int result;
		int resId = set.getAttributeResourceValue(namespace, attributeName, 0);
		if (resId == 0) {
			// A literal is taken as an integer as written. A resource is converted to pixels and
			// truncated. Example: 10.7px gives 10.
			result = set.getAttributeIntValue(namespace, attributeName, defaultValue);
		} else {
			result = resources.getDimensionPixelOffset(resId);
		}
		return result;
	}

	/**
	 * 次元情報を取得します。
	 * 属性にリソースIDが指定されている場合は、リソースを取得します。
	 *
	 * @param resources
	 *            リソース
	 * @param set
	 *            属性
	 * @param namespace
	 *            名前空間
	 * @param attributeName
	 *            属性名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 属性
	 */
	public static int getAttributeDimensionPixelSize(Resources resources, AttributeSet set, String namespace,
			String attributeName, int defaultValue) {
		int result;
		int resId = set.getAttributeResourceValue(namespace, attributeName, 0);
		if (resId == 0) {
			// A resource is converted to pixels, rounded, and kept at least 1 for a nonzero size.
			// Example: 10.7px gives 11, where the pixel-offset variant gives 10.
			result = set.getAttributeIntValue(namespace, attributeName, defaultValue);
		} else {
			result = resources.getDimensionPixelSize(resId);
		}
		return result;
	}

	/**
	 * 整数情報を取得します。
	 * 属性にリソースIDが指定されている場合は、リソースを取得します。
	 *
	 * @param resources
	 *            リソース
	 * @param set
	 *            属性
	 * @param namespace
	 *            名前空間
	 * @param attributeName
	 *            属性名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 属性
	 */
	public static int getAttributeInteger(Resources resources, AttributeSet set, String namespace, String attributeName,
			int defaultValue) {
		int result;
		int resId = set.getAttributeResourceValue(namespace, attributeName, 0);
		if (resId == 0) {
			result = set.getAttributeIntValue(namespace, attributeName, defaultValue);
		} else {
			result = resources.getInteger(resId);
		}
		return result;
	}

	/**
	 * テキストを取得します。
	 * 属性にリソースIDが指定されている場合は、リソースを取得します。
	 *
	 * @param resources
	 *            リソース
	 * @param set
	 *            属性
	 * @param namespace
	 *            名前空間
	 * @param attributeName
	 *            属性名
	 * @return 属性
	 */
	public static CharSequence getAttributeText(Resources resources, AttributeSet set, String namespace,
			String attributeName) {
		CharSequence result;
		int resId = set.getAttributeResourceValue(namespace, attributeName, 0);
		if (resId == 0) {
			// A literal comes back as a plain String, while the resource branch can return styled
			// text.
			result = set.getAttributeValue(namespace, attributeName);
		} else {
			result = resources.getText(resId);
		}
		return result;
	}
}
