/*
 * Runnable that Image.runAnalysis posts to its handler. When run, it passes the stored target and
 * result to the listener on that handler's thread.
 */
package com.draratro.nfx.app.basel;

class ResultDispatcher implements Runnable {
    private final ImageAnalyzerListener listener;
    private final Object target;
    private final ImageAnalyzerResult result;

    ResultDispatcher(ImageAnalyzerListener listener, Object target, ImageAnalyzerResult result) {
        this.listener = listener;
        this.target = target;
        this.result = result;
    }

    @Override
    public void run() {
        this.listener.onAnalysisComplete(this.target, this.result);
    }
}
