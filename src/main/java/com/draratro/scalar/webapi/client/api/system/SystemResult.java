/*
 * Result-code holder for system calls; the private constructor prevents instances.
 */
package com.draratro.scalar.webapi.client.api.system;

import com.draratro.scalar.webapi.client.ResultCode;

public class SystemResult extends ResultCode {
  private SystemResult() {
    // NOP
  }
}
