/*
 * Scans the app's DEX file for class names under this package, and groups the AbstractApi
 * subclasses under a given package by their names relative to it.
 */
package com.draratro.scalar.webapi.client;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API関連のClassを扱うクラス
 *
 */
class ApiFinder {

  /**
   * アプリケーションのクラスローダー内に存在するクラス<br/>
   * Scalar Clients library パッケージ以下のフルクラスネームを返す
   *
   * @param context コンテキスト
   * @return 結果
   * @throws IOException IOエラー
   */
  static List findScalarLibClassNames(final Context context) throws IOException {

    final DexFile dexFile = new DexFile(new File(context.getApplicationInfo().sourceDir));

    final List classNames = new ArrayList();

    final String rootPackage = ApiFinder.class.getPackage().getName();

    try {
      for (final Enumeration e = dexFile.entries(); e.hasMoreElements(); ) {
        final String entry = (String) e.nextElement();
        // Names containing "$" are nested or anonymous classes and are skipped. The DexFile is
        // closed in finally even if enumeration throws.
        if (entry.startsWith(rootPackage) && !entry.contains("$")) {
          classNames.add(entry);
        }
      }
    } finally {
      dexFile.close();
    }
    return classNames;
  }

  static Map getClasses(final String parent) {

    final Map classMap = new HashMap();

    final List<String> SCALARLIB_CLASS_NAMES = ScalarCore.getScalarClassNames();

    // The +1 skips the dot after the parent, so with parent "a.v1_0" the class "a.v1_0.GetFoo" is
    // stored under "GetFoo", and a deeper package keeps its dots in the key. Classes that fail to
    // load or are not AbstractApi subclasses are left out.
    final int subStringBeginIndex = parent.length() + 1;

    for (final String className : SCALARLIB_CLASS_NAMES) {
      if (className.startsWith(parent)) {
        try {
          // AbstractApiのサブクラスのみ追加
          if (AbstractApi.class.isAssignableFrom(Class.forName(className))) {
            classMap.put(className.substring(subStringBeginIndex),
                Class.forName(className));
          }
        } catch (ClassNotFoundException ignored) {
        } catch (ClassCastException ignored) {
        }
      }
    }
    return classMap;
  }
}
