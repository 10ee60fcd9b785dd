/*
 * Holds one photo record as plain mutable fields: ids, title, bucket, a thumbnail pair, four
 * indexed Pinfo and resolution slots, data, MIME type, size and date taken. Each getter returns
 * what its setter last stored, with no checking or conversion, so unset strings read as null and
 * numbers as zero. The indexed accessors map indexes 0 to 3 onto four separate fields and reject
 * any other index. Nothing is shared between instances, and no call order is required.
 */
package com.draratro.huey.dlna;

public class HueyPhotoObject
{
    private int mRefId;
    private int mRefIdIdx;
    private int mMediaId;
    private String mTitle;
    private String mBucketDisplayName;
    private int mBucketId;
    private String mThumbPinfo;
    private String mThumbData;
    private String mPinfo0;
    private String mPinfo1;
    private String mPinfo2;
    private String mPinfo3;
    private String mResolution0;
    private String mResolution1;
    private String mResolution2;
    private String mResolution3;
    private String mData;
    private String mMimeType;
    /**
     * Size and date taken are longs that stay 0 until their setters run.
     */
    private long mSize;
    private long mDateTaken;

    public String getBucketDisplayName()
    {
        return mBucketDisplayName;
    }

    public int getBucketId()
    {
        return mBucketId;
    }

    public String getData()
    {
        return mData;
    }

    public long getDateTaken()
    {
        return mDateTaken;
    }

    public int getMediaId()
    {
        return mMediaId;
    }

    public String getMimeType()
    {
        return mMimeType;
    }

    /**
     * Index 2 returns mPinfo2. A slot never set returns null, and any index outside 0 to 3,
     * negative ones included, throws IndexOutOfBoundsException without a message.
     */
    public String getPinfo(final int index)
    {
        switch (index)
        {
            case 0:
                return mPinfo0;
            case 1:
                return mPinfo1;
            case 2:
                return mPinfo2;
            case 3:
                return mPinfo3;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int getRefId()
    {
        return mRefId;
    }

    public int getRefIdIdx()
    {
        return mRefIdIdx;
    }

    /**
     * Uses the same 0 to 3 mapping as getPinfo, so getResolution(k) returns whatever
     * setResolution(k, ...) last stored. Resolution and Pinfo slots are independent of each other.
     */
    public String getResolution(final int index)
    {
        switch (index)
        {
            case 0:
                return mResolution0;
            case 1:
                return mResolution1;
            case 2:
                return mResolution2;
            case 3:
                return mResolution3;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public long getSize()
    {
        return mSize;
    }

    public String getThumbData()
    {
        return mThumbData;
    }

    public String getThumbPinfo()
    {
        return mThumbPinfo;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setBucketDisplayName(final String bucketDisplayName)
    {
        mBucketDisplayName = bucketDisplayName;
    }

    public void setBucketId(final int bucketId)
    {
        mBucketId = bucketId;
    }

    public void setData(final String data)
    {
        mData = data;
    }

    public void setDateTaken(final long dateTaken)
    {
        mDateTaken = dateTaken;
    }

    public void setMediaId(final int mediaId)
    {
        mMediaId = mediaId;
    }

    public void setMimeType(final String mimeType)
    {
        mMimeType = mimeType;
    }

    /**
     * An out-of-range index throws before any assignment, leaving all four Pinfo fields unchanged.
     * A null pinfo is stored as is and clears that slot.
     */
    public void setPinfo(final int index, final String pinfo)
    {
        switch (index)
        {
            case 0:
                mPinfo0 = pinfo;
                break;
            case 1:
                mPinfo1 = pinfo;
                break;
            case 2:
                mPinfo2 = pinfo;
                break;
            case 3:
                mPinfo3 = pinfo;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }

    }

    public void setRefId(final int refId)
    {
        mRefId = refId;
    }

    public void setRefIdIdx(final int refIdIdx)
    {
        mRefIdIdx = refIdIdx;
    }

    /**
     * Writes exactly one of the four resolution fields, so setResolution(1, r) sets only
     * mResolution1. As in setPinfo, a bad index throws and changes nothing.
     */
    public void setResolution(final int index, final String resolution)
    {
        switch (index)
        {
            case 0:
                mResolution0 = resolution;
                break;
            case 1:
                mResolution1 = resolution;
                break;
            case 2:
                mResolution2 = resolution;
                break;
            case 3:
                mResolution3 = resolution;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setSize(final long size)
    {
        mSize = size;
    }

    public void setThumbData(final String thumbData)
    {
        mThumbData = thumbData;
    }

    public void setThumbPinfo(final String thumbPinfo)
    {
        mThumbPinfo = thumbPinfo;
    }

    public void setTitle(final String title)
    {
        mTitle = title;
    }
}
