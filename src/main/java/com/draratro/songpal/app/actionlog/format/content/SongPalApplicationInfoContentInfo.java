/*
 * Builds one content record with two string fields, name and package, for the action-log format. A
 * caller creates an instance, and its constructor hands the shared RESTRICTIONS table to
 * ActionLog.ContentInfo. The caller then fills fields through chained setters that store values
 * under the Key constants, and getContentTypeId tags the record with the fixed id 9005.
 */
package com.draratro.songpal.app.actionlog.format.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalApplicationInfoContentInfo extends ActionLog.ContentInfo<SongPalApplicationInfoContentInfo> {
    /**
     * Static, so every instance passes this one array to the superclass; each entry ties one Key
     * to its restriction arguments.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(Key.name, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.packageKey, false, null, 1, 128),
    };

    public SongPalApplicationInfoContentInfo() {
        super(RESTRICTIONS);
    }

    @Override
    public int getContentTypeId() {
        return 9005;
    }

    /**
     * Returns this so setters chain, for example new
     * SongPalApplicationInfoContentInfo().setName(n).setPackageKey(p).
     */
    public SongPalApplicationInfoContentInfo setName(String name) {
        setString(Key.name, name);
        return this;
    }

    public SongPalApplicationInfoContentInfo setPackageKey(String packageKey) {
        setString(Key.packageKey, packageKey);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        name {
            @Override
            public String getKeyName() {
                return "name";
            }
        },
        /**
         * package is a Java keyword and cannot name a constant. So the constant is packageKey, and
         * getKeyName() returns the literal "package" instead of name().
         */
        packageKey {
            @Override
            public String getKeyName() {
                return "package";
            }
        },
    }
}
