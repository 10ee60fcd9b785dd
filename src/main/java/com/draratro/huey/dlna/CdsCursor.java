/*
 * Presents a UPnP/DLNA content directory listing as an Android cursor whose rows come from a
 * per-server SQLite cache, which a background thread fills by paging browse or search requests.
 * The constructor parses the server UDN and object id from the URI path and checks the
 * cache-manager table to see which cached rows can be reused. It then attaches to a BgBrowse
 * already paging the same URI, starts a new one and blocks until its first page is stored, or
 * simply reads the cache. Reads go through a pair of 200-row SQLite cursors, current and previous,
 * which are swapped or re-queried as the position moves, and column names are escaped with nc on
 * the way into SQL and restored with rnc on the way out. respond() takes commands that pause or
 * resume paging, delete or prune cache files, copy the cache file and render the current row as
 * DIDL-Lite XML.
 */
package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Implements AbstractCursor by delegating each getter to mCursorWindow[CW_CURR], so every read
 * relies on onMove having first placed that inner cursor on the matching row; the deprecated
 * update methods all report failure.
 */
class CdsCursor extends AbstractCursor {

	/**
	 * Charset used when measuring escaped values in getXmlEncodeByteLength.
	 */
	private static final String UTF_8_ENCODING = "UTF-8";
	/**
	 * Properties accepted by isProperty256Limitation are cut to this many UTF-8 bytes in
	 * metadataUri.
	 */
	private static final int MAXIMUM_PROPERTY_256_LENGTH = 256;
	/**
	 * metadataUri drops any value whose escaped UTF-8 length exceeds this many bytes.
	 */
	private static final int MAXIMUM_ELEMENT_VALUE_LENGTH = 1024;
	private static final int NOTIFY_UPDATE_PERIOD = 2000;
	/**
	 * Attempt count and pause in milliseconds for SQLite opens and queries that can fail while
	 * another connection holds the cache file; most loops run RETRY_COUNT + 1 attempts.
	 */
	private static final int RETRY_COUNT = 5;
	private static final int RETRY_IDLE_TIME = 100;
	/**
	 * basename strips this separator plus a digit 1-9 from duplicate column names, e.g.
	 * upnp:artist-2 becomes upnp:artist.
	 */
	public static final String DUP_SEPARATOR = "-";
	/**
	 * Rows held by each of the two inner SQLite cursors; loadCursorWindow aligns window starts to
	 * multiples of HALF_WINDOW_SIZE.
	 */
	private static final int WINDOW_SIZE = 200;
	private static final int HALF_WINDOW_SIZE = WINDOW_SIZE / 2;
	/**
	 * Result codes that make BgBrowse re-queue the failed request instead of stopping.
	 */
	private static final int HTTP_504_GATEWAY_TIME_OUT = 504;
	private static final int MINT_HTTP_CONNECT_TIMEDOUT = 2104;

    // cursor window
    private static final int START_POSITION_INVALID = -1;
	/**
	 * Indices into mCursorWindow and mStartPosition: CW_CURR is the window reads go to, CW_PREV
	 * the one it replaced, kept so moving back into it needs no new query.
	 */
	private static final int CW_PREV = 0;
	private static final int CW_CURR = 1;
	
	// cache control
    public static final String EXTRAS_CURSOR_POSITION = "cursorPosition";
	/**
	 * Commands for cacheControl, chosen by the matching respond() keys; CLEAR_EXPIRED is also run
	 * by the constructor after its cache check.
	 */
	private static final int CACHE_CONTROL_CLEAR_ALL = 1;
	private static final int CACHE_CONTROL_CLEAR_EXPIRED = 0;
	private static final int CACHE_CONTROL_CLEAR_OTHERS = 2;
	private static final int CACHE_CONTROL_CLEAR_UDN = 3;
	/**
	 * 86,400,000 ms; sCdsCacheExpireTime is this times a day count.
	 */
	private static final long DAYS_IN_MILLISEC = 24 * 60 * 60 * 1000;
	
    /**
     * Indices into TABLE_NAME; mTableId holds CHILDREN, METADATA or SEARCH, while DUPLICATE and
     * CACHEMGR serve only as support tables.
     */
    private static final int TABLE_CHILDREN = 0;
    private static final int TABLE_METADATA = 1;
    private static final int TABLE_DUPLICATE = 2;
    private static final int TABLE_CACHEMGR = 3;
    private static final int TABLE_SEARCH= 4;
    private static final String[] TABLE_NAME = {
        "children",
        "metadata",
        "duplicate",
        "cachemgr",
        "search"};
	/**
	 * When an older stored version is found, onUpgrade drops every table, so any schema change
	 * needs this raised.
	 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * Names that isProperty256Limitation treats like title and class, so metadataUri truncates
	 * their long values.
	 */
	private static String[] RECOMMENDED_PROPERTY_NAMES = {
		DlnaCdsStore.CREATOR	,
		DlnaCdsStore.ALBUM	,	
		DlnaCdsStore.GENRE	,          
		DlnaCdsStore.DATE	,          
		DlnaCdsStore.DURATION,      
		DlnaCdsStore.RESOLUTION   ,
		"res@size",
		"@childCount" ,
		"upnp:channelName",
		"upnp:channelNr",
	};

	private static final String TAG = "Huey";
	/**
	 * Extra search-table column holding the container the search ran on; loadCursorWindow,
	 * getDBCount and deleteRowFromTable select search rows by it.
	 */
	private static String SEARCH_CONTAINER_ID = "__search_container_id__";

	// pairs of (escaped name, original character) used by rnc()
	private static final String[] sReverseConversionTable = {
		"atm_", "@",
		"col_", ":",
		"min_", "-",
		"dot_", ".",
		"aps_", "'",
		"dqu_", "\""};

	/**
	 * Thread paging results into the cache for this URI; it may be shared with other cursors
	 * through sBgBrowseMap, and it is null when this cursor only reads the cache.
	 */
	private BgBrowse mBgBrowse;
	private final int DEBUG_LEVEL_NONE = 0;
	private final int DEBUG_LEVEL_TIME = 1;
	private final int DEBUG_LEVEL_VERBOSE = 2;
	/**
	 * Bit mask: DEBUG_LEVEL_TIME adds timing logs, DEBUG_LEVEL_VERBOSE adds request and result
	 * logs.
	 */
	private int debugLevel = DEBUG_LEVEL_NONE;
	private DlnaCds mContentProvider;
	private DlnaApi mDlna = DlnaApi.getInstance();
	/**
	 * Connection opened by initCursor and used for every window and count query until close.
	 */
	private SQLiteDatabase mDB;
	private CdsDatabaseHelper mDbHelper;
	private String mUdn;
	private String mId;
	/**
	 * Comma-joined unescaped projection names, passed as the browse or search filter; it stays
	 * null when projection is null.
	 */
	private String mFilter;
	/**
	 * Escaped projection names; only their comma-joined form is used, as part of the cache-manager
	 * key.
	 */
	private String[] mProjection;
	/**
	 * Queue of pending BrowseRequests consumed by BgBrowse.run; the thread loops while it is
	 * non-empty and appends follow-up pages and retries itself.
	 */
	private List<BrowseRequest> syncBrowseRequestList = Collections.synchronizedList(new ArrayList<BrowseRequest>());
	/**
	 * Starts closed; BgBrowse opens it after its first successful page, or when it exits without
	 * one, which releases the constructor blocked on it.
	 */
	private ConditionVariable mBrowseWaiting = new ConditionVariable(false);
	private String mSelection;
	private String[] mSelectionArgs;
	private String mSortOrder;
	/**
	 * Two inner cursors indexed by CW_PREV and CW_CURR, each covering WINDOW_SIZE rows from the
	 * matching mStartPosition entry, which is -1 for an empty slot.
	 */
	private Cursor[] mCursorWindow = new Cursor[2];
	private int[] mStartPosition = {-1, -1};
	/**
	 * -1 means not yet computed; these caches are filled on first use and then keep their value.
	 */
	private int mDbCount = -1;
	private int mDbColumnCount = -1;
	private int mDbBackendColumnCount = -1;
	/**
	 * CHILDREN, METADATA or SEARCH, chosen from the provider's type for the URI; it selects the
	 * table and filter column for every query.
	 */
	private int mTableId;
	/**
	 * mUri keeps the query options read by DlnaCdsStore.getOptionBoolean; mNoOptionUri drops them
	 * and serves as the sBgBrowseMap key and the URI notified as pages arrive.
	 */
	private Uri mUri;
	private Uri mNoOptionUri;
	/**
	 * Gate that BgBrowse blocks on before queueing each follow-up page: open lets paging run,
	 * closed by SetBgThreadStatus 0 holds the thread after its current page.
	 */
	private ConditionVariable mBgControl = new ConditionVariable(true);
    /**
     * Age after which cache-manager rows are pruned; the default of 3 days is 259,200,000 ms, and
     * 0 turns pruning off.
     */
    private static long sCdsCacheExpireTime = 3 * DAYS_IN_MILLISEC;
	/**
	 * Page size of the first request; later pages ask for twice this, capped at
	 * mMaximumRequestedCount.
	 */
	private int mRequestedCount = UpnpServiceCp.getInitialBrowseRequestedCount();
	private int mMaximumRequestedCount = UpnpServiceCp.getMaximumBrowseRequestedCount();
	private boolean mPausedByRespond = false;
	private boolean mAutoBgBrowse = false;
	/**
	 * Total matches from the server or the cache; -1 until known, and also written by BgBrowse
	 * from its own thread.
	 */
	private int mTotalMatches = -1;

	// for CursorWindow direct access
	protected CursorWindow mWindow ;	
	/**
	 * Last row and column count copied into mWindow by fillWindow, so a later call for the same
	 * window start can continue instead of refilling.
	 */
	private int mWindowValidRow = -1; 
	private int mWindowValidColumns = -1;

	/**
	 * Guards sBgBrowseMap and serializes construction and terminateBgBrowse across all cursors.
	 */
	private static final Object sLock = new Object();
	/**
	 * At most one BgBrowse per option-free URI, so cursors opened on a listing while it pages
	 * share that thread instead of starting another.
	 */
	private static final HashMap<Uri, BgBrowse> sBgBrowseMap = new HashMap<Uri, CdsCursor.BgBrowse>();
	/**
	 * Count of cursors currently reading or resetting the cache; while it is above zero, each
	 * BgBrowse sleeps in 100 ms steps before taking the UDN lock.
	 */
	private static volatile int sPauseBgBrowse = 0;

    /**
     * One cache file per server, named after its UDN plus .db in the app's database directory;
     * cacheControl finds the files by that name pattern.
     */
    private static class CdsDatabaseHelper extends SQLiteOpenHelper {

    	private String mUdn;
    	
        public CdsDatabaseHelper(Context context, String udn) {
            super(context, udn + ".db", null, DATABASE_VERSION);
            mUdn = udn;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// The whole schema script is retried on SQLiteException up to RETRY_COUNT times with a
        	// short pause.
        	int i;
        	for (i=0; i<RETRY_COUNT; i++) {
	            try {
	            	// children, metadata and search share the same core columns, all named through
	            	// nc so names such as dc:title become usable SQL identifiers.
	            	db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_CHILDREN] + "("
		                    + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		                    + nc(DlnaCdsStore.ID) + " TEXT, " 
		                    + nc(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, " 
		                    + nc(DlnaCdsStore.PARENT_ID) + " TEXT, " 
		                    + nc(DlnaCdsStore.RESTRICTED) + " INTEGER, "
		                    + nc(DlnaCdsStore.TITLE) + " TEXT, " 
		                    + nc(DlnaCdsStore.CLASS) + " TEXT"
		                    + ");"
		                    );
	
	            	db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_METADATA] + "("
		                    + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		                    + nc(DlnaCdsStore.ID) + " TEXT, " 
		                    + nc(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, " 
		                    + nc(DlnaCdsStore.PARENT_ID) + " TEXT, " 
		                    + nc(DlnaCdsStore.RESTRICTED) + " INTEGER, "
		                    + nc(DlnaCdsStore.TITLE) + " TEXT, " 
		                    + nc(DlnaCdsStore.CLASS) + " TEXT" 
		                    + ");"
		                    );
	
	            	// Name/value pairs keyed by object ID and PARENT_ID.
	            	db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_DUPLICATE] + "("
		                    + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		                    + nc(DlnaCdsStore.ID) + " TEXT, " 
		                    + nc(DlnaCdsStore.PARENT_ID) + " TEXT, " 
		                    + "name TEXT, "
		                    + "value TEXT"
		                    + ");"
		                    );
	
	            	// One row per cached query; ID is UNIQUE, so checkCache's update by ID
	            	// replaces any earlier entry for the same object.
	            	db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_CACHEMGR] + "(" 
		                    + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		                    + "ID TEXT UNIQUE, "
		                    + "PROJECTION TEXT, "
		                    + "SORT_ORDER TEXT, "
		                    + "SELECTION TEXT, "
		                    + "UPDATE_ID INTEGER, "
		                    + "CACHED_ITEMS INTEGER, "
		                    + "TOTAL_MATCHES INTEGER, "
		                    + "DATE TIME, "
		                    + "HOST TEXT"
		                    + ");"
		                    );
	            	
	            	db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_SEARCH] + "("
		                    + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," 
		                    + nc(DlnaCdsStore.ID) + " TEXT, " 
		                    + nc(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, " 
		                    + nc(DlnaCdsStore.PARENT_ID) + " TEXT, " 
		                    + nc(DlnaCdsStore.RESTRICTED) + " INTEGER, "
		                    + nc(DlnaCdsStore.TITLE) + " TEXT, " 
		                    + nc(DlnaCdsStore.CLASS) + " TEXT, "
		                    + nc(SEARCH_CONTAINER_ID) + " TEXT" 
		                    + ");"
		                    );
	            	
	            	// Deleting a cache-manager row, as expiry pruning does, removes the cached
	            	// rows tied to its ID through these three triggers.
	            	db.execSQL("CREATE TRIGGER cache_cleanup_children " 
		                    + " DELETE ON " + TABLE_NAME[TABLE_CACHEMGR] 
		                    + " BEGIN DELETE FROM " + TABLE_NAME[TABLE_CHILDREN] + " WHERE " + (nc(DlnaCdsStore.PARENT_ID)) + " = old.ID; END;");
	
	            	db.execSQL("CREATE TRIGGER cache_cleanup_metadata " 
		                    + " DELETE ON " + TABLE_NAME[TABLE_CACHEMGR] 
		                    + " BEGIN DELETE FROM " + TABLE_NAME[TABLE_METADATA] + " WHERE " + (nc(DlnaCdsStore.ID))  + " = old.ID; END;");
	
	            	db.execSQL("CREATE TRIGGER cache_cleanup_duplicate" 
		                    + " DELETE ON " + TABLE_NAME[TABLE_CACHEMGR]  
		                    + " BEGIN DELETE FROM " + TABLE_NAME[TABLE_DUPLICATE] + " WHERE " + (nc(DlnaCdsStore.PARENT_ID))  + " = old.ID; END;");
	
	            	// Indexes the columns that loadCursorWindow and getDBCount filter on for
	            	// children and search listings.
	            	db.execSQL("CREATE INDEX children_index_parentid ON " 
		                    + TABLE_NAME[TABLE_CHILDREN] + " (" + (nc(DlnaCdsStore.PARENT_ID)) + ");");

	            	db.execSQL("CREATE INDEX search_index_searchcontainerid ON " 
		                    + TABLE_NAME[TABLE_SEARCH] + " (" + (nc(SEARCH_CONTAINER_ID)) + ");");
	            	
	            	break;
	            } catch (SQLiteException e) {
	                Log.w(TAG, "onCreate: retry(" + i + "): " + e.toString());
					try {
						Thread.sleep(RETRY_IDLE_TIME);
					} catch (InterruptedException e1) {
					}
	            }
        	}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all five tables and recreates them, discarding every cached listing.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[0]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[1]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[2]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[3]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[4]);
            onCreate(db);
        }
    }

    /**
     * Column count of the current inner cursor, cached on first use; every window query selects *,
     * so each window has the same columns.
     */
    private final int getBackendColumnCount() {
        if (mDbBackendColumnCount == -1) {
            mDbBackendColumnCount = mCursorWindow[CW_CURR].getColumnCount();
        }
        return mDbBackendColumnCount;
    }

	/**
	 * Moves a window from one slot to the other without closing it and leaves the source empty;
	 * the destination must already be released, or its cursor is no longer reachable.
	 */
	private void moveCursorWindow(int from, int to) {
		mCursorWindow[to] = mCursorWindow[from];
		mStartPosition[to] = mStartPosition[from];
		mCursorWindow[from] = null;
		mStartPosition[from] = START_POSITION_INVALID;
	}

    /**
     * Inner thread that reads and writes the enclosing cursor's fields (queue, totals, gates), so
     * the creating cursor's state drives paging even while other cursors share the thread through
     * sBgBrowseMap and mRefCount.
     */
    private class BgBrowse extends Thread {
    	
    	/**
    	 * Number of cursors using this thread; terminateBgBrowse aborts it only when this reaches
    	 * zero.
    	 */
    	private Integer mRefCount = 0;
    	/**
    	 * Set by terminateBgBrowse; checked before each request and after each page.
    	 */
    	volatile private boolean mAbortRequest = false;
    	/**
    	 * Reported by getExtras: INITIATED until run starts, then RUNNING, FINISHED, ABORTED,
    	 * SEVER_NOT_FOUND or an ERROR text.
    	 */
    	private String mBrowseStatus = "INITIATED";
    	/**
    	 * 0 after success or an empty page, -1 on abort or database failure, otherwise the failing
    	 * browse result code.
    	 */
    	private int mLastError = 0;
    	/**
    	 * Latest total, copied by cursors that attach later.
    	 */
    	public int mCachedTotalMatches = 0; 

		/**
		 * Counts the creating cursor as the first user.
		 */
		public BgBrowse() {
    		addRefCount();
    	}

    	public void addRefCount() {
    		synchronized (mRefCount) {
    			mRefCount++;
    		}
    	}

    	public int removeRefCount() {
    		synchronized (mRefCount) {
    			mRefCount--;
    			return mRefCount;
    		}
    	}

    	@Override
    	public void run() {

    		// 1 selects a children browse, 0 a browse of the object's own metadata.
    		int browseChildren = (mTableId == TABLE_CHILDREN) ? 1 : 0;
    		String filter = mFilter;
    		// Search criteria are the selection with its arguments spliced in; the browse call
    		// does not take them.
    		String argFilterSelection = expandSelectionArguments(mSelection, mSelectionArgs);
    		String argFilterSortCriteria = (mSortOrder != null) ? mSortOrder : "";
    		
    		BrowseResult ret = null;
    		boolean firstRequest = true;
    		int retryCount = 0;
    		int cachedItems = 0;

    		setBrowseStatus("RUNNING");
    		mLastError = 0;
    		
    		// Each pass takes one request, runs it against the server under the UDN lock, then
    		// queues the next page or a retry, or stops.
    		while (syncBrowseRequestList.size() > 0) {
    			
    			if (mAbortRequest == true) {
    				mLastError = -1;
    				setBrowseStatus("ABORTED");
    				break;
    			}
    			
            	long t1 = 0;
            	if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
            		t1 = System.currentTimeMillis();
            	}

            	BrowseRequest request = (BrowseRequest) syncBrowseRequestList.remove(0);
        		int startingIndex = request.getStartingIndex();
    			int requestedCount = request.getRequestedCount();

    			// wait while the cursor itself is accessing the cache database
        		while (sPauseBgBrowse > 0) {
        			try {
        				Thread.sleep(100);
        			} catch (Exception e) {
        				// An interrupt from terminateBgBrowse ends the wait early.
        				break;
        			}
                	Log.d(TAG, "BgThread: waiting initCursor: sPauseBgBrowse(" + sPauseBgBrowse + ")");
            	}

        		// The per-UDN lock keeps this request and cursor setup off the same cache at once;
        		// every way out of this block calls releaseMutexObject exactly once, either before
        		// its break or after the block.
        		synchronized (HueyMutexObject.getMutexObject(mUdn)) {
        			
		    		DbAccessCallback dbcb = new DbAccessCallback();
					// A zero handle ends paging with SEVER_NOT_FOUND and a total of 0.
					long mDlnaDB = mDlna.getWritableDatabase(mUdn, dbcb);
		            if (mDlnaDB == 0) {
		                mLastError = -1;
	    				setBrowseStatus("SEVER_NOT_FOUND");
	    				mTotalMatches = 0;
	    				mCachedTotalMatches = mTotalMatches;
		                HueyMutexObject.releaseMutexObject(mUdn);
	    				break;
		            }
		
		            // Each page is written inside one transaction, which the finally below ends
		            // even when the call throws.
		            if (mDlna.beginTransaction(mDlnaDB) != 0) {
	            		Log.e(TAG, "BeginTransacition: Failed(database is locked?)");
		                mLastError = -1;
	    				setBrowseStatus("ERROR: Database is locked");
	    				mTotalMatches = 0;
	    				mCachedTotalMatches = mTotalMatches;
	    				mDlna.closeDatabase(mDlnaDB);
		                HueyMutexObject.releaseMutexObject(mUdn);
	    				break;
		            }
		
		            try {
						long t2 = 0;
		            	if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
		            		t2 = System.currentTimeMillis();
		            	}
		            	
			            if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
			    			Log.d(TAG, "Browse() start=" + startingIndex + " count=" + requestedCount);
			    		}

			            // Search passes the spliced criteria; browse passes the
			            // children-or-metadata flag instead.
			            if (mTableId == TABLE_SEARCH) {
			            	ret = mDlna.search(mDlnaDB, mUdn, mId, argFilterSelection, filter, 
			            			startingIndex, requestedCount, argFilterSortCriteria);
				    		
			            } else
			            	ret = mDlna.browse(mDlnaDB, mUdn, mId, browseChildren, filter,
			                    startingIndex, requestedCount, argFilterSortCriteria);

			            if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
			            	t2 = System.currentTimeMillis() - t2;
			            	Log.d(TAG, "Browse: elapsedTime= " + t2);
			            }
			            if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
			    			Log.d(TAG, "Browse() ret=" + (ret == null ? null : ret.getResult()));
			    		}

			        } catch (Exception e) {
				        Log.e(TAG, "BgBrowse: " + e);
			        } finally {
				        mDlna.endTransaction(mDlnaDB);
		            }
		            mDlna.closeDatabase(mDlnaDB);
        		}

        		HueyMutexObject.releaseMutexObject(mUdn);

            	if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
            		t1 = System.currentTimeMillis() - t1;
            		Log.d(TAG, "Browse: lockTime= " + t1);
            	}

		        // On success the start advances by the rows returned; when the server reports 0
		        // total matches, the next start index stands in as the total, e.g. start 100 with
		        // 50 returned gives 150.
		        if (ret != null && ret.getResult() == 0) {
                    int numberReturned = ret.getNumberReturned();
                    cachedItems += numberReturned;
                    int nextStartIndex = startingIndex + numberReturned;
                    int totalMatches = ret.getTotalMatches();
                    if (totalMatches == 0) totalMatches = nextStartIndex;
                    mTotalMatches = totalMatches;
		    		mCachedTotalMatches = mTotalMatches;
                    
		            // If the page right after this one is already queued nothing is added;
		            // otherwise an automatic follow-up is queued only when mAutoBgBrowse is set.
		            if (cachedItems < totalMatches) {
		            	if ((syncBrowseRequestList.size() > 0) 
		                  && (((BrowseRequest)syncBrowseRequestList.get(0)).getStartingIndex() == nextStartIndex)) {
		                    if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
		                    	Log.d(TAG, "next request=" + ((BrowseRequest)syncBrowseRequestList.get(0)).getStartingIndex());
		                    }
		            	} else {
			                if (mAutoBgBrowse) {
			                    if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
			                    	Log.d(TAG, "add next request=" + nextStartIndex);
			                    }
			                    BrowseRequest nextRequest = new BrowseRequest(nextStartIndex, requestedCount);
			                	syncBrowseRequestList.add(nextRequest);		
			                }
		            	}
		            }

		            // The first page only wakes the constructor, which then reads the cache
		            // itself; later non-empty pages notify mNoOptionUri so observers learn of new
		            // rows.
		            if (firstRequest) {
		            	
		            	mBrowseWaiting.open();

		            	firstRequest = false;
    				
		            } else if (numberReturned > 0) {

		            	if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
		    				Log.d(TAG, "notifyChange: " + mNoOptionUri.toString());
		    			}

		            	mContentProvider.getContext().getContentResolver().notifyChange(mNoOptionUri, null);

                    }

		            // An empty page ends paging without error, which is how paging stops when the
		            // server gives no total.
		            if (numberReturned == 0) {
                        Log.d(TAG, "No contents");
		            	mLastError = 0;
		            	break;
		            	
		            } else if (mAbortRequest) {
                        mLastError = -1;
	    				setBrowseStatus("ABORTED");
		            	break;
		     		}
                    
		            // Queue the next page while cached items fall short of the total, or while the
		            // server reports no total yet still returns rows, which keeps paging until an
		            // empty page; mBgControl.block holds the thread here while paused.
		            if ((cachedItems < mTotalMatches) 
		        	|| (ret.getTotalMatches() == 0 && numberReturned != 0)) {
	                  	
		            	mBgControl.block();
	                    // Every follow-up asks for twice the initial count, capped: an initial 50
	                    // with a maximum of 80 gives 80 for each later page.
	                    requestedCount = mRequestedCount << 1;
	                    if (requestedCount > mMaximumRequestedCount) requestedCount = mMaximumRequestedCount;
		                BrowseRequest nextRequest = new BrowseRequest(nextStartIndex, requestedCount);
		            	syncBrowseRequestList.add(nextRequest);		
		                Thread.yield();
		            }

		            // Later pages run at minimum priority; retryCount restarts after each success.
		            setPriority(Thread.MIN_PRIORITY);
                    retryCount = 0;

    			} else {

	            	// A failure at or past a known total ends paging without error.
	            	if (mTotalMatches > 0 && startingIndex >= mTotalMatches) {
     					mLastError = 0;
     					break;
     				} 

	            	// Without a result object, the error comes from mDlna.getLastError.
	            	Integer err = new Integer((ret == null) ? mDlna.getLastError(null) : ret.getResult());
		            if (err == MINT_HTTP_CONNECT_TIMEDOUT
		              || err.intValue() == HTTP_504_GATEWAY_TIME_OUT) {
		            	// retryCount++ <= RETRY_COUNT allows six re-queues of a timed-out request
		            	// (counts 0 to 5) before it becomes a hard error; the counter resets only
		            	// after a success.
		            	if (retryCount++ <= RETRY_COUNT) {
		                    Log.e(TAG, "Browse: retry(" + retryCount + ")");
		                    syncBrowseRequestList.add(request);		
		                    continue;
		                }
		            }

		            // Any other failure stores its code and stops paging.
		            int result = err.intValue();
	                Log.e(TAG, "Browse Failed: " + mNoOptionUri.toString() + " (" + result + ")");
	                mLastError = result;
					setBrowseStatus("ERROR: Browse result code: " + result);
	                break;
		        }
    		}

    		// Error paths have set their own status text, so only a clean end becomes FINISHED.
    		if (mLastError == 0) setBrowseStatus("FINISHED");

    		// Releases a constructor still waiting on mBrowseWaiting when no page succeeded.
    		if (firstRequest == true) mBrowseWaiting.open();
    		
    		// A failed thread is dropped from the map so the next cursor for this URI starts a
    		// fresh browse; an aborted one is removed by terminateBgBrowse instead.
    		if (mAbortRequest == false && mLastError != 0) {
    			synchronized (sLock) {
					sBgBrowseMap.remove(mNoOptionUri);
				}
    		}
    	}

		/**
		 * Splices arguments into the '?' placeholders in order, e.g. a = ? AND b = ? with 1 and 2
		 * gives a = 1 AND b = 2; a null selection gives an empty string, and no arguments return
		 * the selection unchanged.
		 */
		private String expandSelectionArguments(String selection, String[] selectionArgs) {

			if (selection == null) {
				return "";
			} 

			if (selectionArgs == null || selectionArgs.length == 0) {
				return selection;
			}
				
			String[] s = null;
			StringBuilder sb = new StringBuilder();
			
			try {
				// Limiting the split to args + 1 pieces keeps any '?' beyond the argument count
				// inside the last piece.
				s = selection.split("\\?", selectionArgs.length + 1);
				int a = selectionArgs.length;
				int n = s.length;
				for (int i = 0; i < n; i++) {
					sb.append(s[i]);
					if (i < a)
						sb.append(selectionArgs[i]);
				}
			} catch (Exception e) {
				Log.e(TAG, "expandSelectionArguments: " + e);
			}
				
			return sb.toString();
		}

		public String getBrowseStatus() {
			return mBrowseStatus;
		}

		public void setBrowseStatus(String mBrowseStatus) {
			this.mBrowseStatus = mBrowseStatus;
		}
    }
    
    /**
     * True when some queued request's range, start to start + count - 1, contains index; e.g. a
     * request (100, 50) covers 100..149.
     */
    private boolean checkQueue(int index) {
        
        boolean ret = false;
        int startingIndex;
        int endingIndex;
        int i;
        for (i=0; i<syncBrowseRequestList.size(); i++) {
            startingIndex = ((BrowseRequest)syncBrowseRequestList.get(i)).getStartingIndex();
            endingIndex = startingIndex + ((BrowseRequest)syncBrowseRequestList.get(i)).getRequestedCount() - 1;
            if (startingIndex <= index && index <= endingIndex) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    /**
     * Sets the expiry of cache-manager rows in days; zero or less turns pruning off.
     */
    public static void setCdsCacheExpireDates(int dates) {
    		if (dates <= 0) {
    			sCdsCacheExpireTime = 0;
    		} else
    			sCdsCacheExpireTime = (long)dates * DAYS_IN_MILLISEC;
    	}

    /**
     * Returns how many rows of this query are cached and reusable, or 0 when the cache must be
     * rebuilt; on 0 it also resets the cache-manager row and deletes the old rows, all in one
     * transaction under the UDN lock.
     */
    private int checkCache(String[] projection, String selection, String[] selectionArgs, String sortOrder, String host) {

        // With the system-update option a cached entry stays valid only while the server's update
        // id equals the stored one; the clear option always forces a rebuild.
        boolean checkSystemUpdateID = DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_SYSTEM_UPDATE_ID);
        boolean clearCache = DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_CLEAR_CACHE);
        
		String pro = serializeStringArray(projection);
		int total = 0;
		// Makes background threads wait until this check is done.
		sPauseBgBrowse++;
		try {
			synchronized (HueyMutexObject.getMutexObject(mUdn)) {
				SQLiteDatabase db = null;
				// Up to RETRY_COUNT + 1 attempts to open the cache; if all fail the method returns
				// 0, as though nothing were cached.
				for (int i=0; i<=RETRY_COUNT; i++) {
		            try {
		            	db = mDbHelper.getWritableDatabase();
		            	setSqlCacheSize(db, 0);
		            	break;
		            } catch (SQLiteException e) {
		            	Log.w(TAG, "checkCache: retry(" + i + "): " + e.toString());
						if (db != null) {
							db.close();
							db = null;
						}
						try {
							Thread.sleep(RETRY_IDLE_TIME);
						} catch (InterruptedException e2) {
						}
		            }
				}
	            if (db == null) {
	            	HueyMutexObject.releaseMutexObject(mUdn);
	            	return 0;
	            }
	            db.beginTransaction();
	    		try {
					int updateId = -1;
					if (checkSystemUpdateID) updateId = mDlna.getSystemUpdateID(mUdn);
	
					String id;
					// Children, metadata and search entries for one object get distinct
					// cache-manager IDs through these suffixes.
					if (mTableId == TABLE_CHILDREN)
						id = mId;
					else if (mTableId == TABLE_METADATA)
						id = mId + ".metadata";
					else
						id = mId + ".search";
						
					String table = TABLE_NAME[TABLE_CACHEMGR];
					// The key covers projection, sort order and host, plus an MD5 of the selection
					// for metadata and search, so a changed query misses the cache.
					String select = nc("ID ") + "== ? AND PROJECTION == ? AND SORT_ORDER == ? AND HOST == ?"
						+ ((mTableId == TABLE_METADATA || mTableId == TABLE_SEARCH) ? " AND SELECTION == ?" : "");
					Cursor query;
					if ((mTableId == TABLE_METADATA || mTableId == TABLE_SEARCH)) {
						query = db.query(table, 
							new String[]{nc("UPDATE_ID"), nc("CACHED_ITEMS"), nc("TOTAL_MATCHES")}, 
							select, new String[]{id, pro, sortOrder == null ? "" : sortOrder, host, getSelectionHash(selection, selectionArgs)}, null, null, null);
					} else {
						query = db.query(table, 
							new String[]{nc("UPDATE_ID"), nc("CACHED_ITEMS"), nc("TOTAL_MATCHES")}, 
							select, new String[]{id, pro, sortOrder == null ? "" : sortOrder, host}, null, null, null);
					}
					if (query.moveToFirst()) {
	    				Log.v(TAG, "checkCache: UPDATE_ID: " + query.getInt(0) + ", " + updateId);
						// total stays 0 unless the entry matches and is still valid, which sends
						// the code below into a reset.
						if (!clearCache && (!checkSystemUpdateID || query.getInt(0) == updateId)) {
							total = query.getInt(1);
							mTotalMatches = query.getInt(2);
						}
					}
					query.close();
		            if (total == 0) {
		            	ContentValues values = new ContentValues();
		            	values.put("ID", id);
		            	values.put("PROJECTION", pro);
		            	values.put("SORT_ORDER", sortOrder == null ? "" : sortOrder);
		            	values.put("SELECTION", getSelectionHash(selection, selectionArgs));
		            	values.put("UPDATE_ID", updateId);
		            	values.put("CACHED_ITEMS", 0);
		            	values.put("TOTAL_MATCHES", 0);
		            	// Seconds since the epoch, the unit the expiry pruning compares against.
		            	values.put("DATE", Long.valueOf(System.currentTimeMillis() / 1000));
		            	values.put("HOST", host);
		            	
		            	// Update by ID first because ID is UNIQUE, then insert when no row
		            	// existed; an update fires no delete trigger, so deleteRowFromTable clears
		            	// the stale rows explicitly.
		            	if (db.update(table, values, "ID=?", new String[]{id}) == 0)
		            	{
		            		db.insert(table, "", values);
		            	}
		            	deleteRowFromTable(db);
		            }
		            db.setTransactionSuccessful();
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
		            db.endTransaction();
	    		}
	    		db.close();
			}
			HueyMutexObject.releaseMutexObject(mUdn);
		} finally {
			sPauseBgBrowse--;
		}
      	Log.v(TAG, "checkCache: " + total);
		return total;
	}

    /**
     * Removes this query's rows from the current table: children by PARENT_ID, search rows by
     * SEARCH_CONTAINER_ID, metadata by ID, each equal to mId.
     */
    private void deleteRowFromTable(SQLiteDatabase db) {

    	String key;
    	
    	if (mTableId == TABLE_CHILDREN)
    		key = DlnaCdsStore.PARENT_ID;
    	else if (mTableId == TABLE_SEARCH)
    		key = SEARCH_CONTAINER_ID;
    	else
    		key = DlnaCdsStore.ID;
    		
    	String delete = nc(key) + " == ?";
    	db.delete(TABLE_NAME[mTableId], delete, new String[]{mId});
    }

    /**
     * Hashes the selection followed by ",arg" for each argument, e.g. x=? with argument 5 hashes
     * x=?,5; a null selection with no arguments gives an empty string.
     */
    private static String getSelectionHash(String selection, String[] selectionArgs) {

    	if (selectionArgs != null) {
    		for (String arg : selectionArgs) {
    			selection = selection + "," + arg;
    		}
    	}
    	
    	return getMd5(selection);
	}

    /**
     * Copies this server's cache file to a sibling named UDN + suffix + .db while holding the UDN
     * lock that the writers also take; both paths must resolve inside the database directory. It
     * always returns Bundle.EMPTY, and copy errors are only logged.
     */
    private Bundle dumpCachedDatabase(String suffix) {
		if (suffix == null) {
			return Bundle.EMPTY;
		}
		// The parent of a dummy name's database path is the directory holding every cache file.
		File dir = mContentProvider.getContext().getDatabasePath("_").getParentFile();
		String orig = dir + "/" + mUdn + ".db";
		String copy = dir + "/" + mUdn + suffix + ".db";
		synchronized (HueyMutexObject.getMutexObject(mUdn)) {
			try {
				if (!isInDirectory(dir, orig) || !isInDirectory(dir, copy)) {
					Log.w(TAG, "dumpCachedDatabase: invalid name: " + suffix);
					return Bundle.EMPTY;
				}
				FileChannel src = new FileInputStream(orig).getChannel();
				FileChannel dst = new FileOutputStream(copy).getChannel();
				try {
					src.transferTo(0, src.size(), dst);
				} finally {
					src.close();
					dst.close();
				}
			} catch (IOException e) {
				Log.w(TAG, "IOException on dumpCachedDatabase" + e.toString());
			}
		}
    		
		return Bundle.EMPTY;
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first; the trailing
	 * separator stops a sibling directory whose name merely begins with the same text from
	 * matching.
	 */
	private static boolean isInDirectory(File dir, String path) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(base);
	}
    
    /**
     * One page request, a starting index and a row count, fixed once queued.
     */
    private class BrowseRequest {
    	
        private int mStartingIndex;
        private int mRequestedCount;

        public BrowseRequest(int start, int count) {
            mStartingIndex = start;
            mRequestedCount = count;
        }

        public int getRequestedCount() {
            return mRequestedCount;
        }

        public int getStartingIndex() {
            return mStartingIndex;
        }
    }
    
	/**
	 * Runs entirely under sLock, so checking sBgBrowseMap and starting a thread cannot race
	 * another constructor; it may block until the first page arrives, and throws
	 * IllegalArgumentException for a malformed path or an unknown UDN.
	 */
	public CdsCursor(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, 
			DlnaCds contentProvider) {

		synchronized (sLock) {

			mWindow = new CursorWindow(true);

			mContentProvider = contentProvider;

			mUri = uri;
			// Drops the query string, so a URI with options and the same URI without them share
			// one sBgBrowseMap key.
			String noOpt = mUri.getScheme() + "://" + mUri.getEncodedAuthority() + mUri.getEncodedPath();
			mNoOptionUri = Uri.parse(noOpt);

			// The split on '/' leaves element 0 as the empty text before the leading slash, 1 as
			// the UDN and 2 as the object id, which is absent for a path holding only the UDN.
			String[] parms = parseUri(mUri.getEncodedPath());

			mUdn = parms[1];
			mId = (parms.length > 2) ? parms[2] : null;

			String host = getHostFromUdn(mUdn);
			if (host == null) {
				throw new IllegalArgumentException("UDN not found: " + mUri);
			}

			// Each projection name is stored escaped for SQL and also appended unescaped to the
			// comma-separated browse filter.
			if (projection != null) {
				mProjection = new String[projection.length];
				mFilter = new String("");
				for (int i=0, n = projection.length; i<n; i++) {
					mProjection[i] = new String(nc(projection[i]));
					mFilter = mFilter + new String(projection[i]);
					if (i != n-1)
						mFilter = mFilter + new String(",");
				}
			} else {
				mProjection = new String[]{"*"};
			}
			if (selection != null) 
				mSelection = selection;
		
			if (selectionArgs != null) {
				mSelectionArgs = new String[selectionArgs.length];
				for (int i=0; i<selectionArgs.length; i++)
					mSelectionArgs[i] = new String(selectionArgs[i]);
			}
			if (sortOrder != null)
				mSortOrder = new String(sortOrder);
			
			mDbHelper = new CdsDatabaseHelper(contentProvider.getContext(), mUdn);
			
			if (contentProvider.getType(uri) == DlnaCdsStore.TYPE_METADATA) {			
				mTableId = TABLE_METADATA;
			} else if (contentProvider.getType(uri) == DlnaCdsStore.TYPE_SEARCH) {			
				mTableId = TABLE_SEARCH;
			} else { 
				mTableId = TABLE_CHILDREN;
			}
			
			boolean browse = false;
			// With neither the browse nor the system-update option, or with a thread already
			// paging this URI, the cursor tries to attach: it joins that thread's users and reads
			// what is cached; with no such thread it falls through to the normal path.
			if (!DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_BROWSE) 
			  && !DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_SYSTEM_UPDATE_ID)
			  || sBgBrowseMap.containsKey(mNoOptionUri)) {
				mBgBrowse = sBgBrowseMap.get(mNoOptionUri);
				if (mBgBrowse != null) {
					mBgBrowse.addRefCount();
					mTotalMatches = mBgBrowse.mCachedTotalMatches;
					mDbHelper.close();
					initCursor();
					return;
				} 
			}
			
			// An unknown device still yields a cursor over the cached rows, and observers are
			// notified.
			if (!mDlna.isExistDevice(mUdn)) {
				Log.e(TAG, "Not found: " + mUdn);
				mDbHelper.close();
				initCursor();
				if (mBgBrowse != null) mBgBrowse.setBrowseStatus("SEVER_NOT_FOUND");
				mContentProvider.getContext().getContentResolver().notifyChange(mNoOptionUri, null);
				return;
			}

			int total = checkCache(mProjection, mSelection, mSelectionArgs, mSortOrder, host);

			// Browsing is skipped when the cache already holds a complete children listing (cached
			// count equals the known total) or any metadata row; otherwise it starts at the first
			// uncached index.
			if (DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_BROWSE)) {
				if (mTableId == TABLE_CHILDREN && mTotalMatches > 0 && total == mTotalMatches) {
					browse = false;
				} else if (mTableId == TABLE_METADATA && total > 0) {
					browse = false;
				} else {
					browse = true;
				}
			}

			// The helper is closed here and reopened for reading by initCursor.
			mDbHelper.close();
			
			// Prunes expired entries, when expiry is on, in other servers' caches and in this one
			// when mId is "0".
			cacheControl(CACHE_CONTROL_CLEAR_EXPIRED, mUdn);
			
			if (browse)  {
				invokeBrowse_NoLock(total);
				// Waits until the first page is stored or the thread has ended, so the count read
				// by initCursor includes it.
				mBrowseWaiting.block();
			}

			initCursor();
		}
    }

	/**
	 * Starts a BgBrowse with one request at start, asking for a single row for metadata; the
	 * caller must hold sLock, as the constructor does, because this writes sBgBrowseMap directly.
	 */
	private void invokeBrowse_NoLock(int start) {
		mBgBrowse = new BgBrowse();
		sBgBrowseMap.put(mNoOptionUri, mBgBrowse);
		BrowseRequest request = new BrowseRequest(start, (mTableId == TABLE_METADATA) ? 1 : mRequestedCount);
		syncBrowseRequestList.add(request);
		mBgBrowse.start();
	}
    
	/**
	 * Opens the cache for reading, takes the row count once and loads the window at row 0, with
	 * sPauseBgBrowse keeping background threads off the cache meanwhile.
	 */
	private void initCursor() {
		long t1 = 0;
		if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
			t1 = System.currentTimeMillis();
		}
		sPauseBgBrowse++;
		try {
			for (int i=0; i<=RETRY_COUNT; i++) {
				try {
					mDB = mDbHelper.getReadableDatabase();
					setSqlCacheSize(mDB, 0);
					break;
				} catch (SQLiteException e) {
					Log.w(TAG, "initCursor: retry(" + i + "): " + e.toString());
					if (mDB != null) {
						mDB.close();
						mDB = null;
					}
					try {
						Thread.sleep(RETRY_IDLE_TIME);
					} catch (InterruptedException e1) {
					}
				}
			}
			mDbCount = getDBCount();
			updateCursorWindow(0);
		} finally {
			sPauseBgBrowse--;
		}
		if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
			t1 = System.currentTimeMillis() - t1;
			Log.d(TAG, "initCursor: elapsedTime= " + t1);
		}
	}

    /**
     * Reuses the current window when it contains position, swaps in the previous one when that
     * does, and only otherwise queries the database.
     */
    private void updateCursorWindow(int position) {
        
        // already exist the window
        if (mStartPosition[CW_CURR] != START_POSITION_INVALID
            && mStartPosition[CW_CURR] <= position && position < mStartPosition[CW_CURR] + WINDOW_SIZE)
            return;
        
        // switching needed
        if (mStartPosition[CW_PREV] != START_POSITION_INVALID
            && mStartPosition[CW_PREV] <= position && position < mStartPosition[CW_PREV] + WINDOW_SIZE) {
            swapCursor(CW_PREV, CW_CURR);
            return;
        }
        
        // database access needed
        loadCursorWindow(position);
    }
    
    /**
     * Closes the previous window, demotes the current one to previous and queries a new current
     * window of WINDOW_SIZE rows.
     */
    private void loadCursorWindow(int position) {

        releaseCursorWindow(CW_PREV);
        moveCursorWindow(CW_CURR, CW_PREV);
        
        // calculate window start position
        mStartPosition[CW_CURR] = (position / HALF_WINDOW_SIZE) * HALF_WINDOW_SIZE - HALF_WINDOW_SIZE;

        // The start is position aligned down to a multiple of 100 and moved back 100 rows, then
        // clamped at 0: position 250 gives 100, so the window covers 100..299, while position 50
        // gives -100, clamped to 0.
        if (mStartPosition[CW_CURR] < 0) {
            mStartPosition[CW_CURR] = 0;
        }
        
		// Arguments are the object id, when non-empty, followed by the selection arguments; search
		// does not use the caller's selection.
		int dbargs = (mTableId != TABLE_SEARCH && mSelectionArgs != null) ? mSelectionArgs.length + 1 : 1;
        String[] args = new String[dbargs];
        int indx = 0;
		if (mId != null && mId.length() > 0) {
			args[indx++] = mId;
		}
		if (mTableId != TABLE_SEARCH && mSelectionArgs != null) {
			for (String arg : mSelectionArgs) {
				args[indx++] = arg;
			}
		}

		SQLiteException last = null;
		for (int i=0; i<=RETRY_COUNT; i++) {

			try {

				StringBuffer select = new StringBuffer();
				// Children are filtered by PARENT_ID, or not at all when mId is empty; search rows
				// by SEARCH_CONTAINER_ID; metadata by ID.
				if (mTableId == TABLE_CHILDREN) {
					if (mId != null && mId.length() > 0)
						select.append(nc(DlnaCdsStore.PARENT_ID) + " == ?");
				} else if (mTableId == TABLE_SEARCH) {
					select.append(nc(SEARCH_CONTAINER_ID) + " == ?");
				} else
					select.append(nc(DlnaCdsStore.ID) + " == ?");

				// The caller's selection is ANDed in after ncl escapes its column names.
				if (mTableId != TABLE_SEARCH && mSelection != null) {
					if (select.length() > 0) select.append(" AND ");
					select.append("(" + ncl(mSelection) + ")");
				}
	
				// Ordered by UID, which is insertion order; the limit text is "offset,count", e.g.
				// 100,200.
				mCursorWindow[CW_CURR] = mDB.query(TABLE_NAME[mTableId], new String[]{"*"}, 
						select.toString(), (indx == 0) ? null : args, null, null, 
						nc(DlnaCdsStore.UID), mStartPosition[CW_CURR] + "," + WINDOW_SIZE);
	
				// Where SQLiteCursor has setLoadStyle, it is called with WINDOW_SIZE for both
				// arguments; a failure is only logged.
				try {
					Method m = sSetLoadStyle;
					if (m != null) {
						m.invoke(mCursorWindow[CW_CURR], WINDOW_SIZE, WINDOW_SIZE);
					}
				} catch (Exception e) {
					Log.e(TAG, "loadCursorWindow(" + position + "): setLoadStyle failed: " + e.toString());
				}   
				last = null;
				break;
			} catch (SQLiteException e) {
				last = e;
				Log.d(TAG, "loadCursorWindow: retry(" + i + "): " + last.toString());
					try {
						Thread.sleep(RETRY_IDLE_TIME);
					} catch (InterruptedException e1) {
				}
		    }
		}

		// When every attempt fails, the method returns without positioning the window.
		if (last != null) {
			Log.w(TAG, "loadCursorWindow: SQLiteDatabase.query(" + TABLE_NAME[mTableId] + "): failed, timeout");
			return;
		}

		// Places the inner cursor at position's offset inside the window, e.g. 250 - 100 = 150.
		mCursorWindow[CW_CURR].moveToPosition(position - mStartPosition[CW_CURR]);
        
    }
    
    /**
     * Exchanges both the cursors and their start positions, so no window is closed.
     */
    private void swapCursor(int from, int to) {
        
        Cursor cursor = mCursorWindow[to];
        mCursorWindow[to] = mCursorWindow[from];
        mCursorWindow[from] = cursor;
    
        int position = mStartPosition[to];
        mStartPosition[to] = mStartPosition[from];
        mStartPosition[from] = position;
    }
    
	/**
	 * Closes the cursor in the given slot and marks its start invalid; the argument is a slot
	 * index, not a row position.
	 */
	private void releaseCursorWindow(int position) { 
		if (mCursorWindow[position] != null) {
			mCursorWindow[position].close();
			mCursorWindow[position] = null;
		}
		
		mStartPosition[position] = START_POSITION_INVALID;
	}

	/**
	 * Drops this cursor's use of the shared thread; the last user sets the abort flag, opens this
	 * cursor's mBgControl, interrupts any sleep, optionally joins the thread and removes the map
	 * entry.
	 */
	private void terminateBgBrowse() {
		synchronized (sLock) {
			if (mBgBrowse != null) {
				if (mBgBrowse.removeRefCount() <= 0) {
					mBgBrowse.mAbortRequest = true;
					setBackgroundThreadStatus(1);
					mBgBrowse.interrupt();
					if (DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_WAIT_THREAD_TERMINATION)) {
						try {
							mBgBrowse.join();
						} catch (InterruptedException e) {
						}
					}
					sBgBrowseMap.remove(mNoOptionUri);
				}
				mBgBrowse = null;
			}
		}
	}

    /**
     * Counts rows matching the same filter as loadCursorWindow; returns 0 when every attempt
     * fails.
     */
    private int getDBCount() {
		int dbargs = 1 + ((mTableId != TABLE_SEARCH && mSelectionArgs != null) ? mSelectionArgs.length : 0);
        String[] args = new String[dbargs];
        int indx = 0;
		if (mId != null && mId.length() > 0) {
			args[indx++] = mId;
		}
		if (mTableId != TABLE_SEARCH && mSelectionArgs != null) {
			for (String arg : mSelectionArgs) {
				args[indx++] = arg;
			}
		}

		int total = 0;
		Cursor cursor = null;
		for (int i=0; i<=RETRY_COUNT; i++) {

			try {

				StringBuffer select = new StringBuffer();
				if (mTableId == TABLE_CHILDREN) {
					if (mId != null && mId.length() > 0)
						select.append(nc(DlnaCdsStore.PARENT_ID) + " == ?");
				} else if (mTableId == TABLE_SEARCH) {
					select.append(nc(SEARCH_CONTAINER_ID) + " == ?");
				} else
					select.append(nc(DlnaCdsStore.ID) + " == ?");

				if (mTableId != TABLE_SEARCH && mSelection != null) {
					if (select.length() > 0) select.append(" AND ");
					select.append("(" + ncl(mSelection) + ")");
				}
	
				cursor = mDB.query(TABLE_NAME[mTableId], new String[]{"COUNT(*)"}, 
						select.toString(), (indx == 0) ? null : args, null, null, null);
					
				break;
			} catch (SQLiteException e) {
				Log.d(TAG, "getDBCount: retry(" + i + "): " + e.toString());
					try {
						Thread.sleep(RETRY_IDLE_TIME);
					} catch (InterruptedException e1) {
				}
		    }
		}
		if (cursor == null) {
			Log.w(TAG, "getDBCount: SQLiteDatabase.query(" + TABLE_NAME[mTableId] + "): failed, timeout");
			return 0;
		}
		cursor.moveToFirst();
		total = cursor.getInt(0);
		cursor.close();
		return total;
	}

	/**
	 * Order: base close, stop or detach the thread, close both windows, then the connection and
	 * the helper.
	 */
	@Override
	public final void close() {
		Log.v(TAG, "close");
		super.close();
		terminateBgBrowse();
		for (int i = 0; i < mCursorWindow.length; i++) {
			releaseCursorWindow(i);
		}
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
		mDbHelper.close();
	}

	/**
	 * Returns the current window's columns with rnc applied, e.g. res_atm_size becomes res@size.
	 */
	@Override
	public final String[] getColumnNames() {
        String[] base = mCursorWindow[CW_CURR].getColumnNames();
		ArrayList<String> names = new ArrayList<String>();
		for (String column : base)
			names.add(rnc(column));
		return names.toArray(new String[0]);
	}

	/**
	 * initCursor always sets mDbCount, so rows the background thread adds later are not reflected
	 * here.
	 */
	@Override
	public final int getCount() {
		if (mDbCount == -1) {
			mDbCount = getDBCount();
		}
		return mDbCount;
	}

	@Override
	public final int getColumnCount() {
	    if (mDbColumnCount == -1) {
            mDbColumnCount = getDbColumnCount();
        }
        return mDbColumnCount;
	}

    /**
     * If the current window has not been positioned it first tries moveToFirst; the value returned
     * is the backend column count in both cases.
     */
    public final int getDbColumnCount() {
        return (mCursorWindow[CW_CURR].getPosition() < 0 && (!mCursorWindow[CW_CURR].moveToFirst()) ? 
                getBackendColumnCount() : getBackendColumnCount() + 0);
    }
    
	@Override
	public final String getColumnName(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return rnc(mCursorWindow[CW_CURR].getColumnName(columnIndex));
        }
		Log.e(TAG, "getColumnName: out of index: " + columnIndex);
        return null;
	}

    /**
     * Maps a public name through COLUMNAME_MAP, then escapes it with nc before the lookup, e.g.
     * upnp:album is looked up as upnp_col_album; unknown names give -1.
     */
    @Override
    public final int getColumnIndex(String columnName) {
        String mapped = DlnaCdsStore.COLUMNAME_MAP.get(columnName);
        if (mapped != null) {
            columnName = mapped;
        }

        int columnIndex = mCursorWindow[CW_CURR].getColumnIndex(nc(columnName));
        if (columnIndex >= 0) {
            return columnIndex;
        }
        return -1;
    }

    /**
     * Same lookup, but throws IllegalArgumentException naming the mapped column.
     */
    @Override
    public final int getColumnIndexOrThrow(String columnName) {
        String mapped = DlnaCdsStore.COLUMNAME_MAP.get(columnName);
        if (mapped != null) {
            columnName = mapped;
        }

        int columnIndex = mCursorWindow[CW_CURR].getColumnIndex(nc(columnName));
        if (columnIndex < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return columnIndex;
    }

	/**
	 * A negative index, as getColumnIndex returns for unknown names, yields an empty string
	 * instead of an error; indices past the backend columns yield null.
	 */
	@Override
	public final String getString(int column) {
        if (column < 0) {
            return new String("");
        }

        if (column < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getString(column);
        } else {
        	return null;
        }
	}

	/**
	 * AbstractCursor calls this on every move; the window is switched or loaded first so the
	 * relative move lands inside it, and exceptions from the inner cursor are logged and reported
	 * as a failed move.
	 */
	@Override
	public final boolean onMove(int oldPosition, int newPosition) {
        long t1 = 0;
        if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
            t1 = System.currentTimeMillis();        
        }
        
		updateCursorWindow(newPosition);
		
		boolean succeeded = false;
		
        try {
        	succeeded = mCursorWindow[CW_CURR].moveToPosition(newPosition - mStartPosition[CW_CURR]);
		} catch (Exception e) {
			Log.e(TAG, "moveToPositon(" + newPosition + ") ERROR: " + e.toString());
		}
        
        if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
            t1 = System.currentTimeMillis() - t1;
            Log.d(TAG, "onMove: moveToPositionTime= " + t1);
        }
        
        return succeeded;
	}

	/**
	 * Reports ErrorNo, ErrorMsg, TotalMatches, BrowseStatus and BrowseError; error 701 from the
	 * API is cleared when the thread ended cleanly. With a selection, TotalMatches is the local
	 * row count, or -1 while paging runs; without one, it is the server's total.
	 */
	@Override
	public final Bundle getExtras() {
		Bundle bundle = new Bundle();
		// A local copy keeps every check below on the same object even if terminateBgBrowse clears
		// the field.
		BgBrowse bgBrowse = mBgBrowse;
		int lastError = mDlna.getLastError(null);
		if (lastError == 701) {
			if (bgBrowse != null && bgBrowse.mLastError == 0
					&& (bgBrowse.getBrowseStatus().equalsIgnoreCase("OK")
					|| bgBrowse.getBrowseStatus().equalsIgnoreCase("FINISHED"))) {
				lastError = 0;
			}
		}
		bundle.putInt("ErrorNo", lastError);
		bundle.putString("ErrorMsg", new String(mDlna.getLastErrorMsg(mUdn)));
		if (mSelection != null) {
			if (bgBrowse != null && "RUNNING".equals(bgBrowse.getBrowseStatus())) {
				bundle.putInt("TotalMatches", -1);
			} else {
				bundle.putInt("TotalMatches", mDbCount);
			}
		} else {
			bundle.putInt("TotalMatches", mTotalMatches);
		}
		bundle.putString("BrowseStatus", bgBrowse != null ? bgBrowse.getBrowseStatus() : "FINISHED");
		bundle.putInt("BrowseError", bgBrowse != null ? bgBrowse.mLastError : 0);
		return bundle;
	}

	@Deprecated
	public final boolean supportsUpdates() {
		return false;
	}

	/**
	 * These delegate straight to the current window with no range check.
	 */
	@Override
	public final byte[] getBlob(int columnIndex) {
        return mCursorWindow[CW_CURR].getBlob(columnIndex); 
	}

	@Override
	public final boolean getWantsAllOnMoveCalls() {
		return mCursorWindow[CW_CURR].getWantsAllOnMoveCalls();
	}
	
	@Override
	public final void copyStringToBuffer(int column, CharArrayBuffer buffer) {
        mCursorWindow[CW_CURR].copyStringToBuffer(column, buffer);
	}

	/**
	 * Columns past the backend count fall back to parsing getString; getFloat, getInt, getLong and
	 * getShort follow the same pattern.
	 */
	@Override
	public final double getDouble(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
	        return mCursorWindow[CW_CURR].getDouble(columnIndex);
	    } else {
	        return Double.valueOf(getString(columnIndex));
	    }
	}

	@Override
	public final float getFloat(int columnIndex) {
	    if (columnIndex < getBackendColumnCount()) {
	        return mCursorWindow[CW_CURR].getFloat(columnIndex);
	    } else {
	        return Float.valueOf(getString(columnIndex));
	    }
	}

	@Override
	public final int getInt(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getInt(columnIndex);
        } else {
            return Integer.valueOf(getString(columnIndex));
        }
	}

	@Override
	public final long getLong(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getLong(columnIndex);
        } else {
            return Long.valueOf(getString(columnIndex));
        }
	}

	@Override
	public final short getShort(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getShort(columnIndex);
        } else {
            return Short.valueOf(getString(columnIndex));
        }
	}

	/**
	 * Past the backend columns, null-ness is judged from getString.
	 */
	@Override
	public final boolean isNull(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
		    return mCursorWindow[CW_CURR].isNull(columnIndex);
		} else {
		    return (getString(columnIndex) == null);
		}
	}

	/**
	 * The cursor is read-only, so every update method reports failure.
	 */
	@Deprecated
	public final boolean deleteRow() {
		return false;
	}

	@Deprecated
	public final boolean commitUpdates() {
		return false;
	}

	@Deprecated
	public final boolean commitUpdates(Map<? extends Long, ? extends Map<String, Object>> values) {
		return false;
	}
	
	@Deprecated
	public final boolean hasUpdates() {
		return false;
	}

	@Deprecated
	public void abortUpdates() {
	}

	@Deprecated
	public final boolean updateBlob(int columnIndex, byte[] value) {
		return false;
	}

	@Deprecated
	public final boolean updateDouble(int columnIndex, double value) {
		return false;
	}

	@Deprecated
	public final boolean updateFloat(int columnIndex, float value) {
		return false;
	}

	@Deprecated
	public final boolean updateInt(int columnIndex, int value) {
		return false;
	}

	@Deprecated
	public final boolean updateLong(int columnIndex, long value) {
		return false;
	}

	@Deprecated
	public final boolean updateShort(int columnIndex, short value) {
		return false;
	}

	@Deprecated
	public final boolean updateString(int columnIndex, String value) {
		return false;
	}
	
	@Deprecated
	public final boolean updateToNull(int columnIndex) {
		return false;
	}
	
	@Override
	public final void setNotificationUri(ContentResolver cr, Uri uri) {
		super.setNotificationUri(cr, uri);
	}

	//
	// cache control
	//
	@Override
	public final Bundle respond(Bundle extras) {
		
        // Keys are checked in a fixed order and the first match wins; anything else goes to the
        // current window's respond and, if that returns Bundle.EMPTY, to the base class.
        int setBgBrowse = extras.getInt("SetBgThreadStatus", -1);
		if (setBgBrowse != -1) {
			return setBackgroundThreadStatus(setBgBrowse);
			
		} else if (extras.containsKey("GetBgThreadStatus")) {
			return getBackgroundThreadStatus();

		} else if (extras.containsKey("ClearCacheAll")) {
			return cacheControl(CACHE_CONTROL_CLEAR_ALL, null);
			
		} else if (extras.containsKey("ClearCacheOthers")) {
			return cacheControl(CACHE_CONTROL_CLEAR_OTHERS, null);
		
		} else if (extras.containsKey("ClearCacheUDN")) {
			return cacheControl(CACHE_CONTROL_CLEAR_UDN, extras.getString("ClearCacheUDN"));
			
		} else if (extras.containsKey("ClearCacheExpired")) {
			return cacheControl(CACHE_CONTROL_CLEAR_EXPIRED, null);
			
		} else if (extras.containsKey("MetaDataURI")) {
			// The cursor moves first so the XML describes the requested row.
			int pos = extras.getInt(EXTRAS_CURSOR_POSITION, -1);
			if (pos >= 0)
				moveToPosition(pos);
			return metadataUri(extras.getStringArray("MetaDataURI"));

		} else {
			String dump = extras.getString("DumpCachedDatabase");
			if (dump != null) {
				return dumpCachedDatabase(dump);
				
			} else if (extras.containsKey("CloseCursor")) {
				close();
				return Bundle.EMPTY;
			}
		}

		Bundle ret = mCursorWindow[CW_CURR].respond(extras);
		
		return ret == Bundle.EMPTY ? super.respond(extras) : ret;
	}

	/**
	 * Waits at most 1 ms on mBgControl: 1 means paging is allowed, 0 means it is paused.
	 */
	private Bundle getBackgroundThreadStatus() {
		
		Bundle bundle = new Bundle();
		boolean ret = mBgControl.block(1);
		bundle.putInt("GetBgThreadStatus", ret ? 1 : 0);
		
		return bundle;
	}
	
	/**
	 * 1 resumes and 0 pauses the background thread at its next page boundary; other values change
	 * nothing, and the resulting status is returned.
	 */
	private Bundle setBackgroundThreadStatus(int stat) {
		
		switch (stat) {
		case 1:
			mPausedByRespond = false;
			mBgControl.open();
			break;
		case 0:
			mPausedByRespond = true;
			mBgControl.close();
			break;
		}
		return getBackgroundThreadStatus();
	}

	/**
	 * Walks the database directory and deletes each uuid:*.db file that checkCacheDbName accepts;
	 * returns Bundle.EMPTY.
	 */
	private Bundle cacheControl(int cmd, String param) {

		File dir = mContentProvider.getContext().getDatabasePath("_").getParentFile();
		
		String[] files = dir.list();

		for (String file : files) {
			if (file.startsWith("uuid:") && file.endsWith(".db")) {
				// The .db extension is stripped so the name compares against a UDN.
				if (checkCacheDbName(cmd, file.substring(0, file.length()-3), param, dir)) {
					File d = new File(dir, file);
					if (!d.delete()) {
						Log.e(TAG, "cacheControl: remove failed: " + d.toString());
					}
				}
			}
		}

		return Bundle.EMPTY;
		
	}

	/**
	 * Decides per cache file: ALL deletes every file, OTHERS all but this server's (ignoring
	 * case), UDN only the exact name given, while EXPIRED never deletes a file and returns false.
	 */
	private boolean checkCacheDbName(int cmd, String file, String param, File dir) {
		
		switch (cmd) {
		case CACHE_CONTROL_CLEAR_ALL:
			return true;

		case CACHE_CONTROL_CLEAR_OTHERS:	
			if (file.equalsIgnoreCase(mUdn))  {
				return false;
			} else {
				return true;
			}
			
		case CACHE_CONTROL_CLEAR_UDN:
			return (file.equals(param)) ? true : false;

		case CACHE_CONTROL_CLEAR_EXPIRED:	
			// Other servers' files are always pruned, this server's only when mId is "0": rows
			// with DATE older than the cutoff are deleted except the one whose ID equals mId, and
			// the triggers remove their cached rows; with 3 days the cutoff is now in seconds
			// minus 259,200.
			if (sCdsCacheExpireTime <= 0) return false;
			
			// expired entries are removed from the cache database; the file itself is kept
			if (!file.equals(mUdn) || "0".equals(mId)) {
				File d = new File(dir, file + ".db");
				
				SQLiteDatabase db = null;
				for (int i=0; i<=RETRY_COUNT; i++) {
					try {
						db = SQLiteDatabase.openDatabase(d.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
						db.execSQL("delete from " + TABLE_NAME[TABLE_CACHEMGR] + " where ID != ?"
							+ " AND DATE < " + (System.currentTimeMillis() - sCdsCacheExpireTime) / 1000,
							new Object[]{String.valueOf(mId)});
						break;
					} catch (SQLiteException e) {
						Log.w(TAG, "checkCacheDbName: retry(" + i + "): " + e.toString());
						if (db != null) {
							db.close();
							db = null;
						}
						try {
							Thread.sleep(RETRY_IDLE_TIME);
						} catch (InterruptedException e2) {
						}
					} finally {
						// The finally closes the connection after each attempt, including the
						// successful one, and the result is false either way.
						if (db != null) {
							db.close();
						}
					}
				}
				if (db == null) {
					return false;
				}
			}

			return false;

		default:
			return false;
		}
	}
	
	/**
	 * Writes the current row as a DIDL-Lite document with one item element and returns it under
	 * MetaDataURI; on any exception the returned Bundle is empty, and extras holds pairs of
	 * background-music URI and protocolInfo.
	 */
	private Bundle metadataUri(String[] extras) {
		
		Bundle ret = new Bundle();
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			String ns = "";
			// With an empty namespace the prefixes are declared as ordinary xmlns attributes on
			// the root.
			serializer.startTag(ns, "DIDL-Lite");
			serializer.attribute(ns, "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
			serializer.attribute(ns, "xmlns:dc", "http://purl.org/dc/elements/1.1/");
			serializer.attribute(ns, "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
			serializer.attribute(ns, "xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
			serializer.attribute(ns, "xmlns:arib", "urn:schemas-arib-or-jp:elements-1-0/");
			serializer.attribute(ns, "xmlns:av", "urn:schemas-sony-com:av");
			serializer.startTag("", "item");
			
			String[] columns = getColumnNames();
			// Columns are regrouped so item attributes (names starting with @) come first and each
			// element is followed by its own attributes.
			String[] sortedColumns = mergeAttributesAndSortColumns(columns);
			
			int n = sortedColumns.length;
			// currently open element and its pending text
			String lastTag = null;
			// Text is held back until the element closes because XmlSerializer accepts attributes
			// only before an element's content.
			String lastValue = null;
			// Set once the res column is seen; the next res@ attribute opens the res element and
			// takes the res value as its text.
			boolean getResData = false;
			boolean slideShow = false;
			for (int i=0; i<n; i++) {
				String column = sortedColumns[i];
				// UID and _num_ are bookkeeping columns and never appear in the XML.
				if (column.equalsIgnoreCase(DlnaCdsStore.UID) || column.equalsIgnoreCase("_num_")) continue;	
				String value = getString(getColumnIndex(column));
				if (value == null) continue;
				
				// Long values of the limited properties are cut to 256 UTF-8 bytes, then any value
				// still over 1024 bytes once escaped is dropped.
				if (isProperty256Limitation(column)
					&& value.length() > MAXIMUM_PROPERTY_256_LENGTH) {
					
					value = truncateUTF8(value, MAXIMUM_PROPERTY_256_LENGTH);
	                Log.w(TAG, "DLNA [7.3.17.3], [7.3.17.4] truncate this property: " + column + " : " + value);
				}

				if (getXmlEncodeByteLength(value) > MAXIMUM_ELEMENT_VALUE_LENGTH) {
	                Log.w(TAG, "DLNA [7.3.17.1] Ignore this property: " + column + " : " + value);
					continue;
				}

				// restricted must be a single digit, so a longer number becomes 0 when zero and 1
				// otherwise; a channel number longer than 11 characters is dropped.
				if (column.equalsIgnoreCase(DlnaCdsStore.RESTRICTED)) {
					if (value.length() > 1) {
						value = Integer.valueOf(value) == 0 ? "0" : "1";
		                Log.w(TAG, "DLNA [7.3.17.2] truncate this property: " + column + " : " + value);
					}
				} else if (column.equalsIgnoreCase("upnp:channelNr")) {
					if (value.length() > 11) {
		                Log.w(TAG, "DLNA [7.3.17.2] Ignore this property: " + column + " : " + value);
						continue;
					}
				}

				// tag is the element the attribute or text belongs to; it stays res only while a
				// res element is being opened, and otherwise takes lastTag.
				String tag = "res";
				if (getResData == false) {
					if (column.equalsIgnoreCase("res")) {
						getResData = true;
						continue;
					}
					tag = lastTag;
				} else if (column.startsWith("res@")){
					if (lastTag != null) {
						if (lastValue != null) serializer.text(lastValue);
						serializer.endTag("", basename(lastTag));
					}

					serializer.startTag("", "res");
					
					lastValue = getString(getColumnIndex("res")); // shared text element: res
					getResData = false;
				} else {
					tag = lastTag;
				}

				// An attribute column with an empty element part (@id) attaches to the element
				// currently open, initially item; otherwise that element is opened if needed,
				// after closing a different open one.
				if (column.indexOf("@") >= 0) {
					String[] attribute = column.split("@");
					
					if (attribute[0].length() == 0) {
						serializer.attribute("", attribute[1], value);
						lastTag = tag;
					} else {
						if (tag == null) {
							lastTag = attribute[0];
							serializer.startTag("", basename(lastTag));
						} else {
							if (!tag.equalsIgnoreCase(attribute[0])) {
			                	if (lastValue != null) {
			                		serializer.text(lastValue);
		                        	lastValue = null;
			                	}
			                	serializer.endTag("", basename(tag));
								tag = attribute[0];
								serializer.startTag("", basename(tag));
							}
							lastTag = tag;
						}
						serializer.attribute("", attribute[1], value);
					}
					
				} else {
					// A plain element closes the open one, writing its pending text, then opens
					// itself and defers its own value.
					if (tag != null) {
						if (lastValue != null) serializer.text(lastValue);
						serializer.endTag("", basename(tag));
					}
					serializer.startTag("", basename(column));
					
					// An image item class turns on the slide-show elements added after the loop.
					if (column.equalsIgnoreCase(DlnaCdsStore.CLASS)
                        && value.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
						slideShow = true;
					}
					lastTag = column;
					lastValue = value;
				}
			}
			if (lastTag != null) {
				if (lastValue != null)
					serializer.text(lastValue);
				
				serializer.endTag("", basename(lastTag));
			}
			if (slideShow == true) {
				serializer.startTag("", "av:slideShow");
				serializer.text("1");
				serializer.endTag("", "av:slideShow");
				// Background-music entries come from extras as (URI, protocolInfo) pairs, and an
				// odd trailing entry is ignored: five entries give two pairs.
				if (extras != null && extras.length >= 2) {
					for (int i=0, m = extras.length / 2 * 2; i<m; i+=2) {
						serializer.startTag("", "av:bgmURI");
						serializer.attribute("", "av:protocolInfo", extras[i+1]);
						serializer.text(extras[i]);
						serializer.endTag("", "av:bgmURI");
					}
				}
			}
			
			serializer.endTag("", "item");
			serializer.endTag("", "DIDL-Lite");
			serializer.endDocument();
		} catch (Exception e) {
			return ret;
		}
		ret.putString("MetaDataURI", writer.toString());
		
		return ret;
	}

	private String[] mergeAttributesAndSortColumns(String[] b) {
		String lastTag;
		int n = b.length;
		String[] ret = new String[n];
	
		lastTag = "";
	
		// m is the number of columns still unplaced, kept packed at the front of b by the
		// compaction pass, which also picks the next group's name.
		for (int j=0, m = n; m > 0; m=n-j) {
			for (int i=0; i<m; i++) {
				if (b[i] != null && lastTag != null && lastTag.equalsIgnoreCase(getElementName(b[i]))) {
					ret[j] = b[i];
					b[i] = null;
					j++;
				}
			}
	
			lastTag = null;
	
			for (int i=0; i<m; i++) {
				if (b[i] == null) {
					for (int k=i+1; k<m; k++) {
						if (b[k]!= null) {
							if (lastTag == null) lastTag = getElementName(b[k]);
							b[i] = b[k];
							b[k] = null;
							break;
						}
					}
				} else if (lastTag == null)
					lastTag = getElementName(b[i]);
			}
		}
	
		return moveElementTopOfBlocks(ret);
	}

	private String[] moveElementTopOfBlocks(String[] column) {
		String lastElement;
		int i;
		int top = -1;
		int j=0;
		int n = column.length;
		String[] ret = new String[n];
		
		lastElement = "";
		
		for (i=0; i<n; i++) {
			String element = getElementName(column[i]);
			if (lastElement.equalsIgnoreCase(element)) {
				if (column[i].indexOf('@') == -1) {
					ret[top] = column[i];
				} else {
					ret[j] = column[i];
					j++;
				}
			} else {
				j++;
				if (column[i].indexOf('@') == -1) {
					ret[i] = column[i];
				} else {
					ret[j] = column[i];
					j++;
				}
				top = i;
				lastElement = element;
			}
		}
		
		return ret;
	}

	/**
	 * Text before the first @, an empty string for a leading @, or the whole name when there is no
	 * @.
	 */
	private static String getElementName(String string) {
		
		int n = string.indexOf('@');
		return (n == -1) ? string : (n == 0 ) ? "" : string.substring(0, n);
	}

	/**
	 * Removes a duplicate suffix such as -2; a name whose - is not followed by 1-9 is returned
	 * whole.
	 */
	private static String basename(String string) {
		
		int n = string.indexOf(DUP_SEPARATOR);
		return (n < 0) ? string : string.split(DUP_SEPARATOR + "[1-9]")[0];
	}

	/**
	 * Every non-ASCII character becomes a numeric reference first, so the result is ASCII and its
	 * byte count equals its length; e.g. é becomes &#233;, six bytes.
	 */
	private int getXmlEncodeByteLength(String xml) {
		
		try {
			xml = protectSpecialCharacters(xml);
			
			if (xml != null) {
				return xml.getBytes(UTF_8_ENCODING).length;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, UTF_8_ENCODING + " is not supporetd:", e);
		}
		return 0;
	}
	
	private boolean isProperty256Limitation(String name) {
		
		if (name.equalsIgnoreCase(DlnaCdsStore.TITLE)) return true;
		if (name.equalsIgnoreCase(DlnaCdsStore.CLASS)) return true;
		
		for (String a : RECOMMENDED_PROPERTY_NAMES) {
			if (a.equalsIgnoreCase(name)) return true;
		}
		
		return false;
	}

	/**
	 * Called only for measuring, since the serializer escapes text itself; returns the input
	 * object when nothing needed escaping.
	 */
	private static String protectSpecialCharacters(String value) {
		if (value == null) return null;
		StringBuffer sb = new StringBuffer();
		boolean add = false;
		for (int i=0; i<value.length(); i++) {
			char c = value.charAt(i);
			if (c == '<' || c == '&' || c == '>' || c > 0x7E || c < 0x20) {
				sb.append("&#" + (int)c + ";");
				add = true;
			} else {
				sb.append(c);
			}
		}
		
		if (add) return sb.toString();
		return value;
	}	

	/**
	 * Keeps the longest prefix whose UTF-8 size, counted per char, fits in bytes; e.g. aé with a
	 * limit of 2 counts 1 + 2 = 3 at é and returns a.
	 */
	private static String truncateUTF8(
            String str
            ,int bytes
            ) {
    
		int index = 0;
	    int getBytes = 0;
	    char c = 0;
	
	    for (int lengthInBytes = str.length() ; index < lengthInBytes ; ++index) {
	        c = str.charAt(index);
	    
	        getBytes += (c >= 0x00 && c <= 0x7f) ? 1
	            : (c >= 0x80 && c <= 0x7ff) ? 2
	            : (c >= 0x800 && c <= 0xffff) ? 3
	            : (c >= 0x10000 && c <= 0x1fffff) ? 4
	            : (c >= 0x200000 && c <= 0x03ffffff) ? 5
	            : 6;
	    
	        if (getBytes > bytes) {
	            str = str.substring(0, index);
	            return str;
	        }
	            
	    }
	    
	    return str;
	    
	}
	
    /**
     * Ignored, since the cursor always fills its own mWindow.
     */
    public void setWindow(CursorWindow window) {
    }

    /**
     * Refills mWindow from the start of the current inner window before handing it out.
     */
    @Override
    public CursorWindow getWindow() {
        fillWindow(mStartPosition[CW_CURR], mWindow);
        return mWindow;
    }

    /**
     * Copies the current window's rows into window as strings or nulls, starting from the window
     * start whatever requiredPos is, which is only range-checked; if window already holds this
     * start and column count it continues after mWindowValidRow. Copying stops at the window end,
     * the last row or a failed allocRow, and the inner cursor's position is restored afterwards.
     */
    @Override
    public void fillWindow(int requiredPos, CursorWindow window) {

        if (requiredPos < 0 || requiredPos >= getCount()) {
            return;
        }

        int curWinRowPos = mCursorWindow[CW_CURR].getPosition();

        // be freed in a finally block.
        window.acquireReference();
        try {

            int startPos = mStartPosition[CW_CURR];                     
            int newColumnCount = getColumnCount();       
            
            int pos;
            if ((window.getStartPosition() == startPos)
                    && (mWindowValidColumns == newColumnCount)) {
                // continue after the rows already filled
                pos = mWindowValidRow + 1;
            } else {
                window.clear();
                window.setStartPosition(startPos);
                pos = startPos;
            }
            window.setNumColumns(newColumnCount);
            mWindowValidColumns = newColumnCount;

            for (; pos < mStartPosition[CW_CURR] + WINDOW_SIZE && mCursorWindow[CW_CURR].moveToPosition(pos - mStartPosition[CW_CURR])
                    && window.allocRow(); pos++) {

                for (int i = 0; i < newColumnCount; i++) {
                    String dbValue = mCursorWindow[CW_CURR].getString(i);
                    if (dbValue == null) {
                        if (!window.putNull(pos, i)) {
                            window.freeLastRow();
                            break;
                        }
                    } else if (!window.putString(dbValue, pos, i)) {
                        window.freeLastRow();
                        break;
                    }
                }
            }

            // Records the last row copied, e.g. 299 after rows 100..299.
            mWindowValidRow = pos - 1;

        } catch (Exception e) {
            Log.e(TAG, "fillWindow: " + requiredPos + ": " + e);

        } finally {
            window.releaseReference();
        }

        // reset Cursor original position
        mCursorWindow[CW_CURR].moveToPosition(curWinRowPos);
    }

	/**
	 * Returns the host of the first device row from UpnpServiceCp whose UDN is contained in udn;
	 * null when none matches, which the constructor turns into IllegalArgumentException.
	 */
	private String getHostFromUdn(String udn) {
		
		if (udn == null) {
            Log.e(TAG, "getHostFromUdn: Error: null udn");
        	return null;
        }

		Cursor c = mContentProvider.getContext().getContentResolver().query(UpnpServiceCp.CONTENT_URI, 
				new String[]{UpnpServiceCp.UDN, UpnpServiceCp.HOST}, 
				UpnpServiceCp.DEVICE_TYPE + " like '%:?:%'", 
				new String[]{UpnpServiceCp.MEDIA_SERVER}, null);
		if (c != null && c.moveToFirst()) {
			try {
				int udnIndex = c.getColumnIndex(UpnpServiceCp.UDN);
				int hostIndex = c.getColumnIndex(UpnpServiceCp.HOST);
				do {
					String u = c.getString(udnIndex);
					if (u != null && udn.contains(u)) {
						return c.getString(hostIndex);
					}
				} while (c.moveToNext());
			} catch (Exception e) {
				Log.e(TAG, "getHostFromUdn: " + e.toString());
			} finally {
				c.close();
			}
			Log.e(TAG, "getHostFromUdn: " + udn + ": Not found");
			return null;
		}
		Log.e(TAG, "getHostFromUdn: " + udn + ": Not found");
		if (c != null) {
			c.close();
		}
        return null;
		
	} 
	
    /**
     * Splits a path such as /uuid:x/0 into "", uuid:x and 0 and URL-decodes each part; a path not
     * starting with / or with other than 1 to 3 segments throws IllegalArgumentException, and
     * split drops trailing empty segments.
     */
    private static String[] parseUri(String uri) {
    	
        if (!uri.startsWith("/")) {
            throw new IllegalArgumentException();
        }
        String[] args = uri.split("/");
    
    	if (args.length != 2 && args.length != 3 && args.length != 4) {
        	throw new IllegalArgumentException();
        }
    	
    	for (int i=0; i<args.length; i++) {
			args[i] = URLDecoder.decode(args[i]);
	    }
        return args;
    }

	/*
	 * serialize string array into String 
	 */
	private static String serializeStringArray(String[] array) {

		// e.g. {a, b} becomes a,b; null becomes an empty string.
		if (array == null) return "";
		String s = "";
		for (int i=0; i<array.length; i++) {
			s = s + ((i == 0) ? "" : ",") + array[i];
		}
		return s;
	}

	/*
	 * make md5 hash String from String
	 */
	private static String getMd5(String value) {
		
        // 32 lowercase hex digits of the MD5 of the UTF-8 bytes; null input or any failure gives
        // an empty string.
        if (value != null) {
            try {
                MessageDigest algorithm = MessageDigest.getInstance("MD5");
                algorithm.reset();
                byte[] digest = algorithm.digest(value.getBytes("UTF-8"));
                return byteArrayToString(digest);
            } catch (Throwable t) {
                // ignore
            }
        }
	    
	    return "";
	}

	/*
	 * make base16 String from byte array 
	 */
	private static String byteArrayToString(byte[] array) {
		
	    // Two hex digits per byte; the formatter treats a byte as unsigned here, so -1 prints ff.
	    StringBuffer sb = new StringBuffer();
	    
	    for(int i=0, length=array.length; i<length; i++){
	        sb.append(String.format("%02x", array[i]));
	    }
	    
	    return sb.toString();
	}

	/**
	 * Sets SQLiteDatabase's private statement-cache limit by reflection; where the field does not
	 * exist the exception is swallowed and the default stays.
	 */
	private void setSqlCacheSize(SQLiteDatabase db, int size) {
		try {
			Field field = SQLiteDatabase.class.getDeclaredField("mMaxSqlCacheSize");
			field.setAccessible(true);
			field.set(db, size);
		} catch (Exception e) {
		}
	}

	/**
	 * Turns ', ", @, :, . and - into the five-character codes _aps_, _dqu_, _atm_, _col_, _dot_
	 * and _min_, e.g. res@size becomes res_atm_size; null gives an empty string.
	 */
	private static String nc(String column) {
		
		if (column == null) {
			Log.w(TAG, "nc(null)");
			return "";
		}


		return new String(column).replace("'", "_aps_").replace("\"", "_dqu_")
			.replace("@", "_atm_").replace(":", "_col_").replace(
			".", "_dot_").replace("-", "_min_");
	}

    /**
     * Escapes each space-separated token of a selection with nc, except inside a quoted literal,
     * which runs from a token starting with ' or " to one ending with the same quote; e.g.
     * dc:title = 'a:b' becomes dc_col_title = 'a:b' with a trailing space.
     */
    private static String ncl(String l) {

        if (l == null) return "";
        String[] s = l.split(" ");
        StringBuffer sb = new StringBuffer();

        boolean literal = false;
        char a = 0;
        for (String n : s) {
            char c = n.length() > 0 ? n.charAt(0) : 0;
            if (c == '\'' || c == '"') {
                a = c;
                literal = true;
            }
            sb.append(literal ? n : nc(n));
            sb.append(" ");
            if (literal && n.length() > 0 && n.charAt(n.length() - 1) == a) {
                literal = false;
            }
        }
        
        return sb.toString();
    }
	
	/**
	 * Reverses nc: at each underscore it checks whether the next four characters match a table key
	 * and, if so, writes the original character and skips five; any other underscore is kept.
	 * Every key is four characters ending in _, which the skip of five relies on.
	 */
	private static String rnc(String column) {
		
		if (column == null) {
			Log.w(TAG, "rnc(null)");
			return "";
		}

        StringBuilder builder = new StringBuilder();

        int count = column.length();
        for (int i = 0; i < count;) {

            int j = column.indexOf('_', i);
            if (j < 0) {
                builder.append(column.subSequence(i, count));
                break;
            }

            if (j > i) {
                builder.append(column.subSequence(i, j));
            }

            boolean found = false;
            for (int l = 0; l < sReverseConversionTable.length; l += 2) {
                if (column.startsWith(sReverseConversionTable[l], j + 1)) {
                    i = j + 5;
                    builder.append(sReverseConversionTable[l+1]);
                    found = true;
                    break;
                }
            }
            if (!found) {
                builder.append('_');
                i = j + 1;
            }

        }

        return builder.toString();
    }

    /**
     * Looked up once when the class loads; null where SQLiteCursor has no such method, in which
     * case loadCursorWindow skips the call.
     */
    private static Method sSetLoadStyle;

    static {
        try {
            sSetLoadStyle = SQLiteCursor.class.getMethod("setLoadStyle", new Class[] {int.class, int.class});
        } catch (NoSuchMethodException e) {
            sSetLoadStyle = null;
        }
    }
}
