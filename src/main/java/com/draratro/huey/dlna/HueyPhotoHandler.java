package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.draratro.huey.dlna.util.ResAttrs;
import com.draratro.huey.dlna.util.ResUtil;

import java.io.File;
import java.util.List;

/**
 * This class handles a request for Photo content.
 */
class HueyPhotoHandler extends HueyAbstractHandler {
	/** Category for various photo data */
	private static final int PHOTO_ROOT       = 0;
	private static final int PHOTO_ALBUMS     = 1;
	private static final int PHOTO_TAKEN_DATES= 2;
	private static final int ALL_PHOTOS       = 3;

	/**
	 * Constructor.
	 * @param aContext The application context
	 */
	HueyPhotoHandler(Context aContext) {
		// mContentResolver belongs to the base handler. Every MediaStore query below uses it, so
		// it must be set first.
		mContentResolver = aContext.getContentResolver();
	}

	/**
	 * Get all photos.
	 * @param aSelection Selection criteria which must be formatted as SQL's WHERE clause
	 * @param aSelectionArgs Arguments for the selection criteria
	 * @param aOrderBy Search order specified by SQL's ORDER BY clause
	 * @param aLimit Limit for return value
	 * @param aOffset Offset for return value
	 * @return All photos
	 */
	private HueyPhotoObject[] getAllPhotos(final String aSelection, final String[] aSelectionArgs, final String
			aOrderBy, final int aLimit, final int aOffset) {
		final String[] columns = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.SIZE,
		};
		// With no caller order, photos are sorted by DATE_TAKEN. That is the order
		// getPhotoRefIdIdx pages through.
		Cursor cursor = mContentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns,
				aSelection,
				aSelectionArgs,
				getSortOrder((aOrderBy == null) ? MediaStore.Images.Media.DATE_TAKEN : aOrderBy, aLimit, aOffset));
		return getPhotos(cursor);
	}

	/**
	 * Get the absolute path to a thumbnail image corresponding to a specified image id.
	 * @param aImageId Image id of thumbnail
	 * @return Thumbnail image corresponding to the specified image id
	 */
	private String getImageThumbData(int aImageId) {
		String thumbdata = null;
		final String[] columns = { MediaStore.Images.Thumbnails.DATA };
		// The image id is an int, so it can go straight into the WHERE clause without quoting or
		// selection arguments.
		StringBuffer where = new StringBuffer();
		where.append(MediaStore.Images.Thumbnails.IMAGE_ID);
		where.append("=");
		where.append(aImageId);
		Cursor cursor = mContentResolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				columns,
				where.toString(),
				null,
				null);
		if (cursor == null) {
			return null;
		}
		int numrows = cursor.getCount();
		// A null cursor or no thumbnail row gives null. If several rows match, only the first is
		// used.
		if (numrows == 0) {
			cursor.close();
			return null;
		}
		int index = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
		if (cursor.moveToFirst()) {
			thumbdata = cursor.getString(index);
		}
		cursor.close();
		return thumbdata;
	}

	/**
	 * Get the reference index of a specified image id.
	 * @param aMediaId Media Id or Image Id
	 * @return Reference index of the image
	 */
	private int getPhotoRefIdIdx(final int aMediaId) {
		// Scans every photo in DATE_TAKEN order, 50 rows per query, until aMediaId turns up.
		// Returns its zero-based position, or -1 if a query fails or a page comes back empty.
		// Example: the second row of the second page gives 50 + 1 = 51.
		String[] columns = { MediaStore.Images.Media._ID };
		int offset = 0;
		int photorefidx = -1;
		while(true) {
			Cursor cursor = mContentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					columns,
					null,
					null,
					getSortOrder(MediaStore.Images.Media.DATE_TAKEN, 50, offset));
			if (cursor == null) {
				photorefidx = -1;
				break;
			}
			int numrows = cursor.getCount();
			if (numrows == 0) {
				cursor.close();
				photorefidx = -1;
				break;
			}
			int mediaidindex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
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
				if (found != true) {
					// The id is not on this page, so the offset moves on by 50 and the next page
					// is queried.
					offset += 50;
					cursor.close();
				} else {
					cursor.close();
					// i is the row's index within the page, so offset plus i is its index across
					// all pages.
					photorefidx = offset + i;
					break;
				}
			} else {
				offset += 50;
				cursor.close();
			}
		}
		return photorefidx;
	}
	
	/**
	 * Gets all photo objects that a cursor points to.
	 * @param aCursor The cursor to the located photos
	 * @return An array of photos
	 */
	private HueyPhotoObject[] getPhotos(Cursor aCursor) {
		if (aCursor == null) {
			return null;
		}
		// A null cursor gives null, but a cursor with no rows gives an empty array.
		int numrows = aCursor.getCount();
		if (numrows == 0) {
			aCursor.close();
			return new HueyPhotoObject[0];
		}
		int idindex = aCursor.getColumnIndex(MediaStore.Images.Media._ID);
		int titleindex = aCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
		int dataindex = aCursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int datetindex = aCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
		int mimetypeindex = aCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        int bucketidindex = aCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int bucketdisplaynameindex = aCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		int sizeindex = aCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
		HueyPhotoObject[] photos = new HueyPhotoObject[numrows];
		if (aCursor.moveToFirst()) {
			int i = 0;
			int mediaid = 0;

			do {
				photos[i] = new HueyPhotoObject();
				mediaid = aCursor.getInt(idindex);
				photos[i].setMediaId(mediaid);
				photos[i].setTitle(truncateUTF8(aCursor.getString(titleindex), 256));
				String data = aCursor.getString(dataindex);
				photos[i].setData(data);
				// The stored date is the DATE_TAKEN column plus mTimeOffset from the base handler,
				// not the raw value.
				photos[i].setDateTaken(aCursor.getLong(datetindex) + mTimeOffset);
				String mimetype = aCursor.getString(mimetypeindex);
				photos[i].setMimeType(truncateUTF8(mimetype, 64));
                photos[i].setBucketId(aCursor.getInt(bucketidindex));
                photos[i].setBucketDisplayName(truncateUTF8(aCursor.getString(bucketdisplaynameindex), 256));
                photos[i].setSize(aCursor.getLong(sizeindex));

				photos[i].setRefId(aCursor.getInt(idindex));
				// Each photo costs a full ref index scan plus a thumbnail query, so the work grows
				// with both the page size and the library size.
				photos[i].setRefIdIdx(getPhotoRefIdIdx(aCursor.getInt(idindex)));

				String thumbdata = getImageThumbData(mediaid);
				// Thumbnail data and its protocol info are set only when the path is non-empty and
				// the file exists on disk. Otherwise both stay unset.
				if (thumbdata != null && thumbdata.length() > 0 && (new File(thumbdata)).exists() == true) {
					photos[i].setThumbData(thumbdata);
					// The thumbnail is always described as image/jpeg JPEG_TN, whatever the main
					// image's type.
					String thumbpinfo = ResUtil.generateProtocolInfo("image/jpeg", "JPEG_TN", "1");
                    photos[i].setThumbPinfo(thumbpinfo);
				}
				List<ResAttrs> list = ResUtil.generateResAttrsList(data, mimetype);
				if (list != null) {
					ResAttrs attrs = null;
					// Entry j fills protocol info slot j. A resolution is copied only when that
					// entry has one.
					for (int j = 0; j < list.size(); j++) {
						attrs = list.get(j);
						photos[i].setPinfo(j, attrs.mProtocolInfo);
						if (attrs.mResolution != null) {
							photos[i].setResolution(j, attrs.mResolution);
						}
					}
				}
				i++;
			} while (aCursor.moveToNext());
		}
		aCursor.close();
		return photos;
	}

	/**
	 * Get the photo objects specified by a path in the database.
	 * @param aPath The path of the specified photo object
	 * @param aSelection Selection criteria which must be formatted as SQL's WHERE clause
	 * @param aSelectionArgs Arguments for the selection criteria
	 * @param aOrderBy Search order specified by SQL's ORDER BY clause
	 * @param aLimit Limit for return value
	 * @param aOffset Offset for return value
	 * @return Photo objects specified by a path in the database
	 */
	HueyPhotoObject[] query(final int[] aPath, final String aSelection, final String[] aSelectionArgs, final String aOrderBy, final int aLimit, final int aOffset) {
		try {
			// aPath[2] picks the category. Root and all photos both list every photo. Albums,
			// taken dates and any other value are logged and give null.
			switch (aPath[2]) {
			case PHOTO_ROOT:
			case ALL_PHOTOS:
				return getAllPhotos(aSelection, aSelectionArgs, aOrderBy, aLimit, aOffset);
			case PHOTO_ALBUMS:
			case PHOTO_TAKEN_DATES:
			default:
				// The log reads aPath[0] through aPath[6], so a shorter path throws here and the
				// catch below returns null.
				Log.w("Huey", "query() Unknown path={" + aPath[0] + "," + aPath[1] + "," + aPath[2] + "," + aPath[3] + "," + aPath[4] + "," + aPath[5] + "," + aPath[6] + "}");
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
