/*
 * Parcelable holder for one analysis result: the original and scaled size, center, bounds, the
 * face, eye and mouth rectangles, and the HSV color triples. Every field starts non-null, so an
 * empty result is always complete. The parcel constructor reads fields in exactly the order that
 * writeToParcel writes them.
 */
package com.draratro.nfx.app.basel;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageAnalyzerResult implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name when it unparcels the class.
     */
    public static final Creator<ImageAnalyzerResult> CREATOR = new ImageAnalyzerResultCreator();
    private List<Rect> eyes;
    private List<Rect> faces;
    private int height;
    private int width;
    private List<int[]> colors;
    private List<Rect> mouths;
    private int scaledWidth;
    private int scaledHeight;
    private PointF center;
    private Rect bounds;

    /**
     * Empty lists and zero geometry are the defaults that the listener gets when no bitmap was
     * given.
     */
    public ImageAnalyzerResult() {
        this.height = 0;
        this.width = 0;
        this.scaledWidth = 0;
        this.scaledHeight = 0;
        this.faces = new ArrayList();
        this.eyes = new ArrayList();
        this.mouths = new ArrayList();
        this.center = new PointF();
        this.bounds = new Rect();
        this.colors = new ArrayList();
    }

    /**
     * Used only through the creator. It starts from the same defaults so that the typed lists have
     * targets to be read into.
     */
    ImageAnalyzerResult(Parcel read) {
        this.height = 0;
        this.width = 0;
        this.scaledWidth = 0;
        this.scaledHeight = 0;
        this.faces = new ArrayList();
        this.eyes = new ArrayList();
        this.mouths = new ArrayList();
        this.center = new PointF();
        this.bounds = new Rect();
        this.colors = new ArrayList();
        // Width comes before height here, matching writeToParcel; swapping either side would
        // corrupt every field read after it.
        this.width = read.readInt();
        this.height = read.readInt();
        read.readTypedList(this.faces, Rect.CREATOR);
        read.readTypedList(this.eyes, Rect.CREATOR);
        read.readTypedList(this.mouths, Rect.CREATOR);
        this.center.readFromParcel(read);
        this.bounds.readFromParcel(read);
        // The color list is the last item read, after center and bounds, mirroring the last write.
        read.readList(this.colors, null);
    }

    public List<int[]> getColors() {
        return this.colors;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public void setCenter(PointF value) {
        this.center = value;
    }

    public void setBounds(Rect value) {
        this.bounds = value;
    }

    public void setColors(List<int[]> value) {
        this.colors = value;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public void setScaledWidth(int value) {
        this.scaledWidth = value;
    }

    public void setScaledHeight(int value) {
        this.scaledHeight = value;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel write, int flags) {
        // Any field added to the parcel must be read at the same position in the parcel
        // constructor.
        write.writeInt(this.width);
        write.writeInt(this.height);
        write.writeTypedList(this.faces);
        write.writeTypedList(this.eyes);
        write.writeTypedList(this.mouths);
        this.center.writeToParcel(write, flags);
        this.bounds.writeToParcel(write, flags);
        write.writeList(this.colors);
    }
}
