/*
 * Parses the all-tags JSON reply into a WsResponseTagAll. parse reads the status and the paging
 * strings, and when total_count is positive it hands the root object to parseTags. parseTags walks
 * the "tags" array and builds one tag entry per element, and it gives each entry an image record
 * even when the element has none.
 */
package com.cyvitix.otakucamera.ws.parser;

import com.cyvitix.otakucamera.ws.response.TagsImage;
import com.cyvitix.otakucamera.ws.response.WsResponseTagAll;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserTagAll extends AbstractWsJsonParser {

	private WsJsonParserTagAll() {
		// No instantiation for this class.
	}

	public static WsResponseTagAll parse(String jsonS) throws JSONException {
		WsResponseTagAll responseTagAll = new WsResponseTagAll();
		JSONObject rootJsonObj = new JSONObject(jsonS);

		responseTagAll.status = getString(rootJsonObj, "status");

		// An "ng" status returns early in effect: count, the paging fields and tagList stay null.
		if (!"ng".equals(responseTagAll.status)) {
			responseTagAll.count         = getString(rootJsonObj, "count");
			responseTagAll.total_count   = getString(rootJsonObj, "total_count");
			responseTagAll.page          = getString(rootJsonObj, "page");
			responseTagAll.more_available= getString(rootJsonObj, "more_available");

			// total_count "0" yields an empty tagList without touching "tags"; a value such as
			// "abc" makes parseInt throw NumberFormatException.
			if (Integer.parseInt(responseTagAll.total_count) <= 0) {
				responseTagAll.tagList = new ArrayList<WsResponseTagAll.WsResponseTagAllTag>(0);
			} else {
				responseTagAll.tagList = parseTags(rootJsonObj);
			}
		}
		return responseTagAll;
	}

	private static ArrayList<WsResponseTagAll.WsResponseTagAllTag> parseTags(JSONObject resultsJsonObj) throws JSONException {
		// org.json's getJSONArray throws JSONException when "tags" is absent or not an array,
		// which aborts the whole parse.
		JSONArray tagsJsonArray = resultsJsonObj.getJSONArray("tags");
		final int numTags = tagsJsonArray.length();
		// Presized to the array length, since exactly one entry is added per element.
		ArrayList<WsResponseTagAll.WsResponseTagAllTag> tagsList = new ArrayList<WsResponseTagAll.WsResponseTagAllTag>(numTags);

		for (int i = 0; i < numTags; i++) {
			WsResponseTagAll.WsResponseTagAllTag tags = new WsResponseTagAll.WsResponseTagAllTag();

			// Each element must be a JSON object, or getJSONObject throws JSONException.
			JSONObject tagsJsonObject = tagsJsonArray.getJSONObject(i);

			tags.valueText 			= getString(tagsJsonObject, "key");
			tags.displayNameText	= getString(tagsJsonObject, "display_name");

			// Without "images", a TagsImage with both URLs set to empty strings is used. Callers
			// therefore get a non-null image with non-null URLs either way.
			if (isExist(tagsJsonObject, "images")) {
				tags.image = parseTagsImage(tagsJsonObject.getJSONObject("images"));
			} else {
				tags.image = new TagsImage();
				tags.image.aptr = "";
				tags.image.artr = "";
			}
			tagsList.add(tags);
		}
		return tagsList;
	}
}
