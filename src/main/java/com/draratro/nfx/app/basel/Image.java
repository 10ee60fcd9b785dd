/*
 * Analyses a bitmap off the calling thread. analyze makes sure the cascade asset exists as a file,
 * then starts an AnalysisTask thread that calls runAnalysis. runAnalysis fills an
 * ImageAnalyzerResult with size, center and bounds and, when color extraction is on, with the
 * dominant colors of a downscaled copy found by extractDominantColors. The result reaches the
 * listener through a ResultDispatcher posted on the shared static handler. Colors travel as HSV
 * int triples: hue in degrees, saturation and value in percent, which hsvToColor turns back into
 * an Android color.
 */
package com.draratro.nfx.app.basel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Image {
    /**
     * A no-argument Handler binds to the Looper of the thread that first loads this class, so
     * results are delivered on that thread; loading Image on a thread without a Looper makes this
     * initializer throw.
     */
    private static final Handler handler = new Handler();

    public static class Parameters {
        /**
         * Longest side the color pass works on; zero or less turns off downscaling and keeps the
         * scale factor at 1.
         */
        public int maxDimension = 400;
        public boolean debugMode = false;
        public boolean fastMode = false;
        public boolean detectFaces = true;
        public boolean extractColors = true;
        public boolean detectEyes = true;
        public float threshold = 0.3f;
        public int scale = 1;
    }

    /**
     * Takes a triple in the form extractDominantColors produces: {200, 50, 80} becomes hue 200
     * with saturation 0.5 and value 0.8.
     */
    public static int hsvToColor(int[] hsv) {
        float h = ((float) hsv[0]);
        float s = ((float) hsv[1]) / 100.0f;
        float v = ((float) hsv[2]) / 100.0f;
        return Color.HSVToColor(new float[]{h, s, v});
    }

    /**
     * Copies an asset into the app's files directory and returns its absolute path,
     * or null if the copy failed.
     */
    public static String copyAssetToFile(Context context, String filename) {
        InputStream is = null;
        FileOutputStream os = null;
        String path = null;
        try {
            is = context.getAssets().open(filename);
            // Writes under the same name in the files directory, replacing any earlier copy.
            File outfile = new File(context.getFilesDir(), filename);
            os = new FileOutputStream(outfile);
            byte[] buffer = new byte[4096];
            for (int count = is.read(buffer); count != -1; count = is.read(buffer)) {
                os.write(buffer, 0, count);
            }
            // The path is set only after the whole asset has been copied, so any IOException
            // leaves it null.
            path = outfile.getAbsolutePath();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeError) {
                    Util.log(Log.ERROR, Log.getStackTraceString(closeError));
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeError) {
                    Util.log(Log.ERROR, Log.getStackTraceString(closeError));
                }
            }
        } catch (IOException e) {
            Util.log(Log.ERROR, Log.getStackTraceString(e));
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeError) {
                    Util.log(Log.ERROR, Log.getStackTraceString(closeError));
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeError) {
                    Util.log(Log.ERROR, Log.getStackTraceString(closeError));
                }
            }
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeError) {
                    Util.log(Log.ERROR, Log.getStackTraceString(closeError));
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeError) {
                    Util.log(Log.ERROR, Log.getStackTraceString(closeError));
                }
            }
            throw th;
        }
        return path;
    }

    /**
     * Buckets pixels by hue (10 degree steps); nearly unsaturated pixels are counted as
     * gray levels instead. Returns up to num HSV triples, most frequent hues first,
     * topped up with the most frequent gray levels.
     */
    private static List<int[]> extractDominantColors(Bitmap bitmap, int num) {
        long startTime = System.currentTimeMillis();
        List<int[]> result = new ArrayList();
        Map<Integer, Integer> hueCounts = new HashMap();
        Map<Integer, Integer> grayCounts = new HashMap();
        // One slot per 10-degree hue bucket: hue lies in [0, 360), so hue / 10 runs from 0 to 35.
        double[] saturationSums = new double[36];
        double[] valueSums = new double[36];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixelRow = new int[width];
        float[] hsv = new float[3];
        for (int row = 0; row < height; row++) {
            // Reads one row at a time, so only a width-sized buffer is held rather than the whole
            // pixel array.
            bitmap.getPixels(pixelRow, 0, width, 0, row, width, 1);
            for (int col = 0; col < width; col++) {
                Color.colorToHSV(pixelRow[col], hsv);
                // For example, a hue of 215 degrees falls in bucket 21 and is later reported as
                // 210.
                int hue = ((int) hsv[0]) / 10;
                double currentSat = (double) hsv[1];
                double currentVal = (double) hsv[2];
                // Pixels below 10% saturation count as grays at eleven levels, 0 to 10: a value of
                // 0.47 gives round(4.7) = 5, later reported as value 50.
                if (currentSat < 0.1d) {
                    int grayLevel = (int) Math.round((100.0d * currentVal) / 10.0d);
                    if (grayCounts.containsKey(grayLevel)) {
                        grayCounts.put(grayLevel, grayCounts.get(grayLevel).intValue() + 1);
                    } else {
                        grayCounts.put(grayLevel, 1);
                    }
                } else if (0.1d < currentVal) {
                    if (hueCounts.containsKey(hue)) {
                        hueCounts.put(hue, hueCounts.get(hue).intValue() + 1);
                    } else {
                        hueCounts.put(hue, 1);
                    }
                    saturationSums[hue] = saturationSums[hue] + currentSat;
                    valueSums[hue] = valueSums[hue] + currentVal;
                }
            }
        }
        // The comparator reads hueCounts, so this TreeMap iterates buckets by count, highest
        // first, with ties broken by bucket number.
        Map<Integer, Integer> sortedHues = new TreeMap(new ValueComparator(hueCounts));
        sortedHues.putAll(hueCounts);
        for (Integer hueKey : sortedHues.keySet()) {
            int hueIndex = hueKey.intValue();
            // Averages saturation and value over the bucket's pixels: bucket 21 with 4 pixels,
            // saturation sum 2.0 and value sum 3.2 gives {210, 50, 80}.
            result.add(new int[]{hueIndex * 10, (int) Math.round((saturationSums[hueIndex] / ((double) sortedHues.get(Integer.valueOf(hueIndex)).intValue())) * 100.0d), (int) Math.round((valueSums[hueIndex] / ((double) sortedHues.get(Integer.valueOf(hueIndex)).intValue())) * 100.0d)});
            if (result.size() == num) {
                break;
            }
        }
        // Grays only fill the slots that colored hues leave free, most frequent level first.
        if (result.size() < num) {
            Map<Integer, Integer> sortedGrays = new TreeMap(new ValueComparator(grayCounts));
            sortedGrays.putAll(grayCounts);
            for (Integer grayKey : sortedGrays.keySet()) {
                int grayIndex = grayKey.intValue();
                // Gray entries carry hue 0 and saturation 0; only the value holds the level.
                result.add(new int[]{0, 0, grayIndex * 10});
                if (result.size() == num) {
                    break;
                }
            }
        }
        long endTime = System.currentTimeMillis();
        Log.i("COLOR EXTRACTION", new StringBuilder(String.valueOf(endTime - startTime)).append("ms").toString());
        return result;
    }

    public static void analyze(Context context, Bitmap bitmap, Parameters parameters, ImageAnalyzerListener listener) {
        // The bitmap is also the target object that the listener gets back.
        analyzeInBackground(context, bitmap, parameters, listener, bitmap);
    }

    private static void analyzeInBackground(Context context, Bitmap bitmap, Parameters parameters, ImageAnalyzerListener listener, Object target) {
        File cacheFile = new File(context.getFilesDir(), "haarcascade_frontalface_alt.xml");
        // The asset is copied only when it is absent, and this happens before the thread starts,
        // so the task gets a path that already exists when the copy succeeds.
        if (!cacheFile.exists()) {
            copyAssetToFile(context, "haarcascade_frontalface_alt.xml");
        }
        // Each call starts its own new thread, and nothing here limits how many run at once.
        new Thread(new AnalysisTask(bitmap, cacheFile, parameters, listener, target)).start();
    }

    /**
     * Runs on the worker thread. A null bitmap still yields the default empty result, which is
     * delivered all the same.
     */
    static void runAnalysis(Bitmap bitmap, String cascadePath, Parameters parameters, ImageAnalyzerListener listener, Object target) {
        long startTime = System.currentTimeMillis();
        ImageAnalyzerResult result = new ImageAnalyzerResult();
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            result.setWidth(width);
            result.setHeight(height);
            result.setCenter(new PointF(((float) width) / 2.0f, ((float) height) / 2.0f));
            result.setBounds(new Rect(0, 0, width, height));
            double scale = 1.0d;
            if (parameters.maxDimension > 0) {
                // The factor is a whole number: 1000x600 with a maximum of 400 gives ceil(2.5) =
                // 3, so colors are taken from a 334x200 copy.
                scale = Math.ceil(((double) Math.max(width, height)) / ((double) parameters.maxDimension));
            }
            if (parameters.extractColors) {
                int scaledWidth = (int) Math.ceil(((double) width) / scale);
                int scaledHeight = (int) Math.ceil(((double) height) / scale);
                result.setScaledWidth(scaledWidth);
                result.setScaledHeight(scaledHeight);
                // Asks for five colors; fewer come back when the image has fewer distinct buckets.
                result.setColors(extractDominantColors(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true), 5));
            }
        }
        if (listener != null) {
            // Posting hands the result to the handler's thread, so the listener never runs on this
            // worker thread.
            handler.post(new ResultDispatcher(listener, target, result));
        }
        Util.log(Log.DEBUG, "Analysis: " + Long.toString(System.currentTimeMillis() - startTime) + "ms");
    }
}
