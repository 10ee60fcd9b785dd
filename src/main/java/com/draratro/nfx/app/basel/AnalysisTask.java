/*
 * Carries the inputs of one image analysis to a worker thread. When run, it passes them to
 * Image.runAnalysis, turning the cascade file into its absolute path on that thread.
 */
package com.draratro.nfx.app.basel;

import android.graphics.Bitmap;

import java.io.File;

class AnalysisTask implements Runnable {
    private final Bitmap bitmap;
    private final File file;
    private final ImageAnalyzerListener listener;
    private final Image.Parameters parameters;
    private final Object target;

    AnalysisTask(Bitmap bitmap, File file, Image.Parameters parameters, ImageAnalyzerListener listener, Object target) {
        this.bitmap = bitmap;
        this.file = file;
        this.parameters = parameters;
        this.listener = listener;
        this.target = target;
    }

    @Override
    public void run() {
        Image.runAnalysis(this.bitmap, this.file.getAbsolutePath(), this.parameters, this.listener, this.target);
    }
}
