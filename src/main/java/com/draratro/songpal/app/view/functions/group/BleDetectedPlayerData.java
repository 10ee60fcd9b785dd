/*
 * Carries one BLE-detected player's device ID plus grouped, checked and near flags, so it can be
 * passed between Android components as a Parcelable. The public constructor starts with checked
 * and near false, and setChecked and setNear change them later. writeToParcel and the Parcel
 * constructor must use the same order: the UUID first, then grouped, checked and near, each as a 1
 * or 0 int.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.io.Serializable;
import java.util.UUID;

/**
 * Holds the device ID of a BLE detected player and whether it is grouped, checked and near.
 */
public class BleDetectedPlayerData implements Parcelable {
    private DeviceId deviceId;
    private boolean isGrouped;
    private boolean isChecked;
    private boolean isNear;

    public BleDetectedPlayerData(@NonNull DeviceId id, boolean isGrouped) {
        this.deviceId = id;
        this.isGrouped = isGrouped;
        this.isChecked = false;
        this.isNear = false;
    }

    /**
     * Rebuilds the object in the order writeToParcel wrote it. If the first value is not a UUID, a
     * random UUID is used so deviceId is never null, though it then does not identify the original
     * player.
     */
    protected BleDetectedPlayerData(Parcel in) {
        Serializable uuid = in.readSerializable();

        if (uuid instanceof UUID) {
            this.deviceId = DeviceId.of((UUID) uuid);
        } else {
            this.deviceId = DeviceId.of(UUID.randomUUID());
        }

        // Each flag is true only for the int 1; any other value reads as false.
        this.isGrouped = in.readInt() == 1;
        this.isChecked = in.readInt() == 1;
        this.isNear = in.readInt() == 1;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isGrouped() {
        return isGrouped;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return true if the player is marked as near
     */
    public boolean isNear() {
        return isNear;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Sets whether this player is near.
     *
     * @param isNear true if the player is near
     */
    public void setNear(boolean isNear) {
        this.isNear = isNear;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("BleDetectedPlayerData (");
        builder.append("mDeviceId: ").append(deviceId);
        builder.append(", mIsGrouped: ").append(isGrouped);
        builder.append(", mIsChecked: ").append(isChecked);
        builder.append(", mIsNear: ").append(isNear);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the UUID is written, not the DeviceId itself; the Parcel constructor wraps it again
        // with DeviceId.of.
        dest.writeSerializable(deviceId.getUuid());
        dest.writeInt(isGrouped ? 1 : 0);
        dest.writeInt(isChecked ? 1 : 0);
        dest.writeInt(isNear ? 1 : 0);
    }

    public static final Creator<BleDetectedPlayerData> CREATOR = new Creator<BleDetectedPlayerData>() {
        @Override
        public BleDetectedPlayerData createFromParcel(Parcel in) {
            return new BleDetectedPlayerData(in);
        }

        @Override
        public BleDetectedPlayerData[] newArray(int size) {
            return new BleDetectedPlayerData[size];
        }
    };
}
