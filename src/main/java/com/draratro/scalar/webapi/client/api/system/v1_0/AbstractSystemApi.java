/*
 * Base for the System service 1.0 calls in this package: each subclass inherits fixed answers for
 * service class, version string and version service class, plus a default timeout.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;

abstract class AbstractSystemApi extends AbstractApi {
    public AbstractSystemApi(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    protected final Class serviceClass() {
        return com.draratro.scalar.webapi.client.api.system.System.class;
    }

    /**
     * Not final, unlike the other hooks here, so a subclass may return a different timeout.
     */
    protected int timeout() {
        return 10000;
    }

    protected final String version() {
        return "1.0";
    }

    protected final Class versionServiceClass() {
        return System_v1_0.class;
    }
}
