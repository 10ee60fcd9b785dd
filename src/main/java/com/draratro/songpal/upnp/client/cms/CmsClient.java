/*
 * Wraps three SOAP actions on one UPnP service, each a single invokeAction call whose raw
 * SoapResponse is handed to a matching typed response class. Argument names come from static
 * arrays paired by position with the values passed after them, and actions with no inputs pass an
 * empty array. The client keeps no fields of its own beyond what SoapClient receives in the
 * constructor.
 */
package com.draratro.songpal.upnp.client.cms;

import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.device.UpnpService;

public class CmsClient extends SoapClient {

    /**
     * Shared empty name list for actions that send no input arguments.
     */
    private static final String[] NO_ARGS = {};
    /**
     * Values given to invokeAction follow these names in the same order, so
     * getCurrentConnectionInfo's connectionId is sent as ConnectionID.
     */
    private static final String[] CONNECTION_ID_ARGS = {"ConnectionID"};
    /**
     * Also empty, so GetProtocolInfo is sent with no inputs, just like GetCurrentConnectionIDs.
     */
    private static final String[] PROTOCOL_INFO_ARGS = {};

    public CmsClient(UpnpService device, SoapOptions options) {
        super(device, options);
    }

    public GetCurrentConnectionIDsResponse getCurrentConnectionIDs() throws UpnpActionException {
        // An UpnpActionException from invokeAction propagates, so no response object is built when
        // the call fails.
        SoapResponse result = invokeAction("GetCurrentConnectionIDs", NO_ARGS);
        return new GetCurrentConnectionIDsResponse(result);
    }

    public GetCurrentConnectionInfoResponse getCurrentConnectionInfo(String connectionId) throws UpnpActionException {
        // connectionId is forwarded as given; its form is not checked here.
        SoapResponse result = invokeAction("GetCurrentConnectionInfo", CONNECTION_ID_ARGS, connectionId);
        return new GetCurrentConnectionInfoResponse(result);
    }

    public GetProtocolInfoResponse getProtocolInfo() throws UpnpActionException {
        SoapResponse result = invokeAction("GetProtocolInfo", PROTOCOL_INFO_ARGS);
        return new GetProtocolInfoResponse(result);
    }
}
