/*
 * Result callback that delivers every EulaStatus entry together as one array, extending
 * CallbackHandler.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus;

public interface GetEulaStatusCallback extends CallbackHandler {

  public void onEulaStatusList
  (EulaStatus[] status);
}
