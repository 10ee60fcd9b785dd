/*
 * Base class for clients of one UPnP service. Subclasses call invokeAction with an action name and
 * parallel arrays of argument names and values. When a service description is available, the names
 * are checked against it. A SoapRequestEntity is then built and run through SoapExecutor with the
 * options' timeouts and retry count, and IO or XML failures are wrapped in UpnpActionException.
 * Event subscriptions go through one GenaEventProxy per client, bound to the service's event
 * subscription URL.
 */
package com.draratro.songpal.upnp.client;

import com.draratro.songpal.upnp.device.ServiceDescription;
import com.draratro.songpal.upnp.device.UpnpAction;
import com.draratro.songpal.upnp.device.UpnpService;
import com.draratro.songpal.upnp.gena.GenaManager;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract base class for SOAP clients to specific UPnP services.
 * <p>
 * Contains helper methods for SOAP actions.
 */

public abstract class SoapClient {
    private final static String TAG = SoapClient.class.getSimpleName();
    /**
     * The service this client is connected to.
     */
    private final UpnpService service;
    /**
     * One parser instance serves every call; subclasses can supply another one by overriding
     * getResponseParser.
     */
    private final SoapResponseParser parser;

    private final GenaEventProxy eventProxy;

    protected final SoapOptions options;

    public SoapClient(UpnpService service, SoapOptions options) {
        ArgsCheck.notNull(service, options);
        this.parser = new DefaultSoapResponseParser();
        this.service = service;
        this.options = options;
        this.eventProxy = new GenaEventProxy(service.eventSubUrl);
    }

    /**
     * Creates a map of the input arguments of the given action, each with its value
     * taken from the given map.
     */
    protected static LinkedHashMap<String, String> buildInputArguments(
            UpnpAction action, Map<String, String> arguments) {
        // The LinkedHashMap keeps the action's in-argument order. Names missing from the given map
        // get null values, and given names that are not in-arguments are dropped. For in-arguments
        // A,B and input {B:1, C:2}, the result is {A:null, B:1}.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        for (UpnpAction.Argument a : action.arguments) {
            if (a.direction == UpnpAction.Direction.in) {
                result.put(a.name, arguments.get(a.name));
            }
        }

        return result;
    }

    /**
     * The given names must match the action's in-arguments in order, with null treated as no
     * names. Extra trailing names are not checked: for in-arguments A,B, the input A,B,C returns
     * true, while A alone or B,A returns false.
     */
    protected static boolean argsMatch(UpnpAction action, String[] aInArgs) {
        aInArgs = aInArgs != null ? aInArgs : new String[0];
        int index = 0;

        for (UpnpAction.Argument a : action.arguments) {
            if (index > aInArgs.length)
                return false;

            if (a.direction != UpnpAction.Direction.in)
                continue;

            if (index >= aInArgs.length)
                return false;

            if (!a.name.equals(aInArgs[index++]))
                return false;
        }

        return true;
    }

    /**
     * Returns the first action whose name matches exactly, or null when there is none.
     */
    protected static UpnpAction findAction(ServiceDescription description, String aAction) {
        for (UpnpAction action : description.getActions()) {
            if (action.name.equals(aAction)) {
                return action;
            }
        }
        return null;
    }

    protected SoapResponseParser getResponseParser() {
        return parser;
    }

    protected SoapResponse invokeAction(
            String aAction, String[] aInArgs, String... aInArgsValues) throws UpnpActionException {

        if (aInArgs.length != aInArgsValues.length)
            throw new IllegalArgumentException(
                    "Arguments provided does not match specific action:" + aAction);

        LinkedHashMap<String, String> args = new LinkedHashMap<>();

        // Names and values are paired by position, in the caller's order.
        for (int i = 0; i < aInArgs.length; i++) {
            args.put(aInArgs[i], aInArgsValues[i]);
        }

        ServiceDescription sd = service.getServiceDescription();
        if (sd != null) {
            UpnpAction action = findAction(sd, aAction);

            // An unknown action, a mismatch or a missing description only logs a warning, and the
            // request is still sent. Only a mismatch with fixArguments set rebuilds the arguments
            // to the description's in-arguments.
            if (action == null) {
                SpLog.warn(TAG, "Action not found: " + aAction);
            } else if (!argsMatch(action, aInArgs)) {
                SpLog.warn(TAG, "Arguments does not match");
                if (options.fixArguments) {
                    args = buildInputArguments(action, args);
                }
            }
        }

        SoapRequestEntity soapRequestEntity = new SoapRequestEntity(service.serviceType.toString(), aAction, args);
        try {
            // When a lock object is configured, all clients sharing it run their requests one at a
            // time, retries included.
            if (options.lock == null) {
                return SoapExecutor.executeWithRetry(service.controlUrl,
                        options.connectTimeout,
                        options.readTimeout,
                        soapRequestEntity,
                        getResponseParser(),
                        options.retryCount);
            } else {
                synchronized (options.lock) {
                    return SoapExecutor.executeWithRetry(service.controlUrl,
                            options.connectTimeout,
                            options.readTimeout,
                            soapRequestEntity,
                            getResponseParser(),
                            options.retryCount);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new UpnpActionException(e);
        }
    }

    /**
     * Subscribes for notifications from the service this client is connected to.
     *
     * @param listener the listener to be notified on events
     * @throws SubscribeException if subscription fails
     */
    public void subscribe(EventListener listener) throws SubscribeException {
        ArgsCheck.notNull(listener);
        // Fails early here, because without a manager the proxy would skip subscribing silently.
        if (GenaManager.getInstance() == null) {
            throw new SubscribeException();
        }
        eventProxy.addListener(listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener to be removed.
     */
    public void unsubscribe(EventListener listener) {
        ArgsCheck.notNull(listener);
        // Removing the last listener ends the service subscription.
        eventProxy.removeListener(listener);
    }
}
