/*
 * Tags each detail that SystemSetupDataType.parseDetails produces with how its int value was read;
 * none of the shown parsers assigns UNKNOWN.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem;

public enum SystemInfoDetailType {
    ON_OFF             {},
    CURRENT_INT_VALUE  {},
    CURRENT_BYTE_VALUE {},
    KEY                {},
    DIRECT_EXECUTE     {},
    CURRENT_UBYTE_VALUE{},
    UNKNOWN            {};
}
