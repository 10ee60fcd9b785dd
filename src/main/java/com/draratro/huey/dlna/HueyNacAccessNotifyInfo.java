/*
 * Packs the outcome of one access into a Parcelable: the protocol layer it reached, whether it was
 * accepted or blocked, and the client identity strings. writeToParcel writes the same six fields
 * that the private Parcel constructor reads, in the same order, and CREATOR relies on that
 * constructor to rebuild an instance.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class HueyNacAccessNotifyInfo implements Parcelable{
	private static final String TAG = "Huey";
	
	public static final int ACCESS_LAYER_DD_SCPD_GET = 1;
	public static final int ACCESS_LAYER_SOAP = 2;
	public static final int ACCESS_LAYER_SSDP = 0;
	public static final int ACCESS_LAYER_STREAMING = 3;
	public static final int ACCESS_LAYER_UNKNOWN = 4;
	
	/**
	 * These are the status codes that getAccessStatus reports.
	 */
	public static final int ACCESS_STATUS_ACCEPTED = 1;
	public static final int ACCESS_STATUS_BLOCKED = 0;
	
	public static final Parcelable.Creator<HueyNacAccessNotifyInfo> CREATOR
		= new Parcelable.Creator<HueyNacAccessNotifyInfo>()
	{
		@Override
		public HueyNacAccessNotifyInfo createFromParcel(final Parcel p) {
			return new HueyNacAccessNotifyInfo(p);
		}

		@Override
		public HueyNacAccessNotifyInfo[] newArray(final int index) {
			// The parameter is the requested array length, not an index.
			return new HueyNacAccessNotifyInfo[index];
		}
	};

	private int mLayer;
	private int mStatus;
	private String mAvClientInfo;
	private String mPhysicalUnitInfo;
	private String mClientMacAddress;
	private String mClientIpAddress;
	
	public HueyNacAccessNotifyInfo() {
		// A value of -1 marks layer and status as not yet known, distinct from every ACCESS_LAYER_
		// and ACCESS_STATUS_ constant.
		mLayer = -1;
		mStatus = -1;
		mAvClientInfo = new String("");
		mPhysicalUnitInfo = new String("");
		mClientMacAddress = new String("");
		mClientIpAddress = new String("");
	}
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them, two ints then four
	 * strings; any mismatch would shift every later value.
	 */
	private HueyNacAccessNotifyInfo(final Parcel in) {
		mLayer = in.readInt();
		mStatus = in.readInt();
		mAvClientInfo = in.readString();
		mPhysicalUnitInfo = in.readString();
		mClientMacAddress = in.readString();
		mClientIpAddress = in.readString();
	}

	@Override
	public final int describeContents() {
		// Returns 0 because only ints and strings go into the parcel, with no file descriptors.
		return 0;
	}

	public final int getAccessLayer() {
		return mLayer;
	}
	
	public final int getAccessStatus() {
		return mStatus;
	}
	
	public final String getAvClientInfo(){
		return mAvClientInfo;
	}

	public final String getClientIpAddress() {
		return mClientIpAddress;
	}
	
	public final String getClientMacAddress() {
		return mClientMacAddress;
	}
	
	public final String getPhysicalUnitInfo() {
		return mPhysicalUnitInfo;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(mLayer);
		dest.writeInt(mStatus);
		dest.writeString(mAvClientInfo);
		dest.writeString(mPhysicalUnitInfo);
		dest.writeString(mClientMacAddress);
		dest.writeString(mClientIpAddress);
	}
}
