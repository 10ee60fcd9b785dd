/*
 * Parcelable.Creator for ImageAnalyzerResult. The Object-typed interface methods delegate to typed
 * helpers, which either build a result from a parcel or allocate an empty array.
 */
package com.draratro.nfx.app.basel;

import android.os.Parcel;
import android.os.Parcelable;

class ImageAnalyzerResultCreator implements Parcelable.Creator {
    ImageAnalyzerResultCreator() {
    }

    public ImageAnalyzerResult createResult(Parcel in) {
        return new ImageAnalyzerResult(in);
    }

    public ImageAnalyzerResult[] createArray(int size) {
        return new ImageAnalyzerResult[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createResult(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
