package com.draratro.scalar.webapi.client;

import java.util.Set;

/**
 * サービスの基本的な機能を表します。
 */
public interface BaseServiceDefinition {

  /**
   * サービスのクラスリテラルを返します
   * 
   * @return サービスクラス（rootパッケージ）のクラスリテラル
   */
  public Class getServiceClass();

  /**
   * APIをリクエストする際の文字列が返されます。
   *
   * @return  APIリクエスト時に指定しなければならない文字列
   */
  public String getValue();

  /**
   * サービスが対応しているバージョンの一覧を返します
   *
   * @return バージョン文字列のリスト
   */
  public Set getVersions();
}
