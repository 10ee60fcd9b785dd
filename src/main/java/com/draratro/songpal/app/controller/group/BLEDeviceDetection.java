/*
 * Watches BLE advertisements for devices that can join a group led by a given master device, and
 * reports them to one listener. startScanWithTimeout resets the BLE central, registers this object
 * on the event bus and starts a scan. Each DeviceUpdateEvent then goes through
 * handleDetectedDevice, which sorts the device as the master, as not groupable for the chosen
 * ScanGroupType, or as a candidate. In cached mode, candidates are held by BleHash until the
 * master is seen and are then released together; otherwise each one is passed on at once by its
 * group status. stopBleScan, called directly or by the timeout timer, undoes the registration and
 * the scan.
 */
package com.draratro.songpal.app.controller.group;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.ScanManagerBaseCreator;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class BLEDeviceDetection {

    private static final String TAG = "BLEDeviceDetection";

    public enum ScanGroupType {
        BTMC,
        BTBC,
        PARTY_CONNECT
    }

    /**
     * Chooses which capability flags and group statuses isGroupable accepts; it is fixed at
     * construction.
     */
    private ScanGroupType groupType;
    private DeviceDetectionListener listener;
    private Timer timer;
    private final FoundationService foundationService;

    /**
     * When true, groupable devices seen before the master are stored in deviceCache instead of
     * being reported; startCachedScan sets it, and only detection of the master clears it.
     */
    private boolean caching = false;
    private boolean scanning = false;
    /**
     * Holds candidates keyed by BleHash, so a device that advertises again with the same hash
     * replaces its earlier entry; releaseCache reads it and clears it after release.
     */
    private Map<BleHash, Device> deviceCache = new ConcurrentHashMap<>();
    /**
     * Its BleHash identifies the master in isMasterDevice; it must be non-null, because it is
     * dereferenced there without a check.
     */
    private Device masterDevice;

    public BLEDeviceDetection(ScanGroupType type, Device device,
                              FoundationService service) {
        this.groupType = type;
        masterDevice = device;
        this.foundationService = service;
    }

    public interface DeviceDetectionListener {
        void onMasterDetected(Device device);

        void onSingleDetected(Device device);

        void onBtMultichannelDetected(Device device);

        void onWirelessPartyChainDetected(Device device);

        void onPartyConnectDetected(Device device);

        void onScanTimeout();

    }

    /** Whether a scan started here runs (until stopBleScan or its timeout). */
    public boolean isScanning() {
        return scanning;
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(DeviceDetectionListener listener) {
        this.listener = listener;
    }

    private void cacheDevice(Device device) {
        SpLog.debug(TAG, "put to cache: " + DeviceUtil.getDeviceName(device));
        // A device without a BleHash cannot be keyed, so it is logged and dropped and will not be
        // reported at release time.
        BleHash bleHash = device.getCapability().getBleHash();
        if (bleHash == null) {
            SpLog.warn(TAG, "BleHash of device " + DeviceUtil.getDeviceName(device) + " is null");
            return;
        }
        deviceCache.put(bleHash, device);
    }

    private void resetFoundationState() {
        // With no service or no foundation yet, the scan starts without resetting the BLE central.
        if (foundationService == null || foundationService.getFoundation() == null) {
            return;
        }
        foundationService.getFoundation().getBleCentral().reset();
    }

    /**
     * Precedence matters below: && binds tighter than ||, so each "status && active" pair is one
     * alternative. For BTMC with a multicast-capable device, BT_MULTICHANNEL passes even when
     * inactive, PARTY_CONNECT passes only when active, and SINGLE always passes. A null
     * BleCapability is never groupable.
     */
    boolean isGroupable(Device device) {
        BleCapability capability = device.getCapability().getBleCapability();
        if (capability == null) {
            return false;
        }
        MergedGroupStatus status = capability.getGroupStatus();
        switch (groupType) {

            case BTMC:
                if (!capability.getMulticastCapable()) {
                    return false;
                }
                return MergedGroupStatus.BT_MULTICHANNEL.equals(status)
                        || MergedGroupStatus.WIRELESS_PARTY_CHAIN.equals(status)
                        && capability.getActive()
                        || MergedGroupStatus.PARTY_CONNECT.equals(status)
                        && capability.getActive()
                        || MergedGroupStatus.SINGLE.equals(status);
            // Needs both multicast and party capability; unlike BTMC, a BT_MULTICHANNEL device
            // must be active here, and PARTY_CONNECT status is never accepted.
            case BTBC:
                return capability.getMulticastCapable()
                        && capability.getPartyCapable()
                        && (MergedGroupStatus.BT_MULTICHANNEL.equals(status)
                        && capability.getActive()
                        || MergedGroupStatus.WIRELESS_PARTY_CHAIN.equals(status)
                        && capability.getActive()
                        || MergedGroupStatus.SINGLE.equals(status));
            // Gated by the group-capable flag instead of the multicast flag; WIRELESS_PARTY_CHAIN
            // status is never accepted.
            case PARTY_CONNECT:
                if (!capability.getGroupCapable()) {
                    return false;
                }
                return MergedGroupStatus.BT_MULTICHANNEL.equals(status)
                        && capability.getActive()
                        || MergedGroupStatus.PARTY_CONNECT.equals(status)
                        && capability.getActive()
                        || MergedGroupStatus.SINGLE.equals(status);
            default:
                return false;
        }
    }

    /**
     * Synchronized, so two updates cannot interleave between checking the caching flag and caching
     * or releasing devices.
     */
    private synchronized void handleDetectedDevice(Device device) {
        if (isMasterDevice(device)) {
            DebugToast.logDebugMessage(SongPal.getContext(), "Master beacon detected, notify");
            if (listener != null) {
                listener.onMasterDetected(device);
            }

            // The cache is flushed once, on the first master detection; later candidates are
            // reported directly because caching is then false.
            if (caching) {
                releaseCache();
                caching = false;
            }
        } else if (!isGroupable(device)) {
            SpLog.debug(TAG, "handleDetectedBLEDevice:: Not for BT Groupable capability: " + device.getCapability().getBleCapability());
            /*  nop, Not for group */
        } else if (caching) {
            DebugToast.logDebugMessage(SongPal.getContext(), "Player beacon detected, cache");
            cacheDevice(device);
        } else {
            DebugToast.logDebugMessage(SongPal.getContext(), "Player beacon detected, notifiy");
            notifyListener(device);
        }
    }

    private void notifyListener(Device device) {
        // A status not listed in the switch below produces no callback.
        BleCapability capability = device.getCapability().getBleCapability();
        if (capability == null || listener == null) {
            return;
        }
        switch (capability.getGroupStatus()) {
            case SINGLE:
                listener.onSingleDetected(device);
                break;
            case BT_MULTICHANNEL:
                listener.onBtMultichannelDetected(device);
                break;
            case WIRELESS_PARTY_CHAIN:
                listener.onWirelessPartyChainDetected(device);
                break;
            case PARTY_CONNECT:
                listener.onPartyConnectDetected(device);
                break;
        }
    }

    public void startScan() {
        startScanWithTimeout(0);
    }

    /**
     * A timeout of 0 means the scan runs until stopBleScan. Calls made while already scanning do
     * nothing, so their timeout is not applied.
     */
    public void startScanWithTimeout(final int timeoutSec) {

        SpLog.debug(TAG, "startBleScan: " + timeoutSec);

        if (!scanning) {
            resetFoundationState();

            // Registration routes DeviceUpdateEvents to onDeviceUpdated; the scanning flag pairs
            // it with exactly one unregister in stopBleScan.
            BusProvider.getBus().register(this);

            new ScanManager(ScanManagerBaseCreator.getInstance().create(SongPal.getContext()))
                    .startScan();

            scanning = true;

            if (timeoutSec != 0) {
                scheduleScanStop(timeoutSec);
            }
        }
    }

    /**
     * Sets caching even if a scan is already running, in which case later candidates from that
     * running scan are cached.
     */
    public void startCachedScan() {
        caching = true;
        startScan();
    }

    private boolean isMasterDevice(Device device) {
        BleHash masterBleHash = masterDevice.getCapability().getBleHash();
        BleHash deviceBleHash = device.getCapability().getBleHash();
        // A missing hash on either side means no match, so such a device is then judged as a
        // possible candidate instead.
        if (masterBleHash == null || deviceBleHash == null) {
            return false;
        }
        SpLog.debug(TAG, "isTargetDevice:: " + "masterBleHash: " + masterBleHash.hashCode() + ", deviceBleHash: " + deviceBleHash.hashCode());
        return masterBleHash.equals(deviceBleHash);
    }

    /**
     * Does nothing when not scanning. It also runs on the timer thread when the timeout fires; the
     * caching flag and the cached devices are left as they are.
     */
    public void stopBleScan() {
        SpLog.debug(TAG, "stopBleScan");
        if (scanning) {
            BusProvider.getBus().unregister(this);

            new ScanManager(ScanManagerBaseCreator.getInstance().create(SongPal.getContext()))
                    .stopScan();

            scanning = false;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Each cached device is rechecked with isGroupable before it is reported, and the whole cache
     * is cleared afterwards, including devices that failed the check.
     */
    private void releaseCache() {
        for (Device device : deviceCache.values()) {
            if (!isGroupable(device)) {
                continue;
            }

            SpLog.debug(TAG, "release from cache: " + DeviceUtil.getDeviceName(device));

            notifyListener(device);
        }

        deviceCache.clear();
    }

    /**
     * Replaces any pending timer. The delay is in milliseconds: a timeoutSec of 30 schedules the
     * stop 30000 ms later.
     */
    private void scheduleScanStop(final int timeoutSec) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The scan is stopped before onScanTimeout, so the listener already sees
                // isScanning() as false; both calls run on the Timer's thread.
                stopBleScan();
                if (listener != null) {
                    listener.onScanTimeout();
                }
            }
        }, timeoutSec * 1000);
    }

    /**
     * The event bus calls this only while the object is registered, that is, between
     * startScanWithTimeout and stopBleScan.
     */
    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {
        SpLog.info(TAG, "onDeviceUpdated");
        handleDetectedDevice(event.getDeviceModel().getDevice());
    }

}
