/*
 * Sends the getSupportedApiInfo call through the request path inherited from OrbClient and turns
 * the one-element JSON reply into a ServiceInfo array for an ApiInfoHandler. The request is a JSON
 * array whose only entry is the converted ApiInfoRequest. The anonymous CallbackProxy checks the
 * shape of the reply before it calls the handler.
 */
package com.draratro.mexi.orb.client.guide;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.guide.v1_0.ApiInfoHandler;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ApiInfoRequest;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ServiceInfo;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;

public class GuideClient extends OrbClient {

    public GuideClient(URI serviceEndpoint, SessionContext sessionContext) {
        super(serviceEndpoint, sessionContext);
    }

    /**
     * A null handler throws IllegalArgumentException before any parameters are built or sent, and
     * the Status returned is the one sendRequest gives back.
     */
    public Status getSupportedApiInfo(ApiInfoRequest info, final ApiInfoHandler handler, int timeout) {
        if (handler == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        JsonUtil.addObject(params, ApiInfoRequest.Converter.INSTANCE.toJson(info));

        return sendRequest("getSupportedApiInfo", params, "1.0", new CallbackProxy(handler) {
            @Override
            public void handleEvent(JSONArray params) {
                // A valid reply holds exactly one element, the array of service entries; a null
                // reply, [] or a two-element reply goes to onError with the ILLEGAL_RESPONSE code.
                if (params == null || params.length() != 1) {
                    handler.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                } else {
                    List<ServiceInfo> serviceInfoList = JsonUtil.fromJsonArray(JsonUtil.getArrayAt(params, 0), ServiceInfo.Converter.INSTANCE);
                    ServiceInfo[] serviceInfos = serviceInfoList == null ? null : serviceInfoList.toArray(new ServiceInfo[serviceInfoList.size()]);

                    handler.handleApiInfo(serviceInfos);
                }
            };
        }, timeout);
    }
}
