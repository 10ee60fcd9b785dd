/*
 * Carries paging input for a query: an int array path, a start index and a requested count.
 * setPath keeps the caller's array reference, so later edits to that array show through getPath.
 */
package com.draratro.huey.dlna;

public class HueyQueryParam
{
    private int[] mPath;
    private int mRequestCount;
    private int mStartIndex;

    public int[] getPath()
    {
        return mPath;
    }

    public int getRequestCount()
    {
        return mRequestCount;
    }

    public int getStartIndex()
    {
        return mStartIndex;
    }

    public void setPath(final int[] path)
    {
        mPath = path;
    }

    public void setRequestCount(final int count)
    {
        mRequestCount = count;
    }

    public void setStartIndex(final int index)
    {
        mStartIndex = index;
    }
}
