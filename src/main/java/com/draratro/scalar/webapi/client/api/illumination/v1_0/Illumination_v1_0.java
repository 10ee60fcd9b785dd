/*
 * Version 1.0 service for illumination, built from the core, a URL and a listener that are passed
 * to the parent; it reports its own package name, the version string and its runtime class.
 */
package com.draratro.scalar.webapi.client.api.illumination.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class Illumination_v1_0 extends AbstractVersionService {

  public Illumination_v1_0(final ScalarCore core, final String rtpUrl,
      final RequestListener listener) {
    super(core, rtpUrl, listener);
    // NOP
  }

  @Override
  protected String getApiPackageName() {
    return this.getClass().getPackage().getName();
  }

  @Override
  protected String getVersion() {
    // Matches AbstractIlluminationApi.version(), which names this class as the version service.
    return "1.0";
  }

  @Override
  protected Class getMyClass() {
    return this.getClass();
  }

}
