/*
 * Listens to BLE scan results and turns advertisements into discovered-device callbacks. The
 * constructor gets the adapter and starts a ScanManager with audioListener attached. Each
 * advertisement is tagged with a packet type, recorded in advertisedHashes and passed through
 * shouldIgnoreAdvertisement. If it is kept, it is wrapped in a BleDevice and handed to the
 * SpBleHandler through notifyDiscovered. discoveredClassic remembers which hashes were reported,
 * so reset can send a disconnect for each of them and start over, and both handlers are plain
 * fields that may be null, in which case their events go nowhere.
 */
package com.draratro.songpal.foundation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.ScanManagerBaseCreator;
import com.draratro.songpal.ble.central.SonyAudioListener;
import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;
import com.draratro.songpal.ble.client.AutoConnectNecessityChecker;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.BleDeviceCreator;
import com.draratro.songpal.ble.client.GattSwitcherAndroidFactory;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.spble.AdvertisingPacketType;
import com.draratro.songpal.foundation.spble.SpBleHandler;
import com.draratro.songpal.util.SpLog;

import java.util.HashSet;
import java.util.Set;

/**
 * BLE探索結果オブザーバ
 */
public class BleObserver {
    private static final String TAG = BleObserver.class.getSimpleName();

    private final Context context;

    private final DeviceIdProvider deviceIdProvider;

    private final BluetoothAdapter bluetoothAdapter;

    private RawBleHandler rawBleHandler;

    private SpBleHandler bleHandler;

    /**
     * Hashes already reported through notifyDiscovered; guarded by the set's own monitor and
     * emptied by reset.
     */
    private final Set<BleHash> discoveredClassic = new HashSet<>();

    /**
     * Every classic hash seen, recorded before filtering, so it also holds devices that
     * shouldIgnoreAdvertisement rejected.
     */
    private final Set<BleHash> advertisedHashes = new HashSet<>();

    private final Set<BleHash> leHashes = new HashSet<>();

    /**
     * Multiplier applied to the advertised level before it is compared with the rssi.
     */
    private static final double LEVEL_THRESHOLD = 1.3;
    private static final double RSSI_THRESHOLD = -70;

    /**
     * Static, so setRelaxedFilter changes the filtering of every instance at once.
     */
    private static boolean relaxedFilter = false;


    /**
     * Receives callbacks from the ScanManager registered in startScan.
     */
    private final SonyAudioListener audioListener = new SonyAudioListener() {
        @Override
        public void onAudioData(String address, int rssi, SonyAudio sonyAudio) {
            BleHash bleHash = BleHash.of(sonyAudio.getDeviceId());

            // With all three inputs false this always yields CLASSIC for this packet kind.
            AdvertisingPacketType packetType = classifyPacket(false, false, false);

            // Recorded before the filter so getAdvertisedHashes reports the device even when it is
            // then ignored.
            recordAdvertised(bleHash, packetType);

            if (shouldIgnoreAdvertisement(rssi, sonyAudio.getVolumeLevel(), sonyAudio.getDeviceId(),
                    sonyAudio.hasFlag2(), sonyAudio.hasFlag4(), sonyAudio.hasFlag8(), sonyAudio.hasFlag1(),
                    sonyAudio.hasFlag256(), sonyAudio.hasFlag16(), sonyAudio.hasFlag512(), false, packetType)) {
                return;
            }

            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);

            // Decides whether the GATT switcher created below should reconnect automatically.
            boolean isAutoConnectNecessary = AutoConnectNecessityChecker.isAutoConnectNecessary(sonyAudio);

            BleDevice bleDevice = BleDeviceCreator.createFromSonyAudio(
                    bluetoothDevice.getAddress(),
                    sonyAudio,
                    GattSwitcherAndroidFactory.create(context, BluetoothAdapter.getDefaultAdapter(), isAutoConnectNecessary));

            notifyDiscovered(bleDevice, bleHash, packetType);
        }

        @Override
        public void onAudioVersion2Data(String address, int rssi, SonyAudioVersion2 sonyAudioVersion2) {
            BleHash bleHash = BleHash.of(sonyAudioVersion2.getFeatureCode());
            // Only the bit-6 flag can make a version-2 packet LE.
            AdvertisingPacketType packetType = classifyPacket(
                    false, false, sonyAudioVersion2.isBasicFlags0Bit6());

            recordAdvertised(bleHash, packetType);

            if (shouldIgnoreAdvertisement(rssi, sonyAudioVersion2.getMajorVersion(), sonyAudioVersion2.getFeatureCode(),
                    false, false, false, false, false, false, false, sonyAudioVersion2.isBasicFlags0Bit6(), packetType)) {
                return;
            }

            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);

            BleDevice bleDevice = BleDeviceCreator.createFromSonyAudioVersion2(
                    bluetoothDevice.getAddress(),
                    sonyAudioVersion2,
                    GattSwitcherAndroidFactory.create(context, BluetoothAdapter.getDefaultAdapter(), false));

            notifyDiscovered(bleDevice, bleHash, packetType);
        }

        @Override
        public void onTandemOverBleData(String address, int rssi, SonyAudioTandemOverBle sonyAudioTandemOverBle) {
        }
    };

    /**
     * Any true argument makes the packet LE; all false makes it CLASSIC.
     */
    private static AdvertisingPacketType classifyPacket(boolean anObject, boolean anObject2, boolean mutipoint) {
        if (anObject || anObject2 || mutipoint) {
            return AdvertisingPacketType.LE;
        } else {
            return AdvertisingPacketType.CLASSIC;
        }
    }

    /**
     * Only CLASSIC packets are stored and passed to the raw handler; other types are dropped
     * silently.
     */
    private void recordAdvertised(BleHash bleHash, AdvertisingPacketType packetType) {
        switch (packetType) {
            case CLASSIC:
                synchronized (advertisedHashes) {
                    advertisedHashes.add(bleHash);
                }
                // The field is read once into a local so the null check and the call use the same
                // reference even if the setter runs meanwhile.
                RawBleHandler handler = rawBleHandler;
                if (handler != null) {
                    handler.onAdvertisingPacket(bleHash, packetType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only CLASSIC devices are reported; any other type does nothing.
     */
    private void notifyDiscovered(BleDevice bleDevice, BleHash bleHash, AdvertisingPacketType packetType) {
        switch (packetType) {
            case CLASSIC:
                synchronized (discoveredClassic) {
                    // The info log fires only for the first sighting of a hash, but the handler
                    // below is called on every kept advertisement.
                    if (!discoveredClassic.contains(bleHash)) {
                        discoveredClassic.add(bleHash);
                        SpLog.info(TAG, "OnDiscovered(Classic): " + Integer.toHexString(bleHash.getValue()));
                    }
                }
                // Maps the hash to the app-wide id; the lookup runs outside the set's lock.
                DeviceId deviceId = deviceIdProvider.findByBleHash(bleHash);
                SpBleHandler handler = bleHandler;
                if (handler != null) {
                    handler.onDeviceFound(deviceId, bleDevice);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true to drop an advertisement; the checks run in order and the first that matches
     * decides.
     */
    private static boolean shouldIgnoreAdvertisement(int rssi, int volumeLevel, int beaconId,
                                                     boolean flag0, boolean flag2, boolean flag3,
                                                     boolean flag4, boolean flag5, boolean flag6,
                                                     boolean flag7, boolean multipoint, AdvertisingPacketType packetType) {
        // Weak signals are dropped while the filter flag is set.
        if (relaxedFilter && rssi < RSSI_THRESHOLD) {
            return true;
        }
        // Signals weaker than the advertised level allows are dropped.
        if (rssi < volumeLevel * LEVEL_THRESHOLD) {
            // Reached when the rssi is below 1.3 times the level, compared as doubles: a level of
            // 10 gives a cut-off of 13.0, so an rssi of 12 is dropped here and 13 goes on.
            return true;
        }

        // An advertisement with none of the feature flags and no multipoint bit counts as
        // unsupported and is only logged at debug level.
        if (!(flag0 || flag2 || flag3 || flag4 || flag5 || flag6 || flag7 || multipoint)) {
            SpLog.debug(TAG, "Currently this beacon is not supported: " + Integer.toHexString(beaconId));
            return true;
        }
        // LE packets are dropped even when they pass the flag check.
        if (packetType == AdvertisingPacketType.LE) {
            return true;
        }

        return false;
    }

    private ScanManager scanManager = null;

    /**
     * Package-level switch for the weak-signal rule in shouldIgnoreAdvertisement.
     */
    static void setRelaxedFilter(boolean relaxedFilter) {
        BleObserver.relaxedFilter = relaxedFilter;
    }

    /**
     * Scanning starts inside the constructor; the handlers are attached later through the setters,
     * and results that arrive before that are recorded but reach no handler.
     */
    BleObserver(Context context, DeviceIdProvider deviceIdProvider) {
        this.deviceIdProvider = deviceIdProvider;
        this.context = context;
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        startScan();
    }

    /**
     * Each call builds a new ScanManager from the shared creator and registers audioListener on
     * it.
     */
    private void startScan() {
        ScanManagerBaseCreator creator = ScanManagerBaseCreator.getInstance();
        scanManager = new ScanManager(creator.create(context));
        scanManager.addSonyAudioListener(audioListener);
    }

    /* (非 Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Unregisters the listener when the object is collected so the scan manager stops calling
        // into it.
        ScanManager manager = scanManager;
        if (manager != null) {
            manager.removeSonyAudioListener(audioListener);
        }
        super.finalize();
    }

    /**
     * Sends onDeviceDisconnected for every hash reported so far, then forgets both the reported
     * and the advertised hashes.
     */
    public void reset() {
        synchronized (discoveredClassic) {
            // Iterates over a copy so removing from discoveredClassic inside the loop does not
            // break the iteration; the handler is called while the lock is held.
            for (BleHash bleHash : new HashSet<>(discoveredClassic)) {
                if (discoveredClassic.remove(bleHash)) {
                    DeviceId deviceId = deviceIdProvider.findByBleHash(bleHash);
                    SpBleHandler handler = bleHandler;
                    if (handler != null) {
                        handler.onDeviceDisconnected(deviceId);
                    }
                }
            }
        }
        synchronized (advertisedHashes) {
            advertisedHashes.clear();
        }
    }

    /**
     * Returns a snapshot taken under the lock, so callers can iterate it freely.
     */
    public Set<BleHash> getAdvertisedHashes() {
        synchronized (advertisedHashes) {
            return new HashSet<>(advertisedHashes);
        }
    }

    /**
     * Returns a copy; this read takes no lock.
     */
    public Set<BleHash> getLeHashes() {
        return new HashSet<>(leHashes);
    }

    /*package*/ void setRawBleHandler(RawBleHandler rawBleHandler) {
        // May be null; recordAdvertised then skips the raw callback.
        this.rawBleHandler = rawBleHandler;
    }

    /*package*/ void setBleHandler(SpBleHandler bleHandler) {
        // May be null; discoveries and resets then reach no handler.
        this.bleHandler = bleHandler;
    }
}
