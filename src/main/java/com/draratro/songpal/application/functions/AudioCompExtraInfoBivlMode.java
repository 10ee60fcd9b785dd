/*
 * Extends the mode value with a title and a description, and writes all three to a Parcel in the
 * order mode, title, description.
 */
package com.draratro.songpal.application.functions;

import android.os.Parcel;

public class AudioCompExtraInfoBivlMode extends AudioCompExtraInfoMode {
    private String title;
    private String description;
    /**
     * Holds its own copy of the mode, which is also passed to the superclass; getMode and
     * writeToParcel read this copy.
     */
    private int mode = 0;

    public AudioCompExtraInfoBivlMode(int mode, String title, String description) {
        super(mode);
        this.mode = mode;
        this.title = title;
        this.description = description;
    }

    @Override
    public int getMode() {
        return mode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mode);
        out.writeString(title);
        out.writeString(description);
    }
}
