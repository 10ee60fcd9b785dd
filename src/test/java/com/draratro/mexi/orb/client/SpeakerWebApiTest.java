package com.draratro.mexi.orb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.orb.client.guide.GuideClient;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.orb.client.android.OrbAndroidDefaultPolicy;
import com.draratro.mexi.webapi.ApiIdentity;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.GeneralSettings;
import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GeneralSettingsValue;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.SetGeneralSettingsCallback;
import com.draratro.mexi.webapi.NotificationStatusRequest;
import com.draratro.mexi.webapi.NotificationStatusResponse;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.guide.v1_0.ApiInfoHandler;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ApiInfoRequest;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ServiceInfo;
import com.draratro.scalar.webapi.service.audio.v1_1.GetVolumeInformationCallback;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.AudioMuteInformation;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Output;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.Volume;
import com.draratro.scalar.webapi.service.audio.v1_1.common.struct.VolumeInformation;
import com.draratro.scalar.webapi.service.avcontent.v1_1.GetSourceListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentScheme;
import com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct.ContentSourceInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_2.GetPlayingContentInfoCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentURI;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.PlayingContentInfo;
import com.draratro.scalar.webapi.service.system.v1_0.PowerStatusHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.PowerStatusNotification;
import com.draratro.scalar.webapi.service.system.v1_1.GetPowerStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.PowerStatus;
import com.draratro.scalar.webapi.service.system.v1_5.GetSystemInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_5.common.struct.SystemInformation;
import com.draratro.scalar.webapi.lib.ddparser.DescriptionContent;
import com.draratro.scalar.webapi.lib.ddparser.DescriptionParser;
import com.draratro.stubs.speaker.SpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * The speaker's JSON web API: its services read from its device description, then the web API
 * clients (guide, system, audio, avContent) with the Android policy the app uses, against the
 * stand-in speaker on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerWebApiTest {

    /**
     * A new speaker is started for each test in setUp and stopped in tearDown.
     */
    private SpeakerStandIn speaker;
    /**
     * One session is shared by every client a test creates.
     */
    private final SessionContext session = new SessionContext();

    @Before
    public void setUp() throws Exception {
        speaker = SpeakerStandIn.start();
        // The policy is global, so it is set again before each test.
        OrbGlobalSettings.setPolicy(new OrbAndroidDefaultPolicy());
        // A FoundationService of an earlier test leaves its closed pool here when it is destroyed.
        OrbGlobalSettings.setExecutor(null);
    }

    @After
    public void tearDown() {
        speaker.stop();
    }

    /** Runs the main looper until the callback has set result[0], as the app's UI thread would. */
    private static <T> T await(Object[] result) {
        // Polls against a 10 second deadline. Idling the main looper runs the callbacks the
        // clients post to it, and yield gives the clients' threads a chance to deliver.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (result[0] == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // A timeout fails the test here with "no callback".
        assertNotNull("no callback", result[0]);
        // Unchecked cast: onError stores an Integer code. When a call fails where an array or
        // struct is expected, the caller therefore gets a ClassCastException rather than a
        // timeout.
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    private <C extends OrbClient> C connect(C client) {
        final Object[] connected = new Object[1];
        // connect must accept the request at once with Status.OK, then report onConnected
        // asynchronously. Disconnects are ignored.
        assertEquals(Status.OK, client.connect(new ConnectionHandler() {
            @Override
            public void onConnected(OrbClient c) {
                connected[0] = c;
            }

            @Override
            public void onDisconnected(OrbClient c) {
            }
        }));
        await(connected);
        return client;
    }

    /** The service's URL as the speaker's device description gives it. */
    private URI service(String name) {
        try {
            // The description is fetched over HTTP on every call, so each service lookup is a
            // separate request to the speaker.
            DescriptionContent description = new DescriptionParser().fetch(new URL(speaker.getDescriptionUrl()));
            for (com.draratro.scalar.webapi.lib.ddparser.ServiceInfo s : description.services) {
                // The name must match exactly. A missing service or a failed fetch fails the test
                // with AssertionError.
                if (s.name.equals(name)) {
                    return URI.create(s.url);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no service " + name);
    }

    /**
     * Serves every call that reports only success or failure. result holds Boolean.TRUE or the
     * error code.
     */
    private static final class Done implements EmptyCallback, SetGeneralSettingsCallback {
        /**
         * await stops at the first non-null value, so each call needs a new Done. Reusing one
         * would return the previous result at once.
         */
        final Object[] result = new Object[1];

        @Override
        public void onSuccess() {
            result[0] = Boolean.TRUE;
        }

        @Override
        public void onError(int code, String message) {
            result[0] = code;
        }
    }

    @Test
    public void controlsTheSpeakerOverItsWebApi() {
        // Which services and APIs the speaker has.
        GuideClient guide = connect(new GuideClient(service("guide"), session));
        // The slot holds the service list or, on failure, the error code.
        final Object[] apis = new Object[1];
        guide.getSupportedApiInfo(new ApiInfoRequest(), new ApiInfoHandler() {
            @Override
            public void handleApiInfo(ServiceInfo[] serviceInfos) {
                apis[0] = serviceInfos;
            }

            @Override
            public void onError(int code, String message) {
                apis[0] = code;
            }
        }, 5000);
        ServiceInfo[] services = await(apis);
        assertEquals(4, services.length);
        assertEquals("audio", services[2].service);
        assertEquals("xhrpost:jsonizer", services[2].protocols[0]);
        assertEquals("setAudioVolume", services[2].apiInfo[1].name);
        assertEquals("1.1", services[2].apiInfo[1].versions[0].version);

        // Each service URL is looked up separately, and each client is connected before any call
        // on it.
        SystemClient system = connect(new SystemClient(service("system"), session));
        AudioClient audio = connect(new AudioClient(service("audio"), session));
        AvcontentClient avContent = connect(new AvcontentClient(service("avContent"), session));

        // System information and power.
        final Object[] info = new Object[1];
        system.getSystemInformationV15(new GetSystemInformationCallback() {
            @Override
            public void onSystemInformation(SystemInformation systemInformation) {
                info[0] = systemInformation;
            }

            @Override
            public void onError(int code, String message) {
                info[0] = code;
            }
        });
        SystemInformation si = await(info);
        assertEquals("STANDIN-SPEAKER", si.model);
        assertEquals("Living Room Speaker", si.name);

        PowerStatus standby = new PowerStatus();
        standby.status = "standby";
        Done done = new Done();
        system.setPowerStatus(standby, done);
        assertEquals(Boolean.TRUE, await(done.result));
        // Reading the status back checks that the speaker stored the change, not just accepted it.
        final Object[] power = new Object[1];
        system.getPowerStatus(new GetPowerStatusCallback() {
            @Override
            public void onPowerStatus(PowerStatus status) {
                power[0] = status;
            }

            @Override
            public void onError(int code, String message) {
                power[0] = code;
            }
        });
        assertEquals("standby", ((PowerStatus) await(power)).status);

        // Volume up by 5 and mute.
        Volume up = new Volume();
        up.output = "";
        // A signed value asks for a change relative to the current volume. The 15 read back below
        // expects the speaker to start at 10.
        up.volume = "+5";
        done = new Done();
        audio.setAudioVolume(up, done);
        assertEquals(Boolean.TRUE, await(done.result));
        AudioMuteInformation mute = new AudioMuteInformation();
        mute.output = "";
        mute.mute = "on";
        done = new Done();
        audio.setAudioMute(mute, done);
        assertEquals(Boolean.TRUE, await(done.result));
        final Object[] volumes = new Object[1];
        Output all = new Output();
        // The empty output is used here as in the set calls, and the speaker is expected to answer
        // with a single entry.
        all.output = "";
        audio.getVolumeInformation(all, new GetVolumeInformationCallback() {
            @Override
            public void onVolumeInformation(VolumeInformation[] informations) {
                volumes[0] = informations;
            }

            @Override
            public void onError(int code, String message) {
                volumes[0] = code;
            }
        });
        VolumeInformation[] vi = await(volumes);
        assertEquals(1, vi.length);
        assertEquals(15, (int) vi[0].volume);
        assertEquals("on", vi[0].mute);
        assertEquals(50, (int) vi[0].maxVolume);

        // Sources, then play one and read the playing content.
        ContentScheme scheme = new ContentScheme();
        // Only sources of the extInput scheme are asked for, and btAudio is expected second of the
        // two.
        scheme.scheme = "extInput";
        final Object[] sources = new Object[1];
        avContent.getSourceList(scheme, new GetSourceListCallback() {
            @Override
            public void onSourceListReceived(ContentSourceInfo[] list) {
                sources[0] = list;
            }

            @Override
            public void onError(int code, String message) {
                sources[0] = code;
            }
        });
        ContentSourceInfo[] list = await(sources);
        assertEquals(2, list.length);
        assertEquals("extInput:btAudio", list[1].source);

        ContentURI play = new ContentURI();
        // The source is played exactly as listed, so the URI read back must be the same string.
        play.uri = list[1].source;
        done = new Done();
        avContent.setPlayContent(play, done);
        assertEquals(Boolean.TRUE, await(done.result));
        final Object[] playing = new Object[1];
        com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output out =
                new com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.Output();
        out.output = "";
        avContent.getPlayingContentInfo(out, new GetPlayingContentInfoCallback() {
            @Override
            public void onPlayingContentInfoReceived(PlayingContentInfo[] infos) {
                playing[0] = infos;
            }

            @Override
            public void onError(int code, String message) {
                playing[0] = code;
            }
        }, 5000);
        PlayingContentInfo[] pci = await(playing);
        assertEquals("extInput:btAudio", pci[0].uri);
        assertEquals("Bluetooth Audio", pci[0].title);
        // Power was set to standby above, so this expects playing a source to make the speaker
        // active again.
        assertEquals("active", speaker.getPowerStatus());

        // A general setting: read it, change it.
        GeneralSettingsTarget target = new GeneralSettingsTarget();
        target.target = "autoStandby";
        final Object[] settings = new Object[1];
        system.getDeviceMiscSettings(target, new GetGeneralSettingsCallback() {
            @Override
            public void onGeneralSettings(GeneralSettingsInfo[] infos) {
                settings[0] = infos;
            }

            @Override
            public void onError(int code, String message) {
                settings[0] = code;
            }
        });
        GeneralSettingsInfo[] gsi = await(settings);
        // The setting starts on, with two candidates.
        assertEquals("on", gsi[0].currentValue);
        assertEquals(2, gsi[0].candidate.length);
        GeneralSettingsValue value = new GeneralSettingsValue();
        GeneralSettings off = new GeneralSettings();
        off.target = "autoStandby";
        off.value = "off";
        // The one-element array changes only autoStandby. The check below reads the value on the
        // speaker directly rather than through the API.
        value.settings = new GeneralSettings[] {off};
        done = new Done();
        system.setDeviceMiscSettings(value, done);
        assertEquals(Boolean.TRUE, await(done.result));
        assertEquals("off", speaker.getSetting("autoStandby"));
    }

    @Test
    public void reportsTheSpeakersErrorsAndALostSpeaker() {
        AvcontentClient avContent = connect(new AvcontentClient(service("avContent"), session));

        // A source the speaker does not have: its error code reaches onError.
        ContentURI play = new ContentURI();
        play.uri = "extInput:nothing";
        Done done = new Done();
        avContent.setPlayContent(play, done);
        // The result must be an Integer code. A success would store Boolean.TRUE, and this cast
        // would fail.
        assertEquals(Status.ILLEGAL_ARGUMENT.toInt(), (int) (Integer) await(done.result));
        // The rejected request leaves the speaker's playing source as it was.
        assertEquals("extInput:line", speaker.getPlayingUri());

        // A method the speaker lacks.
        SystemClient system = connect(new SystemClient(service("system"), session));
        final Object[] battery = new Object[1];
        system.getBatteryInfo(new com.draratro.scalar.webapi.service.system.v1_0.GetBatteryInfoCallback() {
            @Override
            public void receiveBatteryInfo(com.draratro.scalar.webapi.service.system.v1_0.common.struct.BatteryInfo info) {
                battery[0] = info;
            }

            @Override
            public void onError(int code, String message) {
                battery[0] = code;
            }
        });
        // A method the speaker lacks gives NO_SUCH_METHOD rather than a timeout.
        assertEquals(Status.NO_SUCH_METHOD.toInt(), (int) (Integer) await(battery));

        // The speaker goes away: the call ends in TRANSPORT_DISCONNECTED, not silence.
        speaker.stop();
        PowerStatus active = new PowerStatus();
        active.status = "active";
        done = new Done();
        // The client was connected before the stop, so this call's failure comes from its
        // transport.
        system.setPowerStatus(active, done);
        assertEquals(Status.TRANSPORT_DISCONNECTED.toInt(), (int) (Integer) await(done.result));
    }

    @Test
    public void pushesPowerChangesOverWebSocket() {
        // This client uses the speaker's WebSocket URL rather than the one from the description,
        // so the speaker can push notifications on the same connection.
        SystemClient system = connect(new SystemClient(
                URI.create(speaker.getWebSocketBaseUrl() + "/system"), session));
        final Object[] pushed = new Object[1];
        // The handler is registered before notifications are switched on, so a push that follows
        // the set below is not missed.
        system.registerPowerStatusHandler(new PowerStatusHandler() {
            @Override
            public void onPowerStatus(PowerStatusNotification notification) {
                pushed[0] = notification;
            }
        });

        ApiIdentity power = new ApiIdentity();
        power.name = "notifyPowerStatus";
        power.version = "1.0";
        NotificationStatusRequest request = new NotificationStatusRequest();
        request.enabled = new ApiIdentity[] {power};
        request.disabled = new ApiIdentity[0];
        final Object[] switched = new Object[1];
        system.switchNotifications(request, new NotificationStatusHandler() {
            @Override
            public void onNotificationStatus(NotificationStatusResponse response) {
                switched[0] = response;
            }

            @Override
            public void onError(int code, String message) {
                switched[0] = code;
            }
        });
        NotificationStatusResponse response = await(switched);
        // The reply names the API that was enabled.
        assertEquals("notifyPowerStatus", response.enabled[0].name);

        // A request over the same connection, and the change it makes pushed back.
        PowerStatus standby = new PowerStatus();
        standby.status = "standby";
        Done done = new Done();
        system.setPowerStatus(standby, done);
        assertEquals(Boolean.TRUE, await(done.result));
        // The push may arrive before or after the set's reply. await returns at once if it is
        // already there.
        PowerStatusNotification notification = await(pushed);
        assertEquals("standby", notification.status);
        // Closes the client's connection. The speaker itself is stopped in tearDown.
        system.close();
    }
}
