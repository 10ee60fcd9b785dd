/*
 * Holds a browse result's total match count and music object array, set separately; the array
 * starts null and is stored by reference.
 */
package com.draratro.huey.dlna;

public class HueyMusicBrowseResult {
    private int mTotalMatches = 0;
    private HueyMusicObject[] mHueyObjects = null;
    public HueyMusicBrowseResult() {
    }

    public HueyMusicObject[] getHueyObjects() {
        return mHueyObjects;
    }

    public int getTotalMatches() {
        return mTotalMatches;
    }

    public void setHueyObjects(HueyMusicObject[] hueyObjects) {
        mHueyObjects = hueyObjects;
    }

    public void setTotalMatches(int totalMatches) {
        mTotalMatches = totalMatches;
    }
}
