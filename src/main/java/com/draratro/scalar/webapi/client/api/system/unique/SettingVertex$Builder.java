package com.draratro.scalar.webapi.client.api.system.unique;

import java.util.List;

/**
 * {@link SettingVertex} のビルダークラスです。
 * 
 * @see SettingVertex
 */
public class SettingVertex$Builder {
  /**
   * mIsAvailable defaults to false and the other fields to null until they are set.
   */
  String mTitle;
  String mType;
  String mTarget;
  boolean mIsAvailable;
  List /* <SettingVertex> */ mChildren;

  /**
   * @return 構築された {@link SettingVertex}
   */
  public SettingVertex build() {
    return new SettingVertex(this);
  }

  /**
   * @param vertex コピー元の {@link SettingVertex}
   * @return {@link SettingVertex$Builder}
   */
  public SettingVertex$Builder copy(SettingVertex vertex) {
    mTitle       = vertex.title;
    mType        = vertex.type;
    // copy shares the child list with the source vertex rather than copying it.
    mChildren    = vertex.childlen;
    mTarget      = vertex.target;
    mIsAvailable = vertex.isAvailable;
    return this;
  }

  /**
   * タイトルをセットします。
   * 
   * @param title タイトル
   * @return {@link SettingVertex$Builder}
   */
  public SettingVertex$Builder setTitle(String title) {
    this.mTitle = title;
    return this;
  }

  /**
   * 型をセットします。
   * 
   * @param type 型
   * @return {@link SettingVertex$Builder}
   */
  public SettingVertex$Builder setType(String type) {
    mType = type;
    return this;
  }

  /**
   * ターゲットをセットします。
   * 
   * @param target ターゲット
   * @return {@link SettingVertex$Builder}
   */
  public SettingVertex$Builder setTarget(String target) {
    mTarget = target;
    return this;
  }

  /**
   * 有効/無効をセットします。
   * 
   * @param available 有効/無効
   * @return {@link SettingVertex$Builder}
   */
  public SettingVertex$Builder setIsAvailable(boolean available) {
    mIsAvailable = available;
    return this;
  }

  /**
   * 子要素 (子孫ではない) をセットします。
   * 
   * @param children 子要素
   * @return {@link SettingVertex$Builder}
   */
  public SettingVertex$Builder setChildren(List /* <SettingVertex> */ children) {
    // The list is kept by reference, so a vertex built from it sees later additions to it.
    mChildren = children;
    return this;
  }
}
