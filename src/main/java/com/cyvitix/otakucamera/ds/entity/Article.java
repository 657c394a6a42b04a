package com.cyvitix.otakucamera.ds.entity;

/**
 * Plain data holder for one article. Every field, counts and times included, is a String, so
 * readers parse numbers themselves. Fields never assigned stay null. jsonComments holds raw JSON
 * text that the reader must decode. The image fields are separate strings for each size variant,
 * and nothing here links them.
 */
public class Article {
  /** メインキー(内部で使う用） */
  public String _id;
  /** TAGタイプ（内部で使う用) */
  public String tag;
  /**
   * IDテキスト
   */
  public String idText;
  /**
   * カテゴリテキスト
   */
  public String categoryText;
  /**
   * タイトルテキスト
   */
  public String titleText;
  /**
   * 公開時間(秒)
   */
  public String publishedTimeText;
  /**
   * ページ閲覧数テキスト
   */
  public String pageViewsText;
  /**
   * 写真数テキスト
   */
  public String photoCountText;
  /**
   * ビデオ数テキスト
   */
  public String videoCountText;
  /**
   * コメント数テキスト
   */
  public String commentsCountText;
  /**
   * いいね数テキスト
   */
  public String likesCountText;
  /**
   * 本文テキスト
   */
  public String bodyText;
  /**
   * コメント内容（JSON形式)
   */
  public String jsonComments;
  /**
   * 画像（最低厚さ)
   */
  public String adrImages;
  /**
   * 画像（低厚さ)
   */
  public String airImages;
  /**
   * 画像（中間厚さ)
   */
  public String atrImages;
  /**
   * 画像（高厚さ)
   */
  public String agrImages;
  /**
   * 画像（オリジナル厚さ)
   */
  public String arprImages;
  /**
   * 写真の厚さ【小】
   */
  public String asrImages;
  /**
   * ビデオID
   */
  public String videoId;
  /**
   * ビデオの種類
   */
  public String videoType;
  /**
   * ビデオ
   */
  public String videoLink;
  /**
   * ビデオ画像（中間厚さ)
   */
  public String videoAvtr;
  /**
   * ビデオの説明
   */
  public String videoDescription;
  /**
   * URLテキスト
   */
  public String urlText;
  /**
   * タグテキスト
   */
  public String tagTexts;
  /**
   * スコアテキスト
   */
  public String scoreText;
  /**
   * Facebook URLテキスト
   */
  public String urlFacebookText;
  /**
   * Twitter URLテキスト
   */
  public String urlTwitterText;
  /**
   * Email URLテキスト
   */
  public String urlEmailText;
  /**
   * 種類テキスト
   */
  public String typeText;
  /**
   * 関連記事ID
   */
  public String relatedArticleId;
  /**
   * 関連記事表題
   */
  public String relatedArticleTitle;
  /**
   * 関連記事画像(最低厚さ)
   */
  public String relatedArticleArpr;
  /**
   * 関連記事公開時間(秒)
   */
  public String relatedArticlePublishedTime;
  /**
   * 関連記事カテゴリ
   */
  public String relatedArticleCategory;
  /**
   * 関連タグキー
   */
  public String relatedTagKey;
  /**
   * 関連タグ表示名
   */
  public String relatedTagDisplayName;
  /**
   * 関連タグ画像
   */
  public String relatedTagArtr;
}
