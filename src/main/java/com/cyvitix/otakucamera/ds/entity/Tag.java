/*
 * Five public String fields, the key included, read and written directly, with no logic of their
 * own.
 */
package com.cyvitix.otakucamera.ds.entity;

/**
 * Plain data holder for one row of the TAG table (TagsAllDao).
 */
public class Tag {
  /** メインキー(内部で使う用） */
  public String _id;
  public String valueText;
  public String displayNameText;
  public String aptrImages;
  public String artrImages;
  /** TAGタイプ（内部で使う用) */
  public String tag;
}
