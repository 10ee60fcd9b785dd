/*
 * Immutable record of a settings category, a label and a value, filled in by the nested Builder
 * and copied once by the private constructor. toString joins the three with " - ".
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.java.util.Objects;

public class Setting {
    private final SettingCategoryID category;
    private final String label;
    private final String value;

    private Setting(Builder builder) {
        this.category = builder.category;
        this.label = builder.label;
        this.value = builder.value;
    }

    public SettingCategoryID getCategory() {
        return this.category;
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Example: category SOUND, label "Volume" and value null give "SOUND - Volume - null". An
     * unset field prints as the text null, and the enum prints its constant name.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append(Objects.toStringOrNull(this.category));
        sb.append(" - ");
        sb.append(Objects.toStringOrNull(this.label));
        sb.append(" - ");
        sb.append(Objects.toStringOrNull(this.value));
        return sb.toString();
    }

    public static class Builder {
        private SettingCategoryID category;
        private String label;
        private String value;

        public Builder setCategory(SettingCategoryID category) {
            this.category = category;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Each call makes a new Setting from the builder's current fields, so later setter calls
         * do not change instances already built.
         */
        public Setting build() {
            return new Setting(this);
        }
    }
}
