package com.draratro.csx.bda.sdpcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * SDK Core
 *
 * Common core for SDK modules
 */
public class SdkCore {
    /**
     * Eager singleton; it holds only the application context set by initialize, never a caller's
     * Activity context.
     */
    private static final String logTag = "SdkCore";
    @SuppressLint("StaticFieldLeak") private static final SdkCore INSTANCE = new SdkCore();

    private PackageManager packageManager;

    private SdkCore() {
    }

    /**
     * Get the only instance
     *
     * @return the only instance
     */
    public static SdkCore getInstance() {
        return INSTANCE;
    }

    /**
     * The context given at the initialize API call
     */
    public Context context;

    /**
     * Initialize cid
     */
    private void initCid() {
        SharedPreferences pref = context.getSharedPreferences("com.draratro.csx.bda.sdpcore.pref", Context.MODE_PRIVATE);
        SharedPreferences acPref = context.getSharedPreferences("com.draratro.csx.bda.actionlog.pref", Context.MODE_PRIVATE);

        // A cid left in the action log preferences wins over one already in the SDK core
        // preferences and is removed after reading, so it is migrated only once.
        String storedCid = acPref.getString("cid", "");
        if (!storedCid.isEmpty()) {
            // migrate cid from the action log preferences
            acPref.edit().remove("cid").apply();
        } else {
            // get cid from SDP Core
            storedCid = pref.getString("cid", "");
            // An empty string counts as absent; a new random UUID is created only when neither
            // store holds a cid.
            if (storedCid.isEmpty()) {
                // generate cid
                storedCid = UUID.randomUUID().toString();
            }
        }

        // Written back on every call, even when unchanged, so the SDK core preferences always hold
        // the cid after this method.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("cid", storedCid);
        editor.apply();
    }

    /**
     * Register a module name to be used
     */
    private void registerModule(String name) {
        SharedPreferences pref = context.getSharedPreferences("com.draratro.csx.bda.sdpcore.pref", Context.MODE_PRIVATE);

        // Add a SDK module
        Set<String> modules = pref.getStringSet("module", new HashSet<String>());
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> newModules = new HashSet<>(modules);
        if (!newModules.contains(name)) {
            newModules.add(name);

            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet("module", newModules);
            editor.apply();
            // Logged only when the name is new; repeated registration of the same module writes
            // nothing.
            ActionLogUtilLogger.getInstance().info(logTag, String.format("Addition of management module by %s start.", name));
        }
    }

    /**
     * Judges whether the module is allowed
     *
     * @param name the module name
     * @return {@code false} when the module is the only registered module, {@code true} otherwise
     */
    public boolean isModuleAllowed(String name) {
        synchronized (this) {
            CheckUtils.checkState(isInitialized(), String.format("SdkCore instance not initialized"));

            SharedPreferences pref = context.getSharedPreferences("com.draratro.csx.bda.sdpcore.pref", Context.MODE_PRIVATE);
            Set<String> modules = pref.getStringSet("module", new HashSet<String>());

            boolean allow = true;
            // False only when this name is the sole registered module; an empty set or an
            // unregistered name gives true.
            if (1 >= modules.size() && modules.contains(name)) {
                allow = false;
            }

            return allow;
        }
    }

    /**
     * Get ApplicationContext required for the SDK module
     *
     * @return ApplicationContext required for the SDK module
     */
    public Context getContext() {
        synchronized (this) {
            CheckUtils.checkState(isInitialized(), String.format("SdkCore instance not initialized"));
            return context;
        }
    }

    /**
     * Get cid
     *
     * @return cid
     */
    public String getCid() {
        synchronized (this) {
            CheckUtils.checkState(isInitialized(), String.format("SdkCore instance not initialized"));
            SharedPreferences pref = context.getSharedPreferences("com.draratro.csx.bda.sdpcore.pref", Context.MODE_PRIVATE);
            String cid = pref.getString("cid", "");
            return cid;
        }
    }

    /**
     * Initialize SDK core
     *
     * Call with ApplicationContext from all SDK modules
     *
     * @param context ApplicationContext
     * @param moduleName module name
     */
    public void initialize(Context context, String moduleName) {
        synchronized (this) {
            CheckUtils.checkNotNull(context, "ApplicationContext");

            // A repeat call must resolve to the same application context or it throws; the stored
            // state is not touched before this check.
            if (isInitialized()) {
                if (this.context != context.getApplicationContext()) {
                    throw new IllegalArgumentException("ApplicationContext is not match initialized context");
                }
            } else {
                // The application context is stored, not the caller's context, so the singleton
                // does not keep an Activity alive.
                this.context = context.getApplicationContext();

                packageManager = context.getApplicationContext().getPackageManager();

                initCid();
            }

            // Runs on every call, first or repeat, so each module that initializes is added to the
            // set.
            registerModule(moduleName);
        }
    }

    /**
     * Is SDK core initialized?
     *
     * @return {@code true} when SdkCore instance initialized
     */
    public boolean isInitialized() {
        // Initialized exactly when a context is stored; this read takes no lock.
        return (context != null);
    }

    /**
     * Checks that the SDK core is initialized; the module name is not used
     *
     * @param name the module name
     */
    public void notifyModule(String name) {
        synchronized (this) {
            CheckUtils.checkState(isInitialized(), String.format("SdkCore instance not initialized"));
        }
    }
}
