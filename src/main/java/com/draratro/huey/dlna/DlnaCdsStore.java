package com.draratro.huey.dlna;

import android.net.Uri;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class DlnaCdsStore
{
    // Authority: content://com.draratro.huey.dlna.cds
    public static final String AUTHORITY = "com.draratro.huey.dlna.cds";
    /**
     * Ends in "/" so that the builders can append the UDN directly as the first path segment.
     */
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    // COLUMNS for DLNA CDS ROP
    public static final String ID                 = "@id";
    public static final String PARENT_ID          = "@parentID";
    public static final String RESTRICTED         = "@restricted";
    public static final String REF_ID             = "@refID";
    public static final String RESPONSE_ORDER     = "_num_";
    public static final String UID                = "_id";      // for "Android Cursor"
    public static final String TITLE              = "dc:title";
    public static final String CREATOR            = "dc:creator";
    public static final String DATE               = "dc:date";
    public static final String CLASS              = "upnp:class";
    public static final String ARTIST             = "upnp:artist";
    public static final String ALBUM_ART          = "upnp:albumArtURI";
    /**
     * Attribute columns are written as element name + "@" + attribute, e.g.
     * "upnp:albumArtURI@dlna:profileID".
     */
    public static final String PROFILE_ID         = ALBUM_ART + "@dlna:profileID";
    public static final String ALBUM              = "upnp:album";
    public static final String GENRE              = "upnp:genre";
    public static final String RES                = "res";
    public static final String PROTOCOLINFO       = RES+"@protocolInfo";
    public static final String DURATION           = RES+"@duration";
    public static final String RESOLUTION         = RES+"@resolution";

    // OBJECT CLASS
    public static final String OBJECT_CONTAINER             = "object.container";
    public static final String OBJECT_CONTAINER_ALBUM_MUSIC_ALBUM = "object.container.album.musicAlbum";
    public static final String OBJECT_ITEM                  = "object.item";
    public static final String OBJECT_ITEM_IMAGE_ITEM       = "object.item.imageItem";
    public static final String OBJECT_ITEM_AUDIO_ITEM       = "object.item.audioItem";
    public static final String OBJECT_ITEM_VIDEO_ITEM       = "object.item.videoItem";

    // MIME TYPE
    // For "Android Cursor": <type>[/subtype]
    public static final String TYPE_METADATA      = "vnd.android.cursor.item/vnd.cds.file";  // for single response
    public static final String TYPE_OBJECT        = "vnd.android.cursor.dir/vnd.cds.list";   // for multiple response
    public static final String TYPE_SEARCH        = "vnd.android.cursor.search/vnd.cds.list";// for search with a pseudo URI

    // Query options
    public static final String OPTION_METADATA   = "metadata";
    public static final String OPTION_BROWSE     = "browse";
    public static final String OPTION_SEARCH     = "search";

    // Public Query options
    public static final String OPTION_SYSTEM_UPDATE_ID = "system_update_id";
    public static final String OPTION_CLEAR_CACHE = "clear_cache";
    public static final String OPTION_WAIT_THREAD_TERMINATION = "wait_thread_termination";

    /**
     * Returns object id (2nd path segment) in the given URI.
     *
     * @return ObjectId (not null)
     */
    public static String getIdFromUri(final Uri uri) {
        if (uri == null) throw new IllegalArgumentException("uri is null");

        // Path segments exclude the authority, so segment 0 is the UDN and segment 1 is the object
        // id.
        final List<String> paths = uri.getPathSegments();
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Invalid Uri");
        }

        // The builders write the id with URLEncoder.encode, which escapes "/" so an id like "0/1"
        // stays one segment as "0%2F1", and writes a space as "+". Decoding here restores the id.
        final String[] encodedPaths = uri.getEncodedPath().replaceFirst("^/+", "").split("/+");
        final String objectId = URLDecoder.decode(encodedPaths[1]);
        return objectId;
    }

    /**
     * Returns URI for getting metadata
     *
     * @param udn UDN of DMS server
     * @param objectId object id
     * @return metadata URI
     */
    public static Uri getMetadataUri(final String udn, final String objectId) {
        // An empty UDN would leave the first path segment empty, and the object id would no longer
        // be the second segment.
        if (udn == null || udn.length() == 0) throw new IllegalArgumentException("udn is null or empty string");
        if (objectId == null || objectId.length() == 0) throw new IllegalArgumentException("id is null or empty string");

        // getOptionBoolean(uri, OPTION_METADATA) reads this flag back as true.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/"
                + URLEncoder.encode(objectId) + "?" + OPTION_METADATA + "=" + true);
    }

    /**
     * Returns URI for browsing DIDL objects
     *
     * @param udn UDN of DMS server
     * @param objectId object id
     * @return object URI
     */
    public static Uri getObjectUri(final String udn, final String objectId) {
        if (udn == null || udn.length() == 0) throw new IllegalArgumentException("udn is null or empty string");
        if (objectId == null || objectId.length() == 0) throw new IllegalArgumentException("id is null or empty string");

        // No browse parameter is written. getOptionBoolean treats an absent "browse" as true, so
        // this URI still browses.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/"
                + URLEncoder.encode(objectId) + "?" + OPTION_WAIT_THREAD_TERMINATION + "=" + true);
    }

    /**
     * Get a boolean value for the given option.
     *
     * This can retrieve a boolean value when it is contained in the query string in the given URI.<br>
     * When no query is specified, this method does a special processing for the boolean value which
     * can hold the default value except false.
     * @param uri URI of a pseudo Cds Server(Data Provider)
     * @param query query string to search
     * @return If option's value is true then returns true, otherwise false.
     */
    public static boolean getOptionBoolean(final Uri uri, String query) {
        // A null uri or null option name always yields false.
        if (uri != null && query != null) {
            final String ret = uri.getQueryParameter(query);
            // An explicit value in the query always wins. The defaults below apply only when the
            // parameter is absent.
            if (ret != null) {
                // True only for "true" in any letter case. "1" or "yes" give false.
                return Boolean.valueOf(ret);
            } else if (query.equalsIgnoreCase(OPTION_SYSTEM_UPDATE_ID) || query.equalsIgnoreCase(OPTION_BROWSE)) {
                // these options default to true
                return true;
            }
        }
        // Any other option that is absent counts as false.
        return false;
    }

    /**
     * Returns pseudo URI for getting pseudo cursor
     *
     * @param udn UDN of DMS server
     * @param suffix suffix for URI
     * @return pseudo URI
     */
    public static Uri getPseudoSearchUri(final String udn, final String suffix) {
        if (udn == null || udn.length() == 0) throw new IllegalArgumentException("udn is null or empty string");
        if (suffix == null || suffix.length() == 0) throw new IllegalArgumentException("suffix is null or empty string");

        return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + suffix + "/");
    }

    /**
     * Returns URI for getting search cursor
     *
     * @param udn UDN of DMS server
     * @param objectId object id
     * @return search URI
     */
    public static Uri getSearchUri(final String udn, final String objectId) {
        if (udn == null || udn.length() == 0) throw new IllegalArgumentException("udn is null or empty string");
        if (objectId == null || objectId.length() == 0) throw new IllegalArgumentException("id is null or empty string");

        // Marks the URI as a search. getOptionBoolean(uri, OPTION_SEARCH) reads this back as true.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/"
                + URLEncoder.encode(objectId) + "?" + OPTION_SEARCH + "=" + true);
    }

    /**
     * Returns UDN (1st path segment) in the given URI.
     *
     * @return UDN (not null)
     */
    public static String getUdnFromUri(final Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }

        final List<String> paths = uri.getPathSegments();
        if (paths.size() < 1) {
            throw new IllegalArgumentException("Invalid Uri");
        }

        // Unlike the object id, the UDN is not passed through URLDecoder, because the builders
        // insert it without URLEncoder.
        final String udn = paths.get(0);
        return udn;
    }

    /**
     * Holds only static members. The constructor is protected so the class is not instantiated
     * directly but can still be subclassed.
     */
    protected DlnaCdsStore() {
        // nothing to do
    }

    /**
     * Defines common column for CDS classes and CdsProvider
     *
     */
    public class Cursor
    {
        // Extra column, this is not for CDS services.
        public static final String EXTRA_TOTAL_MATCHES = "TotalMatches";
        public static final String EXTRA_BROWSE_STATUS = "BrowseStatus";
        public static final String EXTRA_BROWSE_ERROR = "BrowseError";
            // The possible values of BROWSE_STATUS
            public static final String BROWSE_STATUS_INITIATED = "INITIATED";
            public static final String BROWSE_STATUS_RUNNING = "RUNNING";
            public static final String BROWSE_STATUS_ABORTED = "ABORTED";
            public static final String BROWSE_STATUS_FINISHED = "FINISHED";
            public static final String BROWSE_STATUS_OK = "OK";
            public static final String BROWSE_STATUS_SELECT_SERVER_ERROR = "SEVER_NOT_FOUND"; // MediaServer not found.

        public static final String EXTRA_ERROR_NUMBER = "ErrorNo";
        public static final String EXTRA_ERROR_MESSAGE = "ErrorMsg";

        // Message to cursor
        public static final String RESPOND_CLEAR_CACHE_ALL = "ClearCacheAll";
        public static final String RESPOND_CLEAR_CACHE_UDN = "ClearCacheUDN";
        public static final String RESPOND_CLEAR_CACHE_OTHERS = "ClearCacheOthers";
        public static final String RESPOND_CLEAR_CACHE_EXPIRED = "ClearCacheExpired";

        public static final String RESPOND_SET_STATUS = "SetBgThreadStatus";    // Specify Run/Pause for the "background thread".
        public static final String RESPOND_GET_STATUS = "GetBgThreadStatus";    // Get Run/Pause for the "background thread".
            /**
             * Values reported for RESPOND_GET_STATUS. -1 means the state is unknown.
             */
            public static final int STATUS_UNKNOWN = -1;
            public static final int STATUS_PAUSED = 0;
            public static final int STATUS_RUNNING= 1;

        public static final String RESPOND_METADATA_URI = "MetaDataURI";
        public static final String RESPOND_DUMP_CACHED_DATABASE = "DumpCachedDatabase";
        public static final String RESPOND_CLOSE_CURSOR = "CloseCursor";

        /**
         * All fields are compile-time constants, which is why they can be static inside this
         * non-static inner class.
         */
        protected Cursor() {
        }
    }

    // Maps media store column names to CDS column names
    public static final HashMap<String,String> COLUMNAME_MAP = new HashMap<String,String>();
    static {
        // Keys are media store column names, and values are the CDS columns above. For example,
        // "_data" maps to "res", the resource element.
        COLUMNAME_MAP.put("title", TITLE);
        COLUMNAME_MAP.put("date_added", DATE);
        COLUMNAME_MAP.put("_data", RES);
        COLUMNAME_MAP.put("album", ALBUM);
        COLUMNAME_MAP.put("artist", ARTIST);
        // Duration maps to an attribute of res ("res@duration"), not to an element of its own.
        COLUMNAME_MAP.put("duration", DURATION);
    }
}
