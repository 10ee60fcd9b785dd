package com.draratro.csx.bda.optingmanager;

import android.content.Context;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;
import com.draratro.csx.bda.remoteconfig.RemoteConfigClient;
import com.draratro.csx.bda.sdpcore.SdkCore;

import java.io.IOException;
import java.util.WeakHashMap;

/**
 * <p>
 * This is the client class for OptingManager. The first step in working with
 * OptingManager is to get the `SDPOptingManagerClient` instance and call its
 * {@link #initialize(android.content.Context, String)} method.
 * </p>
 */
public class SDPOptingManagerClient {

    /**
     * Used as the log tag for every message this class writes.
     */
    private static final String logTag = SDPOptingManagerClient.class.getSimpleName();

    /**
     * Keys are held weakly, so a manager the caller drops can still be garbage collected. This map
     * never keeps one alive.
     */
    private WeakHashMap<OptingManager, Object> managers;

    private static final SDPOptingManagerClient instance;

    static {
        // Created eagerly when the class loads, so getInstance needs no locking.
        instance = new SDPOptingManagerClient();
    }

    /**
     * The client version is displayed in the log output when `initialize` is called.
     *
     * @return version information
     */
    private static String describeVersion() {
        // Versions of the bundled modules: Core, RemoteConfig, Tools
        return "OptingManager version: " + OptingManagerLocalConfig.getVersion()
                + " (Core version: 1.0.7, RemoteConfig version: 1.1.7, Tools version: 1.1.7)";
    }

    public static SDPOptingManagerClient getInstance() {
        return instance;
    }

    private String serviceIdSuffix;

    private SDPOptingManagerClient() {
        this.managers = new WeakHashMap<>();
        this.serviceIdSuffix = null;
    }

    /**
     * The suffix doubles as the initialized flag. Only null means not initialized; an empty suffix
     * is a valid initialized state.
     */
    private boolean isInitialized() {
        return (serviceIdSuffix != null);
    }

    /**
     * Accepts 1 to 32 characters from the listed class. A 33-character value, or one containing a
     * space, fails.
     */
    private static boolean isValidServiceIdSuffix(String serviceIdSuffix) {
        return serviceIdSuffix.matches("^[.A-Za-z0-9-_]{1,32}$");
    }

    /**
     * Initializes OptingManager. Calling this method a second time throws `IllegalStateException`.
     * <p>
     * If the <code>serviceIdSuffix</code> value is `null` or an empty string, an empty suffix is used.
     * </p>
     *
     * @param context The current context of your application.
     * @param serviceIdSuffix Suffix of the service ID.
     * @throws IOException If RemoteConfig initialization failed in the process of initializing OptingManager.
     * @throws IllegalArgumentException If <code>serviceIdSuffix</code> is invalid or Core module initialization failed.
     * @throws IllegalStateException If OptingManager is already initialized.
     */
    public void initialize(Context context, String serviceIdSuffix) throws IOException {
        // The whole sequence runs under the instance lock. Two concurrent calls therefore cannot
        // both pass the isInitialized check.
        synchronized (this) {
            ActionLogUtilLogger.getInstance().info(logTag, describeVersion());

            if (isInitialized()) {
                OptingManagerLogger.getLogger().error(logTag, "already initialized");
                throw new IllegalStateException("already initialized");
            }

            // Null and "" both become "", which still marks the client as initialized.
            if (StringUtils.isEmpty(serviceIdSuffix)) {
                this.serviceIdSuffix = "";
            } else {
                if (!isValidServiceIdSuffix(serviceIdSuffix)) {
                    OptingManagerLogger.getLogger().error(logTag, "serviceIdSuffix is invalid");
                    throw new IllegalArgumentException("serviceIdSuffix is invalid");
                } else {
                    this.serviceIdSuffix = serviceIdSuffix;
                }
            }

            // The suffix is already set at this point. Each failure path below resets it to null,
            // so a later initialize call can try again.
            try {
                SdkCore.getInstance().initialize(context.getApplicationContext(), "OptingManager");
            } catch (IllegalArgumentException e) {
                this.serviceIdSuffix = null;
                throw e;
            }

            // The module name must match the one given to SdkCore above.
            // RemoteConfigClient.initialize requires SdkCore to be initialized first.
            try {
                RemoteConfigClient.getClient("OptingManager").initialize(false, new OptingManagerRemoteConfigValidator());
            } catch (IOException e) {
                // SdkCore is notified before the exception is rethrown, and the state goes back to
                // not initialized.
                SdkCore.getInstance().notifyModule("OptingManager");
                this.serviceIdSuffix = null;
                throw e;
            }
        }
    }

    /**
     * Creates a new instance of OptingManager.
     *
     * @param config An {@link SDPOptingManagerConfig} object describing the configuration settings for the new manager.
     * @return The new OptingManager instance.
     * @throws IllegalStateException If OptingManager has not been initialized.
     */
    public SDPOptingManager createManager(SDPOptingManagerConfig config) {
        synchronized (this) {
            if (! isInitialized()) {
                OptingManagerLogger.getLogger().error(logTag, "OptingManagerClient is not initialized");
                throw new IllegalStateException("OptingManagerClient is not initialized");
            }

            // The suffix passed here is the one fixed at initialize time. The cast in the put
            // below holds because the manager is always built as an OptingManager here.
            SDPOptingManager manager = new OptingManager(config, this.serviceIdSuffix);

            // Only the weakly held keys are used; the value is always null
            managers.put((OptingManager)manager, null);

            return manager;
        }
    }
}
