/*
 * Defines the version 1.5 action log container, whose enum names two string fields that fluent
 * setters store through the inherited setString. A static restriction table, installed by the
 * constructor, constrains those fields, and create passes a new instance with the version string
 * to initContainer.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class ActionLogContainerV15 extends ActionLogContainer {
    public enum ContainerKey implements CSXActionLogField.Key {
        localTime("localTime"), //$NON-NLS-1$
        actionTypeName("actionTypeName"), //$NON-NLS-1$
        ;

        private final String keyName;

        private ContainerKey(String key) {
            keyName = key;
        }

        @Override
        public String getKeyName() {
            return keyName;
        }
    };

    /**
     * localTime must match a four-digit-year date, then a time with three millisecond digits;
     * actionTypeName has no pattern and the bounds 1 and 256.
     */
    @SuppressWarnings("synthetic-access")
    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(ContainerKey.localTime, false,
                    "^[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}\\.[0-9]{3}$", 0, 0), //$NON-NLS-1$
            new CSXActionLogField.RestrictionString(ContainerKey.actionTypeName, false, null, 1, 256), };

    /**
     * Every instance shares this one static restriction array.
     */
    protected ActionLogContainerV15() {
        setRestrictions(restrictions);
    }


    public static ActionLogContainerV15 create() {
        return (ActionLogContainerV15) initContainer(new ActionLogContainerV15(), "1.5");
    }

    public ActionLogContainerV15 setActionTypeName(String value) {
        // Setters return this so calls can be chained after create.
        setString(ContainerKey.actionTypeName.getKeyName(), value);
        return this;
    }

    public ActionLogContainerV15 setLocalTime(String value) {
        setString(ContainerKey.localTime.getKeyName(), value);
        return this;
    }
}
