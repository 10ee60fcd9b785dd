/*
 * Reads concierge strings from a device through a synchronous wrapper around the Mc connection.
 * Each read is allowed only while the sender is not disposed and only when the capability lists
 * the needed concierge id. getStateText fetches the HELP entry and getName fetches the
 * WIFI_CONNECTIVITY entry. Both return null when the sender is disposed, when the id is
 * unsupported, or when the fetch yields nothing.
 */
package com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.tableset1;

import com.draratro.songpal.app.j2objc.devicecapability.ConciergeCapability;
import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.ConciergeStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.param.ConciergeId;
import com.draratro.songpal.util.SpLog;

public class ConciergeStateSenderMc1
        extends BaseStateSender
        implements ConciergeStateSender {
    private static final String logTag = ConciergeStateSenderMc1.class.getSimpleName();

    /**
     * Source of the supported concierge ids. It is consulted on every call and never cached, so
     * the checks follow whatever this object reports at that moment.
     */
    private final ConciergeCapability capability;

    public ConciergeStateSenderMc1(final ConciergeCapability capability, final Mc mc) {
        super(mc);
        this.capability = capability;
    }

    @Override
    public String getStateText() {
        if (isDisposed()) {
            SpLog.error(getLogTag(), "Already disposed.");
            return null;
        }

        if (!isHelpSupported()) {
            SpLog.error(logTag, "HELP is not supported!!");
            return null;
        }

        // A new wrapper is created for each call over the current Mc. A null result is logged as a
        // cancellation but still returned, so callers must handle null.
        final McSyncApiWrapper wrapper = McSyncApiWrapper.create(getMc());
        final String data = wrapper.getConciergeParam(ConciergeId.HELP, null);
        if (data == null) {
            SpLog.warn(logTag, "Get concierge data was cancelled.");
        }

        return data;
    }

    @Override
    public String getName() {
        if (isDisposed()) {
            SpLog.error(getLogTag(), "Already disposed.");
            return null;
        }

        if (!isWifiConnectivitySupported()) {
            SpLog.error(logTag, "WIFI_CONNECTIVITY is not supported!!");
            return null;
        }

        final McSyncApiWrapper wrapper = McSyncApiWrapper.create(getMc());
        final String data = wrapper.getConciergeParam(ConciergeId.WIFI_CONNECTIVITY, null);
        if (data == null) {
            SpLog.warn(logTag, "Get concierge data was cancelled.");
        }

        return data;
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    /**
     * Support is decided only by whether HELP is in the capability's id list.
     */
    public boolean isHelpSupported() {
        return capability.getConciergeIds().contains(ConciergeId.HELP);
    }

    public boolean isWifiConnectivitySupported() {
        return capability.getConciergeIds().contains(ConciergeId.WIFI_CONNECTIVITY);
    }
}
