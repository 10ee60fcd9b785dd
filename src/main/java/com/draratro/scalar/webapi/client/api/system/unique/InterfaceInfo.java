/*
 * Immutable snapshot of device interface details, filled only from an InterfaceInfo$Builder. The
 * builder's fields start as empty strings, so values left unset arrive as "" rather than null.
 */
package com.draratro.scalar.webapi.client.api.system.unique;

public class InterfaceInfo {
  /**
   * Known productCategory values that callers can compare against.
   */
  public static final String PRODUCT_CATEGORY_TV = "tv";
  public static final String PRODUCT_CATEGORY_INTERNET_TV = "internetTV";

  public final String productCategory;
  public final String productName;
  public final String modelName;
  public final String serverName;
  public final String interfaceVersion;

  /**
   * @param builder {@link InterfaceInfo$Builder}
   */
  public InterfaceInfo(InterfaceInfo$Builder builder) {
    this.productCategory = builder.mProductCategory;
    this.productName = builder.mProductName;
    this.modelName = builder.mModelName;
    this.serverName = builder.mServerName;
    this.interfaceVersion = builder.mInterfaceVersion;
  }
}
