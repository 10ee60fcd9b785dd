package com.draratro.songpal.app.view.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.InformGhaSettingFragment;
import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.param.NwSetupStatus;
import com.draratro.songpal.ble.client.param.SupportedApp;
import com.draratro.songpal.ble.standin.WifiSpeakerGattStandIn;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.stubs.speaker.SpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Setting up a speaker found over BLE, from the main screen: its card connects GATT, reads its
 * features and waits until the phone is near it, then opens the setup screen on the BLE pairing
 * guide. Without the phone's own Bluetooth address the guide leads to manual pairing, which puts
 * the speaker in inquiry scan over GATT; once it has paired and connected, the setup completes.
 * On a phone that is on Wi-Fi the setup gives the speaker the phone's network over GATT instead,
 * and completes once the speaker is found on that network; with the phone's Wi-Fi off the app
 * asks to turn it on; a speaker that tells it has been set up is offered no setup. A speaker that
 * tells its Google Home app status is led through the Google Home notice and a choice of Wi-Fi or
 * Bluetooth setup.
 */
@RunWith(RobolectricTestRunner.class)
public class BleSpeakerSetupTest {

    private static final String ADDRESS = "00:11:22:33:44:88";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Version 1 audio data of a portable speaker with audio output, as BleDeviceFoundFromStartTest's
     * (its card is listed).
     */
    private static final byte[] AUDIO_V1 = {
            0x04, 0x00, 0x01, 0x01, 0x01, 0x01, 0x0A, 0x0B, 0x0C, 0x0D,
            0x00, 0x03, (byte) 0xC4, 0x01, 0x00, 0x00, 0x00, 0x01, 0x05};

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private Application app;
    private BluetoothAdapter adapter;
    private SppSpeakerOnFoundation speaker;
    /** What the app wrote to the speaker over GATT: characteristic and first byte. */
    private final List<String> written = new ArrayList<>();
    /** The speaker refuses the app's writes (a GATT error for each). */
    private volatile boolean refusesWrites;
    private BluetoothGatt gatt;
    /** The speaker's Wi-Fi setting over GATT, for a speaker set up on the phone's network. */
    private WifiSpeakerGattStandIn wifiSpeaker;
    /** The same speaker once it is on the network. */
    private SpeakerStandIn onNetwork;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BleSteps.phoneWithBle(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The setup screen, once closed, ends its GATT connection on a worker thread: that ends
        // here, not in the next test.
        StartFlow.closeScreens();
        if (gatt != null) {
            StartFlow.await(() -> !shadowOf(gatt).isConnected(), 10_000);
        }
        if (speaker != null) {
            speaker.close();
        }
        if (onNetwork != null) {
            onNetwork.stop();
        }
        ReflectionHelpers.setStaticField(SystemFeature.class, "isBleSupported", null);
    }

    @Test
    public void aSpeakerFoundOverBleIsPairedAndSetUp() throws Exception {
        Activity main = MainScreen.open(app);
        DeviceModel found = advertise(main);
        FragmentActivity setup = openSetupFromTheCard(main, found);

        Fragment guide = current(setup);
        assertEquals(BleSetupGuideFragment.class, guide.getClass());
        guide.getView().findViewById(R.id.next_button).performClick();
        StartFlow.idle();
        assertEquals(SystemBtSettingGuideFragment.class, current(setup).getClass());
        assertTrue("the speaker was not put in inquiry scan",
                StartFlow.await(() -> {
                    synchronized (written) {
                        return written.contains("BLUETOOTH_MODE 01");
                    }
                }));

        // The user pairs the speaker in the phone's settings; it connects over Bluetooth.
        DeviceModel model = pairAndComplete(setup);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(model.isReady());
    }

    /**
     * A phone whose Bluetooth address the app knows (a speaker told it before): the guide leads
     * to automatic pairing, which gives the speaker that address over GATT; the speaker pairs and
     * connects by itself, and the setup completes.
     */
    @Test
    public void aSpeakerGivenThePhonesAddressPairsByItself() throws Exception {
        Activity main = MainScreen.open(app);
        BtAddressPreference.storeMobileBtAddress("02:00:00:AA:BB:CC");
        FragmentActivity setup = openSetupFromTheCard(main, advertise(main),
                DeviceModel.SetupAction.BLE_SETUP_BT_AUTO_PAIRING);
        current(setup).getView().findViewById(R.id.next_button).performClick();
        StartFlow.idle();
        assertEquals(BleSetupNotificationFragment.class, current(setup).getClass());
        String address = "BLUETOOTH_CONNECTION " + hex("02:00:00:AA:BB:CC".getBytes(StandardCharsets.UTF_8));
        assertTrue("the speaker was not given the phone's address", StartFlow.await(() -> {
            synchronized (written) {
                return written.contains(address);
            }
        }));

        assertTrue(pairAndComplete(setup).isReady());
    }

    /**
     * A phone on a WPA2 network: the speaker's card opens the Wi-Fi guide, which leads to the
     * password input showing that network (the speaker's model features, Chromecast built in, read on
     * the way); the network and the password the user types go to the
     * speaker over GATT (the password encrypted). The speaker joins the network, where the app finds
     * it as the speaker it set up (its system information names the BLE id it advertises), and the
     * setup goes on to its Wi-Fi completion. Its Settings then show the Chromecast built-in row.
     */
    @Test
    public void aSpeakerOnAPhoneOnWifiGetsTheNetworkOverBle() throws Exception {
        Activity main = MainScreen.open(app);
        phoneOnNetwork();
        wifiSpeaker = new WifiSpeakerGattStandIn((byte) 0x04); // Chromecast built in
        DeviceModel found = advertise(main);
        FragmentActivity setup = openSetupFromTheCard(main, found, DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION);
        assertTrue(found.hasModelFeature(DeviceModel.ModelFeature.CHROMECAST_BUILT_IN));
        current(setup).getView().findViewById(R.id.next_button).performClick();
        assertTrue("no password input",
                StartFlow.await(() -> current(setup) instanceof WlanSetupPasswordInputFragment));
        StartFlow.idle();
        ((EditText) current(setup).getView().findViewById(R.id.password_input)).setText("secret-42");
        current(setup).getView().findViewById(R.id.ok_button_layout).performClick();

        assertTrue("the password did not reach the speaker",
                StartFlow.await(() -> "secret-42".equals(wifiSpeaker.getPassword())));
        assertEquals("HomeNet", wifiSpeaker.getSsid());

        // On the network, the speaker answers UPnP's search; its system information names the BLE
        // id it advertises (AUDIO_V1's 0A0B0C0D).
        onNetwork = SpeakerStandIn.start();
        onNetwork.reportBleId("0a0b0c0d");
        onNetwork.tellGoogleHomeAppStatus("notActivated");
        StartFlow.announce("uuid:00000000-0000-1010-8000-000000000001", onNetwork.getDescriptionUrl());
        assertTrue("no Wi-Fi completion",
                StartFlow.await(() -> current(setup) instanceof WlanSetupCompletionFragment, 60_000));

        // Its Google Home app not activated, its Settings show the Chromecast built-in row (the
        // feature its card read over BLE); the row opens the Google Home notice, and Back returns.
        DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class,
                WifiSpeakerScreens.controlScreenIntent(found)).setup().get();
        StartFlow.listedFunction(control, control.getString(R.string.settings_title), 15_000).performClick();
        WifiSpeakerScreens.chooseSetting(control, control.getString(R.string.w1));
        assertTrue("no Google Home notice", StartFlow.await(() -> {
            Fragment notice = WifiSpeakerScreens.shownFragment(control, InformGhaSettingFragment.class);
            return notice != null && notice.getView().isShown();
        }));
        control.onBackPressed();
        assertTrue("Back did not return to the settings", StartFlow.await(() ->
                WifiSpeakerScreens.shownFragment(control, InformGhaSettingFragment.class) == null
                        && WifiSpeakerScreens.settingRow(control, control.getString(R.string.w1)) != null));
    }

    /**
     * A speaker with audio output that tells its Google Home app network setting status over GATT
     * (not activated): its card opens the Google Home notice; Next leads to the choice of Wi-Fi or
     * Bluetooth, whose Wi-Fi card opens the BLE Wi-Fi setup guide. Its Next checks that the phone is
     * near, and the network and password the user types reach the speaker over GATT.
     */
    @Test
    public void aSpeakerOfferingGoogleHomeSetupIsGuidedToWifiSetupOverBle() throws Exception {
        Activity main = MainScreen.open(app);
        phoneOnNetwork();
        wifiSpeaker = new WifiSpeakerGattStandIn((byte) 0x00);
        wifiSpeaker.offerNwSettingStatus(SupportedApp.GOOGLE_HOME_APP, NwSetupStatus.NOT_ACTIVATED);
        FragmentActivity setup = openSetupFromTheCard(main, advertise(main),
                DeviceModel.SetupAction.BLE_SETUP_VIA_GOOGLE_HOME_APP);
        StartFlow.idle();
        assertEquals(InformGhaSetupFragment.class, current(setup).getClass());
        StartFlow.tap(current(setup).getView().findViewById(R.id.z9));
        StartFlow.idle();
        assertEquals(ConnectNetworkOrBtFragment.class, current(setup).getClass());
        StartFlow.tap(current(setup).getView().findViewById(R.id.card3));
        StartFlow.idle();
        assertEquals(BleSetupGuideFragment.class, current(setup).getClass());
        assertEquals(DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION,
                current(setup).getArguments().getSerializable("BLE_SETUP_ACTION"));

        StartFlow.tap(current(setup).getView().findViewById(R.id.next_button));
        assertTrue("no password input",
                StartFlow.await(() -> current(setup) instanceof WlanSetupPasswordInputFragment));
        StartFlow.idle();
        ((EditText) current(setup).getView().findViewById(R.id.password_input)).setText("secret-42");
        StartFlow.tap(current(setup).getView().findViewById(R.id.ok_button_layout));
        assertTrue("the password did not reach the speaker",
                StartFlow.await(() -> "secret-42".equals(wifiSpeaker.getPassword())));
        assertEquals("HomeNet", wifiSpeaker.getSsid());
    }

    /** The phone's Wi-Fi is off: tapping the speaker's card asks to turn it on, and opens no setup. */
    @Test
    public void withThePhonesWifiOffTheAppAsksToTurnItOn() throws Exception {
        Activity main = MainScreen.open(app);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        DeviceModel found = advertise(main);
        MainScreen.tapCard(main, found.getDevice().getId());
        attachSpeaker(awaitGatt());

        assertTrue("no request to turn Wi-Fi on", StartFlow.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && StartFlow.hasText(dialog.getWindow().getDecorView(), app.getString(R.string.o2));
        }));
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(new ComponentName(app, AddDeviceActivity.class), started.intent.getComponent());
        }
    }

    /** A speaker that advertises it has been set up is no setup candidate. */
    @Test
    public void aSpeakerThatIsSetUpIsNotOfferedSetup() throws Exception {
        MainScreen.open(app);
        byte[] setUp = AUDIO_V1.clone();
        setUp[10] = 0x08; // status bit 11: set up
        BleSteps.turnBluetoothOnAndAdvertise(app, adapter, ADDRESS, setUp);
        DeviceModel found = foundModel();
        assertFalse(found.isSetupNeeded());
        assertEquals(DeviceModel.SetupAction.NONE, found.getSetupAction());
    }

    /**
     * The phone is on a WPA2 network (its active network, with the network's name), and may see
     * where it is, which Wi-Fi scans need.
     */
    private void phoneOnNetwork() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.SSID = "HomeNet";
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
    }

    /**
     * The paired speaker connects over Bluetooth: the setup shows its completion step, which the
     * user confirms, and the setup screen closes. Returns the speaker's device model.
     */
    private DeviceModel pairAndComplete(FragmentActivity setup) throws Exception {
        TandemSpeakerStandIn paired = new TandemSpeakerStandIn("1.00", new byte[] {0x01}, 10, 30);
        paired.setModelInfo(ModelInfo.MINI_WITHOUT_NETWORK.getCode());
        speaker = new SppSpeakerOnFoundation(paired, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = speaker.connectAndLink();
        assertTrue("no completion step", StartFlow.await(() -> current(setup) instanceof OobeCompletionFragment));
        current(setup).getView().findViewById(R.id.done_button).performClick();
        StartFlow.idle();
        assertTrue(setup.isFinishing());
        return model;
    }

    /**
     * The speaker refuses to enter inquiry scan: the pairing sequence ends the GATT connection, the
     * pairing guide tells the user and, confirmed, the setup screen closes.
     */
    @Test
    public void aSpeakerThatRefusesPairingModeEndsTheSetup() throws Exception {
        Activity main = MainScreen.open(app);
        FragmentActivity setup = openSetupFromTheCard(main, advertise(main));
        refusesWrites = true;
        current(setup).getView().findViewById(R.id.next_button).performClick();
        StartFlow.idle();
        assertEquals(SystemBtSettingGuideFragment.class, current(setup).getClass());

        assertTrue("no failure dialog", StartFlow.await(() ->
                setup.getSupportFragmentManager().findFragmentByTag(OkDialogFragment.class.getName()) != null));
        OkDialogFragment dialog = (OkDialogFragment) setup.getSupportFragmentManager()
                .findFragmentByTag(OkDialogFragment.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.idle();
        assertTrue(setup.isFinishing());
        assertTrue("the GATT connection was left open", StartFlow.await(() -> !shadowOf(gatt).isConnected()));
    }

    /** Cancel on the BLE pairing guide leaves the setup and ends the GATT connection. */
    @Test
    public void cancelOnTheGuideLeavesTheSetup() throws Exception {
        Activity main = MainScreen.open(app);
        FragmentActivity setup = openSetupFromTheCard(main, advertise(main));
        current(setup).getView().findViewById(R.id.cancel_button).performClick();
        StartFlow.idle();
        assertTrue(setup.isFinishing());
        assertTrue(written.isEmpty());
        assertGattEndedOnClose();
    }

    /** Android destroys the finished setup screen, which disconnects the speaker it set up. */
    private void assertGattEndedOnClose() throws InterruptedException {
        assertTrue(shadowOf(gatt).isConnected());
        StartFlow.closeScreens();
        assertTrue("the GATT connection was left open", StartFlow.await(() -> !shadowOf(gatt).isConnected()));
    }

    /**
     * Bluetooth is turned on, the main screen's scan hears the speaker; returns its device model.
     */
    private DeviceModel advertise(Activity main) throws Exception {
        BleSteps.turnBluetoothOnAndAdvertise(app, adapter, ADDRESS, AUDIO_V1);
        return foundModel();
    }

    private DeviceModel foundModel() {
        FoundationService service = ReflectionHelpers.getField(app, "foundationService");
        for (DeviceModel model : service.getDeviceModels().values()) {
            if (model.getDevice().getBleDevice() != null && ADDRESS.equals(model.getDevice().getBleDevice().getAddress())) {
                return model;
            }
        }
        throw new AssertionError("the speaker was not found");
    }

    /**
     * Taps the speaker's card; the speaker answers the GATT connection and is near: the main
     * screen opens the setup screen, which is returned.
     */
    private FragmentActivity openSetupFromTheCard(Activity main, DeviceModel found) throws Exception {
        return openSetupFromTheCard(main, found, DeviceModel.SetupAction.BLE_SETUP_BT_MANUAL_PAIRING);
    }

    private FragmentActivity openSetupFromTheCard(Activity main, DeviceModel found, DeviceModel.SetupAction action)
            throws Exception {
        MainScreen.tapCard(main, found.getDevice().getId());
        attachSpeaker(awaitGatt());

        Intent[] next = new Intent[1];
        assertTrue("the setup screen was not opened", StartFlow.await(() -> {
            for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                if (started.intent.getComponent() != null
                        && AddDeviceActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                    next[0] = started.intent;
                }
            }
            return next[0] != null;
        }));
        assertEquals("ADD_BLE_DEVICE_START", next[0].getStringExtra("LAUNCH_REASON"));
        assertEquals(action, next[0].getSerializableExtra("BLE_SETUP_ACTION"));
        return (FragmentActivity) StartFlow.launch(next[0]);
    }

    /** The GATT connection the card opened to the speaker. */
    private BluetoothGatt awaitGatt() throws InterruptedException {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        assertTrue("the card did not connect GATT",
                StartFlow.await(() -> !shadowOf(device).getBluetoothGatts().isEmpty()));
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        return gatt;
    }

    /**
     * The speaker's GATT server on Robolectric's connection: its model information (no features)
     * and its Bluetooth connection service, to which the app writes the mode or the address of the
     * phone to pair with, and for a Wi-Fi speaker the stand-in's Wi-Fi setting, whose changes it
     * notifies after answering a write; it is near (-40 dBm).
     */
    @SuppressWarnings("deprecation")
    private void attachSpeaker(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService model = new BluetoothGattService(ServiceUuid.MODEL_INFORMATION_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic features = new BluetoothGattCharacteristic(CharacteristicUuid.MODEL_FEATURES.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        features.setValue(new byte[] {0x00});
        model.addCharacteristic(features);
        BluetoothGattService connection = new BluetoothGattService(ServiceUuid.BT_CONNECTION_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (CharacteristicUuid uuid : new CharacteristicUuid[] {CharacteristicUuid.BLUETOOTH_MODE, CharacteristicUuid.BLUETOOTH_CONNECTION}) {
            connection.addCharacteristic(new BluetoothGattCharacteristic(uuid.getUuid(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        if (wifiSpeaker == null) {
            shadow.addDiscoverableService(model);
        } else {
            wifiSpeaker.getServices().forEach(shadow::addDiscoverableService);
            wifiSpeaker.getNotifiable().forEach(shadow::allowCharacteristicNotification);
        }
        shadow.addDiscoverableService(connection);
        shadow.setRssi(-40);
        shadow.setGattCallback(new BleSteps.ForwardingGattCallback(shadow.getGattCallback()) {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                synchronized (written) {
                    written.add(CharacteristicUuid.fromUuid(c.getUuid()) + " " + hex(value));
                }
                // The answer comes later, as a real speaker's does, not within the app's call.
                int answer = refusesWrites ? BluetoothGatt.GATT_FAILURE : status;
                List<BluetoothGattCharacteristic> changed = wifiSpeaker == null
                        ? Collections.emptyList() : wifiSpeaker.onWritten(c.getUuid(), value);
                new Handler(Looper.getMainLooper()).post(() -> {
                    app.onCharacteristicWrite(g, c, answer);
                    changed.forEach(n -> app.onCharacteristicChanged(g, n));
                });
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }
        });
        shadow.notifyConnection(ADDRESS);
    }

    private static String hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Fragment current(FragmentActivity setup) {
        return setup.getSupportFragmentManager().findFragmentById(R.id.Q2);
    }
}
