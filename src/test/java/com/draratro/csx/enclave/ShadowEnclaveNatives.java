/*
 * Every shadowed native call gets the wrapper's handle and looks its Instance up in one static
 * map. All the shadows therefore share that table and one systemInitialized flag, guarded by the
 * class monitor. A non-null storage field is what the later calls treat as an initialized wrapper:
 * init sets it and exit clears it. The resetter on the EnclaveSystem shadow empties the table and
 * the flag between tests; the handle counter keeps counting.
 */
package com.draratro.csx.enclave;

import android.content.Context;

import com.draratro.csx.enclave.client.EnclaveClientLibraryNg;
import com.draratro.csx.enclave.client.EnclaveClientLibraryNgModuleJNI;
import com.draratro.csx.enclave.client.EnclaveWrapperNg;
import com.draratro.csx.enclave.client.IEnclaveWrapperNg;
import com.draratro.csx.enclave.client.IEnclaveWrapperNgModuleJNI;
import com.draratro.csx.enclave.client.account.information.AccountInformationNg;
import com.draratro.csx.enclave.client.account.information.IAccountInformationNgModuleJNI;
import com.draratro.csx.enclave.client.actionlog.ActionLogNg;
import com.draratro.csx.enclave.client.actionlog.IActionLogNgModuleJNI;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * STAND-IN (not the real thing): the Enclave SDK's native library enclave_wrapper_jni cannot be
 * had here. These Robolectric shadows replace the library load and implement the native members
 * the app calls, with plain behaviour of their own: instances are handles in a table, an API key
 * must be non-empty, init needs the system initialized first and takes STORAGE_PATH from its
 * options, getApi hands out an API handle only after init, and the account's application
 * property is a device serial created once and kept in STORAGE_PATH. Status 0 is success.
 */
public final class ShadowEnclaveNatives {

    /**
     * Status codes handed back to the Java side: 0 success, 1 for bad arguments, unknown handles
     * or I/O and JSON failures, 2 for calls made out of order.
     */
    static final int OK = 0;
    static final int ERROR_INVALID_ARGUMENT = 1;
    static final int ERROR_NOT_INITIALIZED = 2;

    /**
     * Handles start at 0x1000 and only grow, so a handle is never 0, the value createWrapper
     * returns for failure, and a released handle is not handed out again.
     */
    private static final AtomicLong nextHandle = new AtomicLong(0x1000);
    /**
     * HashMap is not thread-safe, so every access goes through the class monitor: the static
     * synchronized methods and the synchronized blocks lock the same ShadowEnclaveNatives.class.
     */
    private static final Map<Long, Instance> instances = new HashMap<>();
    private static boolean systemInitialized;

    /**
     * Per-wrapper state: apiKey comes from setApiKey, storage from init (cleared by exit),
     * registered from registerAnonymous, and uploadEnabled from the action-log toggles.
     */
    private static final class Instance {
        String apiKey;
        File storage;
        boolean uploadEnabled;
        boolean registered;
    }

    private ShadowEnclaveNatives() {
    }

    /**
     * nextHandle is left as it is, so handles from an earlier test never collide with new ones.
     */
    static synchronized void reset() {
        instances.clear();
        systemInitialized = false;
    }

    /**
     * Returns null for a handle never created or already released; each caller turns that null
     * into an error status.
     */
    static synchronized Instance instance(long pointer) {
        return instances.get(pointer);
    }

    @Implements(EnclaveSystem.class)
    public static class ShadowEnclaveSystem {
        @Resetter
        public static void resetNatives() {
            reset();
        }

        /**
         * Stands in for the class's static initializer.
         */
        @Implementation
        protected static void __staticInitializer__() {
            // No System.loadLibrary: there is no native library to load.
        }
    }

    @Implements(EnclaveClientLibraryNg.class)
    public static class ShadowEnclaveClientLibraryNg {
        @Implementation
        protected static void __staticInitializer__() {
            // No System.loadLibrary: there is no native library to load.
        }
    }

    @Implements(EnclaveSystemModuleJNI.class)
    public static class ShadowEnclaveSystemModuleJNI {
        @Implementation
        protected static int EnclaveSystem_initialize(JSONObject initializeOptions, Context context) {
            // The contents of the options are not read here; any non-null pair just marks the
            // system initialized.
            if (initializeOptions == null || context == null) {
                return ERROR_INVALID_ARGUMENT;
            }
            synchronized (ShadowEnclaveNatives.class) {
                systemInitialized = true;
            }
            return OK;
        }

        @Implementation
        protected static boolean EnclaveSystem_isInitialized() {
            synchronized (ShadowEnclaveNatives.class) {
                return systemInitialized;
            }
        }
    }

    @Implements(EnclaveClientLibraryNgModuleJNI.class)
    public static class ShadowEnclaveClientLibraryNgModuleJNI {
        @Implementation
        protected static long EnclaveClientLibraryNg_createWrapper(String describe) {
            // A null or empty describe string yields handle 0 and creates no Instance.
            if (describe == null || describe.isEmpty()) {
                return 0;
            }
            // The counter is incremented outside the lock; AtomicLong alone keeps handles unique
            // across threads.
            long handle = nextHandle.getAndIncrement();
            synchronized (ShadowEnclaveNatives.class) {
                instances.put(handle, new Instance());
            }
            return handle;
        }

        @Implementation
        protected static void EnclaveClientLibraryNg_releaseWrapper(long pointer, IEnclaveWrapperNg wrapper) {
            synchronized (ShadowEnclaveNatives.class) {
                instances.remove(pointer);
            }
        }
    }

    @Implements(IEnclaveWrapperNgModuleJNI.class)
    public static class ShadowIEnclaveWrapperNgModuleJNI {
        @Implementation
        protected static int EnclaveWrapperNg_setApiKey(long pointer, EnclaveWrapperNg wrapper, String apiKey) {
            Instance instance = instance(pointer);
            // A second successful call replaces the stored key.
            if (instance == null || apiKey == null || apiKey.isEmpty()) {
                return ERROR_INVALID_ARGUMENT;
            }
            instance.apiKey = apiKey;
            return OK;
        }

        @Implementation
        protected static int EnclaveWrapperNg_init(long pointer, EnclaveWrapperNg wrapper, String options, Object reserved) {
            Instance instance = instance(pointer);
            if (instance == null || options == null) {
                return ERROR_INVALID_ARGUMENT;
            }
            synchronized (ShadowEnclaveNatives.class) {
                if (!systemInitialized || instance.apiKey == null) {
                    return ERROR_NOT_INITIALIZED;
                }
            }
            try {
                instance.storage = new File(new JSONObject(options).getString("STORAGE_PATH"));
            } catch (JSONException e) {
                return ERROR_INVALID_ARGUMENT;
            }
            return OK;
        }

        @Implementation
        protected static long EnclaveWrapperNg_getApi(long pointer, EnclaveWrapperNg wrapper, int apiType) {
            Instance instance = instance(pointer);
            // The API object is the instance itself: its handle stands for every API.
            return instance == null || instance.storage == null ? 0 : pointer;
        }

        @Implementation
        protected static int EnclaveWrapperNg_getInfo(long pointer, EnclaveWrapperNg wrapper, String[] info) {
            Instance instance = instance(pointer);
            if (instance == null || info == null || info.length == 0) {
                return ERROR_INVALID_ARGUMENT;
            }
            try {
                info[0] = new JSONObject()
                        .put("initialized", instance.storage != null)
                        .put("registered", instance.registered)
                        .toString();
                return OK;
            } catch (JSONException e) {
                return ERROR_INVALID_ARGUMENT;
            }
        }

        @Implementation
        protected static int EnclaveWrapperNg_registerAnonymous(long pointer, EnclaveWrapperNg wrapper) {
            Instance instance = instance(pointer);
            if (instance == null) {
                return ERROR_INVALID_ARGUMENT;
            }
            // registered is not reset by exit, so it survives a later init on the same handle.
            if (instance.storage == null) {
                return ERROR_NOT_INITIALIZED;
            }
            instance.registered = true;
            return OK;
        }

        @Implementation
        protected static int EnclaveWrapperNg_exit(long pointer, EnclaveWrapperNg wrapper) {
            Instance instance = instance(pointer);
            if (instance == null) {
                return ERROR_INVALID_ARGUMENT;
            }
            // Only storage is cleared: the handle, API key and registered flag stay, so init may
            // be called again on this wrapper.
            instance.storage = null;
            return OK;
        }

        @Implementation
        protected static void delete_EnclaveWrapperNg(long pointer) {
            synchronized (ShadowEnclaveNatives.class) {
                instances.remove(pointer);
            }
        }
    }

    @Implements(IAccountInformationNgModuleJNI.class)
    public static class ShadowIAccountInformationNgModuleJNI {
        @Implementation
        protected static int AccountInformationNg_getApplicationProperty(long pointer, AccountInformationNg api,
                String[] props, String[] serviceClaim) {
            Instance instance = instance(pointer);
            if (instance == null || instance.storage == null) {
                return ERROR_NOT_INITIALIZED;
            }
            try {
                // The first call on a storage path writes a random UUID to enclave_serial; every
                // later call on that path, from any wrapper, reads the same text back.
                File file = new File(instance.storage, "enclave_serial");
                String serial;
                if (file.isFile()) {
                    serial = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                } else {
                    serial = UUID.randomUUID().toString();
                    // Creates the storage directory if init pointed at one that does not exist
                    // yet; its result is ignored, and a failure shows up as an IOException from
                    // the write.
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), serial.getBytes(StandardCharsets.UTF_8));
                }
                props[0] = new JSONObject().put("serial", serial).toString();
                serviceClaim[0] = new JSONObject().toString();
                return OK;
            } catch (IOException | JSONException e) {
                return ERROR_INVALID_ARGUMENT;
            }
        }
    }

    /**
     * The engine's action-log queue: added logs are appended to a file in the instance's storage,
     * one a line; an upload, allowed only while uploading is enabled, empties it (the log server
     * of the engine cannot be had).
     */
    @Implements(IActionLogNgModuleJNI.class)
    public static class ShadowIActionLogNgModuleJNI {
        /**
         * Called only after storage has been checked as non-null.
         */
        private static File queue(Instance instance) {
            return new File(instance.storage, "actionlog_queue");
        }

        @Implementation
        protected static int ActionLogNg_addActionLog(long pointer, ActionLogNg api, String actionLog) {
            Instance instance = instance(pointer);
            if (instance == null || instance.storage == null) {
                return ERROR_NOT_INITIALIZED;
            }
            if (actionLog == null || actionLog.isEmpty()) {
                return ERROR_INVALID_ARGUMENT;
            }
            try {
                instance.storage.mkdirs();
                // CREATE with APPEND keeps earlier entries: adding "a" then "b" leaves "a\nb\n" in
                // the queue file.
                Files.write(queue(instance).toPath(), (actionLog + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return OK;
            } catch (IOException e) {
                return ERROR_INVALID_ARGUMENT;
            }
        }

        @Implementation
        protected static int ActionLogNg_enableUpload(long pointer, ActionLogNg api) {
            Instance instance = instance(pointer);
            if (instance == null || instance.storage == null) {
                return ERROR_NOT_INITIALIZED;
            }
            instance.uploadEnabled = true;
            return OK;
        }

        @Implementation
        protected static int ActionLogNg_disableUpload(long pointer, ActionLogNg api) {
            Instance instance = instance(pointer);
            if (instance == null || instance.storage == null) {
                return ERROR_NOT_INITIALIZED;
            }
            instance.uploadEnabled = false;
            return OK;
        }

        @Implementation
        protected static int ActionLogNg_upload(long pointer, ActionLogNg api) {
            Instance instance = instance(pointer);
            // Returns 2 when upload is disabled too, reusing the not-initialized status.
            if (instance == null || instance.storage == null || !instance.uploadEnabled) {
                return ERROR_NOT_INITIALIZED;
            }
            // The result of delete is ignored, so uploading an empty queue still returns OK.
            queue(instance).delete();
            return OK;
        }

        @Implementation
        protected static void delete_ActionLogNg(long pointer) {
        }
    }
}
