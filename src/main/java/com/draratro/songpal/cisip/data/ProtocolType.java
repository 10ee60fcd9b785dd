/*
 * Pairs request frames with replies. Each request category (0xA0, 0xA1, 0xA5) has exactly one
 * reply category (0xA8, 0xA9, 0xAD). A reply code must equal the request code or be an error code.
 */
package com.draratro.songpal.cisip.data;

public class ProtocolType {
    public static boolean isMatchingProtocol(byte reqPtcl, byte resPtcl) {
        boolean ret = false;

        // Any other request category never matches, whatever the reply.
        if (reqPtcl == (byte)0xA0) {
            ret = (resPtcl == (byte)0xA8);
        } else if (reqPtcl == (byte)0xA1) {
            ret = (resPtcl == (byte)0xA9);
        } else if (reqPtcl == (byte)0xA5) {
            ret = (resPtcl == (byte)0xAD);
        }

        return ret;
    }

    public static boolean isMatchingCommand(byte reqCmd, byte resCmd) {
        boolean ret = false;

        if ((reqCmd - resCmd) == 0) {
            // Getter
            ret = true;
        } else if (resCmd == (byte)0x0E || resCmd == (byte)0x0F) {
            // Error response. No executable/No function.
            ret = true;
        }

        return ret;
    }
}
