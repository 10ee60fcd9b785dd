/*
 * Listener contract: an implementation receives each EulaNotifyStatus through its single method.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0;

import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.EulaNotifyStatus;

public interface EulaStatusListHandler {

  public void onEulaNotifyStatus
  (EulaNotifyStatus status);
}
