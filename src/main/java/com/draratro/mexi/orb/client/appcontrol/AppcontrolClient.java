/*
 * Exposes app-control calls on an OrbClient. Each request method checks its callback, puts one
 * converted argument into a JSON params array, wraps the callback in a CallbackProxy that checks
 * and converts the result array, and sends it with sendRequest under a fixed method name and API
 * version. Null or wrong-length results go to callback.onError with ILLEGAL_RESPONSE instead of
 * the typed success callback. The variants without a timeout forward Integer.MIN_VALUE as the
 * timeout. Notifications are registered through setNotificationHandler with a NotificationProxy.
 */
package com.draratro.mexi.orb.client.appcontrol;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.NotificationProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.json.JsonUtil;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.EulaStatusListHandler;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.EulaNotifyStatus;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.GetEulaStatusCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaSettingStatus;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaTarget;
import com.draratro.scalar.webapi.service.appcontrol.v1_2.GetApplicationListCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct.Application;
import com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct.ApplicationType;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppcontrolClient extends OrbClient {

    public AppcontrolClient(URI uri, SessionContext context) {
        super(uri, context);
    }

    /**
     * Gets the list of applications.
     */
    public Status getApplicationList(ApplicationType applicationType, final GetApplicationListCallback callback, int timeoutMillis) {
        // A null callback fails at once with IllegalArgumentException, before any request is built
        // or sent.
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();
        // The converted applicationType is the single positional parameter of the request.
        JsonUtil.putObject(params, ApplicationType.Converter.INSTANCE.toJson(applicationType));

        CallbackProxy proxy = new CallbackProxy(callback) {

            @Override
            public void handleEvent(JSONArray results) {
                // A valid reply holds exactly one element, so an empty array or an array with two
                // entries is reported as ILLEGAL_RESPONSE.
                if (results == null || results.length() != 1) {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                // Element 0 is read as a JSON object and converted to one Application, which is
                // handed to onApplicationReceived.
                final Application result = Application.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0));
                callback.onApplicationReceived(result);
            }

        };
        // Sent with the method name; this request uses 1.2, while the EULA requests use 1.1 and
        // the EULA notification uses 1.0.
        String version = "1.2";// Support API version

        return sendRequest("getApplicationList", params, version, proxy, timeoutMillis);
    }

    /**
     * Gets the list of end user license agreement (EULA) status.
     */
    public Status getEulaStatus(EulaTarget eulaTarget, final GetEulaStatusCallback callback) {
        return getEulaStatusWithTimeout(eulaTarget, callback, Integer.MIN_VALUE);
    }

    /**
     * Gets the list of end user license agreement (EULA) status.
     */
    public Status getEulaStatusWithTimeout(EulaTarget eulaTarget, final GetEulaStatusCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();
        JsonUtil.putObject(params, EulaTarget.Converter.INSTANCE.toJson(eulaTarget));

        CallbackProxy proxy = new CallbackProxy(callback) {
            @Override
            public void handleEvent(JSONArray results) {
                if (results == null || results.length() != 1) {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                // Element 0 must itself be a JSON array, and each of its entries is converted with
                // the EulaStatus converter.
                List<EulaStatus> out = JsonUtil.toList(JsonUtil.getArray(results, 0), EulaStatus.Converter.INSTANCE);
                // A null list from the conversion is passed on as a null array, not an empty one,
                // so onEulaStatusList must accept null.
                EulaStatus[] result = ( out == null ) ? null : out.toArray(new EulaStatus[out.size()]);
                callback.onEulaStatusList(result);
            }
        };

        String version = "1.1";
        return sendRequest("getEulaStatus", params, version, proxy, timeoutMillis);
    }

    /**
     * Sets end user license agreement (EULA) status.
     */
    public Status setEulaStatus(EulaSettingStatus status, final EmptyCallback callback) {
        return setEulaStatusWithTimeout(status, callback, Integer.MIN_VALUE);
    }

    /**
     * Sets end user license agreement (EULA) status.
     */
    public Status setEulaStatusWithTimeout(EulaSettingStatus status, final EmptyCallback callback, int timeoutMillis) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();
        JsonUtil.putObject(params, EulaSettingStatus.Converter.INSTANCE.toJson(status));

        CallbackProxy proxy = new CallbackProxy(callback) {
            @Override
            public void handleEvent(JSONArray results) {
                // setEulaStatus expects an empty result array, so any returned value, such as a
                // one-element array, counts as ILLEGAL_RESPONSE.
                if (results == null || results.length() != 0) {
                    callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                callback.onSuccess();
            }
        };

        String version = "1.1";
        return sendRequest("setEulaStatus", params, version, proxy, timeoutMillis);
    }

    /**
     * Sets the handler for EULA status notifications; null removes it.
     */
    public void setEulaStatusListener(final EulaStatusListHandler handler) {

        NotificationProxy proxy = null;
        if (handler != null) {
            // The proxy converts each notification's parameter object to an EulaNotifyStatus
            // before calling the handler.
            proxy = new NotificationProxy() {
                @Override
                public void handleNotification(JSONObject param) {
                    handler.onEulaNotifyStatus(EulaNotifyStatus.Converter.INSTANCE.fromJson(param));
                }
            };
        }

        String version = "1.0";
        setNotificationHandler("notifyEulaStatus", version, proxy);
    }

}
