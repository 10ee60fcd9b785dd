/*
 * Reads videos from external MediaStore storage into HueyVideoObject arrays. query picks the path
 * from regIdParent[2] and, for the root or all-videos path, calls getAllVideos, which runs one
 * query and hands the cursor to getVideos. getVideos copies each row into an object and calls
 * getVideoRefIdIdx for it, which pages through all videos again to find the row's position. Every
 * query goes through the ContentResolver stored by the constructor.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.draratro.huey.dlna.util.ResAttrs;
import com.draratro.huey.dlna.util.ResUtil;

import java.util.List;

/**
 * This class is used to query videos from the local MediaStore.
 *
 */
class HueyVideoHandler extends HueyAbstractHandler
{
    /**
     * Path codes compared against regIdParent[2] in query; only VIDEO_ROOT and ALL_VIDEOS lead to
     * results, other values reach the default branch.
     */
    private static final int		VIDEO_ROOT = 0;
    private static final int		VIDEO_PLAYLISTS = 1;
    private static final int		VIDEO_GENRES = 2;
    private static final int		VIDEO_TAKEN_DATES = 3;
    private static final int		ALL_VIDEOS = 4;


    /**
     * Constructor
     * @param c Context of the Activity
     */
    HueyVideoHandler(Context c) {
		// A null context throws NullPointerException here.
		mContentResolver = c.getContentResolver();
    }

    /**
     * Queries all videos in external storage, sorted by date taken (newest first)
     * unless another sort order is given.
     */
    private HueyVideoObject[] getAllVideos(
            String filter, String[] filterParam, String sortBy,
            int length, int offset)
    {
        // getVideos finds each column by name, so the order here does not matter to it, but a
        // dropped column would make getColumnIndex return -1.
        String[] videoVersion2 = {
    		MediaStore.Video.VideoColumns._ID						// 0: _id
            ,MediaStore.Video.VideoColumns.TITLE					// 1: title
        	,MediaStore.Video.VideoColumns.DATA						// 2: _data
            ,MediaStore.Video.VideoColumns.DATE_TAKEN				// 3: datetaken
        	,MediaStore.Video.VideoColumns.MIME_TYPE				// 4: mime_type
        	,MediaStore.Video.VideoColumns.BUCKET_ID				// 5: bucket_id
        	,MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME		// 6: bucket_display_name
        	,MediaStore.Video.VideoColumns.SIZE						// 7: _size
        	,MediaStore.Video.VideoColumns.DURATION					// 8: duration
        	,MediaStore.Video.VideoColumns.RESOLUTION				// 9: resolution
        };

        // getVideoRefIdIdx pages in this same newest-first order with no filter, so a refIdIdx is
        // the position in that full listing.
        if( null == sortBy ){
        	sortBy = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";
        }

        // Paging travels inside the sort-order argument of query, built by getSortOrder from
        // sortBy, length and offset.
        String limit = getSortOrder (sortBy, length, offset);

        Cursor cursor = mContentResolver.query(
        		MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        		videoVersion2,
       			filter,
       			filterParam,
       			limit);

        // A null result means the query gave no cursor; zero matches give an empty array instead.
        return getVideos(cursor);
    }

    /**
     * Searches, page by page, for the position of the video in the list of all
     * videos sorted by date taken (newest first).
     *
     * @param mediaId Id of the video
     * @return Index of the video, or -1 if it is not found
     */
    private int getVideoRefIdIdx (int mediaId)
    {
    	String back[] = {
    			MediaStore.Video.VideoColumns._ID
   	     };

		// Reads 50 ids per query at offsets 0, 50, 100 and so on; a video at position 57 is missed
		// on the first page and found at index 7 of the second, giving 50 + 7 = 57.
		final int interval = 50;
		boolean found = false;
		int currentIdx = 0;
		int offset = 0;

		for( ; ; )
		{
			String sortBy = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";
			String limit = getSortOrder(sortBy, interval, offset);
	    	Cursor cursor = mContentResolver.query(
	    			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	    			back,
	    			null,
	    			null,
	    			limit);
	        // An empty page means every video was passed without a match, so the search ends with
	        // -1.
	        if(cursor == null){
	        	return -1;
	        }else if (cursor.getCount()==0) {
                cursor.close();
	        	return -1;
	        }
	        int _ID_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
			if( cursor.moveToFirst() ){
				int index;
				for(index=0; index < interval; index++){
					int refId = cursor.getInt(_ID_index);
					if ( mediaId == refId ){
						found = true;
						currentIdx = offset + index;
						break;
					}
					if (!cursor.moveToNext()){
						break;
					}
				}
				// Only a match leaves the outer loop; otherwise the page is closed and the next
				// offset is fetched.
				if( true == found ){
					 cursor.close();
					 break;
				}
			}
			offset+=interval;
	        cursor.close();
		}
    	return currentIdx;
    }

	/**
	 * Reads the video rows of the cursor into video objects and closes the cursor.
	 *
	 * @param ca Cursor over the videos
	 * @return Array of the video objects, or null if the cursor is null
	 */
	private HueyVideoObject[] getVideos(Cursor ca)
	{
	     if( null == ca ){
		     return null;
	     }

	     int totalRecords = ca.getCount();
	     if ( 0 == totalRecords ){
	       ca.close();
	       return new HueyVideoObject[0];
	     }

	     int _ID_index = ca.getColumnIndex(MediaStore.Video.VideoColumns._ID);
	     int title_index = ca.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
	     int data_index = ca.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
	     int date_taken_index = ca.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
	     int mime_type_index = ca.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
	     int bucket_id_index = ca.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
	     int bucket_display_name_index =
	    		 ca.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
	     int size_index = ca.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
	     int duration_index = ca.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
	     int resolution_index = ca.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);

	     HueyVideoObject[] list = new HueyVideoObject[totalRecords];

	     List<ResAttrs> resAttrsList;

	     int refId;
	     int mediaId;
	     int idx = 0;

	     if( ca.moveToFirst() ){
		     do {
		    	list[idx] = new HueyVideoObject();
		    	mediaId = ca.getInt(_ID_index);
		        list[idx].setMediaId(mediaId);
		        String tempTitle = ca.getString(title_index);
		        // Title and bucket name are cut with a limit of 256 and the MIME type with 64;
		        // ResUtil below still receives the uncut MIME type.
		        String title = truncateUTF8(tempTitle, 256);
		        list[idx].setTitle(title);

		        String mediaFilePath = ca.getString(data_index);
		        list[idx].setData(mediaFilePath);
		        long dateTaken = ca.getLong(date_taken_index);
		        // The stored date is the column value plus the inherited mTimeOffset.
		        long dateTakenDsp = dateTaken + mTimeOffset;
		        list[idx].setDateTaken(dateTakenDsp);
		        String tempMimeType = ca.getString(mime_type_index);
		        String mimeType = truncateUTF8(tempMimeType, 64);
		        list[idx].setMimeType(mimeType);
		        int bucketId = ca.getInt(bucket_id_index);
		        list[idx].setBucketId(bucketId);
		        String tempBucketDisplayName = ca.getString(bucket_display_name_index);
		        String bucketDisplayName = truncateUTF8(tempBucketDisplayName, 256);
		        list[idx].setBucketDisplayName(bucketDisplayName);
		        long size = ca.getLong(size_index);
		       	list[idx].setSize(size);
		       	long duration = ca.getLong(duration_index);
		       	list[idx].setDuration(duration);

			    refId = mediaId;
		        list[idx].setRefId(refId);
		        // Each row triggers its own paged search, so n rows cost n extra searches.
		        int refIdIdx = getVideoRefIdIdx(refId);
		        list[idx].setRefIdIdx(refIdIdx);

		        // Entry i fills slot i with its protocol info and the same resolution string; only
		        // slots 0 to 3 exist, so a fifth entry throws IndexOutOfBoundsException, which
		        // query turns into null.
		        resAttrsList = ResUtil.generateResAttrsList(mediaFilePath, tempMimeType);
		        if( null != resAttrsList ){
		        	for (int i = 0; i < resAttrsList.size(); i++){
						ResAttrs resAttrs = resAttrsList.get(i);
		        	    list[idx].setPinfo(i, resAttrs.mProtocolInfo);
		        	    String resolution = ca.getString(resolution_index);
		        	    if(resolution != null){
		        	    	list[idx].setResolution(i, resolution);
		        	    }
		        	}
		        }

		        idx++;
		     }while( ca.moveToNext() );
		 }
        ca.close();
        return list;
	}

     /**
      * Queries the videos for the given path; only the root and "all videos"
      * paths are supported.
      *
      */
     HueyVideoObject[] query( int[] regIdParent, String filter,
			String[] filterParam, String sortBy, int length, int offset )
     {
		// Any exception, including one from a too-short regIdParent array, is logged and answered
		// with null.
		try {
		    switch( regIdParent[2] ){
				case VIDEO_ROOT:
				case ALL_VIDEOS:{
					return getAllVideos( filter, filterParam,
							sortBy, length, offset );
				}
				default:
					String temp = "query(): Unknown path={"
							+ regIdParent[0] + ","
							+ regIdParent[1] + ","
							+ regIdParent[2] + ","
							+ regIdParent[3] + ","
							+ regIdParent[4] + ","
							+ regIdParent[5] + ","
							+ regIdParent[6] + "}";
					Log.w("Huey", temp);
				    return null;
		    }
		} catch ( Exception e ){
			Log.w("Huey", "Error occured in query(): ", e);
		    return null;
		}
     }
}
