package com.draratro.songpal.tandemfamily;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test host for the speaker and headset stand-in over BLE: the Tandem-over-BLE service on
 * Robolectric's BluetoothGatt (MTU determination, writable value length, READY_TO_START, the
 * to- and from-accessory characteristics), with the stand-in's byte streams carried by the
 * to-accessory writes and the from-accessory notifications. The stand-in starts when
 * READY_TO_START is written, or for a peer without it when the app turns the from-accessory
 * notifications on.
 */
public final class TandemGattPeer {
    private final BluetoothGatt gatt;
    private final ShadowBluetoothGatt shadow;
    /**
     * This is the standard Client Characteristic Configuration descriptor (0x2902), which the app
     * writes to switch notifications on or off.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final boolean startsOnReadyToStart;
    private final TandemSpeakerStandIn speaker;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic determineMtu;
    private final BluetoothGattCharacteristic fromAcc;
    private final BlockingQueue<Integer> toSpeaker = new LinkedBlockingQueue<>();
    /**
     * This is set only in attach, so notifyApp and the wrapped callbacks need attach to have run
     * first.
     */
    private BluetoothGattCallback app;

    public TandemGattPeer(BluetoothGatt gatt, String address, ServiceUuid serviceUuid,
                          boolean startsOnReadyToStart, TandemSpeakerStandIn speaker) {
        this.gatt = gatt;
        this.address = address;
        this.startsOnReadyToStart = startsOnReadyToStart;
        this.shadow = shadowOf(gatt);
        this.speaker = speaker;
        service = new BluetoothGattService(serviceUuid.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        determineMtu = notifiable(CharacteristicUuid.DETERMINE_MTU);
        service.addCharacteristic(determineMtu);
        BluetoothGattCharacteristic length = new BluetoothGattCharacteristic(
                CharacteristicUuid.WRITABLE_VALUE_LENGTH.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        setValue(length, new byte[] {0x01, 0x00});
        service.addCharacteristic(length);
        service.addCharacteristic(writable(CharacteristicUuid.READY_TO_START_INITIAL_COMMUNICATION));
        fromAcc = notifiable(CharacteristicUuid.TANDEM_MC_FROM_ACC);
        service.addCharacteristic(fromAcc);
        service.addCharacteristic(writable(CharacteristicUuid.TANDEM_MC_TO_ACC));
    }

    /**
     * The writable CCCD lets the app enable notifications on this characteristic.
     */
    private static BluetoothGattCharacteristic notifiable(CharacteristicUuid uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * Both write properties are set, so the app may write with or without a response.
     */
    private static BluetoothGattCharacteristic writable(CharacteristicUuid uuid) {
        return new BluetoothGattCharacteristic(uuid.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /**
     * The deprecated setValue call is kept in this one place.
     */
    @SuppressWarnings("deprecation")
    private static void setValue(BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
    }

    /**
     * The value is stored on the shared characteristic object and then read back inside the app's
     * callback. Synchronizing keeps one caller's value from being overwritten by another thread
     * before its callback runs.
     */
    private synchronized void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
        setValue(c, value);
        app.onCharacteristicChanged(gatt, c);
    }

    /**
     * The service is registered and its notifications are allowed before the connection is
     * announced, so discovery and notification setup after the connection can find them.
     */
    public void attach() {
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(determineMtu);
        shadow.allowCharacteristicNotification(fromAcc);
        // The app's original callback is kept as app, and the wrapper below forwards every event
        // to it.
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BleSteps.ForwardingGattCallback(app) {
            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Each to-accessory byte is masked before queuing, so 0xfe is queued as 254 and
                // not -2, and order is kept.
                byte[] value = c.getValue();
                if (CharacteristicUuid.TANDEM_MC_TO_ACC.getUuid().equals(c.getUuid())) {
                    for (byte b : value) {
                        toSpeaker.add(b & 0xff);
                    }
                }
                app.onCharacteristicWrite(g, c, status);
                if (startsOnReadyToStart
                        && CharacteristicUuid.READY_TO_START_INITIAL_COMMUNICATION.getUuid().equals(c.getUuid())) {
                    startSpeaker();
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                // The speaker reports its MTU as determined once that notification is on.
                boolean on = d.getValue() != null && d.getValue().length > 0 && d.getValue()[0] != 0;
                if (on && d.getCharacteristic() == determineMtu) {
                    // The reply is a single-byte notification on the same characteristic, sent
                    // from inside the descriptor-write callback.
                    notifyApp(determineMtu, new byte[] {0x01});
                }
                // A peer without READY_TO_START starts once the app listens to it.
                if (on && !startsOnReadyToStart && d.getCharacteristic() == fromAcc) {
                    startSpeaker();
                }
            }
        });
        shadow.notifyConnection(address);
    }

    private void startSpeaker() {
        InputStream fromApp = new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    // take blocks until the app writes more bytes. An interrupt is turned into
                    // IOException, the only checked exception read may throw.
                    return toSpeaker.take();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        };
        OutputStream toApp = new OutputStream() {
            @Override
            public void write(int b) {
                notifyApp(fromAcc, new byte[] {(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                byte[] chunk = new byte[len];
                System.arraycopy(b, off, chunk, 0, len);
                notifyApp(fromAcc, chunk);
            }
        };
        try {
            speaker.start(fromApp, toApp);
        } catch (IOException e) {
            // startSpeaker runs inside GATT callbacks that cannot throw checked exceptions, so a
            // start failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
