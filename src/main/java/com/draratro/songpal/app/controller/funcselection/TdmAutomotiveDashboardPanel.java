/*
 * Supplies the dashboard icon and protocol for a Tandem function in the automotive panel. A
 * reading-out source takes its icon from its ReadingOutFunctionType, and every other source uses
 * the parent panel's URI. The protocol is always Bluetooth Tandem.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.protocol.tandem.data.ReadingOutFunctionType;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;

import java.net.URI;

public class TdmAutomotiveDashboardPanel extends TdmDashboardPanel {
    public TdmAutomotiveDashboardPanel(TdmFunction function) {
        super(function);
    }

    @Override
    public URI getResourceUri() {
        TdmFunction function = getFunction();

        // Only the reading-out source code takes this branch, so functions from other sources
        // never need a reading-out type.
        if (function.getSourceCode() == SourceId.READING_OUT.byteCode()) {
            ReadingOutFunctionType type = function.getReadingOutFunctionType();

            // A reading-out function without a type has no icon to resolve, so this throws instead
            // of falling back to the parent URI.
            if (type == null) {
                throw new IllegalStateException("Reading out function type is null");
            }

            return ResourceUriUtil.fromResourceId(type.getIconRes());
        } else {
            return super.getResourceUri();
        }
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.TANDEM_BT;
    }
}
