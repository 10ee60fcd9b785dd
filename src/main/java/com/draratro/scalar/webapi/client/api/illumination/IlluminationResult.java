/*
 * Result-code holder for illumination calls; the private constructor prevents instances.
 */
package com.draratro.scalar.webapi.client.api.illumination;

import com.draratro.scalar.webapi.client.ResultCode;

public class IlluminationResult extends ResultCode {
  private IlluminationResult() {
    // NOP
  }
}
