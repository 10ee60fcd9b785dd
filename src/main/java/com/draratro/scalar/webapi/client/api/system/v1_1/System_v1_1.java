/*
 * Version-service for system API version 1.1. It reports its own package, its runtime class and
 * the version "1.1", matching the values AbstractSystemApi pins for the API classes in this
 * package.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class System_v1_1 extends AbstractVersionService {
    public System_v1_1(ScalarCore core, String accessToken, RequestListener listener) {
        super(core, accessToken, listener);
    }

    @Override
    protected String getApiPackageName() {
        return getClass().getPackage().getName();
    }

    @Override
    protected Class getMyClass() {
        return getClass();
    }

    @Override
    protected String getVersion() {
        return "1.1";
    }
}
