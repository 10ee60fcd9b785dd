package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media information to be passed with UPnP response.
 *
 */
public class MediaInfo implements Parcelable {
    private int mNrTracks;
    private String mMediaDuration;
    private String mCurrentURI;
    private String mCurrentURIMetaData;
    private String mNextURI;
    private String mNextURIMetaData;
    private String mPlayMedium;
    private String mRecordMedium;
    private int mWriteStatus;

    /**
     * @hide
     */
    MediaInfo() {
        // Ints start at -1 and strings empty rather than null, so a new instance can be parcelled
        // and copied.
        mNrTracks = -1;
        mMediaDuration = new String("");
        mCurrentURI = new String("");
        mCurrentURIMetaData = new String("");
        mNextURI = new String("");
        mNextURIMetaData = new String("");
        mPlayMedium = new String("");
        mRecordMedium = new String("");
        mWriteStatus = -1;
    }

    /**
     * @hide
     */
    MediaInfo(MediaInfo mi) {
        // Throws NullPointerException if mi has been freed, since new String rejects null.
        mNrTracks = mi.mNrTracks;
        mMediaDuration = new String(mi.mMediaDuration);
        mCurrentURI = new String(mi.mCurrentURI);
        mCurrentURIMetaData = new String(mi.mCurrentURIMetaData);
        mNextURI = new String(mi.mNextURI);
        mNextURIMetaData = new String(mi.mNextURIMetaData);
        mPlayMedium = new String(mi.mPlayMedium);
        mRecordMedium = new String(mi.mRecordMedium);
        mWriteStatus = mi.mWriteStatus;
    }

    /**
     * @hide
     */
    void free() {
        // Leaves the ints as they are. Afterwards the string getters return null and the copy
        // constructor throws.
        mMediaDuration = null;
        mCurrentURI = null;
        mCurrentURIMetaData = null;
        mNextURI = null;
        mNextURIMetaData = null;
        mPlayMedium = null;
        mRecordMedium = null;
    }

    /**
     * @hide
     */
    private MediaInfo(Parcel in) {
        // Must read in the same order as writeToParcel: an int, seven strings, then an int.
        // Changing one side without the other shifts every later field.
        mNrTracks = in.readInt();
        mMediaDuration = in.readString();
        mCurrentURI = in.readString();
        mCurrentURIMetaData = in.readString();
        mNextURI = in.readString();
        mNextURIMetaData = in.readString();
        mPlayMedium = in.readString();
        mRecordMedium = in.readString();
        mWriteStatus = in.readInt();
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        public final MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        public final MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Get Media duration.
     *
     * @return Media duration.
     */
    public String getMediaDuration() {
        return mMediaDuration;
    }

    /**
     * Get Record Medium information.
     *
     * @return Record Medium information.
     */
    public String getRecordMedium() {
        return mRecordMedium;
    }

    /**
     * Get Play Medium information.
     *
     * @return Play Medium information.
     */
    public String getPlayMedium() {
        return mPlayMedium;
    }

    /**
     * Get current URI which refers Media information to be transmitted.
     *
     * @return Current URI String.
     */
    public String getCurrentUri() {
        return mCurrentURI;
    }

    /**
     * Get current URIMetadata which refers Media meta information to be
     * transmitted.
     *
     * @return Current URIMetadata String.
     */
    public String getCurrentUriMetadata() {
        return mCurrentURIMetaData;
    }

    /**
     * Get next URI which refers Media information to be transmitted.
     *
     * @return Next URI String.
     */
    public String getNextUri() {
        return mNextURI;
    }

    /**
     * Get next URIMetadata which refers Media meta information to be
     * transmitted.
     *
     * @return Next URI Metadata String.
     */
    public String getNextUriMetadata() {
        return mNextURIMetaData;
    }

    /**
     * Get number of tracks.
     *
     * @return number of tracks.
     */
    public int getNrTracks() {
        return mNrTracks;
    }

    /**
     * Get write status.
     *
     * @return write status.
     */
    public int getWriteStatus() {
        return mWriteStatus;
    }

    /**
     * Convert MediaInfo to byte array
     *
     * @return MediaInfo structure in binary format (byte array).
     */
    public byte[] toByteArray() {
        // Parcel bytes are not a stable format, so feed them only back into blob2MediaInfo on the
        // same platform.
        Parcel p;
        p = Parcel.obtain();
        writeToParcel(p, 0);
        byte[] bin = p.marshall();
        byte[] cpbin = new byte[bin.length];
        System.arraycopy(bin, 0, cpbin, 0, cpbin.length);
        p.recycle();
        return cpbin;
    }

    /**
     * Convert byte array to {@link MediaInfo}.
     *
     * @param bin MediaInfo in byte array
     * @return MediaInfo
     */
    public static MediaInfo blob2MediaInfo(byte[] bin) {
        Parcel p = Parcel.obtain();
        // A null array throws here. After unmarshall the position is at the end, so it must be
        // rewound, or the fields would read as 0 and null.
        p.unmarshall(bin, 0, bin.length);
        p.setDataPosition(0);
        MediaInfo mi = new MediaInfo(p);
        p.recycle();
        return mi;
    }

    /**
     * This field order is the wire format shared with the Parcel constructor.
     */
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(mNrTracks);
        out.writeString(mMediaDuration);
        out.writeString(mCurrentURI);
        out.writeString(mCurrentURIMetaData);
        out.writeString(mNextURI);
        out.writeString(mNextURIMetaData);
        out.writeString(mPlayMedium);
        out.writeString(mRecordMedium);
        out.writeInt(mWriteStatus);
    }
}
