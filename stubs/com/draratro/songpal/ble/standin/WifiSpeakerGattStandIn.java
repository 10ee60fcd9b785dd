package com.draratro.songpal.ble.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.param.NwSetupStatus;
import com.draratro.songpal.ble.client.param.SupportedApp;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in: the GATT server of a Wi-Fi speaker being set up over BLE, since no real speaker can be
 * had here. It holds its own services (Wi-Fi connection: renderer (DMR) UUID, SSID, password, connection
 * control, connection status, IPv4 and IPv6 address; model information: model features; when a
 * test asks, network setting with an external app: its status, a count byte then the app's byte
 * and its status byte) and state, and answers what a client writes. SSID and password come in
 * packets (count, number, then the bytes; packet 1 starts the value anew), the password encrypted
 * with the app's placeholder key res/raw/blesetup_publickey_fy15_pas.pem, whose private half this
 * speaker keeps. "End Wi-Fi setting" (connection control 0x01), or "start" (0x00) once an SSID is
 * given, makes it join that network: it takes an address on this machine and reports "connected,
 * success" as a connection status change ("disconnected, fail" without an SSID). It is plain: the
 * test host (a Robolectric shadow of BluetoothGatt) carries the bytes.
 */
public class WifiSpeakerGattStandIn {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** PKCS#8 private half of res/raw/blesetup_publickey_fy15_pas.pem, made for this build. */
    private static final String PRIVATE_KEY =
            "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDRpWbIN8R4VySVC3hSb+NAUj3aBEsUVytp9TQK"
            + "SQCRBV7OD4Ys7VWtcrT8A5imYn+1aWqof/QoD2+JcvgpZPWmGIXqDh2/vS9ADeulKlCtaOwhgsZWQlxLn8Sq6yM7"
            + "Wzk+urJYV2kvsrhFJiv0Sgr8gfklNHTaxoGjDEV0yoaYUDGrVWpZDjNM3vBrtdkXJn7VsrynxLfVyMJWBEZcGF4B"
            + "vAv4XdCekyzdEw5jhbU2yVwVnZDT/IroH+3q0A+9lLNGR3xfxzB508KwuQQv6Cte7W36J0iemozAxAG7Y0ozq9Yc"
            + "FtL6m3P274aPPm5xgy8dWaIm7rJYGjhKHAQU9zaDAgMBAAECggEAJkmf4NcWgafgnXvPyLZ4eWnLtAJut9NHsX0/"
            + "uNUmTlX9v4JkTdY2fIvjc9cwTMrWagpLmWRs8dgH1cFygxTWLDR0WI+lbTwe4gLo02xL+a+c2G3qzRwngQQ3xcNV"
            + "1uRNKyCrq6ijJDvunWpgQqg3I3CVUO8onD/+swltseu+8xf1RUzsrzwt8nPkduhFsIvFaOApsCU/W5KWGCNfuuKN"
            + "FnSr57TtAq8MzN16b/E+E4AY76aQJiuW6LlJu7pyuwuSV027HORhZL0TtjfgsL6JkorjkDtwINSbE8Or1M4SegWJ"
            + "YZRKJuaWw/13mzRk+bu68A2kXRWE8ZWw7Yi0G0/IaQKBgQD/TmxXwA2mLB2JQtnneEaEZc7mtPzvOKZE4jY6eNgO"
            + "6XrASYmPTEOxK3Xupq91fSPbUbY3/rBkPNN7uydYjcpzgSc3GVZ/hP3GyKbgoQLSD8/SXlj1t8Ey7roLSVdw19tZ"
            + "SuOFFO+o5oLLEV5JyQt1l0kO/MVR/FskdR/vfFvtLwKBgQDSNzg18xgCuvMBP00piMVJSG/rPqsiMWxJrS4w4mk5"
            + "1ZeMT6dNahfiRnjtkomBm4cUPrTPX9u7HuDaBwRQJbWkxQR/0uN0zyOdbUQwrW8Vp712wOTLp+3zNiSUJ522lCxM"
            + "1xFjQqGkCftWtzfljxtrKRj4vrU24jlowuBeV/j+7QKBgGLB7Ej5Yo5ADGDXOkE+llCKrUEzC5Bh4ndM5dsyeakz"
            + "CaeuCoci4iB7hk/9rGuPL7qb3hfE7min2srG945astCBSjEXHQ2Q3TXy0hKcVeH5+dMPaewK27IfBFpvUWK2LQRa"
            + "Yq5NDfPQzxFMM6PpIASps7oXbyCqtHriz6qs+UZDAoGAQlYMlfG9bPcjwgwAxI+VejeyobCn/mVMP7+3qNN50zdU"
            + "2IE2UVaebNhCRu4MGGtE6B2Vny8nvtfSqtq2ALi1pmZJsjCReIX5Pi+B6j6ApHvHbRcX3DCFBU/boSkTOs9tX14q"
            + "7YDUU1iXCNlOeVF8nIdeivhbZRNkfGuqs/rc500CgYBW7PqR2pUnEgFpbuvQcTZMh7JJlrUU7Z7o0c9rnkD194Wb"
            + "N87SDC3WXLgDIWb1f0gAWXVDToLSOPBH/FMzikC3F+uiEcAbdchilpwlP8NWc4hzCvZWNTFgiuULQn1IJpZQM/Ej"
            + "Lpny30L+PVAMNOLOmJIzp4gU/xvqkuRVG8CtXw==";

    private final BluetoothGattService wifiService;
    private final BluetoothGattService modelService;
    private BluetoothGattService nwSettingService;
    private final BluetoothGattCharacteristic connectionStatus;
    private final BluetoothGattCharacteristic ipv4Address;

    private byte[] ssid = new byte[0];
    private byte[] password = new byte[0];
    private final List<String> writes = Collections.synchronizedList(new ArrayList<String>());

    @SuppressWarnings("deprecation")
    public WifiSpeakerGattStandIn(byte modelFeatureBits) {
        wifiService = new BluetoothGattService(ServiceUuid.WIFI_CONNECTION_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        wifiService.addCharacteristic(readable(CharacteristicUuid.DMR_UUID, new byte[16]));
        wifiService.addCharacteristic(writable(CharacteristicUuid.SSID_INFORMATION));
        wifiService.addCharacteristic(writable(CharacteristicUuid.PASSWORD_INFORMATION));
        wifiService.addCharacteristic(writable(CharacteristicUuid.CONNECTION_CONTROL));
        connectionStatus = readable(CharacteristicUuid.CONNECTION_STATUS, new byte[]{0x00, 0x00});
        wifiService.addCharacteristic(connectionStatus);
        ipv4Address = readable(CharacteristicUuid.IPV4_ADDRESS, new byte[4]);
        wifiService.addCharacteristic(ipv4Address);
        wifiService.addCharacteristic(readable(CharacteristicUuid.IPV6_ADDRESS, new byte[16]));

        modelService = new BluetoothGattService(ServiceUuid.MODEL_INFORMATION_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        modelService.addCharacteristic(readable(CharacteristicUuid.MODEL_FEATURES, new byte[]{modelFeatureBits}));
    }

    private static BluetoothGattCharacteristic writable(CharacteristicUuid uuid) {
        return new BluetoothGattCharacteristic(uuid.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    @SuppressWarnings("deprecation")
    private static BluetoothGattCharacteristic readable(CharacteristicUuid uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        c.setValue(value);
        return c;
    }

    public synchronized List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(wifiService);
        services.add(modelService);
        if (nwSettingService != null) {
            services.add(nwSettingService);
        }
        return services;
    }

    /**
     * Offers the network setting service, whose status tells this app's network setup status
     * (for a client connecting from now on).
     */
    public synchronized void offerNwSettingStatus(SupportedApp app, NwSetupStatus status) {
        nwSettingService = new BluetoothGattService(ServiceUuid.NW_SETTING_WITH_EXT_APP_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        nwSettingService.addCharacteristic(readable(CharacteristicUuid.NW_SETTING_STATUS,
                new byte[]{0x01, app.getValue(), status.getValue()}));
    }

    /** The characteristics a client may watch. */
    public List<BluetoothGattCharacteristic> getNotifiable() {
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        list.add(connectionStatus);
        list.add(ipv4Address);
        return list;
    }

    /**
     * Takes a value the client wrote and returns the characteristics whose value changed because
     * of it (to be sent as notifications).
     */
    @SuppressWarnings("deprecation")
    public synchronized List<BluetoothGattCharacteristic> onWritten(UUID characteristicUuid, byte[] value) {
        CharacteristicUuid uuid = CharacteristicUuid.fromUuid(characteristicUuid);
        writes.add(uuid.name());
        List<BluetoothGattCharacteristic> changed = new ArrayList<>();
        switch (uuid) {
            case SSID_INFORMATION:
                ssid = gather(ssid, value);
                break;
            case PASSWORD_INFORMATION:
                password = gather(password, value);
                break;
            case CONNECTION_CONTROL:
                // "Start" before the SSID only opens the setting.
                if (value.length > 0 && (value[0] == 0x01 || (value[0] == 0x00 && ssid.length > 0))) {
                    boolean joined = ssid.length > 0;
                    connectionStatus.setValue(new byte[]{(byte) (joined ? 0x01 : 0x00), (byte) (joined ? 0x01 : 0x02)});
                    if (joined) {
                        ipv4Address.setValue(new byte[]{127, 0, 0, 1});
                    }
                    changed.add(connectionStatus);
                }
                break;
            default:
                break;
        }
        return changed;
    }

    /** Names of the characteristics written so far, in order. */
    public List<String> getWrites() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    public synchronized boolean hasPassword() {
        return password.length > 0;
    }

    /** The network written to the speaker. */
    public synchronized String getSsid() {
        return new String(ssid, StandardCharsets.UTF_8);
    }

    /** The password written to the speaker, decrypted; null when it does not decrypt. */
    public synchronized String getPassword() {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            return new String(cipher.doFinal(password), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The value so far with this packet's bytes (after its count and number) added. */
    private static byte[] gather(byte[] value, byte[] packet) {
        byte[] start = packet.length > 1 && packet[1] == 1 ? new byte[0] : value;
        byte[] gathered = Arrays.copyOf(start, start.length + Math.max(0, packet.length - 2));
        System.arraycopy(packet, Math.min(2, packet.length), gathered, start.length, gathered.length - start.length);
        return gathered;
    }
}
