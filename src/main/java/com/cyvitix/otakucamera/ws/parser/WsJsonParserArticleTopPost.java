/*
 * Parses the top-post JSON reply into a WsResponseTagTopPost-style holder,
 * WsResponseArticleTopPost, via the static parse method. It reads the status, then the paging
 * strings and the article list only when the status is not "ng", using helpers inherited from
 * AbstractWsJsonParser.
 */
package com.cyvitix.otakucamera.ws.parser;

import com.cyvitix.otakucamera.ws.response.WsResponseArticleTopPost;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleTopPost extends AbstractWsJsonParser {

	/**
	 * No instances are made; callers use the static parse only.
	 */
	private WsJsonParserArticleTopPost() {
		// No instantiation for this class.
	}

	public static WsResponseArticleTopPost parse(String jsonS) throws JSONException {
		WsResponseArticleTopPost responseArticleTopPost = new WsResponseArticleTopPost();
		JSONObject rootJsonObject = new JSONObject(jsonS);

		responseArticleTopPost.status = getString(rootJsonObject, "status");
		// equals is called on the literal, so a null status counts as not "ng"; an "ng" reply
		// returns with only status set.
		if (!"ng".equals(responseArticleTopPost.status)) {	//ngでく無い場合
			responseArticleTopPost.count                = getString(rootJsonObject, "count");
			responseArticleTopPost.total_count          = getString(rootJsonObject, "total_count");
			responseArticleTopPost.page                 = getString(rootJsonObject, "page");
			responseArticleTopPost.more_available       = getString(rootJsonObject, "more_available");
			// For total_count "0" the article list is an empty ArrayList and the articles are
			// never read; for "5" parseArticle builds it. A non-numeric value throws
			// NumberFormatException from parseInt.
			if (Integer.parseInt(responseArticleTopPost.total_count) <= 0) {
				responseArticleTopPost.articleList = new ArrayList<>(0);
			} else {
				responseArticleTopPost.articleList  = parseArticle(rootJsonObject);
			}
		}
		return responseArticleTopPost;
	}
}
