/*
 * Version service for System API 1.0, the class named by AbstractSystemApi.versionServiceClass; it
 * reports version "1.0" and answers with its own runtime class and that class's package, which for
 * this class is the package holding these API calls.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class System_v1_0 extends AbstractVersionService {
    public System_v1_0(ScalarCore scalar, String serviceName, RequestListener listener) {
        super(scalar, serviceName, listener);
    }

    protected String getApiPackageName() {
        return getClass().getPackage().getName();
    }

    protected Class getMyClass() {
        return getClass();
    }

    protected String getVersion() {
        return "1.0";
    }
}
