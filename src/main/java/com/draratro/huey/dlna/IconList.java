/*
 * Holds a list of icons as parallel arrays (width, height, depth, MIME type, URL), where index i
 * in every array describes one icon, and converts the list to and from a Parcel or a byte blob.
 * writeToParcel and the Parcel constructor use the same field order. toByteArray and blob2IconList
 * wrap them, so a list can be stored as bytes and rebuilt.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class IconList implements Parcelable {

	public static final Parcelable.Creator<IconList> CREATOR = new Parcelable.Creator<IconList>() {
		public IconList createFromParcel(Parcel in) {
			return new IconList(in);
		}

		public IconList[] newArray(int size) {
			return new IconList[size];
		}
	};

	/**
	 * Each array has length nIconList while the list is in use.
	 */
	private int[] width;
	private int[] height;
	private int[] depth;
	private String[] mimetype;
	private String[] url;
	private int nIconList;

	IconList() {
		this.nIconList = 0;
		this.width = new int[this.nIconList];
		this.height = new int[this.nIconList];
		this.depth = new int[this.nIconList];
		this.mimetype = new String[this.nIconList];
		this.url = new String[this.nIconList];
	}

	/**
	 * Copies entry by entry into new arrays, so the copy shares no array with the source.
	 */
	IconList(IconList iconList) {
		this.nIconList = iconList.nIconList;
		this.width = new int[this.nIconList];
		this.height = new int[this.nIconList];
		this.depth = new int[this.nIconList];
		this.mimetype = new String[this.nIconList];
		this.url = new String[this.nIconList];
		for (int i = 0; i < this.nIconList; i++) {
			this.width[i] = iconList.width[i];
			this.height[i] = iconList.height[i];
			this.depth[i] = iconList.depth[i];
			this.mimetype[i] = new String(iconList.mimetype[i]);
			this.url[i] = new String(iconList.url[i]);
		}
	}

	/**
	 * Fields are read in the order writeToParcel writes them. Each readIntArray and
	 * readStringArray call fills a preallocated array, and Parcel throws a RuntimeException if the
	 * stored array length differs from nIconList.
	 */
	private IconList(Parcel parcel) {
		this.nIconList = parcel.readInt();
		this.width = new int[this.nIconList];
		parcel.readIntArray(this.width);
		this.height = new int[this.nIconList];
		parcel.readIntArray(this.height);
		this.depth = new int[this.nIconList];
		parcel.readIntArray(this.depth);
		this.mimetype = new String[this.nIconList];
		parcel.readStringArray(this.mimetype);
		this.url = new String[this.nIconList];
		parcel.readStringArray(this.url);
	}

	public static IconList blob2IconList(byte[] iconListBlob) {
		Parcel parcel = Parcel.obtain();
		// unmarshall leaves the data position at the end of the data, so it is reset to 0 before
		// the fields are read.
		parcel.unmarshall(iconListBlob, 0, iconListBlob.length);
		parcel.setDataPosition(0);
		IconList iconList = new IconList(parcel);
		parcel.recycle();
		return iconList;
	}

	public final int describeContents() {
		return 0;
	}

	/**
	 * Afterwards the arrays are null, so the getters, writeToParcel and toByteArray throw
	 * NullPointerException.
	 */
	void free() {
		this.width = null;
		this.height = null;
		this.depth = null;
		for (int i = 0; i < this.nIconList; i++) {
			this.mimetype[i] = null;
			this.url[i] = null;
		}
		this.mimetype = null;
		this.url = null;
	}

	public final int getCount() {
		return this.nIconList;
	}

	/**
	 * The index must lie between 0 and getCount() - 1, or ArrayIndexOutOfBoundsException is
	 * thrown; the same holds for the other getters.
	 */
	public final int getDepth(int nIndex) {
		return this.depth[nIndex];
	}

	public final int getHeight(int nIndex) {
		return this.height[nIndex];
	}

	public final String getMimetype(int nIndex) {
		return this.mimetype[nIndex];
	}

	public final String getUrl(int nIndex) {
		return this.url[nIndex];
	}

	public final int getWidth(int nIndex) {
		return this.width[nIndex];
	}

	public byte[] toByteArray() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		byte[] marshalled = parcel.marshall();
		int length = marshalled.length;
		byte[] copy = new byte[length];
		// The marshalled bytes are copied into a new array before the Parcel is recycled.
		System.arraycopy(marshalled, 0, copy, 0, length);
		parcel.recycle();
		return copy;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.nIconList);
		parcel.writeIntArray(this.width);
		parcel.writeIntArray(this.height);
		parcel.writeIntArray(this.depth);
		parcel.writeStringArray(this.mimetype);
		parcel.writeStringArray(this.url);
	}
}
