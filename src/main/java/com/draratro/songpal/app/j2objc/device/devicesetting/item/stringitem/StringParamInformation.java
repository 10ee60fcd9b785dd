/*
 * Immutable parameter of a string setting: the text and the string type that tells whether the
 * text is an enum key to localize. StringTreeItem rebuilds a localized copy from these fields and
 * reuses the type when it sends a new text to the device.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;

import java.util.Objects;

public final class StringParamInformation extends DeviceSettingInformation {
    private final StringType type;
    private final String text;

    /**
     * Placeholder with index -1, OUT_OF_RANGE type and empty text; the text is non-null so equals
     * can call text.equals.
     */
    public StringParamInformation() {
        this(-1, StringType.OUT_OF_RANGE, "");
    }

    public StringParamInformation(final int index, final StringType type, final String text) {
        super(index);
        this.type = type;
        this.text = text;
    }

    /**
     * Package-private for StringTreeItem, which checks it for ENUM_STRING and passes it to the set
     * command.
     */
    StringType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /**
     * Type is compared by identity, text by content; a null text on this object would throw
     * NullPointerException.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof StringParamInformation)) {
            return false;
        }

        StringParamInformation that = (StringParamInformation) other;
        return (this.type == that.type) &&
                (this.text.equals(that.text)) &&
                (this.getValue() == that.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.text, this.getValue());
    }
}
