/*
 * Holds three string lists (play media, record media, record quality modes) and converts them to
 * and from a Parcel or a byte array. writeToParcel and the Parcel constructor define one layout:
 * three counts, then the three arrays. toByteArray marshals that layout and
 * blob2DmrDeviceCapabilities reverses it, so the two sides must change together.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class DmrDeviceCapabilities implements Parcelable {

    private String[] playMedia;
    private String[] recMedia;
    private String[] recQualityModes;

    /**
     * Starts with empty arrays, so the getters return non-null values until free() is called.
     */
    DmrDeviceCapabilities() {
        playMedia = new String[0];
        recMedia = new String[0];
        recQualityModes = new String[0];
    }

    /**
     * Copies every element into a new String; a null element in caps throws NullPointerException
     * here.
     */
    DmrDeviceCapabilities(DmrDeviceCapabilities caps) {
        playMedia = new String[caps.getPlayMedia().length];
        recMedia = new String[caps.getRecMedia().length];
        recQualityModes = new String[caps.getRecQualityModes().length];

        for (int i = 0; i < caps.getPlayMedia().length; i++) {
            playMedia[i] = new String(caps.getPlayMedia()[i]);
        }
        for (int i = 0; i < caps.getRecMedia().length; i++) {
            recMedia[i] = new String(caps.getRecMedia()[i]);
        }
        for (int i = 0; i < caps.getRecQualityModes().length; i++) {
            recQualityModes[i] = new String(caps.getRecQualityModes()[i]);
        }
    }

    /**
     * Reads the three counts first to size the arrays, then fills them. For playMedia of 2,
     * recMedia of 0 and recQualityModes of 1, it reads 2, 0, 1 and then the three arrays in that
     * order.
     */
    private DmrDeviceCapabilities(final Parcel in) {
        final int playMediaLen;
        final int recMediaLen;
        final int recQualityModesLen;

        playMediaLen = in.readInt();
        recMediaLen = in.readInt();
        recQualityModesLen = in.readInt();

        playMedia = new String[playMediaLen];
        recMedia = new String[recMediaLen];
        recQualityModes = new String[recQualityModesLen];

        in.readStringArray(playMedia);
        in.readStringArray(recMedia);
        in.readStringArray(recQualityModes);
    }

    /**
     * Clears every element and then drops the arrays. Afterwards the getters return null, and
     * writeToParcel, toByteArray and the copy constructor throw NullPointerException.
     */
    void free() {
        for (int i = 0; i < playMedia.length; i++) {
            playMedia[i] = null;
        }
        playMedia = null;

        for (int i = 0; i < recMedia.length; i++) {
            recMedia[i] = null;
        }
        recMedia = null;

        for (int i = 0; i < recQualityModes.length; i++) {
            recQualityModes[i] = null;
        }
        recQualityModes = null;
    }

    /**
     * Get the supported play media formats.
     *
     * @return the play Media formats
     */
    public String[] getPlayMedia() {

        return playMedia;
    }

    /**
     * Get the supported rec media formats.
     *
     * @return the rec Media formats
     */
    public String[] getRecMedia() {
        return recMedia;
    }

    /**
     * Get the supported rec quality modes.
     *
     * @return the rec quality modes
     */
    public String[] getRecQualityModes() {
        return recQualityModes;
    }

    public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] original = parcel.marshall();

        int length = original.length;
        byte[] copy = new byte[length];
        System.arraycopy(original, 0, copy, 0, original.length);

        // The Parcel comes from a shared pool, so it is recycled once the bytes are taken.
        parcel.recycle();
        return copy;
    }

    public static DmrDeviceCapabilities blob2DmrDeviceCapabilities(byte[] byteArray) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        // Rewinds to the start, since unmarshall leaves the read position at the end of the data.
        parcel.setDataPosition(0);
        DmrDeviceCapabilities dmrDC = new DmrDeviceCapabilities(parcel);
        parcel.recycle();
        return dmrDC;
    }

    /* for Parcelable */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Flags are ignored. The counts are written ahead of the arrays so the reading constructor
        // can size its arrays first.
        dest.writeInt(playMedia.length);
        dest.writeInt(recMedia.length);
        dest.writeInt(recQualityModes.length);

        dest.writeStringArray(playMedia);
        dest.writeStringArray(recMedia);
        dest.writeStringArray(recQualityModes);
    }

    /**
     * Used to make this class Parcelable, creator.
     */
    public static final Parcelable.Creator<DmrDeviceCapabilities> CREATOR =
        new Parcelable.Creator<DmrDeviceCapabilities>() {

        @Override
        public final DmrDeviceCapabilities createFromParcel(Parcel in) {
            return new DmrDeviceCapabilities(in);
        }

        @Override
        public final DmrDeviceCapabilities[] newArray(int size) {
            return new DmrDeviceCapabilities[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
