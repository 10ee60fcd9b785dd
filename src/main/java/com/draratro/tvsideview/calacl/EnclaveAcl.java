/*
 * Public entry point that adds typed API lookup to EnclaveAclBase. getClient reads the proxy once
 * into a local, so a release that nulls the field between the check and the use cannot cause a
 * NullPointerException.
 */
package com.draratro.tvsideview.calacl;

import android.content.Context;

import com.draratro.csx.enclave.client.IClientApiNg;

public class EnclaveAcl extends EnclaveAclBase {
    public EnclaveAcl(Context context, int numThreads) {
        super(context, numThreads);
    }

    public <T extends IClientApiNg> T getClient(Class<T> klass) {
        EnclaveProxy proxy = getProxy();
        if (proxy == null) {
            throw new NotYetInitializedException();
        }
        return proxy.getWrapper().getApi(klass);
    }
}
