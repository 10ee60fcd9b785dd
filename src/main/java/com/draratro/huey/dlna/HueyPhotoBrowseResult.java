/*
 * Pairs one batch of photo objects with a total match count so a caller can report both together.
 */
package com.draratro.huey.dlna;

public class HueyPhotoBrowseResult {
	private HueyPhotoObject[] mHueyObjects;

	private int mTotalMatches;
	
	public HueyPhotoObject[] getHueyObjects() {
		return mHueyObjects;
	}

	public int getTotalMatches() {
		return mTotalMatches;
	}

	public void setHueyObjects(HueyPhotoObject[] aHueyObjects) {
		mHueyObjects = aHueyObjects;
	}

	public void setTotalMatches(int totalMatches) {
		this.mTotalMatches = totalMatches;
	}
}
