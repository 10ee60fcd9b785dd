/*
 * Runs the image analyser on small synthetic bitmaps with known colour proportions and checks the
 * dominant colours it reports. Each colour is a hue in degrees followed by saturation and value as
 * percentages. The analyze helper starts the asynchronous analysis and pumps the main looper until
 * the listener fires. It then hands back both the result and the object the listener was given.
 */
package com.draratro.nfx.app.basel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The dominant colours of a picture, most frequent hue first, grays only filling the slots the
 * hues leave.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageColorsTest {

    private static ImageAnalyzerResult analyze(Bitmap bitmap, Image.Parameters parameters, Object[] target) {
        final Object[] done = new Object[2];
        // The anonymous listener can only write through captured effectively final locals, so the
        // result and the passed-back object go into the two slots of done.
        Image.analyze(RuntimeEnvironment.getApplication(), bitmap, parameters, new ImageAnalyzerListener() {
            @Override
            public void onAnalysisComplete(Object t, ImageAnalyzerResult result) {
                done[0] = result;
                done[1] = t;
            }
        });
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Idling the main looper runs any callback posted to it; the loop ends once a result
        // arrives or after ten seconds, and the assertion below turns a timeout into a failure.
        while (done[0] == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no result", done[0]);
        // target lets a caller check which object the listener says was analysed.
        target[0] = done[1];
        return (ImageAnalyzerResult) done[0];
    }

    @Test
    public void findsTheDominantHuesThenGrays() {
        // 60% pure red, 30% pure blue, 10% white.
        Bitmap bitmap = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            int color = x < 60 ? Color.RED : x < 90 ? Color.BLUE : Color.WHITE;
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, color);
            }
        }
        Object[] target = new Object[1];
        ImageAnalyzerResult result = analyze(bitmap, new Image.Parameters(), target);
        // The listener hands back the very bitmap that was passed in.
        assertSame(bitmap, target[0]);

        List<int[]> colors = result.getColors();
        assertEquals(3, colors.size());
        // Red is hue 0 and blue hue 240; the 60 to 30 pixel split fixes their order, and white,
        // with saturation 0, only takes the slot left after them.
        assertArrayEquals(new int[] {0, 100, 100}, colors.get(0));
        assertArrayEquals(new int[] {240, 100, 100}, colors.get(1));
        assertArrayEquals(new int[] {0, 0, 100}, colors.get(2));
    }

    @Test
    public void scalesLargePicturesDownByAWholeDivisor() {
        Bitmap bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Image.Parameters parameters = new Image.Parameters();
        ImageAnalyzerResult result = analyze(bitmap, parameters, new Object[1]);
        // Analysed from a copy scaled down to at most maxDimension (400) on its longer side.
        assertArrayEquals(new int[] {120, 100, 100}, result.getColors().get(0));
        // A uniformly green picture yields a single colour whatever size it is analysed at.
        assertEquals(1, result.getColors().size());
    }
}
