/*
 * Decides whether an MC No.1 payload is one of the return commands that carry capability data. It
 * maps the first byte through CommandMc1.fromCode and accepts a fixed set of seven commands, and
 * it reports its table as MC_NO1.
 */
package com.draratro.songpal.tandemfamily.mc.capabilitystore;

import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;
import com.draratro.songpal.tandemfamily.capabilitystore.CapabilityFilter;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;

/**
 * Accepts the MC No.1 commands that carry capability information.
 */
public final class CapabilityFilterMcNo1 implements CapabilityFilter {

    @Override
    public TandemfamilyTableNumber getTableNumber() {
        return TandemfamilyTableNumber.MC_NO1;
    }

    @Override
    public boolean accept(final byte[] data) {
        // Only the first byte is read, so data must hold at least one byte; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        final CommandMc1 cmd = CommandMc1.fromCode(data[0]);
        switch (cmd) {
            case CONNECT_RET_DEVICE_IFNO:
            case CONNECT_RET_SUPPORT_FUNCTION:
            case COMMON_RET_PARAM:
            case SRC_CHANGE_RET_CAPABILITY:
            case SETTINGS_RET_CAPABILITY :
            case VOLMUTE_RET_CAPABILITY :
            case CNCRGECIA_RET_CAPABILITY :
                return true;
            default:
                return false;

        }
    }
}
