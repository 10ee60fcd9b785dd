/*
 * Immutable status of a string setting for one index: type, unit, availability, pre- and
 * post-actions, input pattern and maximum length. StringTreeItem reads every field back to build a
 * copy whose only difference is a localized unit, so any new field must also be copied there, or
 * the copy loses it. equals and hashCode cover the same eight values, which makes deep comparison
 * in StringTreeItemInformation possible.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.StringInputPattern;

import java.util.Objects;

public final class StringStatusInformation extends DeviceSettingInformation {
    private final StringType type;
    private final String unit;
    private final Availability availability;
    private final SettingPreAction preAction;
    private final SettingPostAction postAction;
    private final StringInputPattern inputPattern;
    private final int maxLength;

    /**
     * Placeholder at index -1 with out-of-range enums, an empty unit and a maximum length of 0.
     */
    public StringStatusInformation() {
        this(-1, StringType.OUT_OF_RANGE, "", Availability.OUT_OF_RANGE,
                SettingPreAction.OUT_OF_RANGE, SettingPostAction.OUT_OF_RANGE,
                StringInputPattern.OUT_OF_RAGNE, 0);
    }

    public StringStatusInformation(final int index,
                                   final StringType type,
                                   final String unit,
                                   final Availability availability,
                                   final SettingPreAction preAction,
                                   final SettingPostAction postAction,
                                   final StringInputPattern inputPattern,
                                   final int maxLength) {
        super(index);
        this.type = type;
        this.unit = unit;
        this.availability = availability;
        this.preAction = preAction;
        this.postAction = postAction;
        this.inputPattern = inputPattern;
        this.maxLength = maxLength;
    }

    public Availability getAvailability() {
        return availability;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public SettingPostAction getPostAction() {
        return postAction;
    }

    public SettingPreAction getPreAction() {
        return preAction;
    }

    /**
     * Enums are compared by identity and maxLength numerically; only the unit uses content
     * equality and must be non-null on this object.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof StringStatusInformation)) {
            return false;
        }

        StringStatusInformation that = (StringStatusInformation) other;
        return (this.type == that.type) &&
                (this.unit.equals(that.unit)) &&
                (this.availability == that.availability) &&
                (this.preAction == that.preAction) &&
                (this.postAction == that.postAction) &&
                (this.inputPattern == that.inputPattern) &&
                (this.maxLength == that.maxLength) &&
                (this.getValue() == that.getValue());
    }

    public StringInputPattern getInputPattern() {
        return inputPattern;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Package-private so StringTreeItem can test for ENUM_STRING before localizing the unit.
     */
    StringType getType() {
        return type;
    }

    /**
     * Same fields as equals, with maxLength and the base value boxed by Objects.hash, so equal
     * statuses hash alike.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.type,
                this.unit,
                this.availability,
                this.preAction,
                this.postAction,
                this.inputPattern,
                this.maxLength,
                this.getValue());
    }

    /** The status of this protocol carries no display text; the value text is shown instead. */
    public String getDisplayText() {
        return "";
    }
}
