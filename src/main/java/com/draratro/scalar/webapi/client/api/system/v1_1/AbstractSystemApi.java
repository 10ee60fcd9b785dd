/*
 * Base for the system-service version 1.1 calls. It pins the service class, the version-service
 * class System_v1_1 and the version string "1.1" as final. It gives a default timeout of 10000
 * that, unlike those, subclasses may override.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;

abstract class AbstractSystemApi extends AbstractApi {

    @Override
    public final Class serviceClass() {
        return com.draratro.scalar.webapi.client.api.system.System.class;
    }

    @Override
    public final Class versionServiceClass() {
        return System_v1_1.class;
    }

    @Override
    public final String version() {
        return "1.1";
    }

    @Override
    public int timeout() {
        return 10000;
    }

    public AbstractSystemApi(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }
}
