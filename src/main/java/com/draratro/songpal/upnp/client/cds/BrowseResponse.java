/*
 * Typed view over a Browse SOAP reply, reading the result text and the two count fields from the
 * inherited argument map.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.util.TextUtils;

public class BrowseResponse extends SoapResponse {

    public BrowseResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }

    /**
     * Count for this page only, unlike TotalMatches; the parsing itself is done by TextUtils.
     */
    public int getNumberReturned() {
        return TextUtils.parseInt(arguments.get("NumberReturned"));
    }

    public String getResult() {
        return arguments.get("Result");
    }

    public int getTotalMatches() {
        return TextUtils.parseInt(arguments.get("TotalMatches"));
    }
}
