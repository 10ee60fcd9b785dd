/*
 * Callback that receives the analysed target object and its result.
 */
package com.draratro.nfx.app.basel;

public interface ImageAnalyzerListener {
    void onAnalysisComplete(Object obj, ImageAnalyzerResult imageAnalyzerResult);
}
