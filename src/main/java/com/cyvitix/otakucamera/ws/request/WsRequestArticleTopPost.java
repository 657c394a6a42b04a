/*
 * Carries term, limit and page, as strings, for a top-rated posts request.
 */
package com.cyvitix.otakucamera.ws.request;

/**
 * トップ投稿記事を取得<br>
 * (ここでは"評価の高い記事"の事を差す)
 */
public class WsRequestArticleTopPost {
	public String term;
	public String limit;
	public String page;
}
