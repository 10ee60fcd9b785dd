/*
 * Returns a new random UUID in its standard hyphenated string form.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import java.util.UUID;

public class UuId {
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

}
