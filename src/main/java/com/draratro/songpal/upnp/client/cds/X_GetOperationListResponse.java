/*
 * Wraps the X_GetOperationList reply and exposes its OperationList output argument from the
 * inherited argument map.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_GetOperationListResponse extends SoapResponse {

    public X_GetOperationListResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }

    public String getOperationList() {
        return arguments.get("OperationList");
    }
}
