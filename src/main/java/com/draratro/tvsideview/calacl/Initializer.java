/*
 * Process-wide singleton that turns an InitConfig into a ready EnclaveProxy and releases proxies.
 * createProxy initializes EnclaveSystem, creates and keys a wrapper, initializes it and registers
 * it anonymously, throwing StateTransitionException at the first step that fails. Both methods are
 * synchronized on the one instance, so creation and release never overlap, even across separate
 * EnclaveAcl objects.
 */
package com.draratro.tvsideview.calacl;

import android.content.Context;

import com.draratro.csx.enclave.EnclaveSystem;

import java.util.Locale;

import org.json.JSONObject;

class Initializer {
    private static final String TAG = Initializer.class.getSimpleName();
    private static Initializer INSTANCE = new Initializer();

    private Initializer() {}

    static Initializer getInstance() {
        return INSTANCE;
    }

    /**
     * The country comes from the default locale at call time and the storage path from the app's
     * files directory.
     */
    private static JSONObject buildConfigJson(Context context, InitConfig config) {
        JSONObject configObject = new JSONObject();
        JsonUtil.putString(configObject, "COUNTRY_CODE", Locale.getDefault().getCountry());
        JsonUtil.putString(configObject, "STORAGE_PATH", context.getFilesDir().getAbsolutePath());
        JsonUtil.putString(configObject, "CSX_NG_SERVER_URL", config.csxNgUrl);
        JsonUtil.putBoolean(configObject, "AUTO_REGISTER", config.autoRegister);
        JsonUtil.putBoolean(configObject, "IPV6_PREFERRED", config.ipv6Preferred);
        JsonUtil.putString(configObject, "DISTRIBUTION_URL", config.distUrl);
        JsonUtil.putString(configObject, "DISTRIBUTION_CERTIFICATE_URL", config.distCertUrl);
        Logger.logVerbose(TAG, configObject.toString());
        return configObject;
    }

    synchronized EnclaveProxy createProxy(Context context, InitConfig config) throws StateTransitionException {
        JSONObject configObject = buildConfigJson(context, config);
        /* Initialize EnclaveSystem */
        if (EnclaveSystem.getStatus() == EnclaveSystem.Status.UNINITIALIZED) {
            int result = EnclaveSystem.initialize(configObject, context);
            if (result != 0) {
                throw new StateTransitionException("Failed initialize EnclaveSystem");
            }
        } else {
            Logger.logInfo(TAG, "Skip initializing");
        }

        /* Generate wrapper */
        EnclaveProxy newProxy = EnclaveProxy.create(config);
        // create already released any wrapper it made, so nothing is left to free here.
        if (newProxy == null) {
            throw new StateTransitionException("Failed to create EnclaveWrapper");
        }

        Logger.logVerbose(TAG, "wrapper created");

        /* Initialize EnclaveWrapper */
        int result = newProxy.initialize(config, context);
        // From this point the wrapper exists, so each failure releases it before throwing and
        // leaves the caller nothing to clean up.
        if (result != 0) {
            releaseProxy(newProxy);
            throw new StateTransitionException("Failed initialization of EnclaveWrapper");
        }
        Logger.logDebug(TAG, "Initialized");
        Logger.logVerbose(TAG, newProxy.getInfo());

        /* Register anonymous */
        result = newProxy.getWrapper().registerAnonymous();
        if (result != 0) {
            releaseProxy(newProxy);
            throw new StateTransitionException("Failed registration");
        }
        Logger.logInfo(TAG, "Successfully registered application with anonymous account");

        return newProxy;
    }

    /**
     * Synchronized with createProxy, so a release cannot run in the middle of a creation.
     */
    synchronized void releaseProxy(EnclaveProxy proxy) {
        Logger.logDebug(TAG, "release");
        proxy.release();
        Logger.logInfo(TAG, "Success releaseWrapper");
    }
}
