package com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem;

/**
 * One detail value of a system setting, as parsed and written by SystemSetupDataType.
 */
public class SystemInfoDetail {
    public final SystemInfoDetailType type;
    public final int value;

    public SystemInfoDetail(SystemInfoDetailType type, int value) {
        this.type = type;
        this.value = value;
    }

    public SystemInfoDetailType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
