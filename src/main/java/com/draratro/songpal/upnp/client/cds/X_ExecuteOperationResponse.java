/*
 * Wraps the X_ExecuteOperation reply and exposes its Result output argument from the inherited
 * argument map.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_ExecuteOperationResponse extends SoapResponse {

    public X_ExecuteOperationResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }

    public String getResult() {
        return arguments.get("Result");
    }
}
