/*
 * Listener with one method that takes a VolumeInfoNotification value.
 */
package com.draratro.scalar.webapi.service.audio.v1_0;

import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.VolumeInfoNotification;

public interface VolumeInformationHandler
{
    void onVolumeInfoChanged(VolumeInfoNotification param);
}
