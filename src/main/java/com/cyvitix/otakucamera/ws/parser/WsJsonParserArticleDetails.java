/*
 * Builds an article-details response from JSON text: new JSONObject throws JSONException on text
 * that is not a JSON object. An "ng" status stops after status is set, and otherwise paging fields
 * are copied and articles parsed as in the other article parsers.
 */
package com.cyvitix.otakucamera.ws.parser;

import com.cyvitix.otakucamera.ws.response.WsResponseArticleDetails;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleDetails extends AbstractWsJsonParser {

	public static WsResponseArticleDetails parse(String jsonS) throws JSONException {
		WsResponseArticleDetails responseArticleDetails = new WsResponseArticleDetails();

		JSONObject rootJsonObject = new JSONObject(jsonS);

		responseArticleDetails.status = getString(rootJsonObject, Root.STATUS);
		if ("ng".equals(responseArticleDetails.status)) {
			return responseArticleDetails;
		}

		responseArticleDetails.count = getString(rootJsonObject, Root.COUNT);
		responseArticleDetails.total_count = getString(rootJsonObject, Root.TOTAL_COUNT);
		responseArticleDetails.page = getString(rootJsonObject, Root.PAGE);
		responseArticleDetails.more_available = getString(rootJsonObject, Root.MORE_AVAILABLE);

		// A total_count of 0 or below gives an empty list without reading "articles", so that key
		// may then be missing; any positive value requires it.
		if (Integer.parseInt(responseArticleDetails.total_count) <= 0) {
			responseArticleDetails.articleList = new ArrayList<>(0);
		} else {
			responseArticleDetails.articleList = parseArticle(rootJsonObject);
		}

		return responseArticleDetails;
	}



	private WsJsonParserArticleDetails() {
	}
}
