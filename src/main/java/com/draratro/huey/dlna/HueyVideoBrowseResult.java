package com.draratro.huey.dlna;

/**
 * Result of a video browse: the matching video objects and the total match count.
 */
public class HueyVideoBrowseResult {

    public HueyVideoObject[] mHueyObjects;

    /**
     * Set separately from mHueyObjects; nothing here keeps it equal to the array length.
     */
    public int mTotalMatches;

    public HueyVideoObject[] getHueyObjects() {
        return mHueyObjects;
    }

    public int getTotalMatches() {
        return mTotalMatches;
    }

    public void setHueyObjects(HueyVideoObject[] HueyObjects) {
        mHueyObjects = HueyObjects;
    }

    public void setTotalMatches(int totalMatches) {
        mTotalMatches = totalMatches;
    }

}
