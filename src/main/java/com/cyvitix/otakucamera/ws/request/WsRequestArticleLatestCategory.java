package com.cyvitix.otakucamera.ws.request;

/**
 * 最新の記事をカテゴリー別に取得<br>
 * (カテゴリ別に取得可<すべて、写真、ニュース、コラム、特集など>)
 */
public class WsRequestArticleLatestCategory {
}
