/*
 * Holds the four integer counters of one browse reply as a mutable, package-private record; every
 * field reads zero until its setter runs.
 */
package com.draratro.huey.dlna;

class BrowseResult {

    private int mNumberReturned;
    private int mResult;
    private int mTotalMatches;
    private int mUpdateID;

    /**
     * No setter checks its value, so a returned count larger than the total match count is kept as
     * given.
     */
    public int getNumberReturned() {
        return mNumberReturned;
    }

    public int getResult() {
        return mResult;
    }

    public int getTotalMatches() {
        return mTotalMatches;
    }

    public int getUpdateID() {
        return mUpdateID;
    }

    public void setNumberReturned(int numberReturned) {
        mNumberReturned = numberReturned;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public void setTotalMatches(int totalMatches) {
        mTotalMatches = totalMatches;
    }

    public void setUpdateID(int updateID) {
        mUpdateID = updateID;
    }
}
