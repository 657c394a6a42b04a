/*
 * Parses a new-articles response: after the usual "ng" status check and paging fields, it fills
 * articleList. This is the only parser shown that also reads the optional "specials" array,
 * through parseSpecial.
 */
package com.cyvitix.otakucamera.ws.parser;

import com.cyvitix.otakucamera.ws.response.WsResponseArticleNew;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleNew extends AbstractWsJsonParser {

	public static WsResponseArticleNew parse(String jsonS) throws JSONException {
		WsResponseArticleNew responseArticleNew = new WsResponseArticleNew();

		JSONObject rootJsonObject = new JSONObject(jsonS);
		responseArticleNew.status = getString(rootJsonObject, Root.STATUS);
		if ("ng".equals(responseArticleNew.status)) {
			return responseArticleNew;
		}

		responseArticleNew.count = getString(rootJsonObject, Root.COUNT);
		responseArticleNew.total_count = getString(rootJsonObject, Root.TOTAL_COUNT);
		responseArticleNew.page = getString(rootJsonObject, Root.PAGE);
		responseArticleNew.more_available = getString(rootJsonObject, Root.MORE_AVAILABLE);

		if (Integer.parseInt(responseArticleNew.total_count) <= 0) {
			responseArticleNew.articleList = new ArrayList<>(0);
		} else {
			responseArticleNew.articleList = parseArticle(rootJsonObject);
			// Specials are read only when total_count is positive and the key holds a non-null
			// value; otherwise specialList is never assigned.
			if (isExist(rootJsonObject, Root.SPECIALS)) {
				responseArticleNew.specialList = parseSpecial(rootJsonObject);
			}
		}

		return responseArticleNew;
	}



	private WsJsonParserArticleNew() {
	}
}
