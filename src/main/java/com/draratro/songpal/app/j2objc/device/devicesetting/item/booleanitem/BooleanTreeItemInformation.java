/*
 * Immutable pair of a boolean setting's status and parameter under one index, the unit
 * BooleanTreeItem publishes through updateInformation. Each update creates a new pair rather than
 * mutating one, so a published object never changes afterwards. Equality is deep: both halves and
 * the base value must match.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;

import java.util.Objects;

public final class BooleanTreeItemInformation extends DeviceSettingInformation {
    private final BooleanStatusInformation status;
    private final BooleanParamInformation param;

    /**
     * Placeholder pair at index -1 built from the two default objects, so getters never return
     * null before the first refresh.
     */
    public BooleanTreeItemInformation() {
        this(-1, new BooleanStatusInformation(), new BooleanParamInformation());
    }

    public BooleanTreeItemInformation(final int index,
                                      BooleanStatusInformation status,
                                      BooleanParamInformation param) {
        super(index);
        this.status = status;
        this.param = param;
    }

    public BooleanParamInformation getParamInformation() {
        return param;
    }

    public BooleanStatusInformation getStatusInformation() {
        return status;
    }

    /**
     * Delegates to the status and parameter equals methods; a null half on this object would throw
     * NullPointerException.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof BooleanTreeItemInformation)) {
            return false;
        }

        BooleanTreeItemInformation that = (BooleanTreeItemInformation) other;
        return (this.status.equals(that.status)) &&
                (this.param.equals(that.param)) &&
                (this.getValue() == that.getValue());
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.status, this.param, this.getValue());
    }
}
