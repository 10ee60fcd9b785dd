package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.draratro.huey.dlna.util.ResAttrs;
import com.draratro.huey.dlna.util.ResUtil;

import java.util.List;

/**
 * This class handles a request for Music content.
 */
class HueyMusicHandler extends HueyAbstractHandler {
	/** Category for various music data */
	private static final int MUSIC_ROOT       = 0;
	private static final int MUSIC_PLAYLISTS  = 1;
	private static final int MUSIC_ARTISTS    = 2;
	private static final int MUSIC_ALBUMS     = 3;
	private static final int MUSIC_GENRES     = 4;
	private static final int ALL_MUSIC_TRACKS = 5;

	/**
	 * Constructor.
	 * @param aContext The application context
	 */
	HueyMusicHandler(Context aContext) {
		// mContentResolver belongs to the base handler. Every MediaStore query below uses it, so
		// it must be set first.
		mContentResolver = aContext.getContentResolver();
	}

	/**
	 * Get all music tracks.
	 * @param aSelection Selection criteria which must be formatted as SQL's WHERE clause
	 * @param aSelectionArgs Arguments for the selection criteria
	 * @param aOrderBy Search order specified by SQL's ORDER BY clause
	 * @param aLimit Limit for return value
	 * @param aOffset Offset for return value
	 * @return An array of all music tracks objects
	 */
	private HueyMusicObject[] getAllMusicTracks(final String aSelection, final String[] aSelectionArgs, final 
			String aOrderBy, final int aLimit, final int aOffset) {
		final String[] columns = {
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
		// With no caller order, tracks are sorted by title. That is the order getMusicRefIdIdx
		// pages through, so ref indexes follow the default listing order.
		Cursor cursor = mContentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				columns,
				aSelection,
				aSelectionArgs,
				getSortOrder((aOrderBy == null) ? MediaStore.Audio.Media.TITLE : aOrderBy, aLimit, aOffset));
		return getMusicTracks(cursor);
	}

    /**
     * Get the absolute path to the album art for an album.
     * @param aAlbumId The id of the album
     * @return The absolute path for an album art
     */
    private String getMusicAlbumArt(int aAlbumId) {
    	String albumart = null;
    	String[] columns = {MediaStore.Audio.Albums.ALBUM_ART};
		// The id is an int, so it can go straight into the WHERE clause without quoting or
		// selection arguments.
		StringBuffer where = new StringBuffer();
    	where.append(MediaStore.Audio.Albums._ID);
    	where.append("=");
    	where.append(aAlbumId);
		Cursor cursor = mContentResolver.query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				columns,
				where.toString(),
				null,
				null);
		if (cursor == null) {
			return null;
		}
		int numrows = cursor.getCount();
		// A null cursor and an album with no row both give null. A row whose album art column is
		// null also gives null.
		if (numrows == 0) {
			cursor.close();
			return null;
		}
		if (cursor.moveToFirst()) {
			int index = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
			albumart = cursor.getString(index);
		}
		cursor.close();
		return albumart;
    }
    
	/**
	 * Get the music reference index.
	 * @param aMediaId The id of the track
	 * @return Ref index of the specified track id
	 */
	private int getMusicRefIdIdx(final int aMediaId) {
		// Scans every track in title order, 50 rows per query, until aMediaId turns up. Returns
		// its zero-based position, or -1 if a query fails or a page comes back empty. Example: the
		// fourth row of the third page gives 100 + 3 = 103.
		String[] columns = { MediaStore.Audio.Media._ID };
		int offset = 0;
		int musicrefidx = -1;
		while(true) {
			Cursor cursor = mContentResolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					columns,
					null,
					null,
					getSortOrder(MediaStore.Audio.Media.TITLE, 50, offset));
			if (cursor == null) {
				musicrefidx = -1;
				break;
			}
			int numrows = cursor.getCount();
			if (numrows == 0) {
				cursor.close();
				musicrefidx = -1;
				break;
			}
			int mediaidindex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int mediaid = -1;
			boolean found = false;
			if (cursor.moveToFirst()) {
				int i;
				for (i = 0; i <= 50; i++) {
					mediaid = cursor.getInt(mediaidindex);
					if (aMediaId == mediaid) {
						found = true;
						break;
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
				// The id is not on this page, so the offset moves on by 50 and the next page is
				// queried.
				if (found != true) {
					offset += 50;
					cursor.close();
				} else {
					cursor.close();
					// i is the row's index within the page, so offset plus i is its index across
					// all pages.
					musicrefidx = offset + i;
					break;
				}
			} else {
				offset += 50;
				cursor.close();
			}
		}
		return musicrefidx;
	}

	/**
	 * Gets music objects from a cursor.
	 * @param aCursor Cursor to the located music
	 * @return An array of music objects
	 */
	private HueyMusicObject[] getMusicTracks(final Cursor aCursor) {
		if (aCursor == null) {
			return null;
		}
		// A null cursor gives null, but a cursor with no rows gives an empty array, so callers can
		// tell a failed query from an empty result.
		int numrows = aCursor.getCount();
		if (numrows == 0) {
			aCursor.close();
			return new HueyMusicObject[0];
		}

		int idindex = aCursor.getColumnIndex(MediaStore.Audio.Media._ID);
		int titleindex = aCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int artistindex = aCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int albumindex = aCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int albumidindex = aCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int trackindex = aCursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
		int yearindex = aCursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
		int sizeindex = aCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
		int durationindex = aCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int dataindex = aCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		int mimetypeindex = aCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		// The array is sized by getCount, so each row fills one slot in cursor order.
		HueyMusicObject[] musics = new HueyMusicObject[numrows];
		if (aCursor.moveToFirst()) {
			int i = 0;
			int mediaid = 0;
			do {
				musics[i] = new HueyMusicObject();
				mediaid = aCursor.getInt(idindex);
				musics[i].setMediaId(mediaid);
				musics[i].setTitle(truncateUTF8(aCursor.getString(titleindex), 256));
				musics[i].setArtist(truncateUTF8(aCursor.getString(artistindex), 256));
				musics[i].setAlbum(truncateUTF8(aCursor.getString(albumindex), 256));
				// Each row costs one more album art query and a full ref index scan, so the work
				// grows with both the page size and the library size.
				musics[i].setAlbumArt(getMusicAlbumArt(aCursor.getInt(albumidindex)));
				musics[i].setTrack(aCursor.getInt(trackindex));
				musics[i].setSize(aCursor.getLong(sizeindex));
				musics[i].setDuration(aCursor.getLong(durationindex));
				musics[i].setYear(aCursor.getInt(yearindex));

				// The path is stored as read, untruncated, and the raw MIME type goes to ResUtil.
				// Only the stored MIME type is cut to 64 by truncateUTF8, and title, artist and
				// album to 256.
				String data = aCursor.getString(dataindex);
				musics[i].setData(data);
				String mimetype = aCursor.getString(mimetypeindex);
				musics[i].setMimeType(truncateUTF8(mimetype, 64));

				// The ref id is the media id itself. The ref index is its position in title order.
				musics[i].setRefId(mediaid);
				musics[i].setRefIdIdx(getMusicRefIdIdx(mediaid));
				List<ResAttrs> attrslist = ResUtil.generateResAttrsList(data, mimetype);
				if (attrslist != null) {
					// setPinfo takes only indexes 0 to 3. A list of more than four entries throws,
					// and query then returns null.
					for (int j = 0; j < attrslist.size(); j++) {
						ResAttrs attrs = attrslist.get(j);
						musics[i].setPinfo(j, attrs.mProtocolInfo);
					}
				}
				i++;
			} while (aCursor.moveToNext());
		}
		aCursor.close();
		return musics;
	}

	/**
	 * Gets music objects as specified by a path in the database.
	 * @param aPath The path of the specified music object
	 * @param aSelection Selection criteria which must be formatted as SQL's WHERE clause
	 * @param aSelectionArgs Arguments for the selection criteria
	 * @param aOrderBy Search order specified by SQL's ORDER BY clause
	 * @param aLimit Limit for return value
	 * @param aOffset Offset for return value
	 * @return Music objects as specified by a path in the database
	 */
	HueyMusicObject[] query(final int[] aPath, final String aSelection, final String[] aSelectionArgs, final String aOrderBy, final int aLimit, final int aOffset) {
		try {
			// aPath[2] picks the category. Root and all tracks both list every track. Playlists,
			// artists, albums, genres and any other value are logged and give null.
			switch (aPath[2]) {
			case MUSIC_ROOT:
			case ALL_MUSIC_TRACKS:
				return getAllMusicTracks(aSelection, aSelectionArgs, aOrderBy, aLimit, aOffset);
			case MUSIC_PLAYLISTS:
			case MUSIC_ALBUMS:
			case MUSIC_ARTISTS:
			case MUSIC_GENRES:
			default:
				// The log reads aPath[0] through aPath[6], so a shorter path throws here and the
				// catch below returns null.
				Log.w("Huey", "query(): Unknown path={" + aPath[0] + "," + aPath[1] + "," + aPath[2] + "," + aPath[3] + "," + aPath[4] + "," + aPath[5] + "," + aPath[6] + "}");
				break;
			}
			return null;
		} catch (Exception e) {
			// Any exception, including a short aPath, is logged and becomes a null result.
			Log.w("Huey", "Error occured in query(): ", e);
		}
		return null;
	}
}
