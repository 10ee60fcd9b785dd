/*
 * Runs a DLNA renderer as an Android service on top of the DlnaDmrApi singleton. onCreate wires up
 * the API, its callbacks, the renderer handler, reflected foreground calls and the preference
 * store. onStart saves intent extras to SharedPreferences, reads them back to configure and
 * initialize the API, and may auto-start. The binder's start() launches a status-polling thread
 * and an access-check thread and takes a multicast lock, and stop() and onDestroy undo this.
 * Thread references and API objects are static and shared across service instances, and the
 * lifecycle work runs inside sLock.
 */
package com.draratro.huey.dlna;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DlnaDmrService extends Service {
    static private final String TAG = "Huey";

    /**
     * Reflected handle to Service.setForeground(boolean), looked up in onCreate. It is null where
     * the platform does not have that method.
     */
    private static Method sSetForeground;
    /**
     * Both fields become null together if either startForeground or stopForeground cannot be
     * found, so the compat helpers pick the new API only as a pair.
     */
    private Method mStartForeground;
    private Method mStopForeground;

    /**
     * Pause in milliseconds between two updateStatus polls in DmrServiceThread.
     */
    private final static int SLEEP_INTERVAL = 1000;
    /**
     * Replaced on every onCreate. The worker threads read these statics rather than fields of a
     * particular service instance.
     */
    private static DlnaDmrApi sDlnaDmrApi;
    private static DmrStatusCallback sCallback;
    private static DmrAccessCheckCallback sAccessCheckCallback;

    private WifiManager mWifiMgr;
    /**
     * Created lazily by wifiLock and reused for every later acquire and release.
     */
    private WifiManager.MulticastLock mMulticastLock;

    private HueyRendererHandler mHueyRendererHandler;

    // For plugin
    private static String sPluginApkPath;
    private static String sPluginClassName;

    /**
     * Set by the binder's start() under sLock. The thread clears it itself when its loop ends, so
     * a later start() builds a fresh one.
     */
    private static DmrServiceThread sDmrServiceThread;
    private class DmrServiceThread extends Thread {
        /**
         * RUNNING keeps the loop going. Any other value set through setState ends it, but only at
         * the next loop check.
         */
        private int mState;

        public int getCurrentState() {
            return mState;
        }

        /**
         * Each pass sleeps, then polls updateStatus. If STOPPED is set during the sleep, one more
         * updateStatus still runs before the loop ends, so shutdown can take up to one interval
         * plus one update.
         */
        public void run() {
            mState = RUNNING;
            while (mState == RUNNING) {
                try {
                    Thread.sleep(SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error occurred: Thread Interrupted");
                    break;
                }
                int err = sDlnaDmrApi.updateStatus(
                        DlnaDmrService.this.getApplicationContext(),
                        sCallback);
                // A result of 1 from updateStatus ends polling with no state change requested.
                if (err == 1) {
                    break;
                }
            }
            mState = STOPPED;
            sDmrServiceThread = null;
        }

        public void setState(int state) {
            mState = state;
        }
    }

    private static DmrServiceCheckAccessThread sDmrServiceCheckAccessThread;
    /**
     * Calls accessCheckSync back to back with no pause. A STOPPED request is seen only after the
     * current call returns.
     */
    private class DmrServiceCheckAccessThread extends Thread {
        private int mState;

        public int getCurrentState() {
            return mState;
        }

        public void run() {
            mState = RUNNING;
            while (mState == RUNNING) {
                sDlnaDmrApi.accessCheckSync(
                        DlnaDmrService.this.getApplicationContext(),
                        sAccessCheckCallback);
            }
            mState = STOPPED;
            // The static is cleared only if it still points at this thread, so a replacement
            // started by start() while this one was finishing is not lost.
            synchronized (sLock) {
                if (sDmrServiceCheckAccessThread == this) {
                    sDmrServiceCheckAccessThread = null;
                }
            }
        }

        public void setState(int state) {
            mState = state;
        }
    }

    // Lock to synchronize service instances
    private static final Object sLock = new Object();

    // Extras
    public static final String EXTRA_PLUGIN_SO_PATH = "plugin_so_path";
    /**
     * Every name here except EXTRA_DMR_STATUS and EXTRA_MAC_ADDRESS is also the SharedPreferences
     * key under which saveExtras stores the value and onStart reads it back.
     */
    public static final String EXTRA_PLUGIN_APK_PATH = "plugin_apk_path";
    public static final String EXTRA_PLUGIN_CLASS_NAME = "plugin_class_name";
    public static final String EXTRA_DOCUMENT_ROOT = "document_root";
    public static final String EXTRA_UDN_BASE_FORMAT = "udn_base_format";
    public static final String EXTRA_NETWORK_INTERFACE = "network_interface";
    public static final String EXTRA_FRIENDLY_NAME = "friendly_name";
    public static final String EXTRA_REGISTRATION_MODE = "registration_mode";
    public static final String EXTRA_AUTO_START = "auto_start";
    public static final String EXTRA_DMR_STATUS = "dmr_status";
    public static final String EXTRA_MAC_ADDRESS = "mac_address";

    public static final String PROPERTY_SKIP_GETTING_MAC_ADDRESS =
            "HueyDmrSkipGettingMacAddress";

    public static final String DMR_STATUS_CHANGED_ACTION =
            "com.draratro.huey.dlna.DMR_STATUS_CHANGED";

    /**
     * STOPPED and RUNNING serve as worker-thread states and are compared with
     * sDlnaDmrApi.getStatus(). ERROR is what setPluginProperty returns when no plugin class is
     * available.
     */
    public static final int ERROR = -1;
    public static final int STOPPED = 1;
    public static final int RUNNING = 2;

    /**
     * getStateVariables accepts only these two IDs.
     */
    public static final int SERVICE_ID_AV_TRANSPORT = 0;
    public static final int SERVICE_ID_RENDERING_CONTROL = 1;

    // The method to get plug-in APK path
    public static String getPluginApkPath() {
        return sPluginApkPath;
    }

    // The method to get plug-in class name
    public static String getPluginClassName() {
        return sPluginClassName;
    }

    /**
     * Caches the plugin class after the first successful load. Failed loads are not cached and are
     * retried on the next call, but once a class is cached, later changes to the path or class
     * name never reload it.
     */
    private static class PluginUtil {
        private static Class<?> sPluginClass;

        private static Class<?> checkClass(Context context) {
            if (sPluginClass != null) {
                return sPluginClass;
            }
            String apkPath = getPluginApkPath();
            if (apkPath == null) {
                return null;
            }

            String className = getPluginClassName();
            if (className == null) {
                return null;
            }

            Class<?> cls = HueyDLL.loadClass(context, apkPath, className);
            if (cls == null) {
                return null;
            }
            sPluginClass = cls;

            return cls;
        }

        /**
         * Calls the plugin class's "setProperty" with name and value through
         * HueyDLL.invokeMethod3. It returns ERROR if the path or class name is unset or the class
         * cannot be loaded.
         */
        public static int setPluginProperty(
                Context context, String name, String value) {
            Class<?> cls = checkClass(context);
            if (cls == null) {
                return ERROR;
            }

            return HueyDLL.invokeMethod3(
                    context, cls, "setProperty", name, value);
        }
    }

    // Returns byte length of a string encoded in UTF-8
    private int getByteLength(String str) {
        // Counts UTF-8 bytes char by char. For example, "aé€" gives 1 + 2 + 3 = 6, and a
        // surrogate-pair emoji gives 4.
        int len = str.length();

        int byteLen = 0;
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (c >= 0x0000 && c <= 0x007F) {
                byteLen += 1;
            } else if (c >= 0x0080 && c <= 0x07FF) {
                byteLen += 2;
            } else if (Character.isHighSurrogate(c) && i + 1 < len
                    && Character.isLowSurrogate(str.charAt(i + 1))) {
                // A high surrogate followed by a low one is a single supplementary code point,
                // which takes 4 bytes. i++ skips the low half so it is not counted again.
                byteLen += 4;
                i++;
            } else if (c >= 0x0800 && c <= 0xFFFF) {
                // Other BMP chars, including an unpaired surrogate, count as 3 bytes.
                byteLen += 3;
            } else if (c >= 0x00010000 && c <= 0x001FFFFF) {
                byteLen += 4;
            } else if (c >= 0x00200000 && c <= 0x03FFFFFF) {
                byteLen += 5;
            } else {
                byteLen += 6;
            }
        }
        return byteLen;
    }

    /**
     * Assigned at the end of onCreate. saveExtras and onStart depend on it being set first.
     */
    private SharedPreferences mPrefs;

    /**
     * Copies recognized extras into the preferences in one batch. An intent without extras saves
     * nothing. An intent whose extras lack a non-empty so path throws before commit, so none of
     * its values are stored and the exception propagates out of onStart.
     */
    private void saveExtras(Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        SharedPreferences.Editor editor = mPrefs.edit();

        String so_path = extras.getString(EXTRA_PLUGIN_SO_PATH);
        if (so_path == null || so_path.length() == 0) {
            throw new IllegalArgumentException(
                    "EXTRA_PLUGIN_SO_PATH is null or empty");
        }
        editor.putString(EXTRA_PLUGIN_SO_PATH, so_path);

        String apk_path = extras.getString(EXTRA_PLUGIN_APK_PATH);
        if (apk_path != null) {
            // The statics are updated at once so PluginUtil sees the new values. onStart falls
            // back to the stored values only when these are still null.
            sPluginApkPath = apk_path;
            editor.putString(EXTRA_PLUGIN_APK_PATH, apk_path);
        }

        String class_name = extras.getString(EXTRA_PLUGIN_CLASS_NAME);
        if (class_name != null) {
            sPluginClassName = class_name;
            editor.putString(EXTRA_PLUGIN_CLASS_NAME, class_name);
        }

        String root = extras.getString(EXTRA_DOCUMENT_ROOT);
        if (root != null) {
            editor.putString(EXTRA_DOCUMENT_ROOT, root);
        }

        String format = extras.getString(EXTRA_UDN_BASE_FORMAT);
        if (format != null) {
            editor.putString(EXTRA_UDN_BASE_FORMAT, format);
        }

        String nwif = extras.getString(EXTRA_NETWORK_INTERFACE);
        if (nwif != null) {
            editor.putString(EXTRA_NETWORK_INTERFACE, nwif);
        }

        String fn = extras.getString(EXTRA_FRIENDLY_NAME);
        if (fn != null) {
            editor.putString(EXTRA_FRIENDLY_NAME, fn);
        }

        // The default of -1 means that a missing key, or any value other than 0 or 1, leaves the
        // stored mode unchanged.
        int regMode = extras.getInt(EXTRA_REGISTRATION_MODE, -1);
        if (regMode == 0 ||
            regMode == 1) {
            editor.putInt(EXTRA_REGISTRATION_MODE, regMode);
        }

        // getBoolean would return false for a missing key, so the containsKey check keeps an
        // absent extra from overwriting a stored true.
        if (extras.containsKey(EXTRA_AUTO_START)) {
            boolean auto_start = extras.getBoolean(EXTRA_AUTO_START);
            editor.putBoolean(EXTRA_AUTO_START, auto_start);
        }

        // commit writes the batch synchronously, before onStart reads the values back.
        editor.commit();
    }

    /**
     * Prefers the reflected startForeground(id, notification) and falls back to
     * setForeground(true). If neither was found, the service is not placed in the foreground.
     */
    private void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            Object[] args = new Object[2];
            args[0] = Integer.valueOf(id);
            args[1] = notification;
            try {
                mStartForeground.invoke(this, args);
            } catch (InvocationTargetException e) {
                Log.w(TAG, "Unable to invoke startForeground", e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "Unable to invoke startForeground", e);
            }
            // Returning here means a failed startForeground call is logged but the setForeground
            // fallback is not tried.
            return;
        }

        // Fall back on the old API.
        if (sSetForeground != null) {
            Object[] args = new Object[1];
            args[0] = Boolean.TRUE;
            try {
                    sSetForeground.invoke(this, args);
            } catch (Exception e) {
                    Log.e(TAG, "setServiceForeground: setForeground: " + e);
                    return;
            }
        }
    }

    /**
     * Mirrors startForegroundCompat. stopForeground(true) also removes the notification, and the
     * fallback is setForeground(false).
     */
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            Object[] args = new Object[1];
            args[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, args);
            } catch (InvocationTargetException e) {
                Log.w(TAG, "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "Unable to invoke stopForeground", e);
            }
            return;
        }

        // Fall back on the old API.
        if (sSetForeground != null) {
            Object[] args = new Object[1];
            args[0] = Boolean.FALSE;
            try {
                sSetForeground.invoke(this, args);
            } catch (Exception e) {
                Log.e(TAG, "setServiceForeground: setForeground: " + e);
                return;
            }
        }
    }

    /**
     * Obtains the WifiManager and creating the lock on first use. The isHeld checks keep at most
     * one acquisition outstanding, so repeated start() calls do not stack references that a single
     * stop() could not release. If no WifiManager is available, it does nothing.
     */
    private void wifiLock(boolean on) {
        if (mWifiMgr == null) {
            mWifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        }
        if (mMulticastLock == null && mWifiMgr != null) {
            mMulticastLock = mWifiMgr.createMulticastLock("DlnaDmrService");
        }
        if (mMulticastLock != null) {
            if (on == true) {
                if (mMulticastLock.isHeld() == false) {
                    mMulticastLock.acquire();
                }
            } else {
                if (mMulticastLock.isHeld()) {
                    mMulticastLock.release();
                }
            }
        }
    }

    private static final int NOTIFICATION_ID_FOREGROUND = 1;

    /**
     * Each method validates its arguments, throwing IllegalArgumentException on bad input, then
     * delegates to sDlnaDmrApi, or to PluginUtil for plugin properties.
     */
    private final IDlnaDmrService.Stub mBinder =
            new IDlnaDmrService.Stub() {
        // (Note)
        // Throwing unchecked exceptions (RuntimeException and its sub classes)
        // is ok. And they will be re-thrown from Binder thread to caller
        // thread. And 'client' code doesn't have to catch them.
        // It will be possible to catch RuntimeExceptions from application
        // code, but that makes complexity on the application code, so these
        // RuntimeExceptions won't be caught by application code
        // in most cases.

        public int addClient(ClientInfo client) {
            if (client == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (client.getMacAddress() == null ||
                client.getMacAddress().length() == 0) {
                throw new IllegalArgumentException(
                        "client Mac address is null or empty");
            }
            // Only mode flags 0, 1 and 2 reach sDlnaDmrApi.
            int mode = client.getModeFlag();
            if (mode != 0 &&
                mode != 1 &&
                mode != 2) {
                throw new IllegalArgumentException(
                        "Invalid ClientInfo: Invalid mode");
            }
            return sDlnaDmrApi.addClient(client);
        }

        // flag must be one of the four ClientInfo access-mode constants, and ACCESS_MODE_ALL is
        // among them.
        public int getClientCount(final int flag) {
            if (flag != ClientInfo.ACCESS_MODE_ALLOWED &&
                flag != ClientInfo.ACCESS_MODE_PENDING &&
                flag != ClientInfo.ACCESS_MODE_DENIED &&
                flag != ClientInfo.ACCESS_MODE_ALL) {
                throw new IllegalArgumentException("Invalid mode");
            }
            return sDlnaDmrApi.getClientCount(flag);
        }

        public ClientInfo getClientInfo(final int flag, final int index) {
            if (flag != ClientInfo.ACCESS_MODE_ALLOWED &&
                flag != ClientInfo.ACCESS_MODE_PENDING &&
                flag != ClientInfo.ACCESS_MODE_DENIED &&
                flag != ClientInfo.ACCESS_MODE_ALL) {
                throw new IllegalArgumentException("Invalid mode");
            }
            // The count is fetched separately from the later getClientInfo call, so the range
            // check reflects the client list at that moment. For example, with 3 clients, index 3
            // is rejected.
            int count = sDlnaDmrApi.getClientCount(flag);
            if (index < 0 || count <= index) {
                throw new IllegalArgumentException("Index out of range: "
                        + index);
            }
            return sDlnaDmrApi.getClientInfo(flag, index);
        }

        public String getFN() {
            return sDlnaDmrApi.getFN();
        }

        public String getNwIf() {
            return sDlnaDmrApi.getNwIf();
        }

        public HueyNacAccessNotifyInfo getLastAccessControlPoint() {
            return sDlnaDmrApi.getLastAccessControlPoint();
        }

        public int getRegMode() {
            return sDlnaDmrApi.getRegMode();
        }

        public StateVar[] getStateVariables(int serviceID, int instanceID) {
            if (serviceID != SERVICE_ID_AV_TRANSPORT &&
                serviceID != SERVICE_ID_RENDERING_CONTROL) {
                throw new IllegalArgumentException("Invalid ServiceID");
            }
            // RenderingControl takes only instance 0, while any instance ID is passed through for
            // AVTransport.
            if (serviceID == SERVICE_ID_RENDERING_CONTROL && instanceID != 0) {
                throw new IllegalArgumentException("Invalid InstanceID");
            }
            return sDlnaDmrApi.getStateVariables(serviceID, instanceID);
        }

        public int getStatus() {
            return sDlnaDmrApi.getStatus();
        }

        public String getUDN() {
            return sDlnaDmrApi.getUDN();
        }

        public int removeClient(ClientInfo client) {
            if (client == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (client.getMacAddress() == null ||
                client.getMacAddress().length() == 0) {
                throw new IllegalArgumentException(
                        "client Mac address is null or empty");
            }
            return sDlnaDmrApi.removeClient(client);
        }

        public int setFN(String fn) {
            if (fn == null || fn.length() == 0) {
                throw new IllegalArgumentException("friendlyName is null or empty string");
            }

            // FriendlyName is limited to 128 bytes.
            int maxByteLength = 128;
            // The limit is in UTF-8 bytes, not chars. For example, 43 "€" chars make 129 bytes and
            // are rejected, while 128 ASCII chars pass.
            int byteLength = getByteLength(fn);
            if (byteLength > maxByteLength) {
                throw new IllegalArgumentException("friendlyName byte length should be <= " + maxByteLength);
            }

            return sDlnaDmrApi.setFN(fn);
        }

        // Only null is rejected, so an empty interface name is forwarded as is.
        public int setNwIf(String ifName) {
            if (ifName == null) {
                throw new IllegalArgumentException("ifName is null string");
            }
            return sDlnaDmrApi.setNwIf(ifName);
        }

        public int setPluginProperty(String key, String value) {
            if (key == null || key.length() == 0) {
                throw new IllegalArgumentException("Invalid Property name");
            }
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("Invalid Property value");
            }
            // The property goes to the dynamically loaded plugin class, not to sDlnaDmrApi.
            return PluginUtil.setPluginProperty(
                    DlnaDmrService.this.getApplicationContext(), key, value);
        }

        public int setProperty(String key, String value) {
            if (key == null || key.length() == 0) {
                throw new IllegalArgumentException("Invalid Property name");
            }
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("Invalid Property value");
            }
            return sDlnaDmrApi.setProperty(key, value);
        }

        public void setRegMode(int mode) {
            // Unlike saveExtras, which checks the literals 0 and 1, this check uses the ClientInfo
            // register-mode constants.
            if (mode != ClientInfo.REGISTER_MODE_AUTO &&
                mode != ClientInfo.REGISTER_MODE_MANUAL) {
                throw new IllegalArgumentException("Invalid regMode");
            }
            sDlnaDmrApi.setRegMode(mode);
        }

        public int setUDN(String udn) {
            if (udn == null || udn.length() == 0) {
                throw new IllegalArgumentException("udn is null or empty string");
            }

            // UDN is limited to 68 bytes.
            int maxByteLength = 68;
            // For example, "uuid:" plus a 36-char UUID is 41 bytes and passes the 68-byte limit.
            int byteLength = getByteLength(udn);
            if (byteLength > maxByteLength) {
                throw new IllegalArgumentException(
                        "udn byte length should be <= " + maxByteLength);
            }

            return sDlnaDmrApi.setUDN(udn);
        }

        public void start() {
            // Start in separated thread to keep the Binder thread
            // responsive.
            Thread t = new Thread() {
                public void run() {
                    synchronized (sLock) {
                        // Each worker is replaced only when it is missing or no longer reports
                        // RUNNING, so repeated start() calls reuse a live worker.
                        if (sDmrServiceThread == null ||
                            sDmrServiceThread.getCurrentState() !=
                                    RUNNING) {
                            sDmrServiceThread = new DmrServiceThread();
                            sDmrServiceThread.start();
                        }
                        if (sDmrServiceCheckAccessThread == null ||
                            sDmrServiceCheckAccessThread.getCurrentState() !=
                                    RUNNING) {
                            sDmrServiceCheckAccessThread = new DmrServiceCheckAccessThread();
                            sDmrServiceCheckAccessThread.start();
                        }
                        // The multicast lock is taken before the renderer starts, so the device
                        // receives multicast traffic from the moment it starts.
                        wifiLock(true);
                        sDlnaDmrApi.start();
                    }
                }
            };
            t.start();
        }

        public void stop() {
            Thread t = new Thread() {
                public void run() {
                    synchronized (sLock) {
                        // The status-polling thread keeps running after stop(). It ends only when
                        // updateStatus returns 1 or onDestroy stops it.
                        mHueyRendererHandler.resetPlayer();
                        sDlnaDmrApi.stop();
                        wifiLock(false);
                        if (sDmrServiceCheckAccessThread != null) {
                            // The access-check thread sees this only after its current
                            // accessCheckSync call returns, and it is not joined.
                            sDmrServiceCheckAccessThread.setState(
                                    STOPPED);
                        }
                    }
                }
            };
            t.start();
        }

        public int updateClient(ClientInfo client) {
            if (client == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (client.getMacAddress() == null ||
                client.getMacAddress().length() == 0) {
                throw new IllegalArgumentException(
                        "client Mac address is null or empty");
            }
            int mode = client.getModeFlag();
            if (mode != 0 &&
                mode != 1 &&
                mode != 2) {
                throw new IllegalArgumentException(
                        "Invalid ClientInfo: Invalid mode");
            }
            // Validation here matches addClient: the client must be non-null, its MAC must be
            // non-empty, and its mode flag must be 0, 1 or 2.
            return sDlnaDmrApi.updateClient(client);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (sLock) {
            return mBinder;
        }
    }

    @Override
    public void onCreate() {
        // Steps run in order: API and callbacks, renderer handler, reflection lookups, foreground
        // start, then preferences. mPrefs must exist before onStart calls saveExtras.
        synchronized (sLock) {
            sDlnaDmrApi = DlnaDmrApi.getInstance();
            sCallback = new DmrStatusCallback();
            sAccessCheckCallback = new DmrAccessCheckCallback();
            mHueyRendererHandler = new HueyRendererHandler(this);

            // Look up the foreground APIs via reflection, since they may
            // not exist on the running platform.
            try {
                // Both lookups share one try block, so a missing stopForeground also clears
                // startForeground.
                mStartForeground = Service.class.getMethod(
                            "startForeground",
                            new Class[] { int.class, Notification.class });
                mStopForeground = Service.class.getMethod("stopForeground",
                            new Class[] { boolean.class });
            } catch (NoSuchMethodException e) {
                // Running on an older platform.
                mStartForeground = mStopForeground = null;
            }
            // Looked up independently, so setForeground is available as a fallback even when the
            // newer pair exists.
            try {
                sSetForeground = Service.class.getMethod("setForeground",
                            new Class[] { boolean.class });
            } catch (NoSuchMethodException e) {
                sSetForeground = null;
            }

            // Add foreground service
            Notification notification = new Notification();
            startForegroundCompat(NOTIFICATION_ID_FOREGROUND, notification);

            // The file is named after the runtime class's simple name, so a subclass gets its own
            // preference file.
            mPrefs = getSharedPreferences(this.getClass().getSimpleName(),
                    Context.MODE_PRIVATE);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: reset and unbind the player, stop the API, release the multicast lock,
        // stop the worker threads, detach the callback, finalize the API, and finally leave the
        // foreground.
        synchronized (sLock) {
            mHueyRendererHandler.resetPlayer();
            mHueyRendererHandler.unbindService();
            sDlnaDmrApi.stop();
            wifiLock(false);

            DmrServiceThread statusThread = sDmrServiceThread;
            if (statusThread != null) {
                statusThread.setState(STOPPED);
                // This clears only the calling thread's own interrupt flag, so a pending interrupt
                // cannot make join throw at once. It does not interrupt statusThread, which exits
                // after its current sleep and update. The worker clears sDmrServiceThread without
                // taking sLock, so joining while holding sLock does not block it.
                Thread.interrupted();
                try {
                    statusThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Unlike the status thread, the access-check thread is only signalled and not waited
            // for.
            if (sDmrServiceCheckAccessThread != null) {
                sDmrServiceCheckAccessThread.setState(
                        STOPPED);
            }
            sDlnaDmrApi.removeCallback();
            // The API's finalize is called directly here as a release step, rather than being left
            // to the garbage collector.
            sDlnaDmrApi.finalize();

            stopForegroundCompat(NOTIFICATION_ID_FOREGROUND);

            super.onDestroy();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        synchronized (sLock) {
            // If the API already reports RUNNING, the intent's extras are ignored and are not
            // saved.
            if (sDlnaDmrApi.getStatus() == RUNNING) {
                // Nothing to do. Huey DMR is already running
                Log.w(TAG, "DlnaDmrService is already running");
                return;
            }

            if (intent != null) {
                saveExtras(intent);
            }
            // Stored values fill the plugin statics only when neither the current intent nor an
            // earlier call has set them.
            if (sPluginApkPath == null) {
                sPluginApkPath = mPrefs.getString(EXTRA_PLUGIN_APK_PATH, null);
            }
            if (sPluginClassName == null) {
                sPluginClassName = mPrefs.getString(EXTRA_PLUGIN_CLASS_NAME, null);
            }

            String nwIf = mPrefs.getString(EXTRA_NETWORK_INTERFACE, null);
            if (nwIf != null) {
                sDlnaDmrApi.setNwIf(nwIf);
            }

            String fn = mPrefs.getString(EXTRA_FRIENDLY_NAME, null);
            if (fn != null) {
                sDlnaDmrApi.setFN(fn);
            }

            // If no mode was ever stored, 0 is used.
            int regMode = mPrefs.getInt(EXTRA_REGISTRATION_MODE,
                    0);
            sDlnaDmrApi.setRegMode(regMode);

            String format = mPrefs.getString(EXTRA_UDN_BASE_FORMAT, null);
            String root = mPrefs.getString(EXTRA_DOCUMENT_ROOT, null);
            String path = mPrefs.getString(EXTRA_PLUGIN_SO_PATH, null);
            // Uses the stored so path, which saveExtras requires. If initialization fails, no
            // callback is added and auto-start is skipped.
            int err = sDlnaDmrApi.initialize(path, root, format);
            if (err != 0) {
                Log.e(TAG, "Initialization failed");
                return;
            }
            sDlnaDmrApi.addCallback(mHueyRendererHandler);

            boolean auto_start = mPrefs.getBoolean(EXTRA_AUTO_START, false);
            if (auto_start) {
                 try {
                     // Called in-process. It only spawns a thread, so it returns at once.
                     // RemoteException comes from the AIDL signature and is ignored here.
                     mBinder.start();
                 } catch (RemoteException e) {
                     ;
                 }
            }
        }
    }

}
