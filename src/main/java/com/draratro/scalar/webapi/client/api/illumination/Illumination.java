/*
 * Root service for the illumination endpoint: it appends "/illumination" to the given base URL and
 * reports its own package name to the parent class.
 */
package com.draratro.scalar.webapi.client.api.illumination;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class Illumination extends AbstractRootService {
  public Illumination(String url, RequestListener listener) {
    super(url + "/illumination", listener);
    // NOP
  }

  @Override
  protected String getPackageName() {
    return this.getClass().getPackage().getName();
  }
}
