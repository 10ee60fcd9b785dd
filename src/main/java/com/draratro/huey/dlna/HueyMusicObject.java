package com.draratro.huey.dlna;

/**
 * Holds the attributes of a music track.
 */
public class HueyMusicObject {
	/**
	 * artistId
	 */
	private int mArtistId;
	
	/**
	 * albumId
	 */
	private int mAlbumId;
	
	/**
	 * RefId
	 */
	private int mRefId;

	/**
	 * RefIdIdx
	 */
	private int mRefIdIdx;

	/**
	 * Primary key for Music.
	 */
	private int mMediaId;

	/**
	 * Music title.
	 */
	private String mTitle;

	/**
	 * Music artist.
	 */
	private String mArtist;

	/**
	 * Music album.
	 */
	private String mAlbum;

	/**
	 * Album art.
	 */
	private String mAlbumArt;

	/**
	 * Track.
	 */
	private int mTrack;
	
	/**
	 * Size
	 */
	private long mSize;
	
	/**
	 * File's duration.
	 */
	private long mDuration;
	
	/**
	 * Music recorded year.
	 */
	private int mYear;
	
	/**
	 * Absolute path of the music file.
	 */
	private String mData;
	
	/**
	 * Mimetype.
	 */
	private String mMimeType;
	
	/**
	 * Protocol info.
	 */
	private String mPinfo0;

	/**
	 * Protocol info.
	 */
	private String mPinfo1;

	/**
	 * Protocol info.
	 */
	private String mPinfo2;

	/**
	 * Protocol info.
	 */
	private String mPinfo3;

	/**
	 * Numbers start at 0 and strings at null, and the getters return these until the matching
	 * setter runs.
	 */
	public HueyMusicObject() {
		mArtistId = 0;
		mAlbumId = 0;
		mRefId   = 0;
		mRefIdIdx = 0;
		mMediaId = 0;
		mTitle = null;
		mArtist = null;
		mAlbum = null;
		mAlbumArt = null;
		mTrack = 0;
		mSize = 0;
		mDuration = 0;
		mYear = 0;
		mData = null;
		mMimeType = null;
		mPinfo0 = null;
		mPinfo1 = null;
		mPinfo2 = null;
		mPinfo3 = null;
	}

	/**
	 * Gets the album of this track.
	 * @see android.provider.MediaStore.Audio.AudioColumns#ALBUM
	 * @return The album
	 */
	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * Gets the album art of this track.
	 * @return The album art
	 */
	public String getAlbumArt() {
		return mAlbumArt;
	}

	/**
	 * Gets the album id of this track.
	 * @return The album id
	 */
	public int getAlbumId() {
		return mAlbumId;
	}

	/**
	 * Gets the artist of this track.
	 * @see android.provider.MediaStore.Audio.AudioColumns#ARTIST
	 * @return The artist
	 */
	public String getArtist() {
		return mArtist;
	}

	/**
	 * Gets the artist id of this track.
 	 *
	 * @return The artist id
	 */
	public int getArtistId() {
		return mArtistId;
	}

	/**
	 * Gets the absolute path of the music file.
 	 *
	 * @return Path to the music file
	 */
	public String getData() {
		// HueyMusicHandler stores this path exactly as read from the cursor, unlike title, artist
		// and album, which it truncates.
		return mData;
	}

	/**
	 * File's duration being played.
	 * @see android.provider.MediaStore.Audio.AudioColumns#DURATION
 	 *
	 * @return Music duration
	 */
	public long getDuration() {
		return mDuration;
	}

	/**
	 * Get the Media Id.
	 * @return Media Id
	 */
	public int getMediaId() {
		return mMediaId;
	}

	/**
	 * Gets the mime type of this track.
 	 *
	 * @return The mime type
	 */
	public String getMimeType() {
		return mMimeType;
	}

	/**
	 * Gets the protocol info at the given index.
	 * @param aIndex Index from 0 to 3
	 * @return The protocol info
	 * @throws IndexOutOfBoundsException If the index is not in 0..3
	 */
	public String getPinfo(final int aIndex) {
		// The four protocol info slots are separate fields, so only indexes 0 to 3 exist. Any
		// other index throws rather than adding a slot.
		switch (aIndex) {
		case 0: return mPinfo0;
		case 1: return mPinfo1;
		case 2: return mPinfo2;
		case 3: return mPinfo3;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * HueyMusicHandler sets this to the track's media id.
	 */
	public int getRefId() {
		return mRefId;
	}

	/**
	 * HueyMusicHandler sets this to the track's zero-based position among all tracks in title
	 * order, or -1 when the scan did not find it. It is 0 if never set.
	 */
	public int getRefIdIdx() {
		return mRefIdIdx;
	}
	
	/**
	 * Gets the size in bytes of this track.
	 *
	 * @return The size
	 */
	public long getSize() {
		// Held as a long because HueyMusicHandler reads SIZE with getLong.
		return mSize;
	}
	
	/**
	 * The title of the music.
	 *
	 * @return Music title
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * The order of the track on the album.
	 * @see android.provider.MediaStore.Audio.AudioColumns#TRACK
 	 *
	 * @return Track number on the album
	 */
	public int getTrack() {
		return mTrack;
	}

	/**
	 * Gets the year of this track.
 	 *
	 * @return The year
	 */
	public int getYear() {
		return mYear;
	}

	/**
	 * Sets the album of this track.
	 * @param aAlbum The album to set
	 */
	public void setAlbum(final String aAlbum) {
		mAlbum = aAlbum;
	}

	/**
	 * Sets the album art of this track.
	 * @param aAlbumArt The album art to set
	 */
	public void setAlbumArt(final String aAlbumArt) {
		// Null when the album has no row in the albums table or no art value.
		mAlbumArt = aAlbumArt;
	}

	/**
	 * Sets the album id of this track.
 	 *
	 * @param aAlbumId The album id to set
	 */
	public void setAlbumId(final int aAlbumId) {
		mAlbumId = aAlbumId;
	}

	/**
	 * Sets the artist of this track.
	 * @param aArtist The artist to set
	 */
	public void setArtist(final String aArtist) {
		mArtist = aArtist;
	}

	/**
	 * Sets the artist id of this track.
 	 *
	 * @param aArtistId The artist id to set
	 */
	public void setArtistId(final int aArtistId) {
		mArtistId = aArtistId;
	}

	/**
	 * Sets the absolute path of the music file.
	 * @param aData The path to the music file
	 */
	public void setData(final String aData) {
		mData = aData;
	}

	/**
	 * File's duration being played.
	 * @see android.provider.MediaStore.Audio.AudioColumns#DURATION
	 * @param aDuration The duration to be set
	 */
	public void setDuration(final long aDuration) {
		mDuration = aDuration;
	}

	/**
	 * Set the Media Id.
	 * @param aMediaId The media id to set
	 */
	public void setMediaId(final int aMediaId) {
		mMediaId = aMediaId;
	}

	/**
	 * Sets the mime type of this track.
	 * @param aMimeType The mime type to set
	 */
	public void setMimeType(final String aMimeType) {
		mMimeType = aMimeType;
	}

	/**
	 * Sets the protocol info at the given index.
	 * @param aIndex Index from 0 to 3
	 * @param aPinfo The protocol info to set
	 * @throws IndexOutOfBoundsException If the index is not in 0..3
	 */
	public void setPinfo(final int aIndex, final String aPinfo) {
		// Same bounds as getPinfo: an index below 0 or above 3 throws IndexOutOfBoundsException
		// and nothing is stored.
		switch (aIndex) {
		case 0: mPinfo0 = aPinfo; break;
		case 1: mPinfo1 = aPinfo; break;
		case 2: mPinfo2 = aPinfo; break;
		case 3: mPinfo3 = aPinfo; break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	
	public void setRefId(final int aRefId) {
		mRefId = aRefId;
	}
	
	public void setRefIdIdx(final int aRefIdIdx) {
		mRefIdIdx = aRefIdIdx;
	}
	
	/**
	 * Sets the size in bytes of this track.
	 * @param aSize The size to set
	 */
	public void setSize(final long aSize) {
		mSize = aSize;
	}
	
	/**
	 * The title of the music.
	 * @param aTitle Music title
	 */
	public void setTitle(final String aTitle) {
		mTitle = aTitle;
	}
	
	/**
	 * The order of the track on the album.
	 * @see android.provider.MediaStore.Audio.AudioColumns#TRACK
	 * @param aTrack Track number on the album
	 */
	public void setTrack(final int aTrack) {
		mTrack = aTrack;
	}
	
	/**
	 * Sets the year this track was recorded.
 	 *
	 * @param aYear The year recorded to set
	 */
	public void setYear(final int aYear) {
		mYear = aYear;
	}
}
