/*
 * ViolationHandler in which every callback does nothing, for use where violation reports should be
 * discarded.
 */
package com.draratro.songpal.tandemfamily;

public class NullViolationHandler implements ViolationHandler {

    @Override
    public void onUnexpectedMessage(String errorDescription) {
    }

    @Override
    public void onMalformedFrame(String errorDescription) {
    }

    @Override
    public void onChecksumError(String errorDescription) {
    }

    @Override
    public void onUnknownCommand(String errorDescription) {
    }

    @Override
    public void onInvalidAck(String errorDescription) {
    }

    @Override
    public void onProtocolError(String errorDescription) {
    }

    @Override
    public void onWarning(String errorDescription) {
    }

    /**
     * A missing response is ignored here too; EntryPointCore still calls onConnectionLost and
     * throws after the last resend.
     */
    @Override
    public void onNoResponse(String errorDescription) {
    }

}
