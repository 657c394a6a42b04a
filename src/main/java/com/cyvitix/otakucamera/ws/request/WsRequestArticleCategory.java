/*
 * Carries the tag, category, limit and page values, all as strings, for a tagged-article request.
 */
package com.cyvitix.otakucamera.ws.request;

/**
 * 特定タグに関する記事を取得<br>
 * (カテゴリ別に取得可<すべて、写真、ニュース、コラム、特集など>)
 */
public class WsRequestArticleCategory {
	public String tag;
	public String category;
	public String limit;
	public String page;
}
