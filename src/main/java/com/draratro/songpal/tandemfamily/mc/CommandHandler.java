package com.draratro.songpal.tandemfamily.mc;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;

/**
 * The interface for handling received common and Mc1 payloads.
 */
public interface CommandHandler {

    /**
     * Called when a {@link PayloadCommon} object is received.
     * @param payload A {@link PayloadCommon} object.
     */
    void handleCommon(PayloadCommon payload);

    /**
     * Called when a {@link PayloadMc1} object is received.
     * @param payload A {@link PayloadMc1} object.
     */
    void handleMc1(PayloadMc1 payload);
}
