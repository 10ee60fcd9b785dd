package com.draratro.scalar.webapi.client;

/**
 * サービスへのアクセスレベルを表す
 */
public enum AuthLevel {
  /**
   * アクセスレベルがPRIVATEのサービス
   */
  PRIVATE,
  /**
   * アクセスレベルがGenericのサービス
   */
  GENERIC,
  /**
   * アクセスレベルがNoneのサービス
   */
  NONE;
}
