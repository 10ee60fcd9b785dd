/*
 * Declares the callback that receives the result of a volume information request as an array of
 * VolumeInformation entries.
 */
package com.draratro.scalar.webapi.service.audio.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.VolumeInformation;

public abstract interface GetVolumeInformationCallback
  extends CallbackHandler
{
  public abstract void onVolumeInformation(VolumeInformation[] volumeInformations);
}
