/*
 * Parses a latest-by-category response the same way as the other article parsers: status first, an
 * early return on "ng", then string paging fields and a parseArticle call guarded by a positive
 * total_count.
 */
package com.cyvitix.otakucamera.ws.parser;

import com.cyvitix.otakucamera.ws.response.WsResponseArticleLatestCategory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsJsonParserArticleLatestCategory extends AbstractWsJsonParser {

	public static WsResponseArticleLatestCategory parse(String jsonS) throws JSONException {
		WsResponseArticleLatestCategory responseLatestCategory = new WsResponseArticleLatestCategory();

		JSONObject rootJsonObject = new JSONObject(jsonS);
		// Any status other than exactly "ng", including "" when the key is absent, continues to
		// the full parse.
		responseLatestCategory.status = getString(rootJsonObject, Root.STATUS);
		if ("ng".equals(responseLatestCategory.status)) {
			return responseLatestCategory;
		}

		responseLatestCategory.count = getString(rootJsonObject, Root.COUNT);
		responseLatestCategory.total_count = getString(rootJsonObject, Root.TOTAL_COUNT);
		responseLatestCategory.page = getString(rootJsonObject, Root.PAGE);
		responseLatestCategory.more_available = getString(rootJsonObject, Root.MORE_AVAILABLE);

		if (Integer.parseInt(responseLatestCategory.total_count) <= 0) {
			responseLatestCategory.articleList = new ArrayList<>(0);
		} else {
			responseLatestCategory.articleList = parseArticle(rootJsonObject);
		}

		return responseLatestCategory;
	}



	private WsJsonParserArticleLatestCategory() {
	}
}
