package com.draratro.csx.bda.format.actionlog;

/**
 * An enum of the log format whose constants stand for fixed values in the log.
 */
public interface EnumBase {
    Object getValue();
}
