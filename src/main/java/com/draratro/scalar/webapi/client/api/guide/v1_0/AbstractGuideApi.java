/*
 * The base for guide API calls. It fixes version "1.0", the Guide root service, the Guide_v1_0
 * version service and a timeout of 10000. Its default authLevel is NONE, which GetServiceProtocols
 * keeps.
 */
package com.draratro.scalar.webapi.client.api.guide.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.guide.Guide;

abstract class AbstractGuideApi extends AbstractApi {

    public AbstractGuideApi(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * Same literal as Guide_v1_0.getVersion(); the two are written separately, so changing one
     * does not change the other.
     */
    protected final String version() {
        return "1.0";
    }

    protected final Class serviceClass() {
        return Guide.class;
    }

    protected final Class versionServiceClass() {
        return Guide_v1_0.class;
    }

    protected int timeout() {
        return 10000;
    }

    /**
     * Not final, so a subclass may require a higher level; GetServiceProtocols does not override
     * it.
     */
    protected AuthLevel authLevel() {
        return AuthLevel.NONE;
    }
}
