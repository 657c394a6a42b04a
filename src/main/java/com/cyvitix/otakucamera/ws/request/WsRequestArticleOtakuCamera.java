/*
 * Carries the limit and page paging values, as strings, for this article-list request.
 */
package com.cyvitix.otakucamera.ws.request;

/**
 * 最新のおたくカメラを取得（JPEGを含む）
 */
public class WsRequestArticleOtakuCamera {
	public String limit;
	public String page;
}
