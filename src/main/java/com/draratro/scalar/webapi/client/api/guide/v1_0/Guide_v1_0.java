/*
 * The version 1.0 service for guide, forwarding its core, URL and listener to
 * AbstractVersionService and reporting its package, runtime class and version.
 */
package com.draratro.scalar.webapi.client.api.guide.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class Guide_v1_0 extends AbstractVersionService {

    public Guide_v1_0(ScalarCore scalarCore, String urlBase, RequestListener listener) {
        super(scalarCore, urlBase, listener);
    }

    protected String getApiPackageName() {
        return getClass().getPackage().getName();
    }

    protected Class getMyClass() {
        return getClass();
    }

    /**
     * Must stay equal to AbstractGuideApi.version(), which holds its own copy of "1.0".
     */
    protected String getVersion() {
        return "1.0";
    }

}
