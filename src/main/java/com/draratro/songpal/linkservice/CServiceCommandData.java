/*
 * Carries a command byte array, its length and one boolean flag across a Parcel. writeToParcel
 * writes the length, then the bytes, then a one-element boolean array. readFromParcel must read
 * them back in exactly that order.
 */
package com.draratro.songpal.linkservice;

import android.os.Parcel;
import android.os.Parcelable;

public class CServiceCommandData implements Parcelable {

    /** データ */
    byte[] data = null;
    /** データサイズ */
    int length = 0;
	/** 選択フラグ */
	boolean[] flag = new boolean[1];

    CServiceCommandData(Parcel src) {
    	readFromParcel(src);
    }

    public CServiceCommandData() {
    }

    public void readFromParcel(Parcel src) {
    	length = src.readInt();
    	// The array is sized from the length just read, because Parcel.readByteArray requires the
    	// destination length to match the written array.
    	data = new byte[length];
        src.readByteArray(data);
		flag = new boolean[1];
		src.readBooleanArray(flag);
    }

    public void setData(byte buf[], int length){
    	this.length = length;
    	data = new byte[this.length];
    	// Copies the first length bytes, so buf must hold at least that many; later changes to buf
    	// do not affect this object.
    	for(int i = 0; i < this.length; i++){
    		data[i] = buf[i];
    	}
    }

	public void setDataAndFlag(byte buf[], int length, boolean flag) {
		this.length = length;
		data = new byte[this.length];
		for(int i = 0; i < this.length; i++){
			data[i] = buf[i];
		}
		// The flag lives in a one-element array so writeBooleanArray and readBooleanArray can
		// carry it; readBooleanArray also needs a matching length of 1.
		this.flag[0] = flag;
	}

    public byte[] getData(){
    	return data;
    }

    public int getLength(){
    	return length;
    }

    public boolean getFlag() {
        return flag[0];
    }

	public static final Parcelable.Creator CREATOR =
        	new CommandDataCreator();

	public int describeContents() {
        return 0;
    }

	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(length);
        // A null array is written as an empty one, so with the default length of 0 the reader
        // still sees a consistent pair.
        dest.writeByteArray(data != null ? data : new byte[0]);
		dest.writeBooleanArray(flag);
    }
}
