/*
 * Immutable display state of a directory setting: the value passed to the superclass, the kind of
 * string, its text, its availability and a pre-action. equals and hashCode cover all five, so two
 * instances with matching fields are interchangeable.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.directory;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.util.Objects;

public final class DirectoryTreeItemInformation extends DeviceSettingInformation {

    private final StringType stringType;
    private final String text;
    private final Availability availability;
    private final SettingPreAction preAction;

    /**
     * Placeholder with value -1, empty text and out-of-range markers for all three enums;
     * DirectoryTreeItem uses it as its initial state.
     */
    public DirectoryTreeItemInformation() {
        this(-1, StringType.OUT_OF_RANGE, "", Availability.OUT_OF_RANGE, SettingPreAction.OUT_OF_RANGE);
    }

    public DirectoryTreeItemInformation(int value,
                                        StringType stringType,
                                        String text,
                                        Availability availability,
                                        SettingPreAction preAction) {
        super(value);
        this.stringType = stringType;
        this.text = text;
        this.availability = availability;
        this.preAction = preAction;
    }

    public Availability getAvailability() {
        return availability;
    }

    public SettingPreAction getPreAction() {
        return preAction;
    }

    public String getText() {
        return text;
    }

    /**
     * Package-private, so only classes in this package, such as DirectoryTreeItem, can branch on
     * the string type.
     */
    StringType getStringType() {
        return stringType;
    }

    /**
     * Final and instanceof-based, so subclasses cannot change equality; enums compare by identity
     * and text by content.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DirectoryTreeItemInformation)) return false;
        DirectoryTreeItemInformation that = (DirectoryTreeItemInformation) o;
        return stringType == that.stringType &&
                text.equals(that.text) &&
                availability == that.availability &&
                preAction == that.preAction &&
                getValue() == that.getValue();
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(stringType, text, availability, preAction, this.getValue());
    }
}
