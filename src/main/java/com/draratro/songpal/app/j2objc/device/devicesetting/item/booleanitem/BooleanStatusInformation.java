/*
 * Immutable description of a boolean setting's status as reported for one index: the string type,
 * unit text, availability and the actions to run before and after a change. BooleanTreeItem reads
 * the raw fields back through the getters to build a copy with a localized unit when the type is
 * ENUM_STRING, so every field must survive that round trip unchanged. equals and hashCode cover
 * the same six values, which lets whole status objects be compared inside
 * BooleanTreeItemInformation.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.util.Objects;

public final class BooleanStatusInformation extends DeviceSettingInformation {
    private final StringType type;
    private final String unit;
    private final Availability availability;
    private final SettingPreAction preAction;
    private final SettingPostAction postAction;

    /**
     * Placeholder status with index -1, OUT_OF_RANGE enums and an empty unit; the unit is non-null
     * so equals can call unit.equals without a null check.
     */
    public BooleanStatusInformation() {
        this(-1, StringType.OUT_OF_RANGE, "", Availability.OUT_OF_RANGE,
                SettingPreAction.OUT_OF_RANGE, SettingPostAction.OUT_OF_RANGE);
    }

    public BooleanStatusInformation(final int index,
                                    final StringType type,
                                    final String unit,
                                    final Availability availability,
                                    final SettingPreAction preAction,
                                    final SettingPostAction postAction) {
        super(index);
        this.type = type;
        this.unit = unit;
        this.availability = availability;
        this.preAction = preAction;
        this.postAction = postAction;
    }

    public Availability getAvailability() {
        return availability;
    }

    public SettingPostAction getPostAction() {
        return postAction;
    }

    public SettingPreAction getPreAction() {
        return preAction;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Enum fields are compared by identity, which is exact for enum constants; the unit is
     * compared by content and must be non-null on this object, or the call throws
     * NullPointerException.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof BooleanStatusInformation)) {
            return false;
        }

        BooleanStatusInformation that = (BooleanStatusInformation) other;
        return (this.type == that.type) &&
                (this.unit.equals(that.unit)) &&
                (this.availability == that.availability) &&
                (this.preAction == that.preAction) &&
                (this.postAction == that.postAction) &&
                (this.getValue() == that.getValue());
    }

    /**
     * Package-private so only code in this package, such as BooleanTreeItem, can test for
     * ENUM_STRING and decide whether the unit needs localizing.
     */
    StringType getType() {
        return type;
    }

    /**
     * Hashes exactly the fields equals compares, so equal statuses always produce equal hash
     * codes.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.type,
                this.unit,
                this.availability,
                this.preAction,
                this.postAction,
                this.getValue());
    }

    /** The status of this protocol carries no description text. */
    public String getDescription() {
        return "";
    }
}
