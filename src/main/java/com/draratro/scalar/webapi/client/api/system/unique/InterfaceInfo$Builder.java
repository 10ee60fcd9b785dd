package com.draratro.scalar.webapi.client.api.system.unique;

/**
 * {@link InterfaceInfo} のビルダークラスです。
 * 
 */
public class InterfaceInfo$Builder {
  /**
   * Every field defaults to the empty string, so build() with no setters yields empty strings. The
   * setters still store null if they are given null.
   */
  String mProductCategory = "";
  String mProductName = "";
  String mModelName = "";
  String mServerName = "";
  String mInterfaceVersion = "";

  /**
   * @return 構築された {@link InterfaceInfo}
   */
  public InterfaceInfo build() {
    // Each call makes a new InterfaceInfo from the current fields, and the builder stays reusable.
    return new InterfaceInfo(this);
  }

  /**
   * @param info コピー元の {@link InterfaceInfo}
   * @return  {@link InterfaceInfo$Builder}
   */
  public InterfaceInfo$Builder copy(InterfaceInfo info) {
    // copy overwrites every field, including with null where the source holds null.
    this.mProductCategory = info.productCategory;
    this.mProductName = info.productName;
    this.mModelName = info.modelName;
    this.mServerName = info.serverName;
    this.mInterfaceVersion = info.interfaceVersion;
    return this;
  }

  /**
   * 製品カテゴリをセットします。
   * 
   * @param productCategory 製品カテゴリ
   * @return {@link InterfaceInfo$Builder}
   */
  public InterfaceInfo$Builder setProductCategory(String productCategory) {
    this.mProductCategory = productCategory;
    return this;
  }

  /**
   * 使用中の製品名をセットします。<br>
   * 指定しない場合、空文字列が使用されます。
   * 
   * @param productName 使用中の製品名
   * @return {@link InterfaceInfo$Builder}
   */
  public InterfaceInfo$Builder setProductName(String productName) {
    this.mProductName = productName;
    return this;
  }

  /**
   * 製品のモデル名をセットします。
   * 
   * @param modelName 製品のモデル名
   * @return {@link InterfaceInfo$Builder}
   */
  public InterfaceInfo$Builder setModelName(String modelName) {
    this.mModelName = modelName;
    return this;
  }

  /**
   * サーバ名とバージョンをセットします。
   * 
   * @param serverName サーバ名とバージョン
   * @return {@link InterfaceInfo$Builder}
   */
  public InterfaceInfo$Builder setServerName(String serverName) {
    this.mServerName = serverName;
    return this;
  }

  /**
   * インターフェースバージョンをセットします。
   * 
   * @param interfaceVersion インターフェースバージョン
   * @return {@link InterfaceInfo$Builder}
   */
  public InterfaceInfo$Builder setInterfaceVersion(String interfaceVersion) {
    this.mInterfaceVersion = interfaceVersion;
    return this;
  }
}
