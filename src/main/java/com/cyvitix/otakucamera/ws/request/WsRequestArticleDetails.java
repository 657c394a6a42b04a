/*
 * Carries the id of the one article whose details are requested.
 */
package com.cyvitix.otakucamera.ws.request;

/**
 * 特定記事に関する情報を取得
 *
 */
public class WsRequestArticleDetails {
	public String id;
}
