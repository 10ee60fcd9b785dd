/*
 * Holds one video's MediaStore fields, filled by setters and read back by getters. Up to four
 * resources are kept as slots 0 to 3, each with a protocol-info string and a resolution; the
 * indexed accessors map a slot number to its field and throw IndexOutOfBoundsException for any
 * other number. No setter checks its input, so unset strings stay null and unset numbers zero.
 */
package com.draratro.huey.dlna;

public class HueyVideoObject {

    /**
     * HueyVideoHandler also copies this id into mRefId.
     */
    private int mMediaId;					// MediaColumns._ID
    private String mTitle;					// VideoColumns.TITLE
    private String mData;					// MediaColumns.DATA
    /**
     * HueyVideoHandler sets this to the date-taken column plus its time offset, not the raw value.
     */
    private long mDateTaken;				// VideoColumns.DATE_TAKEN
    private String mMimeType;				// VideoColumns.MIME_TYPE
    private long mSize;						// VideoColumns.SIZE
    private int mBucketId;					// VideoColumns.BUCKET_ID
    private String mBucketDisplayName;		// VideoColumns.BUCKET_DISPLAY_NAME
    private long mDuration;					// VideoColumns.DURATION


    /**
     * Slot i belongs to the i-th ResAttrs entry made for the file; slots beyond the entries stay
     * null.
     */
    private String mPinfo0;					// 0 - (VideoRes[0]) - protocol info
    private String mPinfo1;					// 1 - (VideoRes[1]) - protocol info
    private String mPinfo2;					// 2 - (VideoRes[2]) - protocol info
    private String mPinfo3;					// 3 - (VideoRes[3]) - protocol info

    /**
     * HueyVideoHandler writes the same resolution column into each filled slot and leaves a slot
     * null when that column is null.
     */
    private String mResolution0;			// 0 - (VideoRes[0]) - Resolution
    private String mResolution1;			// 1 - (VideoRes[1]) - Resolution
    private String mResolution2;			// 2 - (VideoRes[2]) - Resolution
    private String mResolution3;			// 3 - (VideoRes[3]) - Resolution


	private String mThumbPinfo;
    private String mThumbData;
    private int mRefId;
    /**
     * Position in the newest-first listing of all videos, or -1 when HueyVideoHandler did not find
     * the id.
     */
    private int mRefIdIdx;


    public String getBucketDisplayName(){
    	return mBucketDisplayName;
    }

    public int getBucketId(){
        return mBucketId;
    }


    public String getData(){
        return mData;
    }

    public long getDateTaken(){
        return mDateTaken;
    }
    public long getDuration() {
    	return mDuration;
    }

    public int getMediaId(){
    	return mMediaId;
    }

    public String getMimeType(){
    	return mMimeType;
    }

    /**
     * Returns null for a slot never set, but throws for a number outside 0 to 3.
     */
    public String getPinfo(int resNum) {
        switch (resNum) {
            case 0:
                return mPinfo0;
            case 1:
                return mPinfo1;
            case 2:
                return mPinfo2;
            case 3:
                return mPinfo3;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getRefId(){
    	return mRefId;
    }

    public int getRefIdIdx(){
    	return mRefIdIdx;
    }



    public String getResolution(int resNum){
        switch (resNum) {
            case 0:
                return mResolution0;
            case 1:
                return mResolution1;
            case 2:
                return mResolution2;
            case 3:
                return mResolution3;
        }
        throw new IndexOutOfBoundsException();
    }

    public long getSize(){
        return mSize;
    }

    public String getThumbData() {
        return mThumbData;
    }

    public String getThumbPinfo(){
    	return mThumbPinfo;
    }

    public String getTitle(){
    	return mTitle;
    }

    public void setBucketDisplayName(String name){
    	mBucketDisplayName = name;
    }

    public void setBucketId(int id){
        mBucketId = id;
    }


    public void setData( String data ){
        mData = data;
    }

    public void setDateTaken ( long du ){
    	mDateTaken = du;
    }

    public void setDuration ( long du ){
        mDuration = du;
    }

    public void setMediaId( int id ){
        mMediaId = id;
    }

    public void setMimeType( String mime ){
        mMimeType = mime;
    }

    /**
     * A resNum outside 0 to 3 throws before any field changes, so earlier slots are kept.
     */
    public void setPinfo( int resNum, String pinfo ){
        switch (resNum) {
            case 0:
            	mPinfo0 = pinfo;
                break;
            case 1:
            	mPinfo1 = pinfo;
                break;
            case 2:
            	mPinfo2 =pinfo;
                break;
            case 3:
            	mPinfo3 =pinfo;
				break;
			default:
			    throw new IndexOutOfBoundsException();
			}
    }

    public void setRefId(int refid){
    	mRefId = refid;
    }

    public void setRefIdIdx(int refidix){
    	mRefIdIdx=refidix;
    }


    /**
     * Same slot mapping and range rule as setPinfo.
     */
    public void setResolution( int resNum, String resolution ){
        switch (resNum) {
            case 0:
            	mResolution0 = resolution;
                break;
            case 1:
            	mResolution1 = resolution;
                break;
            case 2:
            	mResolution2 =resolution;
                break;
            case 3:
            	mResolution3 =resolution;
				break;
			default:
			    throw new IndexOutOfBoundsException();
			}
    }

    public void setSize ( long size ){
        mSize = size;
    }

    public void setThumbData( String data ){
        mThumbData = data;
    }

    public void setThumbPinfo( String pinfo ){
    	mThumbPinfo = pinfo;
    }

    public void setTitle( String title ){
        mTitle = title;
    }

}
