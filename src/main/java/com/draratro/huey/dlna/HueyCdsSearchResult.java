/*
 * Holds one search result: a total match count and separate video, music and photo arrays, each
 * stored by reference. Each array has its own count, which is zero when the array is null. The
 * full constructor and each array setter update an array and its count together.
 */
package com.draratro.huey.dlna;

public class HueyCdsSearchResult {
    private int mTotalMatches = 0;
    private HueyVideoObject[] mVideoObjects = null;
    private HueyMusicObject[] mMusicObjects = null;
    private HueyPhotoObject[] mPhotoObjects = null;

    /**
     * Lengths cached alongside the arrays; writes must go through a setter or the constructor to
     * keep these in step.
     */
    private int mNumVideos = 0;
    private int mNumMusics = 0;
    private int mNumPhotos = 0;

    /**
     * Leaves every array null and every count and the total at zero.
     */
    public HueyCdsSearchResult() {
    }

    public HueyCdsSearchResult(int totalMatches, HueyVideoObject[] videos,
            HueyMusicObject[] musics, HueyPhotoObject[] photos) {
        mTotalMatches = totalMatches;
        mVideoObjects = videos;
        mMusicObjects = musics;
        mPhotoObjects = photos;
        mNumVideos = (videos != null) ? videos.length : 0;
        mNumMusics = (musics != null) ? musics.length : 0;
        mNumPhotos = (photos != null) ? photos.length : 0;
    }

    public HueyMusicObject[] getHueyMusicObjects() {
        return mMusicObjects;
    }

    public HueyPhotoObject[] getHueyPhotoObjects() {
        return mPhotoObjects;
    }

    public HueyVideoObject[] getHueyVideoObjects() {
        return mVideoObjects;
    }

    public int getTotalMatches() {
        return mTotalMatches;
    }

    public void setHueyMusicObjects(HueyMusicObject[] hueyObjects) {
        mMusicObjects = hueyObjects;
        mNumMusics = (hueyObjects != null) ? hueyObjects.length : 0;
    }

    public void setHueyPhotoObjects(HueyPhotoObject[] hueyObjects) {
        mPhotoObjects = hueyObjects;
        mNumPhotos = (hueyObjects != null) ? hueyObjects.length : 0;
    }

    public void setHueyVideoObjects(HueyVideoObject[] hueyObjects) {
        mVideoObjects = hueyObjects;
        mNumVideos = (hueyObjects != null) ? hueyObjects.length : 0;
    }

    public void setTotalMatches(int totalMatches) {
        mTotalMatches = totalMatches;
    }
}
