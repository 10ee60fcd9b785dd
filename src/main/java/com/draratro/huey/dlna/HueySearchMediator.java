/*
 * Answers content-directory search requests against the Android MediaStore. It turns a search
 * criteria string and a sort criteria string into an SQL selection, selection arguments and a sort
 * order, then queries the video, music and photo handlers. execute first parses the criteria with
 * no class just to find a derived-from class. When one is found, only that media type is queried
 * and paging is handed to its handler. Otherwise all three types are counted and fully fetched,
 * the arrays are cached under the two criteria strings, and merge cuts the requested page out of
 * the video, music, photo sequence. The two parsers are shared instances, so each parse must be
 * followed by reading its results before the next parse overwrites them.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Common interface in performing search on Android media contents.
 * <p>
 * Implements a facade pattern in calling the different HueyXxxHandler.
 * </p>
 * <p>
 * Implements a facade pattern for SearchCriteriaParser and
 * SortCriteriaParser.
 */
class HueySearchMediator {
    private final static String DEBUG_TAG = "HueySearchMediator";
    private final static int SEARCH_NODE = 2;
    private final static String TAG = "Huey";
    /**
     * Evaluated once at class initialisation from the verbose log level of DEBUG_TAG; every debug
     * print in this class is gated on it.
     */
    private static boolean DEBUG = 
    	android.util.Log.isLoggable(DEBUG_TAG, android.util.Log.VERBOSE);

    /**
     * Per-type match counts from the last uncached search; merge sums them into the reported
     * total, so they must stay in step with the cached arrays below.
     */
    private int mVideoTotalMatches;
    private int mMusicTotalMatches;
    private int mPhotoTotalMatches;
    private HueyVideoHandler mHueyVideoHandler;
    private HueyMusicHandler mHueyMusicHandler;
    private HueyPhotoHandler mHueyPhotoHandler;
    /**
     * Property-name to column maps handed to both parsers; a null value marks a property with no
     * MediaStore column for that type.
     */
    private HashMap<String,String> mVideoMap;
    private HashMap<String,String> mAudioMap;
    private HashMap<String,String> mImageMap;
    private SearchCriteriaParser mSearchCriteriaParser;
    private SortCriteriaParser mSortCriteriaParser;
    
    // cached results
    private String mSearchCriteria;
    /**
     * Cache key together with mSearchCriteria; while mSearchCriteria is null the cache counts as
     * empty, whatever this field holds.
     */
    private String mSortCriteria;
    /**
     * Full result arrays of the last uncached search. Each is null when that type had zero matches
     * or failed to parse, and merge slices them.
     */
    private HueyVideoObject[] mVideoObjects;
    private HueyMusicObject[] mMusicObjects;
    private HueyPhotoObject[] mPhotoObjects;

    /**
     * Debug dump of a result: the total, then the id and title of every returned object, with a
     * null array treated as empty.
     */
    private void print(HueyCdsSearchResult result) {
        if (result == null) {
            Log.v(TAG, "[DEBUG] result = "+result);
            return;
        }
        Log.v(TAG, "[DEBUG] totalMatches = "+result.getTotalMatches());
        HueyVideoObject[] videoObjects = result.getHueyVideoObjects();
        HueyMusicObject[] musicObjects = result.getHueyMusicObjects();
        HueyPhotoObject[] photoObjects = result.getHueyPhotoObjects();
        int len = (videoObjects == null) ? 0 : videoObjects.length;
        for (int i=0; i<len; i++)
            Log.v(TAG, "[DEBUG] [VIDEO]:"+videoObjects[i].getMediaId()+ 
                    ": "+videoObjects[i].getTitle());
        len = (musicObjects == null) ? 0 : musicObjects.length;
        for (int i=0; i<len; i++)
            Log.v(TAG, "[DEBUG] [MUSIC]:"+musicObjects[i].getMediaId()+ 
                    ": "+musicObjects[i].getTitle());
        len = (photoObjects == null) ? 0 : photoObjects.length;
        for (int i=0; i<len; i++)
            Log.v(TAG, "[DEBUG] [PHOTO]:"+photoObjects[i].getMediaId()+ 
                    ": "+photoObjects[i].getTitle());
    }
    /**
     * Debug dump of the SQL pieces; the arguments are shown quoted and comma-separated, e.g.
     * {'a','b'}.
     */
    private void print(String selection, String[] selectionArgs, 
    		String sortOrder) {
        Log.v(TAG, "-------------------------");
        Log.v(TAG, "[DEBUG] selection = "+selection);
        if (selectionArgs != null) {
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<selectionArgs.length; i++) {
                if (i>0) sb.append(",");
                sb.append("'").append(selectionArgs[i]).append("'");
            }
            Log.v(TAG, "[DEBUG] selectionArgs = {"+sb+"}");
        } else {
            Log.v(TAG, "[DEBUG] selectionArgs = "+selectionArgs);
        }
        Log.v(TAG, "[DEBUG] sortOrder = "+sortOrder);
    }

    /**
     * Builds the three handlers on the given context and fills the property maps; the parsers
     * carry no map until parseSearchCriteria or parseSortCriteria sets one.
     */
    HueySearchMediator(Context context) {
        mVideoMap = new HashMap<String,String>();
        mAudioMap = new HashMap<String,String>();
        mImageMap = new HashMap<String,String>();

        mHueyVideoHandler = new HueyVideoHandler(context);
        mHueyMusicHandler = new HueyMusicHandler(context);
        mHueyPhotoHandler = new HueyPhotoHandler(context);

        mVideoMap.put(DlnaCdsStore.ID, "_id");
        mVideoMap.put(DlnaCdsStore.REF_ID, null);
        mVideoMap.put(DlnaCdsStore.CLASS, null);
        mVideoMap.put(DlnaCdsStore.TITLE, "title");
        mVideoMap.put(DlnaCdsStore.DATE, "datetaken");
        mVideoMap.put(DlnaCdsStore.PROTOCOLINFO, "mime_type");

        mAudioMap.put(DlnaCdsStore.ID, "_id");
        mAudioMap.put(DlnaCdsStore.REF_ID, null);
        mAudioMap.put(DlnaCdsStore.CLASS, null);
        mAudioMap.put(DlnaCdsStore.TITLE, "title");
        // Audio rows hold only a year, so the date is built as an SQL expression: for year 1999
        // the replace yields 1999-01-01.
        mAudioMap.put(DlnaCdsStore.DATE, 
        		"replace(\"XXXX-01-01\",\"XXXX\", year)");
        mAudioMap.put(DlnaCdsStore.CREATOR, "artist");
        mAudioMap.put(DlnaCdsStore.ALBUM, "album");
        mAudioMap.put(DlnaCdsStore.PROTOCOLINFO, "mime_type");

        mImageMap.put(DlnaCdsStore.ID, "_id");
        mImageMap.put(DlnaCdsStore.REF_ID, null);
        mImageMap.put(DlnaCdsStore.CLASS, null);
        mImageMap.put(DlnaCdsStore.TITLE, "title");
        mImageMap.put(DlnaCdsStore.DATE, "datetaken");
        mImageMap.put(DlnaCdsStore.PROTOCOLINFO, "mime_type");

        mSearchCriteriaParser = new SearchCriteriaParser();
        mSortCriteriaParser = new SortCriteriaParser();        
    }
    
    /**
     * Counts rows on the external content URI of the type whose class prefix derivedFrom starts
     * with, using the _ID column; any other prefix gives 0. derivedFrom must not be null.
     */
    private int getTotalMatches(String derivedFrom, String selection, String[] 
            selectionArgs) {
        int count = 0;
        if (derivedFrom.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM)) {
            count = mHueyVideoHandler.getTotalMatches(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media._ID, selection, selectionArgs);
        } else if (derivedFrom.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM)) {
            count = mHueyMusicHandler.getTotalMatches(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID, selection, selectionArgs);
        } else if (derivedFrom.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
            count = mHueyPhotoHandler.getTotalMatches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID, selection, selectionArgs);
        }
        return count;
    }
    /**
     * Treats the cached arrays as one list ordered video, music, photo and returns requestedCount
     * items from startingIndex. totalMatches comes from the stored counts, not the array lengths.
     * Each block either fills the rest of the request and returns, or copies its tail, lowers the
     * remaining count and resets startIndex to 0 so the next block reads from its head. Example: 3
     * videos, 4 music, 5 photos, start 5, count 4: the videos are skipped, music gives items 2 and
     * 3, then photos give items 0 and 1.
     */
    private HueyCdsSearchResult merge(int startingIndex, int requestedCount) {
        int startIndex = startingIndex;
        int newRequestCount = requestedCount;
        HueyCdsSearchResult result;
        int totalMatches = mVideoTotalMatches + mMusicTotalMatches + 
                mPhotoTotalMatches;
        result = new HueyCdsSearchResult();
        result.setTotalMatches(totalMatches);        
        // A start past the total returns a result carrying only the total and no arrays.
        if (startIndex > totalMatches) 
            return result;
        else {
            int videoLen = (mVideoObjects == null) ? 0 : mVideoObjects.length;
            int musicLen = (mMusicObjects == null) ? 0 : mMusicObjects.length;
            // Video block: entered only when the start lies inside the video array.
            if (mVideoObjects != null &&
                    (videoLen - startIndex) > 0) {
                // we don't need musicObjects
                if (newRequestCount < (videoLen-startIndex)) {
                    HueyVideoObject[] videos = new HueyVideoObject[newRequestCount];
                    System.arraycopy(mVideoObjects, startIndex, videos, 0, newRequestCount);
                    result.setHueyVideoObjects(videos);
                    return result;
                } else {
                    HueyVideoObject[] videos = new HueyVideoObject[videoLen-startIndex];
                    System.arraycopy(mVideoObjects, startIndex, videos, 0, videoLen-startIndex);
                    result.setHueyVideoObjects(videos);
                    // Remaining request after the video tail; startIndex 0 tells the following
                    // blocks to read from their own start.
                    newRequestCount     = newRequestCount - (videoLen - startIndex);                    
                    startIndex = 0;
                }
            }
            if (mMusicObjects != null) { // need to check musicObjects
                // A positive startIndex here means the video block did not reach the start. The
                // check below confirms the start falls inside music before shifting it down by
                // videoLen.
                if (startIndex > 0) { // consider videoObjects
                    if ((videoLen + musicLen - startIndex) > 0) {
                        startIndex = startIndex - videoLen;
                        if (newRequestCount < (musicLen-startIndex)) {
                            HueyMusicObject[] musics = new HueyMusicObject[newRequestCount];
                            System.arraycopy(mMusicObjects, startIndex, musics, 0, newRequestCount);
                            result.setHueyMusicObjects(musics);
                            return result;
                        } else {
                            HueyMusicObject[] musics = new HueyMusicObject[musicLen-startIndex];
                            System.arraycopy(mMusicObjects, startIndex, musics, 0, musicLen-startIndex);
                            result.setHueyMusicObjects(musics);
                            newRequestCount     = newRequestCount - (musicLen - startIndex);                    
                            startIndex = 0;
                        }
                    }                    
                } else { // consider musicObjects only
                    // The start was inside the videos, which were copied to their end, so music is
                    // read from its head with what is left of the request.
                    if (newRequestCount < musicLen) {
                        HueyMusicObject[] musics = new HueyMusicObject[newRequestCount];
                        System.arraycopy(mMusicObjects, startIndex, musics, 0, newRequestCount);
                        result.setHueyMusicObjects(musics);
                        return result;
                    } else {
                        HueyMusicObject[] musics = new HueyMusicObject[musicLen];
                        System.arraycopy(mMusicObjects, startIndex, musics, 0, musicLen);
                        result.setHueyMusicObjects(musics);
                        newRequestCount     = newRequestCount - musicLen;                    
                    }                    
                }
            }
            if (mPhotoObjects != null) { // need to check photoObjects
                if (startIndex > 0) { // consider videoObjects/musicObjects
                    // Offsets are measured against the combined lengths, so subtracting both
                    // earlier lengths turns the global start into a photo index. Example: start 9
                    // with 3 videos and 4 music skips the music block and becomes photo 2.
                    int photoTotal = videoLen + musicLen + mPhotoObjects.length;
                    if ((photoTotal - startIndex) > 0) {
                        startIndex = startIndex - videoLen - musicLen;                        
                        if (newRequestCount < (mPhotoObjects.length-startIndex)) {
                            HueyPhotoObject[] photos = new HueyPhotoObject[newRequestCount];
                            System.arraycopy(mPhotoObjects, startIndex, photos, 0, newRequestCount);
                            result.setHueyPhotoObjects(photos);
                            return result;
                        } else {
                            HueyPhotoObject[] photos = new HueyPhotoObject[mPhotoObjects.length-startIndex];
                            System.arraycopy(mPhotoObjects, startIndex, photos, 0, mPhotoObjects.length-startIndex);
                            result.setHueyPhotoObjects(photos);
                        }                        
                    }
                } else {
                    // Reached with startIndex 0, either after earlier blocks were copied to their
                    // end or when the start is 0 and no earlier block applied.
                    int photoTotal = mPhotoObjects.length;
                    if (newRequestCount < photoTotal) {
                        HueyPhotoObject[] photos = new HueyPhotoObject[newRequestCount];
                        System.arraycopy(mPhotoObjects, startIndex, photos, 0, newRequestCount);
                        result.setHueyPhotoObjects(photos);
                        return result;
                    } else {
                        HueyPhotoObject[] photos = new HueyPhotoObject[photoTotal];
                        System.arraycopy(mPhotoObjects, startIndex, photos, 0, photoTotal);
                        result.setHueyPhotoObjects(photos);
                    }                    
                }
            }
        } // end if (startingIndex > totalMatches)
        // Reached when the request runs past the end of the data; the result holds whatever tails
        // were copied.
        return result;
    }
    
    /**
     * Selects the property map by class prefix, with no map for a null or unknown class, then sets
     * the class and parses the trimmed criteria; searchCriteria must not be null. Results stay in
     * the shared parser only until the next parse, so callers read getSelection and
     * getSelectionArgs straight after.
     */
    private void parseSearchCriteria(String searchCriteria, 
                                     String upnpClassName) {
        if (upnpClassName == null) 
            mSearchCriteriaParser.setPropertyMap(null);
        else if (upnpClassName.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM))
            mSearchCriteriaParser.setPropertyMap(mVideoMap);
        else if (upnpClassName.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM))
            mSearchCriteriaParser.setPropertyMap(mAudioMap);
        else if (upnpClassName.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM))
            mSearchCriteriaParser.setPropertyMap(mImageMap);
        else 
            mSearchCriteriaParser.setPropertyMap(null);
        mSearchCriteriaParser.setUpnpClass(upnpClassName);
        mSearchCriteriaParser.parse(searchCriteria.trim());        
    }

    /**
     * Same dispatch as parseSearchCriteria, but for the sort parser; getSortOrder must be read
     * before the next call overwrites it.
     */
    private void parseSortCriteria(String sortCriteria, String upnpClassName) {
        if (upnpClassName == null) 
            mSortCriteriaParser.setPropertyMap(null);
        else if (upnpClassName.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM))
            mSortCriteriaParser.setPropertyMap(mVideoMap);
        else if (upnpClassName.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM))
            mSortCriteriaParser.setPropertyMap(mAudioMap);
        else if (upnpClassName.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM))
            mSortCriteriaParser.setPropertyMap(mImageMap);
        else 
            mSortCriteriaParser.setPropertyMap(null);
        mSortCriteriaParser.setUpnpClass(upnpClassName);
        mSortCriteriaParser.parse(sortCriteria.trim());        
    }
    
    /**
     * Single-type search: the derived-from class picks video, music or photo, and both criteria
     * are parsed against that type's map. startingIndex and requestedCount go straight to the
     * handler, so the cache is neither read nor written. Any other class yields a zero total with
     * three empty arrays.
     */
    private HueyCdsSearchResult searchQueryWithDerivedFrom(int[] paths, 
            String searchCriteria, int startingIndex, int requestedCount, 
            String sortCriteria, String derivedFrom) {
        HueyVideoObject[] videoObjects = null;
        HueyMusicObject[] musicObjects = null;
        HueyPhotoObject[] photoObjects = null;
        HueyCdsSearchResult result;
        String selection = null;
        String[] selectionArgs = null;
        String mSortOrder = null;
        if (derivedFrom.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM)) {
            parseSearchCriteria(searchCriteria,
                    DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM);
            parseSortCriteria(sortCriteria,
                    DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM);
            selection = mSearchCriteriaParser.getSelection();
            selectionArgs = mSearchCriteriaParser.getSelectionArgs();
            mSortOrder = mSortCriteriaParser.getSortOrder();
            // Counted with the same selection used for the query, so the total covers the whole
            // match set, not just the returned page.
            int totalMatches = getTotalMatches(
                    DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM, selection, selectionArgs);
            videoObjects = mHueyVideoHandler.query(paths, selection, selectionArgs,
                    mSortOrder, requestedCount, startingIndex);
            result = new HueyCdsSearchResult(totalMatches, videoObjects,
                    null, null);
        } else if (derivedFrom.startsWith(
                 DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM)) {
            parseSearchCriteria(searchCriteria,
                    DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM);
            parseSortCriteria(sortCriteria,
                    DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM);
            selection = mSearchCriteriaParser.getSelection();
            selectionArgs = mSearchCriteriaParser.getSelectionArgs();
            mSortOrder = mSortCriteriaParser.getSortOrder();
            int totalMatches = getTotalMatches(
                     DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM, selection, selectionArgs);
            musicObjects = mHueyMusicHandler.query(paths, selection, selectionArgs,
                    mSortOrder, requestedCount, startingIndex);
            result = new HueyCdsSearchResult(totalMatches, null,
                    musicObjects, null);
        } else if (derivedFrom.startsWith(
                DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
            parseSearchCriteria(searchCriteria,
                    DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM);
            parseSortCriteria(sortCriteria,
                    DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM);
            selection = mSearchCriteriaParser.getSelection();
            selectionArgs = mSearchCriteriaParser.getSelectionArgs();
            mSortOrder = mSortCriteriaParser.getSortOrder();
            int totalMatches = getTotalMatches(
                    DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM, selection, selectionArgs);
            photoObjects = mHueyPhotoHandler.query(paths, selection, selectionArgs,
                    mSortCriteriaParser.getSortOrder(), requestedCount, startingIndex);
            result = new HueyCdsSearchResult(totalMatches, null, null,
                    photoObjects);
        } else {
            result = new HueyCdsSearchResult(0, new HueyVideoObject[] {},
                    new HueyMusicObject[] {}, new HueyPhotoObject[] {});
        }        
        // Logged after the branch so the values of whichever type ran are shown; all three are
        // null for an unknown class.
        if (DEBUG) {
            print(selection, selectionArgs, mSortOrder);            
        }
        return result;
    }

    /**
     * Searches all three types and caches their full result arrays, so later pages with the same
     * criteria cost only a merge.
     */
    private HueyCdsSearchResult searchQueryWithoutDerivedFrom(int[] paths, 
            String searchCriteria, int startingIndex, int requestedCount, 
            String sortCriteria) {
        String videoSelection = null;
        String[] videoSelectionArgs = null;        
        String musicSelection = null;
        String[] musicSelectionArgs = null;        
        String photoSelection = null;
        String[] photoSelectionArgs = null;        

        // The cache is keyed on searchCriteria and sortCriteria, both compared exactly. A repeat
        // of both is served from the cache.
        if (mSearchCriteria != null &&
                mSearchCriteria.equals(searchCriteria) &&
                TextUtils.equals(mSortCriteria, sortCriteria)) {
            // A hit skips all parsing, counting and querying; only the slice is recomputed, and
            // paths, startingIndex and requestedCount are not compared.
            return merge(startingIndex, requestedCount);                
        } else {
            // Clears the cache key before the queries, and stores the keys once the arrays are filled.
            mSearchCriteria = null;
            // Each type is parsed and counted in its own try, so an IllegalArgumentException for
            // one type's map only zeroes that type's count and the other types still run.
            try {
                parseSearchCriteria(searchCriteria,
                        DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM);
                videoSelection = mSearchCriteriaParser.getSelection();
                videoSelectionArgs = mSearchCriteriaParser.getSelectionArgs();
                mVideoTotalMatches = getTotalMatches(
                        DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM,
                        videoSelection, videoSelectionArgs);
            } catch (IllegalArgumentException ex) {
                mVideoTotalMatches = 0;
            }
            try {
                parseSearchCriteria(searchCriteria,
                        DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM);
                musicSelection = mSearchCriteriaParser.getSelection();
                musicSelectionArgs = mSearchCriteriaParser.getSelectionArgs();
                mMusicTotalMatches = getTotalMatches(
                        DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM,
                        musicSelection, musicSelectionArgs);
            } catch (IllegalArgumentException ex) {
                mMusicTotalMatches = 0;
            }
            try {
                parseSearchCriteria(searchCriteria,
                        DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM);
                photoSelection = mSearchCriteriaParser.getSelection();
                photoSelectionArgs = mSearchCriteriaParser.getSelectionArgs();
                mPhotoTotalMatches = getTotalMatches(
                        DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM,
                        photoSelection, photoSelectionArgs);
            } catch (IllegalArgumentException ex) {
                mPhotoTotalMatches = 0;
            }            
            // Sort criteria are parsed per type just before each query, because the sort parser
            // holds one type's order at a time. These parses sit outside any try, so an exception
            // here reaches execute with mSearchCriteria still null, and the partly filled arrays
            // are never served.
            if (mVideoTotalMatches > 0) {
                parseSortCriteria(sortCriteria,
                        DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM);
                if (DEBUG) {
                    print(videoSelection,videoSelectionArgs,
                            mSortCriteriaParser.getSortOrder());
                    Log.v(TAG, "[VIDEO] querying MediaStore." +
                            "Video.Media.EXTERNAL_CONTENT_URI");
                }
                // Passes -1 for both count and start; paging is done later by merge on the stored
                // array.
                mVideoObjects = mHueyVideoHandler.query(paths, 
                        videoSelection, videoSelectionArgs, 
                        mSortCriteriaParser.getSortOrder(),-1, -1);
            } else {
                // Null rather than empty, so merge treats the type as absent.
                mVideoObjects = null;
            }
            if (mMusicTotalMatches > 0) {
                parseSortCriteria(sortCriteria,
                        DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM);
                if (DEBUG) {
                    print(musicSelection,musicSelectionArgs,
                            mSortCriteriaParser.getSortOrder());
                    Log.v(TAG, "[MUSIC] querying MediaStore" +
                            ".Audio.Media.EXTERNAL_CONTENT_URI");
                }
                mMusicObjects = mHueyMusicHandler.query(paths, 
                        musicSelection, musicSelectionArgs, 
                        mSortCriteriaParser.getSortOrder(), -1, -1);
            } else {
                mMusicObjects = null;
            }
            if (mPhotoTotalMatches > 0) {
                parseSortCriteria(sortCriteria,
                        DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM);
                if (DEBUG) {
                    print(photoSelection,photoSelectionArgs,
                            mSortCriteriaParser.getSortOrder());
                    Log.v(TAG, "[PHOTO] querying MediaStore." +
                            "Images.Media.EXTERNAL_CONTENT_URI");
                }
                mPhotoObjects = mHueyPhotoHandler.query(paths, 
                        photoSelection, photoSelectionArgs, 
                        mSortCriteriaParser.getSortOrder(),-1, -1);
            } else {
                mPhotoObjects = null;
            }
            // Written only after all three arrays are set, so a cache hit always sees arrays from
            // the same search.
            mSearchCriteria = searchCriteria;
            mSortCriteria = sortCriteria;
        }
        return merge(startingIndex, requestedCount);                
    }

    /**
     * Forgets the cached search, so the next search without a derived-from class queries the
     * handlers again; searches with one are unaffected.
     */
    void clearCache() {
        mSearchCriteria = null;
        mSortCriteria = null;
        mVideoTotalMatches = 0;
        mMusicTotalMatches = 0;
        mPhotoTotalMatches = 0;
        mVideoObjects = null;
        mMusicObjects = null;
        mPhotoObjects = null;
    }
    
    /**
     * The criteria are parsed once with no class just to read the derived-from class, which
     * chooses between the single-type and all-type paths. An IllegalArgumentException from either
     * path is logged and null is returned, so callers must handle a null result.
     */
    HueyCdsSearchResult execute(int[] paths, String searchCriteria, 
            int startingIndex, int requestedCount, String sortCriteria) {

        if (DEBUG) {
            Log.v(TAG, "######## execute ########");
            // Logs paths[0] through paths[6], so with debug on, paths needs at least seven
            // entries.
            Log.v(TAG, "paths = {"+paths[0]+","+paths[1]+","+paths[2]+","+
                    paths[3]+","+paths[4]+","+paths[5]+","+
                    paths[6]+"}");
            Log.v(TAG, "searchCriteria = "+searchCriteria);
            Log.v(TAG, "startingIndex = "+startingIndex);
            Log.v(TAG, "requestedCount = "+requestedCount);
            Log.v(TAG, "sortCriteria = "+sortCriteria);
        }
        HueyCdsSearchResult result = null;
        try {
            parseSearchCriteria(searchCriteria, null);
            String derivedFrom = mSearchCriteriaParser.getDerivedFromClass();
            if (derivedFrom != null)
                result = searchQueryWithDerivedFrom(paths, searchCriteria, 
                        startingIndex, requestedCount, sortCriteria, derivedFrom);
            else {
                result = searchQueryWithoutDerivedFrom(paths, searchCriteria, 
                        startingIndex, requestedCount, sortCriteria);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Error occured in execute(): ", e);            
        }
        if (DEBUG) print(result);
        return result;
    }

    /**
     * Passes the same offset to all three handlers.
     */
    void setTimeOffset(long offset) {
        mHueyVideoHandler.setTimeOffset(offset);
        mHueyMusicHandler.setTimeOffset(offset);
        mHueyPhotoHandler.setTimeOffset(offset);
    }
}
