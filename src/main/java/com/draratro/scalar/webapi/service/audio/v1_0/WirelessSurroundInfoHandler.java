/*
 * Listener contract with one method that takes a WirelessSurroundInfo value.
 */
package com.draratro.scalar.webapi.service.audio.v1_0;

import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.WirelessSurroundInfo;

public interface WirelessSurroundInfoHandler
{
    void onWirelessSurroundInfoChanged(WirelessSurroundInfo param);
}
