/*
 * Declares fetching of a URL's resource either as text or as a Bitmap, with the outcome handed to
 * a three-argument Kotlin callback.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

import android.graphics.Bitmap;

import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public interface ResourceLoader {
    /**
     * リソースの取得（テキスト形式）
     */
    void fetchText(URL uri, Function3<? super String, ? super Integer, ? super String, Unit> onDownloadFinished);

    /**
     * リソースの取得（Bitmap形式）
     */
    void fetchBitmap(URL uri, Function3<? super Bitmap, ? super Integer, ? super String, Unit> onDownloadComplete);

}
