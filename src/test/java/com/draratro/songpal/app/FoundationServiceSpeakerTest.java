package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.tandem.data.TdmZone;
import com.draratro.songpal.app.protocol.upnp.UpnpInitializer;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A speaker announced on the local network, once the foundation has registered it, gets a device
 * model in FoundationService (its broadcast receiver handles the device update), which the screens
 * read. The device description is served on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationServiceSpeakerTest {

    private static final String UUID = "00000000-0000-1010-8000-112233445566";

    private static final String DESCRIPTION = "<?xml version=\"1.0\"?>"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
            + "<specVersion><major>1</major><minor>0</minor></specVersion>"
            + "<device>"
            + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
            + "<friendlyName>Kitchen</friendlyName>"
            + "<manufacturer>Maker</manufacturer>"
            + "<modelName>SPK-1</modelName>"
            + "<UDN>uuid:" + UUID + "</UDN>"
            + "</device>"
            + "</root>";

    private HttpServer server;
    private final AtomicInteger descriptionRequests = new AtomicInteger();
    private ServiceController<FoundationService> controller;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dd.xml", exchange -> {
            descriptionRequests.incrementAndGet();
            byte[] body = DESCRIPTION.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        controller = Robolectric.buildService(FoundationService.class).create();
    }

    /** The device database is one per process: the speaker it learnt of is forgotten again. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop(0);
        if (deviceId != null) {
            FoundationDatabase db = new FoundationDatabase(PackageUtil.getVersionCode());
            db.clearEntry(deviceId);
            db.removeEntry(deviceId);
        }
    }

    @Test
    public void aSpeakerFoundOnTheNetworkGetsADeviceModel() throws Exception {
        FoundationService service = controller.get();
        DeviceModel model = announceSpeaker(service);
        Device device = service.getFoundation().getDeviceRegistry().getDevice(model.getDevice().getId());
        assertNotNull(device);
        assertNotNull(device.getUpnp());
        assertNotSame(service.getLocalDeviceModel(), model);
        assertEquals(model, service.getDeviceModel(device.getId()));
    }

    /** A Wi-Fi speaker whose web API is connected is named as the speaker names itself. */
    @Test
    public void aWifiSpeakerIsNamedAsItNamesItself() throws Exception {
        WifiSpeakerOnFoundation link = new WifiSpeakerOnFoundation(controller.get());
        try {
            DeviceModel model = link.connect();
            assertNotNull(model);
            assertEquals("Living Room Speaker", model.getDevice().getName());
        } finally {
            link.close();
        }
    }

    /**
     * What the foundation learns of a device outlives the service: a speaker found again after
     * the service was stopped and started (the app's next start) keeps its device id, under which
     * the app keeps its name, history and settings.
     */
    @Test
    public void aSpeakerFoundAgainAfterARestartKeepsItsDeviceId() throws Exception {
        DeviceId id = announceSpeaker(controller.get()).getDevice().getId();
        long end = System.currentTimeMillis() + 15000;
        while (!new FoundationDatabase(PackageUtil.getVersionCode()).getAllEntries().containsKey(deviceId)
                && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        controller.destroy();

        controller = Robolectric.buildService(FoundationService.class).create();
        assertEquals(id, announceSpeaker(controller.get()).getDevice().getId());
    }

    /**
     * When the device finder reports the speaker gone, the foundation announces that the device
     * lost its protocol, and the service's broadcast receiver drops the speaker's device model.
     */
    @Test
    public void aSpeakerThatLeavesTheNetworkLosesItsDeviceModel() throws Exception {
        FoundationService service = controller.get();
        announceSpeaker(service);

        LocalBroadcastManager.getInstance(service).sendBroadcast(
                new Intent("com.draratro.scalar.webapi.lib.devicefinder.lost")
                        .putExtra("com.draratro.scalar.webapi.lib.devicefinder.lost.uuid", "uuid:" + UUID));
        long end = System.currentTimeMillis() + 15000;
        while (!service.getDeviceModels().isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(service.getDeviceModels().isEmpty());
    }

    /** A stopped service no longer looks for devices: an announcement is not followed up. */
    @Test
    public void aStoppedServiceIgnoresAnAnnouncedSpeaker() throws Exception {
        FoundationService service = controller.get();
        controller.destroy();
        controller = null;

        announce();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, descriptionRequests.get());
        assertTrue(service.getDeviceModels().isEmpty());
    }

    /**
     * A speaker whose zones are ready again (the zone model is reused) gets a fresh UPnP listener
     * for them, and its zones stay UPnP-ready.
     */
    @Test
    public void aSpeakersZonesStayUpnpReadyWhenItsZonesAreReadyAgain() throws Exception {
        DeviceModel model = announceSpeaker(controller.get());
        ZoneModel zoneModel = new ZoneModel(model);
        zoneModel.addTdmZone(new TdmZone((byte) 1, (byte) 2));

        UpnpInitializer.initialize(model, zoneModel, true);
        UpnpInitializer.initialize(model, zoneModel, true);

        assertTrue(zoneModel.getZones().get(0).getZoneDeviceModel().isProtocolConnected(Protocol.UPNP));
    }

    /** Announces the loopback speaker to the service and waits for its device model. */
    private DeviceModel announceSpeaker(FoundationService service) throws Exception {
        announce();

        long end = System.currentTimeMillis() + 15000;
        while (service.getDeviceModels().isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, service.getDeviceModels().size());
        DeviceModel model = service.getDeviceModels().values().iterator().next();
        deviceId = model.getDevice().getId().toString();
        return model;
    }

    /** Announces the loopback speaker, as the UPnP discovery broadcasts it. */
    private void announce() {
        StartFlow.announce("uuid:" + UUID, "http://127.0.0.1:" + server.getAddress().getPort() + "/dd.xml");
    }
}
