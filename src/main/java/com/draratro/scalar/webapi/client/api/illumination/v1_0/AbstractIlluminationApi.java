/*
 * Shared base for the illumination API clients. It fixes the service class, the version service
 * class, the version string "1.0" and the timeout value for every subclass. Each subclass still
 * supplies its API name, its auth level and how it handles the response.
 */
package com.draratro.scalar.webapi.client.api.illumination.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.illumination.Illumination;

/**
 * 照明 API を呼び出す補助クラスです。
 */
public abstract class AbstractIlluminationApi extends AbstractApi {

  public AbstractIlluminationApi(ScalarCore core) throws NoSuchServiceException {
    super(core);
  }

  @Override
  protected Class serviceClass() {
    return Illumination.class;
  }

  @Override
  protected Class versionServiceClass() {
    return Illumination_v1_0.class;
  }

  @Override
  protected String version() {
    return "1.0";
  }

  @Override
  protected int timeout() {
    return 10000;
  }

}
