package com.draratro.songpal.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.WebView;

import com.draratro.songpal.R;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provide utility methods to handle webView.
 */
public class WebViewUtil {

    private static final String logTag = WebViewUtil.class.getSimpleName();

    /**
     * return path for load web view.
     * @param resId resource id for load web view.
     * @return file path in web view. null: resource is not supported
     */
    private static String getRawResourcePath(final int resId) {

        // if resource id expand, please change this method.
        if (resId == R.raw.songpal_voice_help) {
            // Only this one resource id is supported. Any other id yields null and a warning.
            return "file:///android_res/raw/songpal_voice_help.html";
        }

        SpLog.warn(logTag, "unexpected file res id");
        return null;
    }

    /**
     * return resource is supported
     * @param resId resource id for load web view.
     * @return true: resource is supported.
     */
    private static boolean isSupportedResource(final int resId) {
        return getRawResourcePath(resId) != null;
    }

    /**
     * load raw resource to web view.
     * @param context Context Used to get the resources
     * @param webView target webView
     * @param resId loading resource id
     */
    public static void  loadRawResource(final Context context, final WebView webView, final int resId) {
        // Unsupported ids leave the view untouched, with a warning logged.
        if (!isSupportedResource(resId)) {
            SpLog.warn(logTag, "unexpected resource Id");
            return;
        }

        loadRawIntoView(context, webView, resId);
    }

    // load raw resource to web view.
    private static void loadRawIntoView(final Context context, final WebView webView, final int resId) {
        try {
            Resources resources = context.getResources();
            InputStream raw = resources.openRawResource(resId);
            // The buffer is sized from available() and filled by a single read. An empty resource
            // reads 0 bytes, and then nothing is loaded.
            byte[] b = new byte[raw.available()];
            int read = raw.read(b);
            raw.close();
            if (read > 0) {
                // The base URL lets relative links in the page resolve against the raw resource
                // folder. The bytes decode with the platform default charset.
                webView.loadDataWithBaseURL("file:///android_res/raw/", new String(b), "text/html", "UTF-8", null);
            }
        } catch (IOException | Resources.NotFoundException e) {
            // Failures are only logged, and the view keeps whatever it showed before.
            SpLog.warn(logTag, "Failed to load file");
            return;
        }
    }
}
