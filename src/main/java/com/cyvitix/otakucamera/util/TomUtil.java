/*
 * Maps article category names to display resources and to per-category stored tags. Two lookups
 * turn a category string into a color value or a drawable ID. Each falls back to a default for
 * unknown or null names. setCategoryTag and getCategoryTag write and read a tag string in
 * preferences, keyed by the category name itself, for thirteen known categories including SPECIAL.
 * Matching is exact and case-sensitive, so "anime" matches nothing.
 */
package com.cyvitix.otakucamera.util;

import android.content.Context;

import com.cyvitix.otakucamera.R;

public class TomUtil {
	private TomUtil() {
	}

	/**
	 * Returns a resolved color value, not a resource ID. The default is read before the category
	 * is checked, so a listed category such as "MUSIC" reads two colors.
	 */
	public static int getCategoryTagBackgroundColor(String category, Context context) {
		// Default for SPECIAL, for any unlisted name, and for null, since each comparison calls
		// equals on the literal.
		int color = context.getResources().getColor(R.color.special);
		if ("ANIME".equals(category)) {
			color = context.getResources().getColor(R.color.anime);
		} else if ("COSPLAY".equals(category)) {
			color = context.getResources().getColor(R.color.cosplay);
		} else if ("EVENT".equals(category)) {
			color = context.getResources().getColor(R.color.event);
		} else if ("FIGURE".equals(category)) {
			color = context.getResources().getColor(R.color.figure);
		} else if ("FOOD".equals(category)) {
			color = context.getResources().getColor(R.color.food);
		} else if ("GAME".equals(category)) {
			color = context.getResources().getColor(R.color.game);
		} else if ("MANGA".equals(category)) {
			color = context.getResources().getColor(R.color.manga);
		} else if ("MOVIE".equals(category)) {
			color = context.getResources().getColor(R.color.movie);
		} else if ("MUSIC".equals(category)) {
			color = context.getResources().getColor(R.color.music);
		} else if ("PRODUCT".equals(category)) {
			color = context.getResources().getColor(R.color.product);
		} else if ("VOCALOID".equals(category)) {
			color = context.getResources().getColor(R.color.vocaloid);
		} else if ("ART".equals(category)) {
			color = context.getResources().getColor(R.color.art);
		}
		return color;
	}

	/**
	 * Returns a drawable resource ID for the caller to resolve, so unlike the color lookup it
	 * needs no Context.
	 */
	public static int getCategoryTagBackgroundImage(String category) {
		// Default for SPECIAL, unknown names and null.
		int image = R.drawable.bg_article_category_red;
		if ("ANIME".equals(category)) {
			image = R.drawable.bg_article_category_orange;
		} else if ("COSPLAY".equals(category)) {
			image = R.drawable.bg_article_category_vermilion;
		} else if ("EVENT".equals(category)) {
			image = R.drawable.bg_article_category_yellow;
		} else if ("FIGURE".equals(category)) {
			image = R.drawable.bg_article_category_vivid;
		} else if ("FOOD".equals(category)) {
			image = R.drawable.bg_article_category_brown;
		} else if ("GAME".equals(category)) {
			image = R.drawable.bg_article_category_green;
		} else if ("MANGA".equals(category)) {
			image = R.drawable.bg_article_category_lime;
		} else if ("MOVIE".equals(category)) {
			image = R.drawable.bg_article_category_blue;
		} else if ("MUSIC".equals(category)) {
			image = R.drawable.bg_article_category_purple;
		} else if ("PRODUCT".equals(category)) {
			image = R.drawable.bg_article_category_water;
		} else if ("VOCALOID".equals(category)) {
			image = R.drawable.bg_article_category_emerald;
		} else if ("ART".equals(category)) {
			image = R.drawable.bg_article_category_rose;
		}
		return image;
	}

	/**
	 * The preference key equals the category name. A new category needs a branch here and in
	 * getCategoryTag, and an unlisted category stores nothing and reports no error.
	 */
	public static void setCategoryTag(Context context, String category, String tag) {
		if ("SPECIAL".equals(category)) {
			PreferenceUtil.putString(context, "SPECIAL", tag);
		} else if ("ANIME".equals(category)) {
			PreferenceUtil.putString(context, "ANIME", tag);
		} else if ("COSPLAY".equals(category)) {
			PreferenceUtil.putString(context, "COSPLAY", tag);
		} else if ("EVENT".equals(category)) {
			PreferenceUtil.putString(context, "EVENT", tag);
		} else if ("FIGURE".equals(category)) {
			PreferenceUtil.putString(context, "FIGURE", tag);
		} else if ("FOOD".equals(category)) {
			PreferenceUtil.putString(context, "FOOD", tag);
		} else if ("GAME".equals(category)) {
			PreferenceUtil.putString(context, "GAME", tag);
		} else if ("MANGA".equals(category)) {
			PreferenceUtil.putString(context, "MANGA", tag);
		} else if ("MOVIE".equals(category)) {
			PreferenceUtil.putString(context, "MOVIE", tag);
		} else if ("MUSIC".equals(category)) {
			PreferenceUtil.putString(context, "MUSIC", tag);
		} else if ("PRODUCT".equals(category)) {
			PreferenceUtil.putString(context, "PRODUCT", tag);
		} else if ("VOCALOID".equals(category)) {
			PreferenceUtil.putString(context, "VOCALOID", tag);
		} else if ("ART".equals(category)) {
			PreferenceUtil.putString(context, "ART", tag);
		}
	}

	public static String getCategoryTag(Context context, String category) {
		// Stays null for an unlisted category. For a listed one, the result is whatever
		// PreferenceUtil.getString gives for that key, including when it was never set.
		String tag = null;
		if ("SPECIAL".equals(category)) {
			tag = PreferenceUtil.getString(context, "SPECIAL");
		} else if ("ANIME".equals(category)) {
			tag = PreferenceUtil.getString(context, "ANIME");
		} else if ("COSPLAY".equals(category)) {
			tag = PreferenceUtil.getString(context, "COSPLAY");
		} else if ("EVENT".equals(category)) {
			tag = PreferenceUtil.getString(context, "EVENT");
		} else if ("FIGURE".equals(category)) {
			tag = PreferenceUtil.getString(context, "FIGURE");
		} else if ("FOOD".equals(category)) {
			tag = PreferenceUtil.getString(context, "FOOD");
		} else if ("GAME".equals(category)) {
			tag = PreferenceUtil.getString(context, "GAME");
		} else if ("MANGA".equals(category)) {
			tag = PreferenceUtil.getString(context, "MANGA");
		} else if ("MOVIE".equals(category)) {
			tag = PreferenceUtil.getString(context, "MOVIE");
		} else if ("MUSIC".equals(category)) {
			tag = PreferenceUtil.getString(context, "MUSIC");
		} else if ("PRODUCT".equals(category)) {
			tag = PreferenceUtil.getString(context, "PRODUCT");
		} else if ("VOCALOID".equals(category)) {
			tag = PreferenceUtil.getString(context, "VOCALOID");
		} else if ("ART".equals(category)) {
			tag = PreferenceUtil.getString(context, "ART");
		}
		return tag;
	}

}
