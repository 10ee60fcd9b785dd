/*
 * Immutable-from-outside holder of one boolean parameter value for a device setting, keyed by the
 * index passed to the base class; two instances are equal when both the flag and the base value
 * match, and hashCode uses the same two fields.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;

import java.util.Objects;

public final class BooleanParamInformation extends DeviceSettingInformation {
    private boolean flag;

    /**
     * Default used when a setting has no parameter or nothing has been read yet: index -1 and flag
     * false.
     */
    public BooleanParamInformation() {
        this(-1, false);
    }

    public BooleanParamInformation(final int index, boolean flag) {
        super(index);
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    /**
     * The instanceof check also rejects null, so a null argument returns false rather than
     * throwing.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof BooleanParamInformation)) {
            return false;
        }

        BooleanParamInformation that = (BooleanParamInformation) other;
        return (this.flag == that.flag) &&
                (this.getValue() == that.getValue());
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.flag, this.getValue());
    }
}
