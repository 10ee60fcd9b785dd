/*
 * Immutable pair of a string setting's status and parameter under one index, the object
 * StringTreeItem builds and publishes. A new pair replaces the old one on each change, so
 * published objects are never modified. Equality compares both halves in depth plus the base
 * value.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;

import java.util.Objects;

public final class StringTreeItemInformation extends DeviceSettingInformation {
    private final StringStatusInformation status;
    private final StringParamInformation param;

    /**
     * Placeholder pair at index -1 built from the default status and parameter, so both getters
     * return non-null before the first refresh.
     */
    public StringTreeItemInformation() {
        this(-1, new StringStatusInformation(), new StringParamInformation());
    }

    public StringTreeItemInformation(final int index,
                                     StringStatusInformation status,
                                     StringParamInformation param) {
        super(index);
        this.status = status;
        this.param = param;
    }

    public StringParamInformation getParamInformation() {
        return param;
    }

    public StringStatusInformation getStatusInformation() {
        return status;
    }

    /**
     * Delegates to the halves' equals methods; null halves on this object would throw
     * NullPointerException.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (! (other instanceof StringTreeItemInformation)) {
            return false;
        }

        StringTreeItemInformation that = (StringTreeItemInformation) other;
        return (this.status.equals(that.status)) &&
                (this.param.equals(that.param)) &&
                (this.getValue() == that.getValue());
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.status, this.param, this.getValue());
    }
}
