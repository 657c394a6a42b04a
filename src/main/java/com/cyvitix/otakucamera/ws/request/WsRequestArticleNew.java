/*
 * Carries the limit and page paging values, as strings, for a latest-photos request.
 */
package com.cyvitix.otakucamera.ws.request;

/**
 * 最新の写真を取得
 *
 */
public class WsRequestArticleNew {
	public String limit;
	public String page;
}
