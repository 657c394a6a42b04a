/*
 * Turns one JSON reply text into a WsResponseArticleOtakuCamera through the static parse method.
 * The status is read first, and it decides whether the paging fields and the article list are read
 * at all; the article list itself is read with helpers inherited from AbstractWsJsonParser.
 */
package com.cyvitix.otakucamera.ws.parser;

import com.cyvitix.otakucamera.ws.response.WsResponseArticleOtakuCamera;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleOtakuCamera extends AbstractWsJsonParser {

	/**
	 * Private, so the class is only used through its static parse method.
	 */
	private WsJsonParserArticleOtakuCamera() {
		// No instantiation for this class.
	}

	public static WsResponseArticleOtakuCamera parse(String jsonS) throws JSONException {
		WsResponseArticleOtakuCamera responseArticleOtakuCamera = new WsResponseArticleOtakuCamera();
		JSONObject rootJsonObject = new JSONObject(jsonS);

		responseArticleOtakuCamera.status = getString(rootJsonObject, "status");
		// A null status also enters this branch, because the constant is the receiver of equals.
		// With "ng", every field except status is left null, articleList included.
		if (!"ng".equals(responseArticleOtakuCamera.status)) {	//ngでく無い場合
			responseArticleOtakuCamera.count        		= getString(rootJsonObject, "count");
			responseArticleOtakuCamera.total_count  		= getString(rootJsonObject, "total_count");
			responseArticleOtakuCamera.page         		= getString(rootJsonObject, "page");
			responseArticleOtakuCamera.more_available   	= getString(rootJsonObject, "more_available");
			// total_count "0" or "-3" gives an empty list and no article is read; "12" hands the
			// root object to parseArticle. A non-numeric total_count makes parseInt throw
			// NumberFormatException, not the declared JSONException.
			if (Integer.parseInt(responseArticleOtakuCamera.total_count) <= 0) {
				responseArticleOtakuCamera.articleList = new ArrayList<>(0);
			} else {
				responseArticleOtakuCamera.articleList  = parseArticle(rootJsonObject);
			}
		}
		return responseArticleOtakuCamera;
	}
}
