/*
 * Root service for the system endpoint: it appends "/system" to the given base URL and reports its
 * own package name to the parent class.
 */
package com.draratro.scalar.webapi.client.api.system;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class System extends AbstractRootService {
  public System(String url, RequestListener listener) {
    super(url + "/system", listener);
    // NOP
  }

  @Override
  protected String getPackageName() {
    return this.getClass().getPackage().getName();
  }
}
