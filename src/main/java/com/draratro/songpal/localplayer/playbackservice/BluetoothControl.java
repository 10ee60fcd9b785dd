/*
 * Tracks the Bluetooth A2DP connection and the selected live-audio media route, and reads or
 * requests the A2DP codec of the active device through reflection on the platform codec-status and
 * codec-config methods. The constructor queues route discovery on the main thread; init then asks
 * the adapter for an A2DP profile proxy, which arrives later in profileListener and is stored in
 * a2dp before onConnected fires. The active device is the connected A2DP device whose name, minus
 * an LE prefix, matches routeName, so the proxy and the route kept current by routeCallback
 * together decide which device every codec query and preference targets. release closes the proxy,
 * drops the context and removes the route callback.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.companion.AssociationInfo;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.draratro.songpal.util.SpLog;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class BluetoothControl {
    /**
     * Callbacks to the owner: onConnected once the A2DP proxy arrives, onRouteChanged when a route
     * event carries a name different from the stored one, and onAssociationRequired when a codec
     * change is stopped because the active device has no companion-device association.
     */
    interface InitListener {
        void onConnected();

        void onRouteChanged();
        void onAssociationRequired();

    }

    private static final String TAG = "BluetoothControl";

    private Context context;
    private String routeName;
    private MediaRouter mediaRouter;
    private BluetoothA2dp a2dp;
    /**
     * Codec type sent with the ON preference; it starts at 4, the value getCodec maps to LDAC, and
     * updateSelectableCodec rewrites it before each ON request.
     */
    private int selectableCodecValue = 4;
    private InitListener initListener;
    /**
     * MediaRouter calls have to run on the main thread, so route setup and teardown are posted
     * here whatever thread the caller is on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    BluetoothControl(Context context) {
        // The application context serves the adapter, permission and companion-device lookups,
        // while route discovery is queued with the context passed in.
        this.context = context.getApplicationContext();
        initMediaRouter(context);
    }

    void init(InitListener listener) {
        SpLog.debug(TAG, "init");
        this.initListener = listener;
        final BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter != null) {
            // The proxy is delivered asynchronously to profileListener; until it arrives a2dp is
            // null and every codec or device query returns null, UNKNOWN, false or an empty
            // string.
            adapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
        }
    }

    /**
     * Requests LDAC on or off for the active device, then polls up to 10 times, 100 ms apart
     * (about one second at most), until the reported codec agrees; the calling thread is blocked
     * while it waits.
     */
    void setLdacPreferred(Const.LdacPreferred preferred, Const.LdacQuality quality) {
        if (!isBluetoothSupported()) {
            return;
        }
        SpLog.debug(TAG, "setLdacPreferred " + preferred);
        BluetoothCodecConfigCompat config = null;
        switch (preferred) {
            case OFF:
                // OFF sends codec type 1000000, which getCodec also reports as UNKNOWN, with every
                // other field zero.
                config = new BluetoothCodecConfigCompat(0, 1000000, 0, 0, 0, 0L, 0L, 0L, 0L);
                break;
            case ON:
                // With searchLdac true this picks type 4 when the device lists it, otherwise the
                // highest-priority selectable type, or leaves 1000000 if the codec status cannot
                // be read.
                updateSelectableCodec(true);
                config = new BluetoothCodecConfigCompat(selectableCodecValue, 1000000, 0, 4, 2,
                        quality.getValue(), 0L, 0L, 0L);
                break;
        }
        setCodecConfig(config);
        // Wait until the codec reflects the requested preference
        for (int i = 0; i < 10; i++) {
            Const.BluetoothCodec codec = getCodec();
            SpLog.debug(TAG, "setLdacPreferred: getCodec()==" + codec);
            // An UNKNOWN codec, for example no connected device or an unreadable status, ends the
            // wait at once instead of using all 10 tries.
            if (codec == Const.BluetoothCodec.UNKNOWN) {
                return;
            }
            boolean isOff = (preferred == Const.LdacPreferred.OFF);
            boolean isLdac = (codec == Const.BluetoothCodec.LDAC);
            // The exclusive-or is true exactly when the codec matches the request: OFF with SBC
            // gives true^false, done; ON with LDAC gives false^true, done; ON with AAC gives
            // false^false, so the loop sleeps and checks again.
            if (isOff ^ isLdac) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop carries on with its remaining tries.
                SpLog.debug(TAG, e.toString());
            }
        }
    }

    void release() {
        SpLog.debug(TAG, "release");
        // The listener is cleared first so no callback reaches the owner while teardown is under
        // way.
        initListener = null;
        SpLog.debug(TAG, "closeProfileProxy");
        final BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            a2dp = null;
        }
        // After this, methods that need the context, such as getBluetoothAdapter or
        // hasConnectPermission on Android 12 and later, must not be called.
        context = null;
        releaseMediaRouter();
    }

    private void releaseMediaRouter() {
        SpLog.debug(TAG, "releaseMediaRouter");
        // Posts on the same handler run in order, so this removal runs after the discovery start
        // queued by the constructor.
        mainHandler.post(() -> stopMediaRouteDiscovery());
    }

    private void initMediaRouter(Context context) {
        SpLog.debug(TAG, "initMediaRouter");
        mainHandler.post(() -> startMediaRouteDiscovery(context));
    }

    private void startMediaRouteDiscovery(Context context) {
        mediaRouter = MediaRouter.getInstance(context);
        // Seeding routeName with the current route means a later route event only notifies the
        // owner when the name really changes.
        routeName = mediaRouter.getSelectedRoute().getName();
        MediaRouteSelector selector = new MediaRouteSelector.Builder()
                .addControlCategory("android.media.intent.category.LIVE_AUDIO").build();
        mediaRouter.addCallback(selector, routeCallback);
    }

    private void stopMediaRouteDiscovery() {
        mediaRouter.removeCallback(routeCallback);
    }

    private static BluetoothAdapter getBluetoothAdapter(Context context) {
        // From Android 12 the adapter is taken from BluetoothManager; earlier releases use the
        // static default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        } else {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    static boolean isBluetoothSupported() {
        return Custom.BluetoothControl.isSupported();
    }

    static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter == null)
            return false;
        else
            return adapter.isEnabled();
    }

    @SuppressLint("MissingPermission")
    String getDeviceName() {
        BluetoothDevice device = getConnectedDevice();
        return (device == null) ? "" : device.getName();
    }

    boolean isA2dpConnected() {
        // True when the proxy lists at least one connected device, even one that does not match
        // the current route.
        BluetoothDevice device = getConnectedDevice();
        return (device != null);
    }

    boolean isLdacCodecActive() {
        SpLog.debug(TAG, "getCodec " + getCodec());
        // Needs Bluetooth support, a connected A2DP device and the active device's codec read as
        // LDAC.
        return isBluetoothSupported() && isA2dpConnected() && getCodec() == Const.BluetoothCodec.LDAC;
    }

    boolean isLdacReady() {
        // True only when type 4 appears among the local codec capabilities reported for the active
        // device.
        return isBluetoothSupported() && isLdacAvailable();
    }

    private boolean hasConnectPermission() {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12, so earlier releases
        // report it as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    private static boolean isApi33OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    // True when the active device is not yet associated with this app through the companion device manager
    boolean needsCdmAssociation() {
        SpLog.debug(TAG, "isRequiredCdmAssociation");
        // Association is checked only above Android 13 (API 33); on 13 and earlier this returns
        // false.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        String currentBdAddress = getActiveDeviceAddress();
        // With no active device there is nothing to associate, so the method returns false.
        if (TextUtils.isEmpty(currentBdAddress)) {
            return false;
        }
        SpLog.debug(TAG, "current BD Address=" + currentBdAddress);
        CompanionDeviceManager companionDeviceManager = (CompanionDeviceManager) context.getSystemService(Context.COMPANION_DEVICE_SERVICE);
        for (AssociationInfo associationInfo : companionDeviceManager.getMyAssociations()) {
            SpLog.debug(TAG, "associated BD Address=" + associationInfo.getDeviceMacAddress().toString());
            // The comparison ignores case, so an active address "aa:bb:cc:dd:ee:ff" matches an
            // associated "AA:BB:CC:DD:EE:FF".
            if (currentBdAddress.equalsIgnoreCase(associationInfo.getDeviceMacAddress().toString())) {
                SpLog.debug(TAG, "already associated");
                return false;
            }
        }
        return true;
    }

    /**
     * Both selection and unselection events arrive here; only the route name is compared, so an
     * event for a route with the stored name is ignored.
     */
    private void handleRouteChange(MediaRouter.RouteInfo route) {
        if (!TextUtils.equals(routeName, route.getName())) {
            SpLog.debug(TAG, "handleRouteChange " + route.getName());
            routeName = route.getName();

            if(this.initListener != null) {
                this.initListener.onRouteChanged();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private BluetoothDevice getConnectedDevice() {
        if (a2dp == null) {
            SpLog.warn(TAG, "getDevice: mA2dp == null");
            return null;
        }
        if (!hasConnectPermission()) {
            return null;
        }
        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
        if (devices.size() == 0)
            return null;
        else
            return devices.get(0);
    }

    @SuppressLint("MissingPermission")
    private Object getActiveDevice() {
        if (a2dp == null) {
            SpLog.warn(TAG, "getActiveDeviceCompat: mA2dp == null");
            return null;
        }
        if (!hasConnectPermission()) {
            return null;
        }
        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
        for (BluetoothDevice device : devices) {
            if (TextUtils.equals(stripLePrefix(device.getName()), stripLePrefix(routeName))) {
                return device;
            }
        }
        return null;
    }

    String getActiveDeviceAddress() {
        BluetoothDevice currentBtDevice = (BluetoothDevice)getActiveDevice();
        return currentBtDevice != null ? currentBtDevice.getAddress() : "";
    }

    // Drops a leading "LE_" or "LE-" so names can be compared
    private static String stripLePrefix(String value) {
        // A null passes through unchanged so TextUtils.equals can compare it.
        if (value == null) {
            return null;
        } else if (value.startsWith("LE_")) {
            return value.substring(3);
        } else if (value.startsWith("LE-")) {
            return value.substring(3);
        } else {
            return value;
        }
    }

    /**
     * Reads getCodecConfig from the active device's codec status by reflection and wraps the
     * result; any reflection failure is logged and returns null.
     */
    private BluetoothCodecConfigCompat getCodecConfigCompat() {
        if (a2dp == null) {
            SpLog.warn(TAG, "getCodecConfigCompat: mA2dp == null");
            return null;
        }
        try {
            Object codecStatus = getCodecStatusCompat();
            if (codecStatus == null) {
                return null;
            }
            Method getCodecConfig = codecStatus.getClass().getMethod("getCodecConfig");
            Object res = getCodecConfig.invoke(codecStatus);
            if (res == null) {
                return null;
            }
            return new BluetoothCodecConfigCompat(res);

        } catch (NoSuchMethodException e) {
            SpLog.error(TAG, "getCodecConfigCompat: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SpLog.error(TAG, "getCodecConfigCompat: IllegalAccessException");
        } catch (InvocationTargetException e) {
            SpLog.error(TAG, "getCodecConfigCompat: InvocationTargetException");
        }
        return null;
    }

    private Object getCodecStatusCompat() {
        if (a2dp == null) {
            SpLog.warn(TAG, "getCodecStatusCompat: mA2dp == null");
            return null;
        }
        // From SDK 36, the status is not read for a device that still needs a companion
        // association.
        if (Build.VERSION.SDK_INT >= 36 && needsCdmAssociation()) {
            return null;
        }

        try {
            // getCodecStatus(BluetoothDevice) is looked up by reflection and invoked for the
            // device matched to the current route.
            Class[] args = new Class[]{Class.forName("android.bluetooth.BluetoothDevice")};
            Method getCodecStatus = a2dp.getClass().getMethod("getCodecStatus", args);
            Object currentBtDevice = getActiveDevice();
            if(currentBtDevice == null) {
                return null;
            }
            return getCodecStatus.invoke(a2dp, currentBtDevice);
        } catch (NoSuchMethodException e) {
            SpLog.error(TAG, "getCodecStatusCompat: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SpLog.error(TAG, "getCodecStatusCompat: IllegalAccessException");
        } catch (InvocationTargetException e) {
            SpLog.error(TAG, "getCodecStatusCompat: InvocationTargetException");
        } catch (ClassNotFoundException e) {
            SpLog.error(TAG, "getCodecStatusCompat: ClassNotFoundException");
        }
        return null;
    }

    /**
     * Scans the local codec capabilities for type 4, skipping null entries; any missing object or
     * reflection failure ends in false.
     */
    boolean isLdacAvailable() {
        if (a2dp == null) {
            SpLog.warn(TAG, "getLdacAvailable: mA2dp == null");
        } else {
            try {
                Object codecStatus = getCodecStatusCompat();
                if (codecStatus == null) {
                    SpLog.warn(TAG, "getLdacAvailable: getCodecStatus() == null");
                } else {
                    Method getCodecsLocalCapabilities = codecStatus.getClass().getMethod(
                            "getCodecsLocalCapabilities");
                    Object codecConfigObjects = getCodecsLocalCapabilities.invoke(codecStatus);
                    if (codecConfigObjects == null) {
                        SpLog.warn(TAG, "getLdacAvailable: getCodecsLocalCapabilities() == null");
                    } else {
                        List<Object> codecConfigObjectList = toList(codecConfigObjects);
                        if (codecConfigObjectList == null) {
                            return false;
                        }
                        for (Object codecConfigObject : codecConfigObjectList) {
                            if (codecConfigObject == null) {
                                continue;
                            }
                            BluetoothCodecConfigCompat codecConfigCompat = new BluetoothCodecConfigCompat(codecConfigObject);
                            if (4 == codecConfigCompat.getCodecType()) {
                                return true;
                            }
                        }
                    }
                }
            } catch (NoSuchMethodException e) {
                SpLog.error(TAG, "getLdacAvailable: NoSuchMethodException");
            } catch (IllegalAccessException e) {
                SpLog.error(TAG, "getLdacAvailable: IllegalAccessException");
            } catch (InvocationTargetException e) {
                SpLog.error(TAG, "getLdacAvailable: InvocationTargetException");
            }
        }
        SpLog.debug(TAG, "getLdacAvailable: return false");
        return false;
    }

    private void updateSelectableCodec(boolean searchLdac) {
        // Reset first, so any early return below leaves 1000000, the type getCodec reports as
        // UNKNOWN.
        selectableCodecValue = 1000000;
        if (a2dp != null) {
            try {
                Object codecStatus = getCodecStatusCompat();
                if (codecStatus == null)
                    return;

                Method getCodecsSelectableCapabilities = codecStatus.getClass().getMethod("getCodecsSelectableCapabilities");
                Object codecConfigObjects = getCodecsSelectableCapabilities.invoke(codecStatus);
                if (codecConfigObjects == null)
                    return;

                List<Object> codecConfigObjectList = toList(codecConfigObjects);
                if (codecConfigObjectList == null)
                    return;

                // Starts at 0 and compares with "<", so only priorities above 0 are chosen and a
                // tie keeps the earlier entry: SBC at priority 1 then AAC at 3, with no type 4,
                // selects AAC's type 1.
                int codecPriority = 0;
                for (Object codecConfigObject : codecConfigObjectList) {
                    if (codecConfigObject == null) {
                        continue;
                    }
                    BluetoothCodecConfigCompat codecConfigCompat = new BluetoothCodecConfigCompat(codecConfigObject);
                    if (searchLdac && 4 == codecConfigCompat.getCodecType()) {
                        selectableCodecValue = codecConfigCompat.getCodecType();
                        break;
                    } else if (codecPriority < codecConfigCompat.getCodecPriority()) {
                        codecPriority = codecConfigCompat.getCodecPriority();
                        selectableCodecValue = codecConfigCompat.getCodecType();
                    }
                }
            } catch (NoSuchMethodException e) {
                SpLog.error(TAG, "getSelectableCapabilities: NoSuchMethodException");
            } catch (IllegalAccessException e) {
                SpLog.error(TAG, "getSelectableCapabilities: IllegalAccessException");
            } catch (InvocationTargetException e) {
                SpLog.error(TAG, "getSelectableCapabilities: InvocationTargetException");
            }
        }
    }

    /**
     * From API 33 the capabilities come back as a List, used directly; on earlier releases they
     * are an array, copied element by element through java.lang.reflect.Array.
     */
    private static List<Object> toList(final Object o) {
        if (isApi33OrLater()) {
            return (List<Object>) o; // Android 13+
        } else {
            // Android 12L-
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) {
                list.add(Array.get(o, i));
            }
            return list;
        }
    }
    /**
     * Sends a codec preference to the active device; when an association is needed it calls
     * onAssociationRequired and sends nothing, so init must have set a listener before this runs.
     */
    private void setCodecConfig(BluetoothCodecConfigCompat bluetoothCodecConfigCompat) {
        if (bluetoothCodecConfigCompat == null) {
            return;
        }
        if (a2dp == null) {
            SpLog.warn(TAG, "setCodecConfigCompat: mA2dp == null");
            return;
        }
        if (needsCdmAssociation())
        {
            this.initListener.onAssociationRequired();
            return;
        }

        try {
            Class bluetoothCodecConfigClass = Class.forName("android.bluetooth.BluetoothCodecConfig");
            Object bluetoothCodecConfigObject;
            // The conversion used for the platform codec config depends on the API level; a null
            // result means nothing is sent.
            if (isApi33OrLater()) {
                bluetoothCodecConfigObject = bluetoothCodecConfigCompat.toPlatformBuilder();
            } else {
                bluetoothCodecConfigObject = bluetoothCodecConfigCompat.toPlatformConfig();
            }
            if (bluetoothCodecConfigObject == null) {
                return;
            }
            Class[] args = new Class[]{Class.forName("android.bluetooth.BluetoothDevice"), bluetoothCodecConfigClass};
            Method setCodecConfigPreference = a2dp.getClass().getMethod("setCodecConfigPreference", args);
            Object currentBtDevice = getActiveDevice();
            if(currentBtDevice == null) {
                return;
            }
            setCodecConfigPreference.invoke(a2dp, currentBtDevice, bluetoothCodecConfigObject);

        } catch (ClassNotFoundException e) {
            SpLog.error(TAG, "setCodecConfigCompat: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            SpLog.error(TAG, "setCodecConfigCompat: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SpLog.error(TAG, "setCodecConfigCompat: IllegalAccessException");
        } catch (InvocationTargetException e) {
            SpLog.error(TAG, "setCodecConfigCompat: InvocationTargetException");
        }
    }

    /**
     * Maps the active device's numeric codec type to the enum; any type not listed, or an
     * unreadable config, gives UNKNOWN.
     */
    Const.BluetoothCodec getCodec() {
        if (!isBluetoothSupported()) {
            return Const.BluetoothCodec.UNKNOWN;
        }
        if (!isA2dpConnected()) {
            SpLog.debug(TAG, "getCodec: !isA2dpConnected()");
            return Const.BluetoothCodec.UNKNOWN;
        }
        BluetoothCodecConfigCompat codecConfig = getCodecConfigCompat();
        if (codecConfig == null) {
            return Const.BluetoothCodec.UNKNOWN;
        }
        switch (codecConfig.getCodecType()) {
            case 0:
                // SBC without a sample rate is reported as unknown
                if (codecConfig.getSampleRate() == 0) {
                    return Const.BluetoothCodec.UNKNOWN;
                } else {
                    return Const.BluetoothCodec.SBC;
                }
            case 1:
                return Const.BluetoothCodec.AAC;
            case 2:
                return Const.BluetoothCodec.APTX;
            case 3:
                return Const.BluetoothCodec.APTX_HD;
            case 4:
                return Const.BluetoothCodec.LDAC;
            case 1000000:
                return Const.BluetoothCodec.UNKNOWN;
        }
        return Const.BluetoothCodec.UNKNOWN;
    }

    /**
     * Only A2DP is requested in init, so the proxy is cast without checking the profile.
     */
    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            SpLog.debug(TAG, "onServiceConnected " + profile + " " + proxy);
            a2dp = (BluetoothA2dp) proxy;

            if (initListener != null) {
                initListener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            SpLog.debug(TAG, "onServiceDisconnected " + profile);
            if (profile != BluetoothProfile.A2DP)
                return;

            // Dropping the proxy makes every later codec call return its empty result until the
            // service connects again.
            a2dp = null;
        }
    };
    private final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            handleRouteChange(route);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int type) {
            handleRouteChange(route);
        }
    };

}
