/*
 * Timer that passes its interval, timeout and repeat settings on to TimerCall and forwards each
 * timeout to the owning CisIpProtocolInterface by calling handleTimeout.
 */
package com.draratro.songpal.protocol;

import com.draratro.songpal.util.TimerCall;

class CisIpProtocolInterface$2 extends TimerCall
{
    final CisIpProtocolInterface protocolInterface;

    CisIpProtocolInterface$2(final CisIpProtocolInterface protocolInterface, final int interval, final int timeout, final boolean repeat) {
        super(interval, timeout, repeat);
        this.protocolInterface = protocolInterface;
    }

    @Override
    public void onTimeout() {
        protocolInterface.handleTimeout();
    }
}
