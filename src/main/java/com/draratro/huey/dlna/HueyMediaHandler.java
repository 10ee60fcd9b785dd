package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.draratro.huey.dlna.util.ResAttrs;
import com.draratro.huey.dlna.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * HueyMediaHandler handles Media Object end point functions.
 */
public class HueyMediaHandler {
    private static final String TAG = "Huey";

    protected ContentResolver mContentResolver;
    /**
     * Cache mapping album ID to album-art path, rebuilt by createAlbumArtList on each first-page
     * music browse. null means the album query failed, and getMusicAlbumArt then queries per
     * album. An empty list means no album has art.
     */
    private List<AlbumArtInfo> mAlbumArtInfoList;
    /**
     * Title used in place of an empty genre name; setUncategorizedGenreName replaces it.
     */
    private String mMusicUncategorizedGenre = MUSIC_UNCATEGORIZED_GENRE;

    /**
     * Shared by every instance and by every date helper below. Each use calls clear() before
     * setting it.
     */
    private static Calendar sCalendar = Calendar.getInstance();
    /**
     * Milliseconds added to every DATE_TAKEN value before it is grouped into dates or reported. It
     * is static, so setTimeOffset affects all instances at once. The start and end times built for
     * range selections do not include it.
     */
    private static long sTimeOffset = 0;

    /**
     * These are the decimal place values that pack a date into YYYYMMDD. Example: 20110305 / YEAR
     * = 2011 and (20110305 − 20110000) / MONTH = 3.
     */
    private static final int YEAR = 10000;
    private static final int MONTH = 100;
    private static final int DEFAULT_OFFSET = 0;
    /**
     * This is the page size used when a caller asks for 0 objects, a negative count, or more than
     * 50.
     */
    private static final int DEFAULT_LIMIT = 50;
    /**
     * Upper bound, in UTF-8 bytes, for titles, names and other display strings passed through
     * truncateUTF8.
     */
    private static final int MAX_STRING_LENGTH = 256;
    /**
     * These are the category codes for path[2]. Each group is read only by its own switch, so
     * values repeat across media types; MUSIC_ALBUMS and ALL_PHOTOS are both 3.
     */
    private static final int MUSIC_PLAYLISTS = 1;
    private static final int MUSIC_ARTISTS = 2;
    private static final int MUSIC_ALBUMS = 3;
    private static final int MUSIC_GENRES = 4;
    private static final int ALL_MUSIC_SONGS = 5;
    private static final int ALL_PHOTOS = 3;
    private static final int PHOTO_ALBUMS = 1;
    private static final int PHOTO_TAKEN_DATES = 2;
    private static final int VIDEO_GENRES = 2;
    private static final int VIDEO_TAKEN_DATES = 3;
    private static final int VIDEO_PLAYLISTS = 1;
    private static final int ALL_VIDEOS = 4;

    /**
     * Volume name passed to MediaStore.Audio.Genres.Members.getContentUri.
     */
    private static final String EXTERNAL = "external";
    private static final int DESC_ORDER = -1;
    /**
     * Upper bound, in UTF-8 bytes, for MIME type strings.
     */
    private static final int MAX_MIME_TYPE_LENGTH = 64;
    private static final String DESC = " DESC";
    private static final String MUSIC_UNCATEGORIZED_GENRE = "Uncategorized Genre";

    /**
     * Constructor.
     * 
     * @param context Activity's context
     */
    public HueyMediaHandler(Context context) {
        // Only the content resolver is kept from the context.
        mContentResolver = context.getContentResolver();
    }

    /**
     * Converts DATE_TAKEN to YYYYMMDD.
     * 
     * @param dateTime in milliseconds
     * @return the date value as YYYYMMDD
     */
    private int convertDateTimeToDate(long dateTime) {
        // Reuses the shared calendar; clear() first, so nothing left by getTimeInMillis affects
        // the reading. Fields are read in the default time zone.
        sCalendar.clear();
        sCalendar.setTimeInMillis(dateTime);

        int year = sCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based. Example: 2011-03-05 gives 2011 * 10000 + 3 * 100 + 5 =
        // 20110305, which sorts and compares as a plain int.
        int month = sCalendar.get(Calendar.MONTH) + 1;
        int day = sCalendar.get(Calendar.DAY_OF_MONTH);

        return (year * YEAR) + (month * MONTH) + day;
    }

    /**
     * Converts the 'date' parameter from YYYYMMDD format to YYYY-M-D.
     * 
     * @param date as yyyyMMDD format
     * @return the date in string format
     */
    private String convertDateToString(int date) {
        // No zero padding is added. Example: 20110305 gives "2011-3-5", and 20111225 gives
        // "2011-12-25".
        int year = date / YEAR;
        date = date - (year * YEAR);

        int month = date / MONTH;
        date = date - (month * MONTH);

        int day = date;

        StringBuffer sb = new StringBuffer();
        sb.append(year).append("-");
        sb.append(month).append("-");
        sb.append(day);

        return sb.toString();
    }

    /**
     * Converts day into a 2-digit string.
     * 
     * @param day the day in integer
     * @return day in string format
     */
    private String convertDayToString(int day) {
        StringBuilder sb = new StringBuilder();

        // Pads to two digits: 5 gives "05", and 17 gives "17".
        if (day < 10) {
            sb.append("0");
        }

        sb.append(day);

        return sb.toString();
    }

    /**
     * Converts month and day into a string.
     * 
     * @param monthAndDay As MMDD value (e.g. 1201 for December 1st)
     * @return the date in string format ("12-01", for the above example)
     */
    private String convertMonthDayToString(int monthAndDay) {
        StringBuilder sb = new StringBuilder();

        // Example: 305 splits into month 3 and day 5, giving "03-05".
        int month = monthAndDay / MONTH;
        int day = monthAndDay - (month * MONTH);

        if (month < 10) {
            sb.append("0");
        }

        sb.append(month);
        sb.append("-");

        if (day < 10) {
            sb.append("0");
        }

        sb.append(day);

        return sb.toString();
    }

    /**
     * Converts month into a 2-digit string.
     * 
     * @param month
     * @return month in string format
     */
    private String convertMonthToString(int month) {
        StringBuilder sb = new StringBuilder();

        // Pads to two digits: 3 gives "03", and 11 gives "11".
        if (month < 10) {
            sb.append("0");
        }

        sb.append(month);

        return sb.toString();
    }

    /**
     * Converts year into a string (e.g. 2005).
     * 
     * @param year year integer value
     * @return year as string
     */
    private String convertYearToString(int year) {
        // No padding is added: 2011 gives "2011".
        return year + "";
    }

    /**
     * Creates AlbumArtInfo objects from ContentProvider entries and store them into
     * mAlbumArtInfoList. It is called when we browse a music content for the 1st time.
     */
    private void createAlbumArtList() {
        // Loads every album's art path in one query, so getMusicSongs can resolve album art per
        // row without one query per song.
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART
        };

        // Query for music albums
        Cursor cursor = mContentResolver.query(uri, projection, null, null, null);
        // null, not an empty list, tells getMusicAlbumArt to fall back to querying the provider.
        if (cursor == null) {
            mAlbumArtInfoList = null;
            return;
        }

        int count = cursor.getCount();
        // An empty list makes every later lookup return null without touching the provider.
        if (count == 0) {
            cursor.close();
            mAlbumArtInfoList = new ArrayList<AlbumArtInfo>();
            return;
        }

        mAlbumArtInfoList = new ArrayList<AlbumArtInfo>(count);

        int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        int albumArtCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

        if (cursor.moveToFirst()) {
            do {
                String albumArtPath = cursor.getString(albumArtCol);
                // Albums without art are left out. A lookup for them finds nothing and yields
                // null, as the provider query would.
                if (albumArtPath != null) {
                    AlbumArtInfo albumArtInfo = new AlbumArtInfo(cursor.getInt(albumIdCol),
                            albumArtPath);
                    mAlbumArtInfoList.add(albumArtInfo);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Browse all songs.
     * 
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getAllMusicSongs(int limit, int offset) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE
        };

        // The album-art cache is refreshed only on the first page (offset 0); later pages of the
        // same browse reuse it.
        if (offset == DEFAULT_OFFSET) {
            createAlbumArtList();
        }

        // This count covers the whole table, while the cursor below holds one page. totalMatches
        // is what lets the caller page further.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(MediaStore.Audio.Media.TITLE, limit, offset));

        // offset is passed as prevCount, so each song's ref index is its absolute position.
        // Example: the third row of the page at offset 50 gets 52.
        return getMusicSongs(totalMatches, cursor, offset);
    }

    /**
     * Browse all photos.
     * 
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyPhotoBrowseResult getAllPhotos(int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };

        // Counts the whole table, whatever limit and offset are.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(MediaStore.Images.Media.DATE_TAKEN, limit, offset));

        return getPhotos(totalMatches, cursor);
    }

    /**
     * Browse all Photos taken in a given year.
     * 
     * @param year Taken year
     * @return browse result.
     */
    private HueyPhotoBrowseResult getAllPhotosByYear(int year, int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };

        // Builds a half-open range from 1 January of the year to 1 January of the next, both at
        // local midnight.
        long startDate = getTimeInMillis(year, 1, 1);
        long endDate = getTimeInMillis(year + 1, 1, 1);

        String selectionStr = startDate + " <= " + MediaStore.Images.Media.DATE_TAKEN + " AND " +
                MediaStore.Images.Media.DATE_TAKEN + " < " + endDate;

        int totalMatches = getTotalMatches(uri, selectionStr);

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Images.Media.DATE_TAKEN, limit, offset));

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        return getPhotos(totalMatches, cursor);
    }

    /**
     * Browse all Photos taken in a given year and month.
     * 
     * @param year Taken year
     * @param month Taken month
     * @return browse result.
     */
    private HueyPhotoBrowseResult getAllPhotosByYearMonth(int year, int month, int limit,
            int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };

        long startDate = getTimeInMillis(year, month, 1);
        // month + 1 may be 13. The lenient calendar turns that into January of the next year, so
        // December ends at 1 January of year + 1.
        long endDate = getTimeInMillis(year, month + 1, 1);

        String selectionStr = startDate + " <= " + MediaStore.Images.Media.DATE_TAKEN + " AND " +
                MediaStore.Images.Media.DATE_TAKEN + " < " + endDate;

        int totalMatches = getTotalMatches(uri, selectionStr);

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Images.Media.DATE_TAKEN, limit, offset));

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        return getPhotos(totalMatches, cursor);
    }

    /**
     * Browse all videos.
     * 
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyVideoBrowseResult getAllVideos(int limit, int offset) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
        };

        int totalMatches = getTotalMatches(uri, null);

        // Videos page newest first; getVideoRefIdIdx counts later dates so its index follows this
        // order.
        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(MediaStore.Video.Media.DATE_TAKEN + DESC, limit, offset));

        return getVideos(totalMatches, cursor);
    }

    /**
     * Gets the image thumbnail path from MediaStore.Images.Thumbnails table.
     * 
     * @param imageId a image id
     * @return an image thumbnail path.
     */
    private String getImageThumbData(int imageId) {
        // Looks up the stored thumbnail for one image. If several rows match, only the first is
        // used. Returns null when the query fails or no row exists.
        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Thumbnails.DATA
        };
        String selectionStr = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId;

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null, null);

        if (cursor == null) {
            return null;
        }

        String thumbPath = null;
        if (cursor.moveToFirst()) {
            int dataIdx = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            thumbPath = cursor.getString(dataIdx);
        }
        cursor.close();

        return thumbPath;
    }

    /**
     * Gets a limit value. If provided parameter "limit" is invalid, a default value is returned.
     * 
     * @param limit (the maximum number of search objects that should be returned)
     * @return finalized limit value
     */
    private int getLimit(int limit) {
        // Clamps to 1..50; anything else becomes 50. Example: 0 gives 50, 20 gives 20, and 120
        // gives 50.
        if ((limit > 0) && (limit <= DEFAULT_LIMIT)) {
            return limit;
        } else {
            return DEFAULT_LIMIT;
        }
    }

    /**
     * Gets an album art path of the specified album ID. mAlbumArtInfoList is used as a local
     * database for album art when it is available.
     * 
     * @param albumId a query index of music object entry 
     * @return an album art path. If no albumId is found, it returns null.
     */
    private String getMusicAlbumArt(int albumId) {
        String albumArtPath = null;

        // While the cache is present, an album missing from it gives null without asking the
        // provider. The list is searched linearly, once per song row.
        if (mAlbumArtInfoList != null) {
            for (AlbumArtInfo albumArtInfo : mAlbumArtInfoList) {
                if (albumArtInfo.getAlbumId() == albumId) {
                    albumArtPath = albumArtInfo.getAlbumArtPath();
                    break;
                }
            }
        } else {
            // This is the fallback used when createAlbumArtList could not query: one provider
            // query per call.
            Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String[] projection = new String[] {
                    MediaStore.Audio.Albums.ALBUM_ART
            };
            String selectionStr = MediaStore.Audio.Albums._ID + "=" + albumId;

            Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                int albumArtCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                albumArtPath = cursor.getString(albumArtCol);
            }

            cursor.close();
        }

        return albumArtPath;
    }

    /**
     * Gets the albums.
     * 
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicAlbums(int limit, int offset) {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.ARTIST
        };

        // Same first-page album-art cache refresh as the other music roots.
        if (offset == DEFAULT_OFFSET) {
            createAlbumArtList();
        }

        // Counts all albums, so paging applies to the album list.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(MediaStore.Audio.Albums.ALBUM, limit, offset));

        return getMusicAlbums(totalMatches, cursor);
    }

    /**
     * Gets the albums from a cursor.
     * 
     * @param totalMatches maximum number of objects that can be requested
     * @param cursor cursor which stores the query result
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicAlbums(int totalMatches, Cursor cursor) {
        // Returns null for a failed or empty query, and closes the cursor on every path that
        // reaches it.
        if (cursor == null) {
            Log.e(TAG, "getMusicAlbums: cursor is null.");
            return null;
        }

        int itemsCount = cursor.getCount();
        if (itemsCount == 0) {
            cursor.close();
            return null;
        }

        int idCol = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        int albumCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
        int albumArtCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
        int artistCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);

        // The array is sized from getCount() and gets one slot per row, so it matches the page
        // exactly.
        HueyMusicObject[] hueyMusicObjs = new HueyMusicObject[itemsCount];

        if (cursor.moveToFirst()) {
            int idx = 0;
            do {
                hueyMusicObjs[idx] = new HueyMusicObject();

                int albumId = cursor.getInt(idCol);
                hueyMusicObjs[idx].setMediaId(albumId);

                String album = cursor.getString(albumCol);
                hueyMusicObjs[idx].setTitle(truncateUTF8(album, MAX_STRING_LENGTH));

                hueyMusicObjs[idx].setAlbumArt(cursor.getString(albumArtCol));

                String artist = cursor.getString(artistCol);
                hueyMusicObjs[idx].setArtist(truncateUTF8(artist, MAX_STRING_LENGTH));

                // mediaId and refId are both the album ID.
                hueyMusicObjs[idx].setRefId(albumId);

                idx++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        HueyMusicBrowseResult result = new HueyMusicBrowseResult();
        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyMusicObjs);

        return result;
    }

    /**
     * Gets the albums of a given music artist.
     * 
     * @param artistId of the music artist to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicAlbumsByArtist(int artistId, int limit, int offset) {
        /* 
         * first query the songs of the artist, then remove duplicate albums 
         */
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Media.ALBUM_ID
        };
        String selectionStr = MediaStore.Audio.Media.ARTIST_ID + "=" + artistId;
        // Sorting by ALBUM_ID puts each album's songs together, so the comparison with the
        // previous ID below removes duplicates in one pass.
        String sortStr = MediaStore.Audio.Media.ALBUM_ID;

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null, sortStr);

        if (cursor == null) {
            Log.e(TAG, "getMusicAlbumsByArtist: cursor is null.");
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        // -1 opens the first run; this works as long as no album has ID -1.
        int albumId = -1;
        List<String> albumIdList = new ArrayList<String>();

        if (cursor.moveToFirst()) {
            do {
                // Keeps one entry per run of equal album IDs. Example: 7, 7, 9, 9, 9, 12 gives 7,
                // 9, 12.
                if (cursor.getInt(albumIdCol) != albumId) {
                    albumId = cursor.getInt(albumIdCol);
                    albumIdList.add(String.valueOf(albumId));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int numAlbums = albumIdList.size();
        String[] albumIds = new String[numAlbums];
        albumIdList.toArray(albumIds);

        uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        projection = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.ARTIST
        };
        // Builds a selection such as "_id=7 OR _id=9 OR _id=12".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numAlbums; i++) {
            if (i != 0) {
                sb.append(" OR ");
            }
            sb.append(MediaStore.Audio.Albums._ID + "=");
            sb.append(albumIds[i]);
        }
        selectionStr = sb.toString();

        // Counts albums, not songs, so paging applies to the album list.
        int totalMatches = getTotalMatches(uri, selectionStr);

        cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Audio.Albums.ALBUM, limit, offset));

        return getMusicAlbums(totalMatches, cursor);
    }

    /**
     * Gets the albums of a given genre.
     * 
     * @param genreId of the genre to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicAlbumsByGenre(int genreId, int limit, int offset) {
        /* 
         * first query the songs of the genre, then remove duplicate albums 
         */
        Uri uriGenre = MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, genreId);
        String[] projection = new String[] {
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.ARTIST_ID,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.YEAR
        };
        // Rows are songs of the genre, so LIMIT and OFFSET count songs. One page can hold fewer
        // than limit albums once duplicates are removed.
        String sortStr = MediaStore.Audio.Genres.Members.ALBUM;

        Cursor cursor = mContentResolver.query(uriGenre, projection, null, null,
                getSortOrder(sortStr, limit, offset));

        return getMusicAlbumsOfGenre(cursor);
    }

    /**
     * Gets the albums of a given genre and artist.
     * 
     * @param genreId of the genre to search for
     * @param artistId of the music artist to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicAlbumsByGenreArtist(int genreId, int artistId, int limit,
            int offset) {
        /* 
         * first query the songs of the genre and artist, then remove duplicate albums 
         */
        Uri uriGenre = MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, genreId);
        String[] projection = new String[] {
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.ARTIST_ID,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.YEAR
        };
        // Takes only the genre's songs by this artist; albums are then collapsed as in
        // getMusicAlbumsByGenre.
        String selectionStr = MediaStore.Audio.Genres.Members.ARTIST_ID + "=" + artistId;
        String sortStr = MediaStore.Audio.Genres.Members.ALBUM;

        Cursor cursor = mContentResolver.query(uriGenre, projection, selectionStr, null,
                getSortOrder(sortStr, limit, offset));

        return getMusicAlbumsOfGenre(cursor);
    }

    /**
     * Gets the albums of a genre.
     * 
     * @param cursor cursor which stores the genre members query result
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicAlbumsOfGenre(Cursor cursor) {
        if (cursor == null) {
            Log.e(TAG, "getMusicAlbumsOfGenre: cursor is null.");
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // The cursor holds one row per song of the genre.
        int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID);
        int albumCol = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM);
        int artistIdCol = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST_ID);
        int artistCol = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST);
        int yearCol = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.YEAR);

        List<HueyMusicObject> albumObjList = new ArrayList<HueyMusicObject>();
        // -1 opens the first run; this works as long as no album has ID -1.
        int albumId = -1;

        if (cursor.moveToFirst()) {
            do {
                // Rows are sorted by album name, so one album's songs arrive together and a new
                // album ID starts a new entry.
                if (cursor.getInt(albumIdCol) != albumId) {
                    albumId = cursor.getInt(albumIdCol);

                    HueyMusicObject hueyMusicObj = new HueyMusicObject();

                    String album = cursor.getString(albumCol);

                    hueyMusicObj.setMediaId(albumId);
                    hueyMusicObj.setTitle(truncateUTF8(album, MAX_STRING_LENGTH));
                    hueyMusicObj.setArtistId(cursor.getInt(artistIdCol));
                    hueyMusicObj.setArtist(truncateUTF8(cursor.getString(artistCol),
                            MAX_STRING_LENGTH));
                    hueyMusicObj.setYear(cursor.getInt(yearCol));

                    albumObjList.add(hueyMusicObj);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int itemsCount = albumObjList.size();
        HueyMusicObject[] hueyMusicObjs = new HueyMusicObject[itemsCount];
        albumObjList.toArray(hueyMusicObjs);

        HueyMusicBrowseResult result = new HueyMusicBrowseResult();
        // totalMatches is the number of distinct albums collected from this page.
        result.setTotalMatches(itemsCount);
        result.setHueyObjects(hueyMusicObjs);

        return result;
    }

    /**
     * Gets the artists.
     * 
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicArtists(int limit, int offset) {
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST
        };

        // Same first-page album-art cache refresh as the other music roots.
        if (offset == DEFAULT_OFFSET) {
            createAlbumArtList();
        }

        // Counts all artists, so paging applies to the artist list.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(MediaStore.Audio.Artists.ARTIST, limit, offset));

        return getMusicArtsits(totalMatches, cursor);
    }

    /**
     * Gets the artists of a given genre.
     * 
     * @param genreId of the genre to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicArtistsByGenre(int genreId, int limit, int offset) {
        /* 
         * first query the songs of the genre, then remove duplicate artists 
         */
        Uri uriGenre = MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, genreId);
        String[] projection = new String[] {
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.ARTIST_ID,
                MediaStore.Audio.Genres.Members.ARTIST
        };
        // Rows are songs of the genre, so LIMIT and OFFSET count songs. A page can hold fewer than
        // limit artists once duplicates are removed.
        String sortStr = MediaStore.Audio.Genres.Members.ARTIST;

        Cursor cursor = mContentResolver.query(uriGenre, projection, null, null,
                getSortOrder(sortStr, limit, offset));

        return getMusicArtistsOfGenre(cursor);
    }

    /**
     * Gets the artists of a genre.
     * 
     * @param cursor cursor which stores the genre members query result
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicArtistsOfGenre(Cursor cursor) {
        if (cursor == null) {
            Log.e(TAG, "getMusicArtistsOfGenre: cursor is null.");
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int artistIdCol = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST_ID);
        int artistCol = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST);

        List<HueyMusicObject> artistObjList = new ArrayList<HueyMusicObject>();
        int artistId = -1;

        if (cursor.moveToFirst()) {
            do {
                // Collapses runs of equal artist IDs. Sorting by artist name keeps an artist's
                // songs together.
                if (cursor.getInt(artistIdCol) != artistId) {
                    artistId = cursor.getInt(artistIdCol);

                    HueyMusicObject hueyMusicObj = new HueyMusicObject();

                    hueyMusicObj.setMediaId(artistId);

                    String artist = cursor.getString(artistCol);
                    hueyMusicObj.setTitle(truncateUTF8(artist, MAX_STRING_LENGTH));

                    artistObjList.add(hueyMusicObj);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int itemsCount = artistObjList.size();
        HueyMusicObject[] hueyMusicObjs = new HueyMusicObject[itemsCount];
        artistObjList.toArray(hueyMusicObjs);

        HueyMusicBrowseResult result = new HueyMusicBrowseResult();
        // totalMatches is the number of distinct artists collected from this page.
        result.setTotalMatches(itemsCount);
        result.setHueyObjects(hueyMusicObjs);

        return result;
    }

    /**
     * Gets the artists.
     * 
     * @param totalMatches maximum number of objects that can be requested
     * @param cursor cursor which stores the query result
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicArtsits(int totalMatches, Cursor cursor) {
        if (cursor == null) {
            Log.e(TAG, "getMusicArtists: cursor is null.");
            return null;
        }

        int itemsCount = cursor.getCount();
        if (itemsCount == 0) {
            cursor.close();
            return null;
        }

        int idCol = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
        int artistCol = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);

        HueyMusicObject[] hueyMusicObjs = new HueyMusicObject[itemsCount];

        if (cursor.moveToFirst()) {
            int idx = 0;
            do {
                hueyMusicObjs[idx] = new HueyMusicObject();

                int artist_id = cursor.getInt(idCol);

                hueyMusicObjs[idx].setMediaId(artist_id);

                String artist = cursor.getString(artistCol);
                hueyMusicObjs[idx].setTitle(truncateUTF8(artist, MAX_STRING_LENGTH));
                // mediaId and refId are both the artist ID.
                hueyMusicObjs[idx].setRefId(artist_id);

                idx++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        HueyMusicBrowseResult result = new HueyMusicBrowseResult();
        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyMusicObjs);

        return result;
    }

    /**
     * Gets the genres.
     * 
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicGenres(int limit, int offset) {
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME
        };

        // Same first-page album-art cache refresh as the other music roots.
        if (offset == DEFAULT_OFFSET) {
            createAlbumArtList();
        }

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(MediaStore.Audio.Genres.NAME, limit, offset));

        if (cursor == null) {
            Log.e(TAG, "getMusicGenres: cursor is null.");
            return null;
        }

        int itemsCount = cursor.getCount();
        if (itemsCount == 0) {
            cursor.close();
            return null;
        }

        int idCol = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
        int nameCol = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);

        HueyMusicObject[] hueyMusicObjs = new HueyMusicObject[cursor.getCount()];

        // Positions each row by index. A failed move ends the loop and leaves the remaining slots
        // null.
        for (int idx = 0; idx < itemsCount; idx++) {
            if (!cursor.moveToPosition(idx)) {
                break;
            }

            hueyMusicObjs[idx] = new HueyMusicObject();

            hueyMusicObjs[idx].setMediaId(cursor.getInt(idCol));

            String genre = cursor.getString(nameCol);

            // An empty genre name is shown as mMusicUncategorizedGenre, which is "Uncategorized
            // Genre" unless setUncategorizedGenreName replaced it.
            if (genre.length() == 0) {
                genre = mMusicUncategorizedGenre;
            }

            hueyMusicObjs[idx].setTitle(truncateUTF8(genre, MAX_STRING_LENGTH));
        }

        HueyMusicBrowseResult result = new HueyMusicBrowseResult();
        // totalMatches is the row count of this page.
        result.setTotalMatches(cursor.getCount());
        result.setHueyObjects(hueyMusicObjs);

        // The cursor stays open until getCount() above has been read.
        cursor.close();

        return result;
    }

    private int getMusicRefIdIdx(int songId) {
        // Finds the song's position in the title-ordered song list. It first reads the song's
        // title, then counts songs whose title compares lower. A null cursor or a missing row at
        // any step returns -1. The song ID is bound through a ? placeholder.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;

        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Audio.Media._ID);
        sb.append("= ?");

        String whereClouse = sb.toString();
        String[] projection = new String[] {
                MediaStore.Audio.Media.TITLE
        };
        String[] selectionArgs = new String[] {
                Integer.toString(songId)
        };
        String sortOrder = MediaStore.Audio.Media.TITLE;

        // songs sorted in the alphabetical order of "title" 
        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        selectionArgs = new String[1];
        selectionArgs[0] = cursor.getString(0);
        cursor.close();

        // With count(_id) as the only column the provider returns a single row holding the count,
        // so the sortOrder passed along has no effect.
        projection = new String[] {
                "count(_id)"
        };

        sb = new StringBuilder();
        sb.append(MediaStore.Audio.Media.TITLE);
        // Example: titles A, B, B, C and a song titled C gives a count of 3.
        sb.append("< ?");

        whereClouse = sb.toString();

        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        int prevCount = cursor.getInt(0);
        cursor.close();

        boolean hasSameTitles = false;

        sb = new StringBuilder();
        sb.append(MediaStore.Audio.Media.TITLE);
        sb.append("= ?");

        whereClouse = sb.toString();

        projection = new String[] {
                "count(_id)"
        };

        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);

        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        int count = cursor.getCount();
        if (count > 1) {
            hasSameTitles = true;
        }
        cursor.close();

        if (hasSameTitles) {
            sb = new StringBuilder();
            sb.append(MediaStore.Audio.Media.TITLE);
            sb.append("= ?");
            sb.append(" and ");
            sb.append(MediaStore.Audio.Media._ID);
            sb.append("< ?");

            whereClouse = sb.toString();

            projection = new String[] {
                    "count(_id)"
            };

            selectionArgs = new String[] {
                    selectionArgs[0],
                    Integer.toString(songId)
            };

            cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
            if (cursor == null) {
                return -1;
            }

            if (!cursor.moveToFirst()) {
                cursor.close();
                return -1;
            }

            prevCount += cursor.getCount();
            cursor.close();
        }

        return prevCount;
    }

    /**
     * Gets the requested count of HueyMusicObjects that are encoded into HueyMusicBrowseResult.
     * 
     * @param totalMatches maximum number of objects that can be requested
     * @param cursor cursor which stores the query result
     * @param prevCount previous count
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongs(int totalMatches, Cursor cursor, int prevCount) {
        // Shared by all song lists outside genres. prevCount is the page offset, and it is added
        // to each row's index to give the ref index.
        if (cursor == null) {
            Log.e(TAG, "getMusicSongs: cursor is null.");
            return null;
        }

        int itemsCount = cursor.getCount();
        if (itemsCount == 0) {
            cursor.close();
            return null;
        }

        int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int albumCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int trackCol = cursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
        int yearCol = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
        int sizeCol = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int mimeTypeCol = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

        HueyMusicObject[] hueyMusicObjs = new HueyMusicObject[itemsCount];

        if (cursor.moveToFirst()) {
            int idx = 0;
            do {
                hueyMusicObjs[idx] = new HueyMusicObject();

                hueyMusicObjs[idx].setMediaId(cursor.getInt(idCol));

                String title = cursor.getString(titleCol);
                hueyMusicObjs[idx].setTitle(truncateUTF8(title, MAX_STRING_LENGTH));

                String artist = cursor.getString(artistCol);
                hueyMusicObjs[idx].setArtist(truncateUTF8(artist, MAX_STRING_LENGTH));

                String album = cursor.getString(albumCol);
                hueyMusicObjs[idx].setAlbum(truncateUTF8(album, MAX_STRING_LENGTH));

                // Album art comes from the cache built on the first page, or from one provider
                // query per row when the cache is null.
                String albumArt = getMusicAlbumArt(cursor.getInt(albumIdCol));
                hueyMusicObjs[idx].setAlbumArt(albumArt);

                int track = cursor.getInt(trackCol);
                hueyMusicObjs[idx].setTrack(track);

                long size = cursor.getLong(sizeCol);
                hueyMusicObjs[idx].setSize(size);

                long durationMilli = cursor.getLong(durationCol);

                hueyMusicObjs[idx].setDuration(durationMilli);

                int year = cursor.getInt(yearCol);
                hueyMusicObjs[idx].setYear(year);

                String data = cursor.getString(dataCol);
                hueyMusicObjs[idx].setData(data);

                String mimeType = cursor.getString(mimeTypeCol);
                // The stored MIME type is cut to 64 UTF-8 bytes; the full value goes to ResUtil
                // below.
                hueyMusicObjs[idx].setMimeType(truncateUTF8(mimeType, MAX_MIME_TYPE_LENGTH));

                hueyMusicObjs[idx].setRefId(cursor.getInt(idCol));
                // Example: at offset 50 the fourth row (idx 3) gets ref index 53.
                hueyMusicObjs[idx].setRefIdIdx(idx + prevCount);

                // Sets one protocol-info entry per resource built from the file path and MIME
                // type. A null list leaves none set.
                List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(data, mimeType);

                if (resAttrsList != null) {
                    for (int index = 0; index < resAttrsList.size(); index++) {
                        ResAttrs resAttrs = resAttrsList.get(index);
                        hueyMusicObjs[idx].setPinfo(index, resAttrs.mProtocolInfo);
                    }
                }

                idx++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        HueyMusicBrowseResult result = new HueyMusicBrowseResult();
        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyMusicObjs);

        return result;
    }

    /**
     * Gets songs of a given album.
     * 
     * @param albumId to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongsByAlbum(int albumId, int limit, int offset) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE
        };
        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Audio.Media.ALBUM_ID);
        sb.append("=");
        sb.append(albumId);

        String selectionStr = sb.toString();

        int totalMatches = getTotalMatches(uri, selectionStr);

        // Orders by track number within the album.
        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Audio.Media.TRACK, limit, offset));

        return getMusicSongs(totalMatches, cursor, offset);
    }

    /**
     * Gets songs of a given artist.
     * 
     * @param artistId to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * 
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongsByArtist(int artistId, int limit, int offset) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE
        };
        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Audio.Media.ARTIST_ID);
        sb.append("=");
        sb.append(artistId);

        String selectionStr = sb.toString();

        int totalMatches = getTotalMatches(uri, selectionStr);

        // Orders by album, then track.
        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK,
                        limit, offset));

        return getMusicSongs(totalMatches, cursor, offset);
    }

    /**
     * Gets songs of a given album and artist.
     * 
     * @param artistId to search for
     * @param albumId to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongsByArtistAlbum(int artistId, int albumId, int limit,
            int offset) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE
        };
        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Audio.Media.ARTIST_ID);
        sb.append("=");
        sb.append(artistId);
        sb.append(" AND ");
        sb.append(MediaStore.Audio.Media.ALBUM_ID);
        sb.append("=");
        sb.append(albumId);

        String selectionStr = sb.toString();
        int totalMatches = getTotalMatches(uri, selectionStr);
        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Audio.Media.TRACK, limit, offset));

        return getMusicSongs(totalMatches, cursor, offset);
    }

    /**
     * Gets songs of a given genre.
     * 
     * @param genreId of the genre to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongsByGenre(int genreId, int limit, int offset) {
        Uri uriGenre = MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, genreId);
        String[] projection = new String[] {
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.TRACK,
                MediaStore.Audio.Genres.Members.YEAR,
                MediaStore.Audio.Genres.Members.SIZE,
                MediaStore.Audio.Genres.Members.DURATION,
                MediaStore.Audio.Genres.Members.DATA,
                MediaStore.Audio.Genres.Members.MIME_TYPE
        };
        // Orders by artist, then album, then track.
        String sortStr = MediaStore.Audio.Genres.Members.ARTIST + ", " +
                MediaStore.Audio.Genres.Members.ALBUM + ", " +
                MediaStore.Audio.Genres.Members.TRACK;

        // Counts every member of the genre.
        int totalMatches = getTotalMatches(uriGenre, null);
        Cursor cursor = mContentResolver.query(uriGenre, projection, null, null,
                getSortOrder(sortStr, limit, offset));

        return getMusicSongsOfGenre(totalMatches, cursor);
    }

    /**
     * Gets songs of a given genre and album.
     * 
     * @param genreId of the genre to search for
     * @param albumId to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongsByGenreAlbum(int genreId, int albumId, int limit,
            int offset) {
        Uri uriGenre = MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, genreId);
        String[] projection = new String[] {
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.TRACK,
                MediaStore.Audio.Genres.Members.YEAR,
                MediaStore.Audio.Genres.Members.SIZE,
                MediaStore.Audio.Genres.Members.DURATION,
                MediaStore.Audio.Genres.Members.DATA,
                MediaStore.Audio.Genres.Members.MIME_TYPE
        };
        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Audio.Genres.Members.ALBUM_ID);
        sb.append("=");
        sb.append(albumId);

        String selectionStr = sb.toString();
        String sortStr = MediaStore.Audio.Genres.Members.TRACK;

        int totalMatches = getTotalMatches(uriGenre, selectionStr);
        Cursor cursor = mContentResolver.query(uriGenre, projection, selectionStr, null,
                getSortOrder(sortStr, limit, offset));

        return getMusicSongsOfGenre(totalMatches, cursor);
    }

    /**
     * Gets songs of a given genre and artist.
     * 
     * @param genreId of the genre to search for
     * @param artistId to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongsByGenreArtist(int genreId, int artistId, int limit,
            int offset) {
        Uri uriGenre = MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, genreId);
        String[] projection = new String[] {
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.TRACK,
                MediaStore.Audio.Genres.Members.YEAR,
                MediaStore.Audio.Genres.Members.SIZE,
                MediaStore.Audio.Genres.Members.DURATION,
                MediaStore.Audio.Genres.Members.DATA,
                MediaStore.Audio.Genres.Members.MIME_TYPE
        };

        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Audio.Genres.Members.ARTIST_ID);
        sb.append("=");
        sb.append(artistId);

        String selectionStr = sb.toString();
        String sortStr = MediaStore.Audio.Genres.Members.ALBUM + ", " +
                MediaStore.Audio.Genres.Members.TRACK;

        int totalMatches = getTotalMatches(uriGenre, selectionStr);
        Cursor cursor = mContentResolver.query(uriGenre, projection, selectionStr, null,
                getSortOrder(sortStr, limit, offset));

        return getMusicSongsOfGenre(totalMatches, cursor);
    }

    /**
     * Gets songs of a given genre, artist, and album.
     * 
     * @param genreId of the genre to search for
     * @param artistId to search for
     * @param albumId to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongsByGenreArtistAlbum(int genreId, int artistId,
            int albumId, int limit, int offset) {
        Uri uriGenre = MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, genreId);
        String[] projection = new String[] {
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.TRACK,
                MediaStore.Audio.Genres.Members.YEAR,
                MediaStore.Audio.Genres.Members.SIZE,
                MediaStore.Audio.Genres.Members.DURATION,
                MediaStore.Audio.Genres.Members.DATA,
                MediaStore.Audio.Genres.Members.MIME_TYPE
        };

        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Audio.Genres.Members.ARTIST_ID);
        sb.append("=");
        sb.append(artistId);
        sb.append(" AND ");
        sb.append(MediaStore.Audio.Genres.Members.ALBUM_ID);
        sb.append("=");
        sb.append(albumId);

        String selectionStr = sb.toString();
        String sortStr = MediaStore.Audio.Genres.Members.TRACK;

        int totalMatches = getTotalMatches(uriGenre, selectionStr);
        Cursor cursor = mContentResolver.query(uriGenre, projection, selectionStr, null,
                getSortOrder(sortStr, limit, offset));

        return getMusicSongsOfGenre(totalMatches, cursor);
    }

    /**
     * Gets songs of a genre.
     * 
     * @param totalMatches maximum number of objects that can be requested
     * @param cursor cursor which stores the query result
     * @return browse result.
     */
    private HueyMusicBrowseResult getMusicSongsOfGenre(int totalMatches, Cursor cursor) {
        if (cursor == null) {
            Log.e(TAG, "getMusicSongsOfGenre: cursor is null.");
            return null;
        }

        int itemsCount = cursor.getCount();
        if (itemsCount == 0) {
            cursor.close();
            return null;
        }

        // Audio.Media column names are used on a Genres.Members cursor. Genres.Members shares the
        // AudioColumns names, so the lookups resolve.
        int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int albumCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int trackCol = cursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
        int sizeCol = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int mimeTypeCol = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

        HueyMusicObject[] hueyMusicObjs = new HueyMusicObject[itemsCount];

        if (cursor.moveToFirst()) {
            int idx = 0;
            do {
                hueyMusicObjs[idx] = new HueyMusicObject();

                int songId = cursor.getInt(idCol);
                hueyMusicObjs[idx].setMediaId(songId);

                String title = cursor.getString(titleCol);
                hueyMusicObjs[idx].setTitle(truncateUTF8(title, MAX_STRING_LENGTH));

                String artist = cursor.getString(artistCol);
                hueyMusicObjs[idx].setArtist(truncateUTF8(artist, MAX_STRING_LENGTH));

                String album = cursor.getString(albumCol);
                hueyMusicObjs[idx].setAlbum(truncateUTF8(album, MAX_STRING_LENGTH));

                String albumArt = getMusicAlbumArt(cursor.getInt(albumIdCol));
                hueyMusicObjs[idx].setAlbumArt(albumArt);

                int track = cursor.getInt(trackCol);
                hueyMusicObjs[idx].setTrack(track);

                long size = cursor.getLong(sizeCol);
                hueyMusicObjs[idx].setSize(size);

                long durationMilli = cursor.getLong(durationCol);
                hueyMusicObjs[idx].setDuration(durationMilli);

                String data = cursor.getString(dataCol);
                hueyMusicObjs[idx].setData(data);

                String mimeType = cursor.getString(mimeTypeCol);
                hueyMusicObjs[idx].setMimeType(truncateUTF8(mimeType, MAX_MIME_TYPE_LENGTH));

                hueyMusicObjs[idx].setRefId(cursor.getInt(idCol));
                // The ref index is looked up per row here, costing several extra queries per song.
                // It is the song's position in title order, or -1 when a lookup fails.
                hueyMusicObjs[idx].setRefIdIdx(getMusicRefIdIdx(cursor.getInt(idCol)));

                List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(data, mimeType);
                if (resAttrsList != null) {
                    for (int index = 0; index < resAttrsList.size(); index++) {
                        ResAttrs resAttrs = resAttrsList.get(index);
                        hueyMusicObjs[idx].setPinfo(index, resAttrs.mProtocolInfo);
                    }
                }

                idx++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        HueyMusicBrowseResult result = new HueyMusicBrowseResult();
        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyMusicObjs);

        return result;
    }

    /**
     * Gets an offset value. If provided parameter "offset" is invalid, a default value is returned.
     * 
     * @param offset
     * @return finalized offset value
     */
    private int getOffset(int offset) {
        // Negative offsets become 0. There is no upper bound; an offset past the data gives an
        // empty page.
        if (offset < 0) {
            return DEFAULT_OFFSET;
        } else {
            return offset;
        }
    }

    /**
     * Gets photo albums.
     * 
     * @return Returns the all photo albums.
     */
    private HueyPhotoBrowseResult getPhotoAlbums(int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

        // This query has no LIMIT. All image rows are read and paging is done in memory below, so
        // totalMatches is the real number of albums.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            Log.e(TAG, "getPhotoAlbums: cursor is null.");
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int bucketIdCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int bucketNameCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        String bucketName = null;

        // Orders and de-duplicates by title using String.compareTo, which is case-sensitive
        // code-unit order. Two buckets with the same truncated display name keep only the one
        // added first, because TreeSet.add leaves an existing equal element in place.
        Set<HueyPhotoObject> photoObjSet = new TreeSet<HueyPhotoObject>(
                new Comparator<HueyPhotoObject>() {
                    @Override
                    public int compare(HueyPhotoObject object1, HueyPhotoObject object2) {
                        return object1.getTitle().compareTo(object2.getTitle());
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // Rows are sorted by display name, so a bucket's images are adjacent and one
                // object is made per run of equal names.
                if ((bucketName == null) ||
                        (bucketName.equals(cursor.getString(bucketNameCol)) == false)) {
                    bucketName = cursor.getString(bucketNameCol);

                    HueyPhotoObject photoObj = new HueyPhotoObject();
                    photoObj.setMediaId(cursor.getInt(bucketIdCol));
                    photoObj.setTitle(truncateUTF8(bucketName, MAX_STRING_LENGTH));

                    photoObjSet.add(photoObj);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int totalMatches = photoObjSet.size();
        HueyPhotoBrowseResult result = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjs;

        // limit and offset are clamped here because the query above did not apply them.
        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            hueyPhotoObjs = new HueyPhotoObject[0];
        } else {
            Object[] objArray = photoObjSet.toArray();

            // A full page fits when offset + limit < totalMatches; otherwise the tail from offset
            // is returned. Example: 120 albums, offset 100, limit 50 gives 20 objects. Offset 120
            // gives an empty array, not null.
            if ((offset + limit) < totalMatches) {
                hueyPhotoObjs = new HueyPhotoObject[limit];

                for (int i = 0; i < limit; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                hueyPhotoObjs = new HueyPhotoObject[size];

                for (int i = 0; offset + i < totalMatches; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyPhotoObjs);

        return result;
    }

    private int getPhotoRefIdIdx(int imageId) {
        // Finds the image's position in ascending DATE_TAKEN order. It reads the image's
        // DATE_TAKEN, then counts images taken earlier; values go in as bound ? arguments. A null
        // cursor or a missing row at any step returns -1.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection;
        String[] selectionArgs;
        Cursor cursor = null;

        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Images.Media._ID);
        sb.append("= ?");

        String whereClouse = sb.toString();

        projection = new String[1];
        projection[0] = MediaStore.Images.Media.DATE_TAKEN;

        selectionArgs = new String[1];
        selectionArgs[0] = Integer.toString(imageId);

        String sortOrder = MediaStore.Images.Media.DATE_TAKEN;

        // photos sorted in the ascending order of datetaken
        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        selectionArgs = new String[1];
        selectionArgs[0] = cursor.getString(0);
        cursor.close();

        projection = new String[1];
        projection[0] = "count(_id)";

        sb = new StringBuilder();
        sb.append(MediaStore.Images.Media.DATE_TAKEN);
        // Example: dates 3, 7, 7, 9 and an image dated 9 gives a count of 3.
        sb.append("< ?");

        whereClouse = sb.toString();

        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        int prevCount = cursor.getInt(0);
        cursor.close();

        boolean hasSameDateTaken = false;

        sb = new StringBuilder();
        sb.append(MediaStore.Images.Media.DATE_TAKEN);
        sb.append("= ?");

        whereClouse = sb.toString();

        projection = new String[1];
        projection[0] = "count(_id)";

        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);

        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        int count = cursor.getCount();
        if (count > 1) {
            hasSameDateTaken = true;
        }
        cursor.close();

        if (hasSameDateTaken) {
            sb = new StringBuilder();
            sb.append(MediaStore.Images.Media.DATE_TAKEN);
            sb.append("= ?");
            sb.append(" and ");
            sb.append(MediaStore.Images.Media._ID);
            sb.append("< ?");

            whereClouse = sb.toString();

            projection = new String[1];
            projection[0] = "count(_id)";

            String dateTaken = selectionArgs[0];
            selectionArgs = new String[2];
            selectionArgs[0] = dateTaken;
            selectionArgs[1] = Integer.toString(imageId);

            cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
            if (cursor == null) {
                return -1;
            }

            if (!cursor.moveToFirst()) {
                cursor.close();
                return -1;
            }

            prevCount += cursor.getCount();
            cursor.close();
        }

        return prevCount;
    }

    /**
     * Gets photo taken dates.
     * 
     * @return Returns All photo taked dates.
     */
    private HueyPhotoBrowseResult getPhotoTakenDates(int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media.DATE_TAKEN
        };
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN;

        // Reads every DATE_TAKEN, groups the dates in memory, and then applies paging to the
        // groups.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            Log.e(TAG, "getPhotoTakenDates: cursor is null.");
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int dateTakenCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        // 0 never equals a packed date, which is at least 10101, so the first row always starts a
        // group.
        int prevDate = 0;

        // Subtracting YYYYMMDD ints cannot overflow: values like 20110305 are far below 2^31. The
        // set also merges equal dates that are not adjacent in the cursor.
        Set<HueyPhotoObject> photoObjSet = new TreeSet<HueyPhotoObject>(
                new Comparator<HueyPhotoObject>() {
                    // In order to sort a set instance in the ascending order,
                    // implement an anonymous class and insert MediaId as follows: 
                    // (v1-v2) is positive when v1 > v2.
                    @Override
                    public int compare(HueyPhotoObject object1, HueyPhotoObject object2) {
                        return object1.getMediaId() - object2.getMediaId();
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // sTimeOffset is added before conversion, so grouping uses the shifted time.
                int date = convertDateTimeToDate(cursor.getLong(dateTakenCol) + sTimeOffset);

                if (prevDate != date) {
                    // the value of DATE_TAKEN is different from the previous date
                    // create HueyPhotoObject
                    HueyPhotoObject photoObj = new HueyPhotoObject();
                    photoObj.setMediaId(date);

                    // convert the date format from YYYYMMDD to YYYY-M-D 
                    String dateStr = convertDateToString(date);
                    photoObj.setTitle(truncateUTF8(dateStr, MAX_STRING_LENGTH));

                    photoObjSet.add(photoObj);

                    prevDate = date;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int totalMatches = photoObjSet.size();
        HueyPhotoBrowseResult result = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjs;

        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            hueyPhotoObjs = new HueyPhotoObject[0];
        } else {
            Object[] objArray = photoObjSet.toArray();

            if ((offset + limit) < totalMatches) {
                hueyPhotoObjs = new HueyPhotoObject[limit];

                for (int i = 0; i < limit; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                hueyPhotoObjs = new HueyPhotoObject[size];

                for (int i = 0; offset + i < totalMatches; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyPhotoObjs);

        return result;
    }

    /**
     * Gets the taken date of photo. The date is a month day.
     * 
     * @param year The specific year.
     * @param month The specific month.
     * @return Returns Photo taked day list of given YearMonth.
     */
    private HueyPhotoBrowseResult getPhotoTakenDaysOfYearMonth(int year, int month, int limit,
            int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media.DATE_TAKEN
        };

        long startDate = getTimeInMillis(year, month, 1);
        long endDate = getTimeInMillis(year, month + 1, 1);

        String selectionStr = startDate + " <= " + MediaStore.Images.Media.DATE_TAKEN + " AND " +
                MediaStore.Images.Media.DATE_TAKEN + " < " + endDate;
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + DESC;

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null, sortOrder);

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int dateTakenCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        int prevDate = 0;

        // Descending by day, so 28 comes before 5 whatever order the cursor delivers.
        Set<HueyPhotoObject> photoObjSet = new TreeSet<HueyPhotoObject>(
                new Comparator<HueyPhotoObject>() {
                    // In order to sort a set instance in the descending order,
                    // implement an anonymous class and insert MediaId as follows: 
                    // -(v1-v2) is positive when v1 < v2.
                    @Override
                    public int compare(HueyPhotoObject object1, HueyPhotoObject object2) {
                        return -(object1.getMediaId() - object2.getMediaId());
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // date format: yyyymmdd
                int date = convertDateTimeToDate(cursor.getLong(dateTakenCol) + sTimeOffset);
                // Strips the year and the month, leaving the day. Example: 20110305 with year 2011
                // and month 3 gives 20110305 − 20110000 − 300 = 5, titled "05".
                date = date - year * YEAR - month * MONTH;

                if (prevDate != date) {
                    // the value of date taken is different from the previous date
                    // create HueyPhotoObject
                    HueyPhotoObject photoObj = new HueyPhotoObject();
                    photoObj.setMediaId(date);

                    // convert the date value of mMediaId to the text format
                    String dateStr = convertDayToString(date);
                    photoObj.setTitle(truncateUTF8(dateStr, MAX_STRING_LENGTH));

                    photoObjSet.add(photoObj);

                    prevDate = date;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int totalMatches = photoObjSet.size();
        HueyPhotoBrowseResult result = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjs;

        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            hueyPhotoObjs = new HueyPhotoObject[0];
        } else {
            Object[] objArray = photoObjSet.toArray();

            if ((offset + limit) < totalMatches) {
                hueyPhotoObjs = new HueyPhotoObject[limit];

                for (int i = 0; i < limit; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                hueyPhotoObjs = new HueyPhotoObject[size];

                for (int i = 0; offset + i < totalMatches; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyPhotoObjs);

        return result;
    }

    /**
     * Gets the taken date of photo in given year. The date is a month day.
     * 
     * @param year The specific year.
     * @return Returns Photo taked day list of given Year.
     */
    private HueyPhotoBrowseResult getPhotoTakenMonthDays(int year, int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media.DATE_TAKEN
        };
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + DESC;

        // Has no date selection. All photos are read, and rows from other years are skipped in the
        // loop.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int dateTakenCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        int prevDate = 0;

        Set<HueyPhotoObject> photoObjSet = new TreeSet<HueyPhotoObject>(
                new Comparator<HueyPhotoObject>() {
                    // In order to sort a set instance in the descending order,
                    // implement an anonymous class and insert MediaId as follows: 
                    // -(v1-v2) is positive when v1 < v2.
                    @Override
                    public int compare(HueyPhotoObject object1, HueyPhotoObject object2) {
                        return -(object1.getMediaId() - object2.getMediaId());
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // date format: yyyymmdd
                int date = convertDateTimeToDate(cursor.getLong(dateTakenCol) + sTimeOffset);

                int dateYear = date / YEAR;

                // The year is compared after the sTimeOffset shift.
                if (dateYear == year) {
                    // Leaves MMDD. Example: 20110305 − 20110000 = 305, titled "03-05".
                    date = date - year * YEAR;

                    if (prevDate != date) {
                        // the value of date taken is different from the previous date
                        // create HueyPhotoObject
                        HueyPhotoObject photoObj = new HueyPhotoObject();
                        photoObj.setMediaId(date);

                        // convert the date value of mMediaId to the text format
                        String dateStr = convertMonthDayToString(date);
                        photoObj.setTitle(truncateUTF8(dateStr, MAX_STRING_LENGTH));

                        photoObjSet.add(photoObj);

                        prevDate = date;
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int totalMatches = photoObjSet.size();
        HueyPhotoBrowseResult result = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjs;

        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            hueyPhotoObjs = new HueyPhotoObject[0];
        } else {
            Object[] objArray = photoObjSet.toArray();

            if ((offset + limit) < totalMatches) {
                hueyPhotoObjs = new HueyPhotoObject[limit];

                for (int i = 0; i < limit; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                hueyPhotoObjs = new HueyPhotoObject[size];

                for (int i = 0; offset + i < totalMatches; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyPhotoObjs);

        return result;
    }

    /**
     * Gets photo taken months.
     * 
     * @param year The specific year.
     * @return Returns Photo taked month list of given Year. The value of returned month is from 1
     *         to 12.
     */
    private HueyPhotoBrowseResult getPhotoTakenMonthsByYear(int year, int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media.DATE_TAKEN
        };
        long startDate = getTimeInMillis(year, 1, 1);
        long endDate = getTimeInMillis(year + 1, 1, 1);

        String selectionStr = startDate + " <= " + MediaStore.Images.Media.DATE_TAKEN + " AND " +
                MediaStore.Images.Media.DATE_TAKEN + " < " + endDate;
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + DESC;

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null, sortOrder);

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int dateTakenCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        // 0 is never a month (months are 1..12), so the first row always starts a group.
        int prevMonth = 0;

        Set<HueyPhotoObject> photoObjSet = new TreeSet<HueyPhotoObject>(
                new Comparator<HueyPhotoObject>() {
                    // In order to sort a set instance in the descending order,
                    // implement an anonymous class and insert MediaId as follows: 
                    // -(v1-v2) is positive when v1 < v2.
                    @Override
                    public int compare(HueyPhotoObject object1, HueyPhotoObject object2) {
                        return -(object1.getMediaId() - object2.getMediaId());
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // date format: yyyymmdd
                int date = convertDateTimeToDate(cursor.getLong(dateTakenCol) + sTimeOffset);

                date = date - year * YEAR;
                // Example: 20110305 − 20110000 = 305, and 305 / 100 = 3, titled "03".
                int month = date / MONTH;

                if (prevMonth != month) {
                    // the value of date taken is different from the previous month
                    // create HueyPhotoObject
                    HueyPhotoObject photoObj = new HueyPhotoObject();
                    photoObj.setMediaId(month);

                    // convert the month value of mMediaId to the text format
                    String monthStr = convertMonthToString(month);
                    photoObj.setTitle(truncateUTF8(monthStr, MAX_STRING_LENGTH));

                    photoObjSet.add(photoObj);

                    prevMonth = month;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int totalMatches = photoObjSet.size();
        HueyPhotoBrowseResult result = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjs;

        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            hueyPhotoObjs = new HueyPhotoObject[0];
        } else {
            Object[] objArray = photoObjSet.toArray();

            if ((offset + limit) < totalMatches) {
                hueyPhotoObjs = new HueyPhotoObject[limit];

                for (int i = 0; i < limit; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                hueyPhotoObjs = new HueyPhotoObject[size];

                for (int i = 0; offset + i < totalMatches; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyPhotoObjs);

        return result;
    }

    /**
     * Gets photo taken years.
     * 
     * @return Returns Photo taked date.
     */
    private HueyPhotoBrowseResult getPhotoTakenYears(int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media.DATE_TAKEN
        };
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + DESC;

        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int dateTakenCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        // Calendar.YEAR is at least 1, so -1 makes the first row always start a group.
        int prevYear = -1;

        Set<HueyPhotoObject> photoObjSet = new TreeSet<HueyPhotoObject>(
                new Comparator<HueyPhotoObject>() {
                    // In order to sort a set instance in the descending order,
                    // implement an anonymous class and insert MediaId as follows: 
                    // -(v1-v2) is positive when v1 < v2.
                    @Override
                    public int compare(HueyPhotoObject object1, HueyPhotoObject object2) {
                        return -(object1.getMediaId() - object2.getMediaId());
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // date format: yyyymmdd
                int date = convertDateTimeToDate(cursor.getLong(dateTakenCol) + sTimeOffset);
                // Example: 20110305 / 10000 = 2011.
                int year = date / YEAR;

                if (prevYear != year) {
                    // the value of date taken is different from the previous year
                    // create HueyPhotoObject
                    HueyPhotoObject photoObj = new HueyPhotoObject();
                    photoObj.setMediaId(year);

                    // convert the year value of mMediaId to the text format
                    String yearStr = convertYearToString(year);
                    photoObj.setTitle(truncateUTF8(yearStr, MAX_STRING_LENGTH));

                    photoObjSet.add(photoObj);

                    prevYear = year;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int totalMatches = photoObjSet.size();
        HueyPhotoBrowseResult result = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjs;

        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            hueyPhotoObjs = new HueyPhotoObject[0];
        } else {
            Object[] objArray = photoObjSet.toArray();

            if ((offset + limit) < totalMatches) {
                hueyPhotoObjs = new HueyPhotoObject[limit];

                for (int i = 0; i < limit; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                hueyPhotoObjs = new HueyPhotoObject[size];

                for (int i = 0; offset + i < totalMatches; i++) {
                    hueyPhotoObjs[i] = (HueyPhotoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyPhotoObjs);

        return result;
    }

    /**
     * Gets the requested count of HueyPhotoObjects that are encoded into HueyPhotoBrowseResult.
     * 
     * @param totalMatches maximum number of objects that can be requested
     * @param cursor cursor which stores the query result
     * @return browse result.
     */
    private HueyPhotoBrowseResult getPhotos(int totalMatches, Cursor cursor) {
        // Shared by all photo item lists. Returns null for a failed or empty query. Each row costs
        // extra queries for the ref index and the thumbnail.
        if (cursor == null) {
            Log.e(TAG, "getPhotos: cursor is null.");
            return null;
        }

        int objArrayLength = cursor.getCount();
        if (objArrayLength == 0) {
            cursor.close();
            return null;
        }

        int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int titleCol = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
        int dataCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int dateTakenCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        int mimeTypeCol = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        int bucketIdCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int bucketDisplayNameCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int sizeCol = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

        HueyPhotoObject[] hueyPhotoObjs = new HueyPhotoObject[objArrayLength];

        if (cursor.moveToFirst()) {
            int idx = 0;
            do {
                hueyPhotoObjs[idx] = new HueyPhotoObject();

                int imageId = cursor.getInt(idCol);
                hueyPhotoObjs[idx].setMediaId(cursor.getInt(idCol));

                String title = cursor.getString(titleCol);
                hueyPhotoObjs[idx].setTitle(truncateUTF8(title, MAX_STRING_LENGTH));

                String data = cursor.getString(dataCol);
                hueyPhotoObjs[idx].setData(data);

                // DATE_TAKEN is reported with sTimeOffset added.
                long dataTaken = (cursor.getLong(dateTakenCol) + sTimeOffset);
                hueyPhotoObjs[idx].setDateTaken(dataTaken);

                String mimeType = cursor.getString(mimeTypeCol);
                hueyPhotoObjs[idx].setMimeType(truncateUTF8(mimeType, MAX_MIME_TYPE_LENGTH));

                hueyPhotoObjs[idx].setBucketId(cursor.getInt(bucketIdCol));

                String bucketDisplayName = cursor.getString(bucketDisplayNameCol);
                hueyPhotoObjs[idx].setBucketDisplayName(truncateUTF8(bucketDisplayName, MAX_STRING_LENGTH));

                long size = cursor.getLong(sizeCol);
                hueyPhotoObjs[idx].setSize(size);

                hueyPhotoObjs[idx].setRefId(cursor.getInt(idCol));
                // The ref index is the image's position in ascending DATE_TAKEN order over all
                // images, or -1 when a lookup fails. It does not depend on which list this page
                // came from.
                hueyPhotoObjs[idx].setRefIdIdx(getPhotoRefIdIdx(cursor.getInt(idCol)));

                // thumnail image
                String thumbPath = getImageThumbData(imageId);
                // A thumbnail is attached only when a path is recorded and the file exists on
                // disk. Its protocol info is fixed to image/jpeg with profile JPEG_TN.
                if (thumbPath != null && thumbPath.length() > 0) {
                    File thumbFile = new File(thumbPath);
                    if (thumbFile.exists()) {
                        hueyPhotoObjs[idx].setThumbData(thumbPath);
                        hueyPhotoObjs[idx].setThumbPinfo(ResUtil.generateProtocolInfo(
                                "image/jpeg", "JPEG_TN", "1"));
                    }
                }

                List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(data, mimeType);
                if (resAttrsList != null) {
                    for (int index = 0; index < resAttrsList.size(); index++) {
                        ResAttrs resAttrs = resAttrsList.get(index);
                        hueyPhotoObjs[idx].setPinfo(index, resAttrs.mProtocolInfo);
                        // Resolution is set only for resource entries that carry one.
                        if (resAttrs.mResolution != null) {
                            hueyPhotoObjs[idx].setResolution(index, resAttrs.mResolution);
                        }
                    }
                }

                idx++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        HueyPhotoBrowseResult result = new HueyPhotoBrowseResult();
        result.setTotalMatches(totalMatches);
        result.setHueyObjects(hueyPhotoObjs);

        return result;
    }

    /**
     * Gets the items of a specific album.
     * 
     * @param bucketId the bucket id
     * @param limit maximum count of HueyPhotoObject(s) to be requested
     * @param offset offset value
     * @return Returns the photo list of the specific album.
     */
    private HueyPhotoBrowseResult getPhotosByAlbum(int bucketId, int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };
        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Images.Media.BUCKET_ID);
        sb.append("=");
        sb.append(bucketId);
        String selectionStr = sb.toString();

        // Counts the images in the bucket.
        int totalMatches = getTotalMatches(uri, selectionStr);

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Images.Media.DATE_TAKEN, limit, offset));

        return getPhotos(totalMatches, cursor);
    }

    /**
     * Gets the items taken in a specific date.
     * 
     * @param date Photo taken date (The format is yyyymmdd)
     * @param limit maximum count of HueyPhotoObject(s) to be requested
     * @param offset offset value
     * @return Returns the photo list of the taken date.
     */
    private HueyPhotoBrowseResult getPhotosByDate(int date, int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE };

        // Unpacks YYYYMMDD. Example: 20110305 gives year 2011, month 3 and day 5.
        int year = date / YEAR;
        date = date - year * YEAR;
        int month = date / MONTH;
        int day = date - month * MONTH;

        long startDate = getTimeInMillis(year, month, day);
        // When day + 1 passes the month's end, the lenient calendar rolls it over. Example:
        // 20110331 ends at 2011-04-01.
        long endDate = getTimeInMillis(year, month, day + 1);

        StringBuilder sb = new StringBuilder();
        sb.append(startDate);
        sb.append("<=");
        sb.append(MediaStore.Images.Media.DATE_TAKEN);
        sb.append(" AND ");
        sb.append(MediaStore.Images.Media.DATE_TAKEN);
        sb.append("<");
        sb.append(endDate);

        String selectionStr = sb.toString();
        int totalMatches = getTotalMatches(uri, selectionStr);

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Images.Media.DATE_TAKEN, limit, offset));

        return getPhotos(totalMatches, cursor);
    }
    
    /**
     * Gets all photos that were taken on a given month and day of a given year.
     * 
     * @param year Photo taken year
     * @param monthDay Photo taken month and day (The format is mmdd)
     * @param limit maximum count of HueyPhotoObject(s) to be requested
     * @param offset offset value
     * @return Returns the photo list of the taken date.
     */    
    private HueyPhotoBrowseResult getPhotosByMonthDaysOfYear(int year, int monthDay, int limit, int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE };

        // monthDay is MMDD: 305 gives month 3 and day 5.
        int month = monthDay / MONTH;
        int day = monthDay - month * MONTH;

        long startDate = getTimeInMillis(year, month, day);
        // When day + 1 passes the month's end, the lenient calendar rolls it into the next month.
        long endDate = getTimeInMillis(year, month, day + 1);

        String selectionStr = startDate + " <= " + MediaStore.Images.Media.DATE_TAKEN + " AND " +
                MediaStore.Images.Media.DATE_TAKEN + " < " + endDate;

        int totalMatches = getTotalMatches(uri, selectionStr);
        
        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Images.Media.DATE_TAKEN, limit, offset));

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        return getPhotos(totalMatches, cursor);
    }    

    /**
     * Gets the items taken in a specific date.
     * 
     * @param year Photo taken year
     * @param month Photo taken month
     * @param day Photo taken day
     * @param limit maximum count of HueyPhotoObject(s) to be requested
     * @param offset offset value
     * @return Returns the photo list of the taken date.
     */
    private HueyPhotoBrowseResult getPhotosByYearMonthDay(int year, int month, int day, int limit,
            int offset) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE };

        long startDate = getTimeInMillis(year, month, day);
        // When day + 1 passes the month's end, the lenient calendar rolls it into the next month.
        long endDate = getTimeInMillis(year, month, day + 1);

        String selectionStr = startDate + " <= " + MediaStore.Images.Media.DATE_TAKEN + " AND " +
                MediaStore.Images.Media.DATE_TAKEN + " < " + endDate;

        int totalMatches = getTotalMatches(uri, selectionStr);
        
        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(MediaStore.Images.Media.DATE_TAKEN, limit, offset));

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        return getPhotos(totalMatches, cursor);
    }

    /**
     * Gets descent part of SQL query regarding sort order, limit, and offset.
     * 
     * @param column A column name that should be sorted
     * @param limit maximum count of HueyPhotoObject(s) to be requested
     * @param offset offset value
     * @return SQL query part.
     */
    private String getSortOrder(String column, int limit, int offset) {
        // A null or blank column returns null. The query then has no ORDER BY and also no LIMIT or
        // OFFSET, so every matching row comes back.
        if ((column == null) || (column.trim().length() == 0)) {
            Log.w(TAG, "Not supported. The column name for an SQL ORDER BY clause should be specified.");
            return null;
        }

        // The result is passed as the sortOrder argument of ContentResolver.query, so LIMIT and
        // OFFSET follow the ORDER BY column and the provider must splice the string into its SQL
        // as is. Example: getSortOrder("title", 0, -5) gives "title COLLATE NOCASE LIMIT 50 OFFSET
        // 0". With several columns, such as "album, track", COLLATE NOCASE binds only to the last
        // one. A descending column takes it before DESC, as SQL asks: "datetaken DESC" gives
        // "datetaken COLLATE NOCASE DESC LIMIT 50 OFFSET 0".
        String limitStr = "LIMIT " + getLimit(limit);
        String offsetStr = "OFFSET " + getOffset(offset);

        StringBuilder sb = new StringBuilder();
        boolean descending = column.endsWith(DESC);
        sb.append(descending ? column.substring(0, column.length() - DESC.length()) : column);
        sb.append(" COLLATE NOCASE ");
        sb.append(descending ? DESC.trim() + " " : "");
        sb.append(limitStr);
        sb.append(" ");
        sb.append(offsetStr);

        return sb.toString();
    }

    /**
     * Gets time in milliseconds.
     * 
     * @param year Taken year
     * @param month Taken month
     * @param day Taken day
     * @return time in milliseconds
     */
    private long getTimeInMillis(int year, int month, int day) {
        // clear() zeroes the hour, minute, second and millisecond, so the result is local midnight
        // of the given day. sCalendar is static and shared by every instance, and each user clears
        // it before setting it.
        sCalendar.clear();
        // Calendar months are zero-based, so the 1-based month is shifted down. Calendar is
        // lenient by default, and the range builders rely on that: month 13 rolls into January of
        // the next year and day 32 into the next month. So getTimeInMillis(2011, 13, 1) is the
        // start of 2012-01-01 and can close a December range.
        sCalendar.set(year, month - 1, day);

        return sCalendar.getTimeInMillis();
    }

    /**
     * Gets the actual total number of items.
     * 
     * @param uri content URI to count the items of
     * @param selectionStr selection string
     * @return the counted number
     */
    private int getTotalMatches(Uri uri, String selectionStr) {
        // With COUNT(*) as the only column, the provider returns one row holding the count for the
        // same selection.
        String column = "COUNT(*)";
        String[] columns = {
            column
        };
        int value = 0;
    
        Cursor cursor = mContentResolver.query(uri, columns, selectionStr, null, null);
    
        // If cursor is not null, value is updated
        if (cursor != null) {
            // A failed query or a missing row leaves 0, so callers see a failure the same way as
            // an empty result.
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0);
            }
            cursor.close();
        }
    
        return value;
    }
    
    private int getVideoRefIdIdx(int videoId) {
        // Finds the video's position in the DATE_TAKEN-descending order that getAllVideos uses. It
        // reads the video's date, then counts videos with a later DATE_TAKEN. A null cursor or a
        // missing row at any step returns -1.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection;
        String[] selectionArgs;
        Cursor cursor = null;

        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Video.Media._ID);
        sb.append("= ?");

        String whereClouse = sb.toString();

        projection = new String[1];
        projection[0] = MediaStore.Video.Media.DATE_TAKEN;

        selectionArgs = new String[1];
        selectionArgs[0] = Integer.toString(videoId);

        String sortOrder = MediaStore.Video.Media.DATE_TAKEN;

        // videos sorted in the descending order of datetaken
        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        selectionArgs = new String[1];
        selectionArgs[0] = cursor.getString(0);
        cursor.close();

        projection = new String[1];
        projection[0] = "count(_id)";

        sb = new StringBuilder();
        sb.append(MediaStore.Video.Media.DATE_TAKEN);
        // Uses > rather than < because the list runs newest first. Example: dates 9, 7, 7, 3 and a
        // video dated 3 gives a count of 3.
        sb.append("> ?");

        whereClouse = sb.toString();

        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        int prevCount = cursor.getInt(0);
        cursor.close();

        boolean hasSameDateTaken = false;

        sb = new StringBuilder();
        sb.append(MediaStore.Video.Media.DATE_TAKEN);
        sb.append("= ?");

        whereClouse = sb.toString();

        projection = new String[1];
        projection[0] = "count(_id)";

        cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);

        if (cursor == null) {
            return -1;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        int count = cursor.getCount();
        if (count > 1) {
            hasSameDateTaken = true;
        }
        cursor.close();

        if (hasSameDateTaken) {
            sb = new StringBuilder();
            sb.append(MediaStore.Video.Media.DATE_TAKEN);
            sb.append("= ?");
            sb.append(" and ");
            sb.append(MediaStore.Video.Media._ID);
            sb.append("< ?");

            whereClouse = sb.toString();

            projection = new String[1];
            projection[0] = "count(_id)";

            String dateTaken = selectionArgs[0];
            selectionArgs = new String[2];
            selectionArgs[0] = dateTaken;
            selectionArgs[1] = Integer.toString(videoId);

            cursor = mContentResolver.query(uri, projection, whereClouse, selectionArgs, sortOrder);
            if (cursor == null) {
                return -1;
            }

            if (!cursor.moveToFirst()) {
                cursor.close();
                return -1;
            }

            prevCount += cursor.getCount();
            cursor.close();
        }

        return prevCount;
    }

    /**
     * Gets video taken dates.
     * 
     * @return Returns All video taken dates.
     */
    private HueyVideoBrowseResult getVideoTakenDates(int limit, int offset) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
            MediaStore.Video.Media.DATE_TAKEN
        };
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + DESC;

        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            Log.e(TAG, "getVideoTakenDates: cursor is null.");
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int dateTakenCol = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
        // 0 never equals a packed date, so the first row always starts a group.
        int prevDate = 0;

        // Descending, so 20111225 sorts before 20110305.
        Set<HueyVideoObject> videoObjSet = new TreeSet<HueyVideoObject>(
                new Comparator<HueyVideoObject>() {
                    // In order to sort a set instance in the descending order,
                    // implement an anonymous class and insert MediaId as follows:
                    // -(v1-v2) is positive when v1 < v2.
                    @Override
                    public int compare(HueyVideoObject object1, HueyVideoObject object2) {
                        return -(object1.getMediaId() - object2.getMediaId());
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // sTimeOffset is added before conversion, so grouping uses the shifted time.
                int date = convertDateTimeToDate(cursor.getLong(dateTakenCol) + sTimeOffset);

                if (prevDate != date) {
                    // the value of date taken is different from the previous date
                    // create HueyVideoObject
                    HueyVideoObject videoObj = new HueyVideoObject();
                    videoObj.setMediaId(date);

                    // convert the date value of mMediaId to the text format
                    String dateStr = convertDateToString(date);
                    videoObj.setTitle(truncateUTF8(dateStr, MAX_STRING_LENGTH));

                    videoObjSet.add(videoObj);

                    prevDate = date;
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        int totalMatches = videoObjSet.size();
        HueyVideoBrowseResult result = new HueyVideoBrowseResult();

        HueyVideoObject[] videoResultArr;
        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            videoResultArr = new HueyVideoObject[0];
        } else {
            Object[] objArray = videoObjSet.toArray();
            if ((offset + limit) < totalMatches) {
                videoResultArr = new HueyVideoObject[limit];

                for (int i = 0; i < limit; i++) {
                    videoResultArr[i] = (HueyVideoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                videoResultArr = new HueyVideoObject[size];

                for (int i = 0; offset + i < totalMatches; i++) {
                    videoResultArr[i] = (HueyVideoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(videoResultArr);

        return result;
    }

    /**
     * Gets video taken months.
     * 
     * @param year The specific year.
     * @return Returns Video taken month list of given Year.
     */
    private HueyVideoBrowseResult getVideoTakenMonth(int year, int limit, int offset) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
            MediaStore.Video.Media.DATE_TAKEN
        };
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + DESC;

        // Reads all videos; the loop keeps only those of the requested year.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int dateTakenCol = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
        // 0 is never a month, so the first matching row always starts a group.
        int prevMonth = 0;

        Set<HueyVideoObject> videoObjSet = new TreeSet<HueyVideoObject>(
                new Comparator<HueyVideoObject>() {
                    // In order to sort a set instance in the descending order,
                    // implement an anonymous class and insert MediaId as follows:
                    // -(v1-v2) is positive when v1 < v2.
                    @Override
                    public int compare(HueyVideoObject object1, HueyVideoObject object2) {
                        return -(object1.getMediaId() - object2.getMediaId());
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // date format: yyyymmdd
                int date = convertDateTimeToDate(cursor.getLong(dateTakenCol) + sTimeOffset);

                int yearInput = date / YEAR;
                // month is computed for every row but used only when yearInput matches.
                date = date - year * YEAR;
                int month = date / MONTH;

                if (yearInput == year) {
                    if (prevMonth != month) {
                        // the value of date taken is different from the previous month
                        // create HueyVideoObject
                        HueyVideoObject videoObj = new HueyVideoObject();
                        videoObj.setMediaId(month);

                        // convert the month value of mMediaId to the text format
                        String monthStr = convertMonthToString(month);
                        videoObj.setTitle(truncateUTF8(monthStr, MAX_STRING_LENGTH));

                        videoObjSet.add(videoObj);

                        prevMonth = month;
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        int totalMatches = videoObjSet.size();
        HueyVideoBrowseResult result = new HueyVideoBrowseResult();
        HueyVideoObject[] videoResultArr;

        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            videoResultArr = new HueyVideoObject[0];
        } else {
            Object[] objArray = videoObjSet.toArray();
            if ((offset + limit) < totalMatches) {
                videoResultArr = new HueyVideoObject[limit];

                for (int i = 0; i < limit; i++) {
                    videoResultArr[i] = (HueyVideoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                videoResultArr = new HueyVideoObject[size];

                for (int i = 0; offset + i < totalMatches; i++) {
                    videoResultArr[i] = (HueyVideoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(videoResultArr);

        return result;
    }

    /**
     * Gets video taken years.
     * 
     * @return Returns Video taken years.
     */
    private HueyVideoBrowseResult getVideoTakenYears(int limit, int offset) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
            MediaStore.Video.Media.DATE_TAKEN
        };
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + DESC;

        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int dateTakenCol = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
        int prevYear = -1;

        Set<HueyVideoObject> videoObjSet = new TreeSet<HueyVideoObject>(
                new Comparator<HueyVideoObject>() {
                    // In order to sort a set instance in the descending order,
                    // implement an anonymous class and insert MediaId as follows:
                    // -(v1-v2) is positive when v1 < v2.
                    @Override
                    public int compare(HueyVideoObject object1, HueyVideoObject object2) {
                        return -(object1.getMediaId() - object2.getMediaId());
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // date format: yyyymmdd
                int date = convertDateTimeToDate(cursor.getLong(dateTakenCol) + sTimeOffset);

                // Example: 20110305 / 10000 = 2011.
                int year = date / YEAR;

                if (prevYear != year) {
                    // the value of date taken is different from the previous year
                    // create HueyVideoObject
                    HueyVideoObject videoObj = new HueyVideoObject();
                    videoObj.setMediaId(year);

                    // convert the year value of mMediaId to the text format
                    String yearStr = convertYearToString(year);
                    videoObj.setTitle(truncateUTF8(yearStr, MAX_STRING_LENGTH));

                    videoObjSet.add(videoObj);
                    prevYear = year;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        int totalMatches = videoObjSet.size();
        HueyVideoBrowseResult result = new HueyVideoBrowseResult();
        HueyVideoObject[] videoResultArr;

        limit = getLimit(limit);
        offset = getOffset(offset);

        // offset is larger than data size, return with empty data
        if (offset >= totalMatches) {
            videoResultArr = new HueyVideoObject[0];
        } else {
            Object[] objArray = videoObjSet.toArray();
            if ((offset + limit) < totalMatches) {
                videoResultArr = new HueyVideoObject[limit];

                for (int i = 0; i < limit; i++) {
                    videoResultArr[i] = (HueyVideoObject) objArray[i + offset];
                }
            } else {
                int size = totalMatches - offset;

                videoResultArr = new HueyVideoObject[size];
                for (int i = 0; offset + i < totalMatches; i++) {
                    videoResultArr[i] = (HueyVideoObject) objArray[i + offset];
                }
            }
        }

        result.setTotalMatches(totalMatches);
        result.setHueyObjects(videoResultArr);

        return result;
    }

    /**
     * Gets video list.
     * 
     * @return Returns the video list.
     */
    private HueyVideoBrowseResult getVideos(int totalMatches, Cursor cursor) {
        if (cursor == null) {
            Log.e(TAG, "getVideos: cursor is null.");
            return null;
        }

        int objArrayLength = cursor.getCount();

        if (objArrayLength == 0) {
            cursor.close();
            return null;
        }

        int idCol = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        int titleCol = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        int dataCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int dateTakenCol = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
        int mimeTypeCol = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
        int bucketIdCol = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
        int bucketDisplayNameCol = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int sizeCol = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        int durationCol = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        int resolutionCol = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);

        HueyVideoObject[] videoResultArr = new HueyVideoObject[objArrayLength];

        if (cursor.moveToFirst()) {
            int idx = 0;
            do {
                videoResultArr[idx] = new HueyVideoObject();

                int videoId = cursor.getInt(idCol);
                videoResultArr[idx].setMediaId(videoId);

                String title = cursor.getString(titleCol);
                videoResultArr[idx].setTitle(truncateUTF8(title, MAX_STRING_LENGTH));

                String data = cursor.getString(dataCol);
                videoResultArr[idx].setData(data);

                // DATE_TAKEN is reported with sTimeOffset added.
                long dataTaken = (cursor.getLong(dateTakenCol) + sTimeOffset);
                videoResultArr[idx].setDateTaken(dataTaken);

                String mimeType = cursor.getString(mimeTypeCol);
                videoResultArr[idx].setMimeType(truncateUTF8(mimeType, MAX_MIME_TYPE_LENGTH));

                videoResultArr[idx].setBucketId(cursor.getInt(bucketIdCol));

                String bucketDisplayName = cursor.getString(bucketDisplayNameCol);
                videoResultArr[idx].setBucketDisplayName(truncateUTF8(bucketDisplayName, MAX_STRING_LENGTH));

                long size = cursor.getLong(sizeCol);
                videoResultArr[idx].setSize(size);

                long duration = cursor.getLong(durationCol);
                videoResultArr[idx].setDuration(duration);
                videoResultArr[idx].setRefId(videoId);

                // The ref index is the video's position in descending DATE_TAKEN order over all
                // videos, or -1 when a lookup fails.
                videoResultArr[idx].setRefIdIdx(getVideoRefIdIdx(videoId));

                List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(data, mimeType);
                if (resAttrsList != null) {
                    for (int index = 0; index < resAttrsList.size(); index++) {
                        ResAttrs resAttrs = resAttrsList.get(index);
                        videoResultArr[idx].setPinfo(index, resAttrs.mProtocolInfo);
                        // The resolution comes from the row, so every resource entry of one video
                        // gets the same value. Rows without one leave it unset.
                        String resolution = cursor.getString(resolutionCol);
                        if(resolution != null)
                        {
                            videoResultArr[idx].setResolution(index, resolution);
                        }
                    }
                }

                idx++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        HueyVideoBrowseResult result = new HueyVideoBrowseResult();
        result.setTotalMatches(totalMatches);
        result.setHueyObjects(videoResultArr);

        return result;
    }

    /**
     * Gets all videos taken on a given date.
     * 
     * @param date to search for
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyVideoBrowseResult getVideosByDate(int date, int limit, int offset) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION
        };

        // Unpacks YYYYMMDD. Example: 20110305 gives year 2011, month 3 and day 5.
        int year = date / YEAR;
        date = date - year * YEAR;
        int month = date / MONTH;
        int day = date - month * MONTH;

        long startTime = getTimeInMillis(year, month, day);
        // When day + 1 passes the month's end, the lenient calendar rolls it into the next month.
        long endTime = getTimeInMillis(year, month, day + 1);

        StringBuilder sb = new StringBuilder();
        sb.append(startTime);
        sb.append("<=");
        sb.append(MediaStore.Video.Media.DATE_TAKEN);
        sb.append(" AND ");
        sb.append(MediaStore.Video.Media.DATE_TAKEN);
        sb.append("<");
        sb.append(endTime);

        String selectionStr = sb.toString();
        int totalMatches = getTotalMatches(uri, selectionStr);
    
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + DESC;
    
        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                getSortOrder(sortOrder, limit, offset));
    
        return getVideos(totalMatches, cursor);
    }

    /**
     * Gets all videos taken on a given month and year.
     * 
     * @param year is the Year of videos
     * @param month is Month of given videos
     * @param limit maximum number of objects that are requested
     * @param offset starting index
     * @return browse result.
     */
    private HueyVideoBrowseResult getVideosByMonthOfYear(int year, int month, int limit, int offset) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION
        };

        long startDate = getTimeInMillis(year, month, 1);
        // month + 1 may be 13, which rolls into January of the next year.
        long endDate = getTimeInMillis(year, month + 1, 1);

        String selectionStr = startDate + " <= " + MediaStore.Video.Media.DATE_TAKEN + " AND " +
                MediaStore.Video.Media.DATE_TAKEN + " < " + endDate;

        int totalMatches = getTotalMatches(uri, selectionStr);

        Cursor cursor = mContentResolver.query(uri, projection, selectionStr, null,
                    getSortOrder(MediaStore.Video.Media.DATE_TAKEN, limit, offset));

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        return getVideos(totalMatches, cursor);
    }

    /**
     * Sets the time offset that is added to the "date taken" values of browsed objects.
     * 
     * @param offset a specified offset value to be stored
     */   
    public static void setTimeOffset(long offset) {
        // This is static, so it applies to every instance from the next browse on.
        sTimeOffset = offset;
    }
    
    /**
     * If the UTF-8 length of the original string is larger than the specified length,
     * it returns a prefix of this string that fits into the specified length.
     * 
     * @param str original string
     * @param lengthUTF8 specified length
     * @return truncated string.
     */
    private static String truncateUTF8(String str, int lengthUTF8) {
        // Walks the string one UTF-16 char at a time, adds the UTF-8 byte size each char would
        // take, and cuts just before the char that would go past the limit. Example: limit 4 and
        // "aéb€" gives 1 + 2 + 1 = 4 bytes so far; "€" would add 3, so the result is "aéb". A
        // string that fits, including an empty one, is returned unchanged.
        int len = str.length();
        int length = 0;

        for (int offset = 0; offset < len; offset++) {
            int codePoint = str.charAt(offset);
            int charLen;

            if ((codePoint >= 0) && (codePoint <= 0x7F)) {
                charLen = 1;
            } else if ((codePoint >= 0x80) && (codePoint <= 0x7FF)) {
                charLen = 2;
            } else if ((codePoint >= 0x800) && (codePoint <= 0xFFFF)) {
                charLen = 3;
            } else if ((codePoint >= 0x10000) && (codePoint <= 0x1FFFFF)) {
                charLen = 4;
            } else if ((codePoint >= 0x200000) && (codePoint <= 0x3FFFFFF)) {
                charLen = 5;
            } else {
                charLen = 6;
            }

            length += charLen;

            if (length > lengthUTF8) {
                // substring(0, offset) leaves out the char that pushed the count over, so the
                // result never exceeds lengthUTF8 bytes by this count.
                str = str.substring(0, offset);
                break;
            }
        }

        return str;
    }

    /**
     * Gets Huey Music objects depending on the given content ID.
     * 
     * @param req HueyQueryParam
     * @return browse result.
     */
    public HueyMusicBrowseResult getHueyMusicObjects(HueyQueryParam req) {
        HueyMusicBrowseResult[] hueyMusicBrowseResult = new HueyMusicBrowseResult[1];

        // Layout of path as read here: path[2] is the category, path[3] is the first-level ID (0
        // lists the category itself), and path[4] and path[5] are deeper IDs or markers.
        // Integer.MAX_VALUE in a deeper slot selects "all songs" or "all items" below that level
        // and is not an ID.
        int[] path = req.getPath();
        int startIdx = req.getStartIndex();
        int reqCount = req.getRequestCount();

        try {
            // The default branch logs path[0] to path[6], so the array needs at least 7 entries. A
            // shorter one throws, and the catch turns that into null.
            switch (path[2]) {
                // Music playlists are not served; this branch always yields null.
                case MUSIC_PLAYLISTS:
                    Log.e(TAG, "Huey does not support Music playlists");
                    hueyMusicBrowseResult[0] = null;
                    break;

                case MUSIC_ALBUMS:
                    if (path[3] == 0) {
                        hueyMusicBrowseResult[0] = getMusicAlbums(reqCount, startIdx);
                    } else {
                        hueyMusicBrowseResult[0] = getMusicSongsByAlbum(path[3],
                                reqCount, startIdx);
                    }
                    break;

                case MUSIC_ARTISTS:

                    if (path[3] == 0) {
                        hueyMusicBrowseResult[0] = getMusicArtists(reqCount, startIdx);
                    } else {
                        if (path[4] == 0) {
                            hueyMusicBrowseResult[0] = getMusicAlbumsByArtist(path[3],
                                    reqCount, startIdx);
                        } else if (path[4] == Integer.MAX_VALUE) {
                            hueyMusicBrowseResult[0] = getMusicSongsByArtist(path[3],
                                    reqCount, startIdx);
                        } else {
                            hueyMusicBrowseResult[0] = getMusicSongsByArtistAlbum(
                                    path[3], path[4], reqCount, startIdx);
                        }
                    }
                    break;

                case MUSIC_GENRES:
                    if (path[3] == 0) {
                        hueyMusicBrowseResult[0] = getMusicGenres(reqCount, startIdx);
                    } else {
                        // For music genres, path[4] holds the artist ID at this level.
                        if (path[4] == 0) {
                            hueyMusicBrowseResult[0] = getMusicArtistsByGenre(
                                    path[3], reqCount, startIdx);
                        } else if (path[4] == Integer.MAX_VALUE) {
                            if (path[5] == 0) {
                                hueyMusicBrowseResult[0] = getMusicAlbumsByGenre(path[3],
                                        reqCount, startIdx);
                            } else {
                                hueyMusicBrowseResult[0] = getMusicSongsByGenreAlbum(path[3],
                                        path[5], reqCount, startIdx);
                            }
                        } else if (path[4] == Integer.MAX_VALUE - 1) {
                            hueyMusicBrowseResult[0] = getMusicSongsByGenre(path[3],
                                    reqCount, startIdx);
                        } else {
                            if (path[5] == 0) {
                                hueyMusicBrowseResult[0] = getMusicAlbumsByGenreArtist(
                                        path[3], path[4], reqCount, startIdx);
                            } else if (path[5] == Integer.MAX_VALUE) {
                                hueyMusicBrowseResult[0] = getMusicSongsByGenreArtist(
                                        path[3], path[4], reqCount, startIdx);
                            } else {
                                hueyMusicBrowseResult[0] = getMusicSongsByGenreArtistAlbum(
                                        path[3], path[4], path[5],
                                        reqCount, startIdx);
                            }
                        }
                    }
                    break;

                case ALL_MUSIC_SONGS:
                    hueyMusicBrowseResult[0] = getAllMusicSongs(reqCount, startIdx);
                    break;

                default:
                    Log.w(
                            TAG,
                            "getHueyMusicObjects(): Unknown path={" + path[0] + "," + path[1] + ","
                                    + path[2] + "," + path[3] + "," + path[4] + "," + path[5] + ","
                                    + path[6] + "}");
                    hueyMusicBrowseResult[0] = null;
                    break;
            }
        } catch (Exception ex) {
            // Any exception, whether a bad path index or a provider failure, makes the call return
            // null instead of propagating.
            Log.e(TAG, "Error occured in getHueyMusicObjects: ", ex);
            hueyMusicBrowseResult[0] = null;
        }

        return hueyMusicBrowseResult[0];
    }

    /**
     * Builds a HueyQueryParam and browses music objects.
     * 
     * @param path content path
     * @param startIdx starting index
     * @param count requested count
     * @return browse result.
     */
    public HueyMusicBrowseResult getHueyMusicObjectsPriv(int[] path, int startIdx, int count) {
        // Convenience entry that takes the request fields directly.
        HueyQueryParam req = new HueyQueryParam();
        req.setPath(path);
        req.setStartIndex(startIdx);
        req.setRequestCount(count);

        return getHueyMusicObjects(req);
    }

    /**
     * Gets Huey Photo objects depending on the given content ID.
     * 
     * @param req HueyQueryParam
     * @return browse result.
     */
    public HueyPhotoBrowseResult getHueyPhotoObjects(HueyQueryParam req) {

        HueyPhotoBrowseResult[] hueyPhotoBrowseResult = new HueyPhotoBrowseResult[1];
        int[] path = req.getPath();
        int startIdx = req.getStartIndex();
        int reqCount = req.getRequestCount();

        try {
            switch (path[2]) {
                // A path[3] of 0 lists the buckets; otherwise path[3] is a bucket ID.
                case PHOTO_ALBUMS:
                    if (path[3] == 0) {
                        hueyPhotoBrowseResult[0] = getPhotoAlbums(reqCount, startIdx);
                    } else {
                        hueyPhotoBrowseResult[0] = getPhotosByAlbum(path[3],
                                reqCount, startIdx);
                    }
                    break;

                case PHOTO_TAKEN_DATES:

                    if (path[3] == 0) {
                        hueyPhotoBrowseResult[0] = getPhotoTakenYears(reqCount, startIdx);
                    } else {
                        // Here path[3] is a year. A path[4] of 0 lists its months,
                        // Integer.MAX_VALUE lists all photos of the year, and any other value is a
                        // month 1..12.
                        if (path[4] == 0) {
                            hueyPhotoBrowseResult[0] = getPhotoTakenMonthsByYear(path[3],
                                    reqCount, startIdx);
                        } else if (path[4] == Integer.MAX_VALUE) {
                            hueyPhotoBrowseResult[0] = getAllPhotosByYear(path[3],
                                    reqCount, startIdx);
                        } else {
                        	// A path[5] of 0 lists the days of that month, Integer.MAX_VALUE lists
                        	// all photos of the month, and any other value is a day of the month.
                        	if(path[5] == 0)
                        	{
                        		//get photo taken day of the month in the given year
                                hueyPhotoBrowseResult[0] = getPhotoTakenDaysOfYearMonth(path[3], path[4],
                                        reqCount, startIdx);
                        	}else if(path[5] == Integer.MAX_VALUE)
                        	{
                        		//get all photos taken in the given year and month
                                hueyPhotoBrowseResult[0] = getAllPhotosByYearMonth(path[3], path[4],
                                        reqCount, startIdx);
                            } else {
                                //get photos taken on the given date
                                hueyPhotoBrowseResult[0] = getPhotosByYearMonthDay(path[3], path[4],
                                        path[5], reqCount, startIdx);
                            }
                        }
                    }
                    break;

                case ALL_PHOTOS:
                    hueyPhotoBrowseResult[0] = getAllPhotos(reqCount, startIdx);
                    break;

                default:
                    Log.w(
                            TAG,
                            "getHueyPhotoObjects() Unknown path={" + path[0] + "," + path[1] + ","
                                    + path[2] + "," + path[3] + "," + path[4] + "," + path[5] + ","
                                    + path[6] + "}");

                    hueyPhotoBrowseResult[0] = null;
                    break;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error occured in getHueyVideoObjects: ", ex);
            hueyPhotoBrowseResult[0] = null;
        }

        return hueyPhotoBrowseResult[0];
    }

    /**
     * Builds a HueyQueryParam and browses photo objects.
     * 
     * @param path content path
     * @param startIdx starting index
     * @param count requested count
     * @return browse result.
     */
    public HueyPhotoBrowseResult getHueyPhotoObjectsPriv(int[] path, int startIdx, int count) {
        HueyQueryParam req = new HueyQueryParam();
        req.setPath(path);
        req.setStartIndex(startIdx);
        req.setRequestCount(count);
        return getHueyPhotoObjects(req);
    }

    /**
     * Gets Huey Video objects depending on the given content ID.
     * 
     * @param req HueyQueryParam
     * @return browse result.
     */
    public HueyVideoBrowseResult getHueyVideoObjects(HueyQueryParam req) {
        HueyVideoBrowseResult[] hueyVideoBrowseResult = new HueyVideoBrowseResult[1];

        int[] path = req.getPath();
        int startIdx = req.getStartIndex();
        int reqCount = req.getRequestCount();

        try {
            switch (path[2]) {
                // Video playlists are not served; this branch always yields null.
                case VIDEO_PLAYLISTS:
                    Log.e(TAG, "Huey does not support Video playlists");
                    hueyVideoBrowseResult[0] = null;
                    break;

                case VIDEO_TAKEN_DATES:
                    if (path[3] == 0) {
                        hueyVideoBrowseResult[0] = getVideoTakenYears(reqCount, startIdx);
                    } else {
                        // Here path[3] is a year. A path[4] of 0 lists its months; otherwise
                        // path[4] is a month.
                        if (path[4] == 0) {
                            hueyVideoBrowseResult[0] = getVideoTakenMonth(path[3],
                                    reqCount, startIdx);
                        } else {
                            hueyVideoBrowseResult[0] = getVideosByMonthOfYear(path[3],
                                    path[4], reqCount, startIdx);
                        }
                    }
                    break;

                case ALL_VIDEOS:
                    hueyVideoBrowseResult[0] = getAllVideos(reqCount, startIdx);
                    break;

                default:
                    Log.w(
                            TAG,
                            "getHueyVideoObjects(): Unknown path={" + path[0] + "," + path[1] + ","
                                    + path[2] + "," + path[3] + "," + path[4] + "," + path[5] + ","
                                    + path[6] + "}");
                    hueyVideoBrowseResult[0] = null;
                    break;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error occured in getHueyVideoObjects: ", ex);
            hueyVideoBrowseResult[0] = null;
        }

        return hueyVideoBrowseResult[0];
    }

    /**
     * Builds a HueyQueryParam and browses video objects.
     * 
     * @param path content path
     * @param startIdx starting index
     * @param count requested count
     * @return browse result.
     */
    public HueyVideoBrowseResult getHueyVideoObjectsPriv(int[] path, int startIdx, int count) {
        HueyQueryParam req = new HueyQueryParam();

        req.setPath(path);
        req.setStartIndex(startIdx);
        req.setRequestCount(count);

        return getHueyVideoObjects(req);
    }

    /**
     * Sets the genre name "Uncategorized Genre". Only the music media type (2) is supported.
     * 
     * @param mediaType the music or image or video
     * @param genresName is a name of uncategorized genre.
     */
    public void setUncategorizedGenreName(int mediaType, String genresName) {
        // Only media type 2 is handled. Other types and a null name leave the current name
        // unchanged.
        switch (mediaType) {
            case 2:
                if (genresName != null) {
                    mMusicUncategorizedGenre = genresName;
                }
                break;
        }
    }

    /**
     * Pair of album ID and art path, stored in mAlbumArtInfoList.
     */
    private class AlbumArtInfo {
        private int mAlbumId;
        private String mAlbumArtPath;

        AlbumArtInfo(int albumId, String albumArtPath) {
            mAlbumId = albumId;
            mAlbumArtPath = albumArtPath;
        }

        public String getAlbumArtPath() {
            return mAlbumArtPath;
        }

        public int getAlbumId() {
            return mAlbumId;
        }
    }
}
