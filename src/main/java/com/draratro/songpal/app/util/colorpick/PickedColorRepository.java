/*
 * Picks a representative colour for an image, optionally laid over a solid-colour or resource
 * background, and caches it by source. extractColorAsync loads the image from a URI or a drawable
 * resource on a ThreadProvider worker, then calls analyzeColor. analyzeColor builds the
 * background, centres the image on it, and hands the result to Image.analyze on the main thread.
 * The first extracted colour, converted from HSV, is stored in colorCache under a key from
 * buildCacheKey and passed to the Callback. getCachedColor reads the same key, so callers can skip
 * a new analysis.
 */
package com.draratro.songpal.app.util.colorpick;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.nfx.app.basel.Image;
import com.draratro.nfx.app.basel.ImageAnalyzerListener;
import com.draratro.nfx.app.basel.ImageAnalyzerResult;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PickedColorRepository {
    /**
     * A concurrent map, so writes from the analyzer callback and reads through getCachedColor may
     * happen on different threads.
     */
    ConcurrentHashMap<String, Integer> colorCache;

    public PickedColorRepository() {
        this.colorCache = new ConcurrentHashMap<>();
    }

    /**
     * ColorのBitmap作成
     * @param color 塗りつぶす色
     * @param width Bitmapの横幅
     * @param height Bitmapの縦幅
     * @return 作成したBitmap
     */
    private static Bitmap createColorBitmap(final int color, final int width, final int height) {
        // Bitmap.createBitmap rejects a width or height of zero or less, so the background size
        // must be positive whenever only colorValue supplies the background.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(color);
        return bmp;
    }

    /**
     * 指定したBitmapを重ねた1枚にする
     * @param fg Top layerとするBitmap
     * @param bg Bottom layerとするBitmap
     * @return 重ねた結果のBitmap
     */
    private static Bitmap overlayBitmap(final Bitmap fg, final Bitmap bg) {
        if ((fg == null) && (bg == null)) {
            return null;
        }

        final int width;
        final int height;

        // The background fixes the canvas size; the foreground sets it only when no background is
        // given.
        if (bg != null) {
            width = bg.getWidth();
            height = bg.getHeight();
        } else {
            width = fg.getWidth();
            height = fg.getHeight();
        }

        Bitmap overlaidBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlaidBmp);

        // Draw bottom image
        if (bg != null) {
            canvas.drawBitmap(bg, 0f, 0f, null);
        }

        // Draw top image
        if (fg != null) {
            // The foreground is centred with integer division. A 100x100 image on a 300x200
            // background lands at (100, 50); a larger foreground gets negative offsets and is
            // clipped.
            canvas.drawBitmap(fg,
                    (overlaidBmp.getWidth() - fg.getWidth()) / 2,
                    (overlaidBmp.getHeight() - fg.getHeight()) / 2,
                    null);
        }
        return overlaidBmp;
    }

    private static void notifyResult(final int color, final Callback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A colour of 0 is reported as failure, so a transparent black result cannot be
                // told apart from no result.
                callback.onResult(color != 0, color);
            }
        });
    }

    private static void runOnMainThread(@NonNull Runnable runnable) {
        // The Handler is bound to the main looper, so the runnable is queued to run on the UI
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    static Bitmap loadBitmapFromUri(@NonNull URI uri) {
        URL url = null;
        try {
            // Both a failed conversion and a failed stream yield null, which analyzeColor then
            // treats like a missing image.
            url = uri.toURL();
        } catch (MalformedURLException e) {
            return null;
        }
        Bitmap bitmap = null;
        // This is blocking I/O; extractColorAsync calls it from a ThreadProvider task.
        // decodeStream returns null for data it cannot decode, and that null is passed on in the
        // same way.
        try (InputStream in = url.openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }


    static String buildCacheKey(@Nullable final URI uri, @IdRes final int defaultImageResId, @IdRes final int colorResId, final int colorValue) {
        StringBuilder keyBuilder = new StringBuilder();
        if (colorResId != 0) {
            keyBuilder.append("res://").append(colorResId);
        } else {
            // Support only value
            keyBuilder.append("color://").append(colorValue);
        }
        keyBuilder.append("^");
        if (uri != null) {
            keyBuilder.append(uri.toString());
        } else {
            // Default
            keyBuilder.append("res://").append(defaultImageResId);
        }
        return keyBuilder.toString();
    }

    public
    @Nullable Integer getCachedColor(@Nullable final URI uri, @IdRes final int defaultImageResId, @IdRes final int colorResId, final int colorValue) {
        final String key = buildCacheKey(uri, defaultImageResId, colorResId, colorValue);
        // A null result means no analysis has stored a colour under this key yet.
        return colorCache.get(key);
    }

    public void analyzeColor(@Nullable final Bitmap analyzingBmp, @Nullable final URI uri, @IdRes final int defaultImageResId,
                             @IdRes final int colorResId, final int colorValue,
                             final int backgroundWidth, final int backgroundHeight,
                             final Callback callback) {
        final Context context = SongPal.getAppContext();
        final Resources resources = context.getResources();

        // Make background Bitmap
        Bitmap backgroundBmp = null;
        // colorResId wins over colorValue; when both are 0 there is no background.
        if (colorResId != 0) {
            backgroundBmp = BitmapFactory.decodeResource(resources, colorResId);
        } else if (colorValue != 0) {
            backgroundBmp = createColorBitmap(colorValue, backgroundWidth, backgroundHeight);
        }

        // Merge background and image
        final Bitmap finalBmp;
        // When both bitmaps exist they are composited. Otherwise whichever one is non-null is
        // used, and the result is null when both are missing.
        if ((analyzingBmp != null) && (backgroundBmp != null)) {
            finalBmp = overlayBitmap(analyzingBmp, backgroundBmp);
        } else if (analyzingBmp == null) {
            finalBmp = backgroundBmp;
        } else {
            finalBmp = analyzingBmp;
        }

        // Analyze
        if (finalBmp == null) {
            // With neither an image nor a background, failure is posted to the main thread and
            // nothing is cached.
            notifyResult(0, callback);
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Analysis starts on the main thread, with only colour extraction requested.
                    final Image.Parameters params = new Image.Parameters();
                    params.extractColors = true;
                    Image.analyze(context, finalBmp, params, new ImageAnalyzerListener() {
                        @Override
                        public void onAnalysisComplete(Object param, ImageAnalyzerResult imageAnalyzerResult) {
                            final List<int[]> colors = imageAnalyzerResult.getColors();
                            // An empty result reports failure without caching anything.
                            if (colors.size() == 0) {
                                callback.onResult(false, 0);
                            } else {
                                // The first entry is treated as an HSV triple. The key is rebuilt
                                // from the same arguments, so a later getCachedColor call with
                                // them finds this colour.
                                final int color = Image.hsvToColor(colors.get(0));
                                final String key = buildCacheKey(uri, defaultImageResId, colorResId, colorValue);
                                colorCache.put(key, color);
                                callback.onResult(true, color);
                            }
                        }
                    });
                }
            });
        }
    }

    public void extractColorAsync(@Nullable final URI uri, @IdRes final int defaultImageResId, @IdRes final int colorResId,
                                  final int colorValue, final int backgroundWidth, final int backgroundHeight,
                                  final Callback callback) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                final Resources resources = SongPal.getAppContext().getResources();
                final Bitmap bitmap;
                // A non-null uri takes priority. If it fails to load, the default resource is not
                // tried and analysis continues with a null image.
                if (uri != null) {
                    bitmap = loadBitmapFromUri(uri);
                } else if (defaultImageResId != 0) {
                    bitmap = BitmapFactory.decodeResource(resources, defaultImageResId);
                } else {
                    bitmap = null;
                }

                analyzeColor(bitmap, uri, defaultImageResId, colorResId, colorValue,
                        backgroundWidth, backgroundHeight, callback);
            }
        });
    }

    /**
     * The callback receives a success flag and the colour; on failure the colour is 0.
     */
    public interface Callback {
        void onResult(boolean success, int color);
    }
}
