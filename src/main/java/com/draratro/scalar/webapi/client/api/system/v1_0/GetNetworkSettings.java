/*
 * Requests getNetworkSettings at GENERIC auth level, with either an empty argument object or one
 * carrying a "netif" name, and converts the response into a list of NetworkSetting values. invoke
 * builds a one-element argument array that the base class sends, and onSuccess parses result[0]; a
 * JSONException during parsing is logged with the raw response and reported as
 * ResultCode.IllegalResponse.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ResultCode;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.NetworkSetting$Builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNetworkSettings extends AbstractSystemApi {
    private static final String TAG = GetNetworkSettings.class.getSimpleName();
    /**
     * Keys paired by position with the values handed to JsonUtils.jsonize; here only "netif".
     */
    private static final String[] REQ_KEYS = new String[]{"netif"};

    public GetNetworkSettings(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * Expects "result" to be an array whose first element is itself an array of setting objects,
     * each giving one entry in response order. An empty inner array gives an empty list, while a
     * missing key in any element throws and discards the whole list.
     */
    private List createNetworkSettings(JSONObject result) throws JSONException {
        JSONArray jsonArray = result.getJSONArray("result").getJSONArray(0);
        List list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jObj = jsonArray.getJSONObject(i);
            String netif = jObj.getString("netif");
            if (netif == null) {
                throw new JSONException("\"netif\" MUST NOT be null.");
            }
            String hwAddr = jObj.getString("hwAddr");
            if (hwAddr == null) {
                throw new JSONException("\"hwAddr\" MUST NOT be null.");
            }
            String ipAddrV4 = jObj.getString("ipAddrV4");
            if (ipAddrV4 == null) {
                throw new JSONException("\"ipAddrV4\" MUST NOT be null.");
            }
            String ipAddrV6 = jObj.getString("ipAddrV6");
            if (ipAddrV6 == null) {
                throw new JSONException("\"ipAddrV6\" MUST NOT be null.");
            }
            String netmask = jObj.getString("netmask");
            if (netmask == null) {
                throw new JSONException("\"netmask\" MUST NOT be null.");
            }
            String gateway = jObj.getString("gateway");
            if (gateway == null) {
                throw new JSONException("\"gateway\" MUST NOT be null.");
            }
            // dns is required as an array; its entries are copied as strings in order, so an empty
            // array yields an empty dns list.
            JSONArray jsonArrayDns = jObj.getJSONArray("dns");
            List<String> dns = new ArrayList<>();
            for (int j = 0; j < jsonArrayDns.length(); j++) {
                dns.add(jsonArrayDns.getString(j));
            }
            list.add(new NetworkSetting$Builder().setNetif(netif).setHwAddr(hwAddr).setIpAddrV4(ipAddrV4).setIpAddrV6(ipAddrV6).setNetmask(netmask).setGateway(gateway).setDns(dns).build());
        }
        return list;
    }

    /**
     * Argument array holding one empty JSON object, used when no interface name is given.
     */
    private JSONArray generateArgment() {
        JSONArray params = new JSONArray();
        params.put(new JSONObject());
        return params;
    }

    /**
     * Argument array whose single object is built by JsonUtils.jsonize from REQ_KEYS and the given
     * netif.
     */
    private JSONArray generateArgment(String netif) {
        JSONArray params = new JSONArray();
        params.put(JsonUtils.jsonize(REQ_KEYS, new Object[]{netif}));
        return params;
    }

    protected String apiName() {
        return "getNetworkSettings";
    }

    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    public int invoke(GetNetworkSettings$GetNetworkSettingsListener listener) {
        return super.invoke(listener, generateArgment());
    }

    /**
     * Same request as the one-argument invoke, but the argument object carries the interface name.
     */
    public int invoke(GetNetworkSettings$GetNetworkSettingsListener listener, String netif) {
        return super.invoke(listener, generateArgment(netif));
    }

    protected void onSuccess(JSONObject result, BaseListener listener) {
        GetNetworkSettings$GetNetworkSettingsListener tmpListener = (GetNetworkSettings$GetNetworkSettingsListener) listener;
        try {
            List settings = createNetworkSettings(result);
            tmpListener.onCompleted(settings);
        } catch (JSONException e) {
            ScalarLogger.e(TAG, "IllegalResponse: " + result.toString() + ", Detail message: " + e.getMessage());
            // 6: illegal response
            onFailure(ResultCode.IllegalResponse, listener);
        }
    }

    protected boolean useFirstArgAsRequestParam() {
        return true;
    }
}
