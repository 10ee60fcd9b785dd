/*
 * Hosts the IRCC-IP device as an Android service. onCreate builds the status and access-check
 * callbacks, looks up the foreground methods by reflection, opens the preferences and takes the
 * IrccipApi instance. onStart merges intent extras into the preferences, pushes the stored
 * settings to the API, initialises it and, if auto start is stored, calls the binder's start.
 * start() launches a status thread that polls and broadcasts every second, and an access-check
 * thread that loops on accessCheckSync. Native start and stop run on short helper threads under
 * mLock. The worker threads, callbacks and API live in static fields shared by all of these
 * threads.
 */
package com.draratro.huey.dlna;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * IrccipService class manages lifecycle of IRCC-IP Service.
 */
public class IrccipService extends Service {
    /**
     * @hide
     */
    public static final String TAG = "Huey";

    /**
     * Sent once per status poll, with the status string under EXTRA_IRCCIPDEVICE_STATUS.
     */
    public static final String IRCCIPDEVICE_STATUS_CHANGED_ACTION
            = "com.draratro.huey.dlna.IRCCIPDEVICE_STATUS_CHANGED";

    // Keys for extras information in intent.
    public static final String EXTRA_PLUGIN_SO_PATH = "plugin_so_path";
    /**
     * saveExtras stores each extra under the same key in the preferences, so the values carry over
     * to later starts that have no extras.
     */
    public static final String EXTRA_PLUGIN_APK_PATH = "plugin_apk_path";
    public static final String EXTRA_PLUGIN_CLASS_NAME = "plugin_class_name";
    public static final String EXTRA_DOCUMENT_ROOT = "document_root";
    public static final String EXTRA_UDN_BASE_FORMAT = "udn_base_format";
    public static final String EXTRA_NETWORK_INTERFACE = "network_interface";
    public static final String EXTRA_FRIENDLY_NAME = "friendly_name";
    public static final String EXTRA_MAC_ADDRESS = "mac_address";
    public static final String EXTRA_REGISTRATION_MODE = "registration_mode";
    public static final String EXTRA_AUTO_START = "auto_start";
    /**
     * Value is used in an Intent extra. The value type is String that means running status of
     * IRCCIPService. "STOPPED", "RUNNING" or "ERROR" can be received.
     */
    public static final String EXTRA_IRCCIPDEVICE_STATUS = "irccip_status";

    /**
     * Represents {@link IrccipService} error.
     */
    public static final int ERROR = -1;
    /**
     * Indicates {@link IrccipService} is currently in stop state.
     */
    public static final int STOPPED = 1;
    /**
     * Indicates {@link IrccipService} is currently in running state.
     */
    public static final int RUNNING = 2;

    /**
     * The same id is passed to both the start and stop foreground helpers.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 1;
    /**
     * Milliseconds the status thread sleeps before each poll.
     */
    private static final int SLEEP_INTERVAL = 1000;
    /**
     * Static, so every instance and helper thread shares it. It serialises onCreate, onStart,
     * onDestroy, onBind and the native start/stop helper threads.
     */
    private static final Object mLock = new Object();

    /**
     * start() replaces this thread when it is null or not RUNNING. The thread sets it to null when
     * its loop ends.
     */
    private static IrccipServiceThread sIrccipServiceThread;
    /**
     * Cleared by the thread itself on exit, but only while it is still the registered one.
     */
    private static IrccipServiceCheckAccessThread sIrccipServiceCheckAccessThread;
    /**
     * Passed to every updateStatus call; its status string is read right after each call for the
     * broadcast.
     */
    private static IrccipStatusCallback sCallback;
    private static IrccipAccessCheckCallback sAccessCheckCallback;
    /**
     * Assigned in onCreate; every other method and thread uses it without a null check.
     */
    private static IrccipApi sIrccipApi;
    private SharedPreferences mPrefs;
    private WifiManager mWifiMgr;
    private WifiManager.MulticastLock mMulticastLock;
    /**
     * Set only by saveExtras, read by PluginUtil.checkClass; static, so it outlives a single
     * service instance.
     */
    private static String sPluginApkPath;
    private static String sPluginClassName;

    public static String getPluginApkPath() {
        return sPluginApkPath;
    }

    public static String getPluginClassName() {
        return sPluginClassName;
    }

    /**
     * Null when the platform lacks the method, which sends the compat helpers to their fallback.
     */
    private Method mStartForeground;
    private Method mStopForeground;
    private static Method mSetForeground;

    /**
     * Merges one intent's extras into the preferences. No extras means no change. A missing or
     * blank plugin path throws before commit, so nothing from that intent is saved. Each optional
     * value overwrites the stored one only when present.
     */
    private void saveExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        SharedPreferences.Editor editor = mPrefs.edit();

        // mandatory
        String pluginPath = extras.getString(EXTRA_PLUGIN_SO_PATH);
        // trim() makes a path of only spaces count as blank.
        if (pluginPath == null || pluginPath.trim().length() == 0)
            throw new IllegalArgumentException("Invalid PluginPath");
        editor.putString(EXTRA_PLUGIN_SO_PATH, pluginPath);

        // optional
        String path = extras.getString(EXTRA_PLUGIN_APK_PATH);
        if (path != null) {
            sPluginApkPath = path;
            editor.putString(EXTRA_PLUGIN_APK_PATH, path);
        }
        path = extras.getString(EXTRA_PLUGIN_CLASS_NAME);
        if (path != null) {
            sPluginClassName = path;
            editor.putString(EXTRA_PLUGIN_CLASS_NAME, path);
        }
        path = extras.getString(EXTRA_DOCUMENT_ROOT);
        if (path != null)
            editor.putString(EXTRA_DOCUMENT_ROOT, path);
        String format = extras.getString(EXTRA_UDN_BASE_FORMAT);
        if (format != null)
            editor.putString(EXTRA_UDN_BASE_FORMAT, format);
        String nwIf = extras.getString(EXTRA_NETWORK_INTERFACE);
        if (nwIf != null) {
            editor.putString(EXTRA_NETWORK_INTERFACE, nwIf);
            // Applied to the API at once as well as stored; onStart applies the stored value
            // again.
            sIrccipApi.setNwIf(nwIf);
        }
        String friendlyName = extras.getString(EXTRA_FRIENDLY_NAME);
        if (friendlyName != null) {
            editor.putString(EXTRA_FRIENDLY_NAME, friendlyName);
        }
        // An intent without a mode, or with a value other than 0 or 1, leaves the stored mode unchanged.
        int regMode = extras.getInt(EXTRA_REGISTRATION_MODE, -1);
        if (regMode == 0 || regMode == 1)
            editor.putInt(EXTRA_REGISTRATION_MODE, regMode);
        // An intent without the flag leaves the stored auto start unchanged.
        if (extras.containsKey(EXTRA_AUTO_START))
            editor.putBoolean(EXTRA_AUTO_START, extras.getBoolean(EXTRA_AUTO_START));

        // commit() writes synchronously, so onStart's reads that follow see these values.
        editor.commit();
    }

    /**
     * Uses startForeground when found, else setForeground(true). Invocation errors are logged and
     * never thrown, so service start goes on either way.
     */
    private void startForegroundCompat(int id, Notification notification) {

        if (mStartForeground != null) {
            // invoke takes the arguments as an Object array; the int id is boxed to Integer.
            Object[] args = new Object[2];
            args[0] = id;
            args[1] = notification;

            try {
                // startForeground(id, notification)
                mStartForeground.invoke(this, args);

            } catch (InvocationTargetException e) {
                Log.w(TAG, "Unable to invoke startForeground", e);

            } catch (IllegalAccessException e) {
                Log.w(TAG, "Unable to invoke startForeground", e);
            }
        } else if (mSetForeground != null) {
            try {
                // setForeground(true)
                mSetForeground.invoke(this, Boolean.valueOf(true));
            } catch (Exception e) {
                Log.e(TAG, "setServiceForeground: setForeground: " + e);
            }
        }
    }

    /**
     * The id is not used. stopForeground(true) also removes the notification; the fallback calls
     * setForeground(false).
     */
    private void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            Object[] args = new Object[1];
            args[0] = Boolean.TRUE;

            try {
                // stopForeground(true)
                mStopForeground.invoke(this, args);

            } catch (InvocationTargetException e) {
                Log.w(TAG, "Unable to invoke stopForeground", e);

            } catch (IllegalAccessException e) {
                Log.w(TAG, "Unable to invoke stopForeground", e);
            }
        } else if (mSetForeground != null) {
            try {
                // setForeground(false)
                mSetForeground.invoke(this, Boolean.valueOf(false));
            } catch (Exception e) {
                Log.e(TAG, "setServiceForeground: setForeground: " + e);
            }
        }
    }

    /**
     * Lazily gets the WifiManager and creates one multicast lock, then acquires or releases it.
     * The isHeld checks keep at most one hold, so repeated calls with the same flag do nothing.
     */
    private void wifiLock(boolean lockFlag) {
        if (mWifiMgr == null)
            mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mMulticastLock == null && mWifiMgr != null)
            mMulticastLock = mWifiMgr.createMulticastLock("IrccipService");

        if (mMulticastLock != null) {
            if (lockFlag) {
                if (!mMulticastLock.isHeld()) {
                    mMulticastLock.acquire();
                }
            } else {
                if (mMulticastLock.isHeld()) {
                    mMulticastLock.release();
                }
            }
        }
    }

    /**
     * Every client gets the same stub instance.
     */
    public IBinder onBind(Intent intent) {
        synchronized (mLock) {
            return mBinder;
        }
    }

    /**
     * Must run before onStart or onBind, since both use sIrccipApi and, in onStart, mPrefs.
     */
    public final void onCreate() {
        synchronized (mLock) {
            sCallback = new IrccipStatusCallback();
            sAccessCheckCallback = new IrccipAccessCheckCallback();

            try {
                // getMethod throws NoSuchMethodException when either method is absent; the catch
                // then nulls both handles together.
                mStartForeground = Service.class.getMethod("startForeground",
                        new Class[] {int.class, Notification.class});
                mStopForeground = Service.class.getMethod("stopForeground",
                        new Class[] {boolean.class});
            } catch (NoSuchMethodException e) {
                // Running on an older platform.
                mStartForeground = mStopForeground = null;
            }

            try {
                mSetForeground = Service.class.getMethod("setForeground", new Class[] {
                        Boolean.TYPE
                });
            } catch (NoSuchMethodException e) {
                mSetForeground = null;
            }

            // Passes a new, empty Notification.
            startForegroundCompat(NOTIFICATION_ID_FOREGROUND, new Notification());

            // The preferences file is named after the runtime class's simple name; saveExtras and
            // onStart use it.
            mPrefs = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
            sIrccipApi = IrccipApi.getInstance();
        }
    }

    /**
     * Shuts down in order: stop the worker threads, wait for the status thread, stop the native
     * side, wait for the access-check thread, then finalise the native side. This keeps any poll
     * from running against finalised code.
     */
    public final void onDestroy() {
        synchronized (mLock) {

            IrccipServiceThread statusThread = sIrccipServiceThread;
            if (null != statusThread) {
                // The loop sees STOPPED at its next check, so the join below can wait up to one
                // sleep interval plus one updateStatus call.
                statusThread.setState(STOPPED);
                // Clears the calling thread's own interrupt flag; a pending flag would make the
                // join below throw InterruptedException at once.
                Thread.interrupted();
                try {
                    statusThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Joined after the native stop: this thread exits only after its current
            // accessCheckSync call returns.
            IrccipServiceCheckAccessThread accessThread = sIrccipServiceCheckAccessThread;
            if (null != accessThread) {
                accessThread.setState(STOPPED);
            }

            sIrccipApi.stop();
            // Drops the multicast lock taken by start().
            wifiLock(false);
            if (null != accessThread) {
                try {
                    accessThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs only after both worker threads have been joined or were absent.
            sIrccipApi.fin();

            stopForegroundCompat(NOTIFICATION_ID_FOREGROUND);

            super.onDestroy();
        }
    }

    /**
     * If the API already reports RUNNING, the intent is ignored entirely, and its extras are not
     * saved. After that every setting comes from the preferences, not the intent. A nonzero init
     * result returns before any auto start.
     */
    public final void onStart(Intent intent, int startId) {
        synchronized (mLock) {
            if (sIrccipApi.getStatus() == RUNNING) {
                Log.w(TAG, "IrccipService is already running");
                return;
            }

            // A null intent skips saving, so the last committed values are used.
            if (intent != null)
                saveExtras(intent);
            // set network interface
            String nwIf = mPrefs.getString(EXTRA_NETWORK_INTERFACE, null);
            if (nwIf != null)
                sIrccipApi.setNwIf(nwIf);
            // set friendly name
            String friendlyName = mPrefs.getString(EXTRA_FRIENDLY_NAME, null);
            if (friendlyName != null)
                sIrccipApi.setFN(friendlyName);
            // set registration mode
            int regMode = mPrefs.getInt(EXTRA_REGISTRATION_MODE, 0);
            sIrccipApi.setRegMode(regMode);
            // init
            {
                String pluginPath = mPrefs.getString(EXTRA_PLUGIN_SO_PATH, null);
                String documentRoot = mPrefs.getString(EXTRA_DOCUMENT_ROOT, null);
                String udnBaseFormat = mPrefs.getString(EXTRA_UDN_BASE_FORMAT, null);
                int ret = sIrccipApi.init(pluginPath, documentRoot, udnBaseFormat);
                if (ret != 0) {
                    Log.e(TAG, "Initialization failed.");
                    return;
                }
            }
            // Calls start() directly on this thread while holding mLock. The helper thread that
            // start() spawns then blocks on mLock until onStart returns.
            if (mPrefs.getBoolean(EXTRA_AUTO_START, false)) {
                try {
                    // The catch only meets the interface's throws clause; the start() below
                    // declares no checked exception.
                    mBinder.start();
                } catch (RemoteException e) {
                }
            }
        }
    }

    /**
     * Status poller. Each turn it sleeps SLEEP_INTERVAL ms, passes sCallback to updateStatus and
     * broadcasts the callback's status string. It ends when mState is no longer RUNNING, when the
     * sleep is interrupted, or after broadcasting a poll that returned 1.
     */
    private class IrccipServiceThread extends Thread {

        /**
         * Written by setState from other threads and read by the loop at the top of each turn.
         */
        private int mState;

        public int getCurrentState() {
            return mState;
        }

        public void run() {
            while (mState == RUNNING) {
                try {
                    Thread.sleep(SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error occurred: Thread Interrupted");
                    break;
                }
                int retVal = sIrccipApi.updateStatus(sCallback);

                Intent intent = new Intent(IRCCIPDEVICE_STATUS_CHANGED_ACTION);
                intent.putExtra(EXTRA_IRCCIPDEVICE_STATUS, sCallback.getStatusString());
                sendBroadcast(intent);

                // A return of 1 ends polling, but only after the status from that call has been
                // broadcast.
                if (retVal == 1) {
                    break;
                }
            }

            mState = STOPPED;
            // Nulls the shared field, so the next start() creates a fresh thread.
            sIrccipServiceThread = null;
        }

        public void setState(int state) {
            mState = state;
        }
    }

    /**
     * Calls accessCheckSync again and again with the application context and sAccessCheckCallback.
     * There is no sleep between calls, so how fast it loops depends on the call itself.
     */
    private class IrccipServiceCheckAccessThread extends Thread {

        private int mState;

        public int getCurrentState() {
            return mState;
        }

        public void run() {
            while (mState == RUNNING) {
                sIrccipApi.accessCheckSync(getApplicationContext(),
                        sAccessCheckCallback);
            }

            mState = STOPPED;
            // If start() has already registered a newer thread, this check leaves that one
            // registered.
            if (sIrccipServiceCheckAccessThread == this)
                sIrccipServiceCheckAccessThread = null;
        }

        public void setState(int state) {
            mState = state;
        }
    }

    /**
     * Loads the plugin class and sets properties on it through HueyDLL.
     */
    private static class PluginUtil {
        private static Class<?> sPluginClass;

        /**
         * Returns the cached class when one is set. Otherwise it needs both the APK path and the
         * class name that saveExtras stored, and returns null if either is missing.
         */
        private static Class<?> checkClass(Context context) {
            if (sPluginClass != null)
                return sPluginClass;

            String pluginApkPath = IrccipService.getPluginApkPath();
            if (pluginApkPath == null) {
                return null;
            }
            String pluginClassName = IrccipService.getPluginClassName();
            if (pluginClassName == null) {
                return null;
            }
            Class<?> pluginClass = HueyDLL.loadClass(context, pluginApkPath, pluginClassName);
            // Only a successful load is cached, so a null result is tried again on the next call.
            if (pluginClass != null)
                sPluginClass = pluginClass;
            return pluginClass;
        }

        public static int setPluginProperty(Context context, String key, String value) {

            Class<?> pluginClass = checkClass(context);
            if (pluginClass == null)
                return ERROR;

            // Calls the plugin's "setProperty" with key and value and returns what invokeMethod3
            // returns.
            return HueyDLL.invokeMethod3(context, pluginClass, "setProperty", key, value);
        }
    }

    /**
     * The AIDL stub. Methods check their arguments and throw IllegalArgumentException before
     * reaching the API. Apart from start and stop's helper threads, the methods do not take mLock.
     */
    private final IIrccipService.Stub mBinder = new IIrccipService.Stub() {
        /**
         * @hide
         * {@inheritDoc}
         */
        public int GetPluginInfo() {
            return sIrccipApi.getPluginInfo();
        }

        // Needs a non-blank MAC address and a mode flag of 0, 1 or 2. For example, mode 3 throws.
        public int addClient(ClientInfo clientInfo) {
            if (clientInfo == null)
                throw new IllegalArgumentException("Invalid ClienfInfo: Invalid MAC Address");

            String mac = clientInfo.getMacAddress();
            if (mac == null || mac.trim().length() == 0)
                throw new IllegalArgumentException(
                        "Invalid ClienfInfo: Invalid MAC Address");

            {
                int mode = clientInfo.getModeFlag();
                if (mode != 0
                        && mode != 1
                        && mode != 2)
                    throw new IllegalArgumentException(
                            "Invalid ClientInfo: Invalid mode");
            }

            return sIrccipApi.addClient(clientInfo);
        }

        public int getClientCount(int mode) {
            if (mode != ClientInfo.ACCESS_MODE_ALLOWED
                    && mode != ClientInfo.ACCESS_MODE_PENDING
                    && mode != ClientInfo.ACCESS_MODE_DENIED
                    && mode != ClientInfo.ACCESS_MODE_ALL)
                throw new IllegalArgumentException("Invalid mode");

            return sIrccipApi.getClientCount(mode);
        }

        public ClientInfo getClientInfo(int mode, int index) {
            if (mode != ClientInfo.ACCESS_MODE_ALLOWED
                    && mode != ClientInfo.ACCESS_MODE_PENDING
                    && mode != ClientInfo.ACCESS_MODE_DENIED
                    && mode != ClientInfo.ACCESS_MODE_ALL)
                throw new IllegalArgumentException("Invalid mode");

            // The index is checked against the current count; with a count of 3, indexes 0 to 2
            // pass and 3 throws.
            int count = sIrccipApi.getClientCount(mode);
            if (index < 0 || count <= index)
                throw new IllegalArgumentException("Index out of range: " + index);

            return sIrccipApi.getClientInfo(mode, index);
        }

        public String getFN() {
            return sIrccipApi.getFN();
        }

        public String getNwIf() {
            return sIrccipApi.getNwIf();
        }

        public int getRegMode() {
            return sIrccipApi.getRegMode();
        }

        public int getStatus() {
            return sIrccipApi.getStatus();
        }

        public int removeClient(ClientInfo clientInfo) {
            if (clientInfo == null) {
                throw new IllegalArgumentException("Invalid ClienfInfo");
            }

            String mac = clientInfo.getMacAddress();
            if (mac == null || mac.trim().length() == 0) {
                throw new IllegalArgumentException("Invalid ClienfInfo");
            }

            return sIrccipApi.removeClient(clientInfo);
        }

        public int setFN(String friendlyName) {
            if (friendlyName == null || friendlyName.trim().length() == 0) {
                throw new IllegalArgumentException("Invalid friendlyName");
            }

            return sIrccipApi.setFN(friendlyName);
        }

        public int setNwIf(String nwIf) {
            if (nwIf == null || nwIf.trim().length() == 0) {
                throw new IllegalArgumentException("Invalid ifName");
            }

            return sIrccipApi.setNwIf(nwIf);
        }

        /**
         * @hide
         * {@inheritDoc}
         */
        public int setPluginProperty(String key, String value) {
            // Only null or empty is rejected here; unlike setFN, a key of only spaces passes.
            if (key == null || key.length() == 0)
                throw new IllegalArgumentException("Invalid Property name");
            if (value == null || value.length() == 0)
                throw new IllegalArgumentException("Invalid Property value");
            // Gives ERROR (-1) when the plugin class cannot be loaded.
            return PluginUtil.setPluginProperty(getApplicationContext(), key, value);
        }

        public void setRegMode(int regMode) {
            if (regMode != ClientInfo.REGISTER_MODE_AUTO && regMode != ClientInfo.REGISTER_MODE_MANUAL) {
                throw new IllegalArgumentException("Invalid regMode");
            }
            // Goes only to the API and is not stored; the next onStart applies the stored
            // preference again.
            sIrccipApi.setRegMode(regMode);
        }

        // Starts a worker thread of each kind only if none is RUNNING, then starts the native side
        // on a helper thread. That helper takes the multicast lock and calls start under mLock.
        // The workers can therefore poll before the native start has run.
        public void start() {
            if (sIrccipServiceThread == null
                    || sIrccipServiceThread.getCurrentState() != RUNNING) {
                sIrccipServiceThread = new IrccipServiceThread();
                sIrccipServiceThread.setState(RUNNING);
                sIrccipServiceThread.start();
            }
            if (sIrccipServiceCheckAccessThread == null
                    || sIrccipServiceCheckAccessThread.getCurrentState() != RUNNING) {
                sIrccipServiceCheckAccessThread = new IrccipServiceCheckAccessThread();
                sIrccipServiceCheckAccessThread.setState(RUNNING);
                sIrccipServiceCheckAccessThread.start();
            }

            new Thread() {
                public void run() {
                    synchronized (mLock) {
                        wifiLock(true);
                        sIrccipApi.start();
                    }
                }
            }.start();
        }

        public void stop() {
            // The helper releases the multicast lock and stops the native side under mLock.
            new Thread() {
                public void run() {
                    synchronized (mLock) {
                        wifiLock(false);
                        sIrccipApi.stop();
                    }
                }
            }.start();

            // Only the access-check thread is flagged. The status thread keeps polling until
            // updateStatus returns 1 or onDestroy stops it.
            if (null != sIrccipServiceCheckAccessThread) {
                sIrccipServiceCheckAccessThread.setState(STOPPED);
            }
        }

        /**
         * @hide
         */
        public int updateClient(ClientInfo clientInfo) {
            // Same checks as addClient: a non-blank MAC address and a mode flag of 0, 1 or 2.
            if (clientInfo == null) {
                throw new IllegalArgumentException("Invalid ClienfInfo");
            }

            String mac = clientInfo.getMacAddress();
            if (mac == null || mac.trim().length() == 0) {
                throw new IllegalArgumentException("Invalid ClienfInfo");
            }

            {
                int mode = clientInfo.getModeFlag();
                if (mode != 0
                        && mode != 1
                        && mode != 2)
                    throw new IllegalArgumentException(
                            "Invalid ClientInfo: Invalid mode");
            }

            return sIrccipApi.updateClient(clientInfo);
        }
    };
}
