/*
 * Carries the limit and page paging values, as strings, for a paged request for the tag list.
 */
package com.cyvitix.otakucamera.ws.request;

/**
 * すべてのタグを取得
 *
 */
public class WsRequestTagAll {
	public String limit;
	public String page;
}
