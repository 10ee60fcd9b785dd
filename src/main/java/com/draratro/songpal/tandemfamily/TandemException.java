/*
 * Checked exception whose message ends with a dash-separated dump of the frame bytes.
 */
package com.draratro.songpal.tandemfamily;

import com.draratro.songpal.util.ByteDump;

public class TandemException extends Exception {

    public TandemException(String errorDescription, byte[] frameData) {
        super(errorDescription + "bytes: " + ByteDump.dump(frameData, '-'));
    }

}
