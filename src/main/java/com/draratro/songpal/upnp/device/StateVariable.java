/*
 * A named UPnP state variable with its data type, event flag and allowed values, filled by
 * SDParser through Builder.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.util.ArgsCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateVariable {
    public enum DataType {
        UI1("ui1"),
        UI2("ui2"),
        UI4("ui4"),
        I1("i1"),
        I2("i2"),
        I4("i4"),
        INT("int"),
        R4("r4"),
        R8("r8"),
        NUMBER("number"),
        FIXED("fixed"),
        FLOAT("float"),
        CHAR("char"),
        STRING("string"),
        DATE("date"),
        DATATIME("dateTime"),
        DATETIME_TZ("dateTime.tz"),
        TIME("time"),
        TIME_TZ("time.tz"),
        BOOLEAN("boolean"),
        BIN_BASE64("bin.base64"),
        BIN_HEX("bin.hex"),
        URI("uri"),
        UUID("uuid"),
        UNKNOWN("");

        private final String typeName;

        DataType(String typeName) {
            this.typeName = typeName;
        }

        /**
         * Case-sensitive exact match on the type name; unknown names, the empty string and null
         * all give UNKNOWN.
         */
        public static DataType fromTypeName(String typeName) {
            for (DataType type : values()) {
                if (type.typeName.equals(typeName)) return type;
            }
            return UNKNOWN;
        }
    }

    public static class Builder {
        private String name;

        private boolean sendEvents;

        /**
         * Stays null unless setDataType is called, which SDParser does only when it meets a
         * dataType tag.
         */
        private DataType dataType;

        /**
         * Starts empty so addAllowedValue works without setAllowedValues being called first.
         */
        private List<String> allowedValues = new ArrayList<>();

        public StateVariable build() {
            return new StateVariable(name, sendEvents, dataType, allowedValues);
        }

        /**
         * The given list is kept, not copied, and later addAllowedValue calls append to it.
         */
        public Builder setAllowedValues(List<String> allowedValues) {
            ArgsCheck.notNull(allowedValues);
            this.allowedValues = allowedValues;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setSendEvents(boolean b) {
            this.sendEvents = b;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder addAllowedValue(String value) {
            this.allowedValues.add(value);
            return this;
        }
    }

    public final String name;
    public final boolean sendEvents;
    public final DataType dataType;
    public final List<String> allowedValues;

    /**
     * The allowed values are wrapped in an unmodifiable view, not copied, so the builder's list
     * still backs it.
     */
    public StateVariable(String name, boolean sendEvents, DataType dataType, List<String> allowedValues) {
        this.name = name;
        this.sendEvents = sendEvents;
        this.dataType = dataType;
        this.allowedValues = Collections.unmodifiableList(allowedValues);
    }
}
