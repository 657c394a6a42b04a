/*
 * Parses one article-category response string. Status is read first, and an "ng" status returns
 * the object with only status set. Otherwise the paging fields are copied as strings, and when
 * total_count is positive the "articles" array is parsed through parseArticle.
 */
package com.cyvitix.otakucamera.ws.parser;

import com.cyvitix.otakucamera.ws.response.WsResponseArticleCategory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleCategory extends AbstractWsJsonParser {

	public static WsResponseArticleCategory parse(String jsonS) throws JSONException {
		WsResponseArticleCategory responseArticleCategory = new WsResponseArticleCategory();

		JSONObject rootJsonObject = new JSONObject(jsonS);
		responseArticleCategory.status = getString(rootJsonObject, Root.STATUS);
		if ("ng".equals(responseArticleCategory.status)) {
			return responseArticleCategory;
		}

		responseArticleCategory.count = getString(rootJsonObject, Root.COUNT);
		responseArticleCategory.total_count = getString(rootJsonObject, Root.TOTAL_COUNT);
		responseArticleCategory.page = getString(rootJsonObject, Root.PAGE);
		responseArticleCategory.more_available = getString(rootJsonObject, Root.MORE_AVAILABLE);

		// total_count must be an integer string: if it is absent, getString yields "" and
		// Integer.parseInt throws NumberFormatException, which is unchecked and not a
		// JSONException.
		if (Integer.parseInt(responseArticleCategory.total_count) <= 0) {
			responseArticleCategory.articleList = new ArrayList<>(0);
		} else {
			responseArticleCategory.articleList = parseArticle(rootJsonObject);
		}

		return responseArticleCategory;
	}



	/**
	 * Private, so the class is used only through its static parse method.
	 */
	private WsJsonParserArticleCategory() {
	}
}
