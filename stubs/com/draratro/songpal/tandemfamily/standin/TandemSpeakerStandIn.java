package com.draratro.songpal.tandemfamily.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import com.draratro.songpal.ble.standin.GroupedSpeakerGattStandIn;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetCapabilityInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoColor;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoDeviceName;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoFwVersion;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetDeviceInfoModelName;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetSupportFunction;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DeviceInfoType;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.RequiredMobileInfoType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.capability.RetSettingsCapability;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.NtfySettingsParamBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.RetSettingsParamBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.SetSettingsParamBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.status.RetSettingsStatusBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.NtfySrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.RetSrcChangeCapability;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.RetSrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.SetSrcChangeParam;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.processor.SrcChangeProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.NtfyVolmuteParamDirectVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteCapabilityDirectVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.RetVolmuteParamDirectVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParamDirectVolCtrl;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseListingItem;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCDInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.SupportedNetworkSettingType;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerName;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbName;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymodeDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbShuffleMode;
import com.draratro.songpal.util.modelinfo.ModelColor;

/**
 * Stand-in: a Bluetooth speaker (or, built with a protocol version, an MC_NO1 headset, which when
 * asked (describeMc) also tells its capability, device information, functions and an empty
 * settings tree, or when asked (offerMcSwitch) one holding a switch that it keeps as the app sets it; with SOURCE_CHANGE among them, its audio functions as its sources, on the first;
 * and when asked (offerMcVolume) its direct volume range and level, which it keeps as the app sets
 * it and notifies back) at the far end of a Tandem (SPP) link, since no real device can be had here. It is a plain peer on a pair of byte streams (the two ends of an RFCOMM socket):
 * it frames, escapes, checksums and ACKs with its own code, opens the link with a ConnectReq
 * describing itself, and answers the commands it decodes from its own state (volume, mute, last
 * tuner key, current source, pairing list, source switch setting, Bluetooth mode (normal or pairing), received
 * commands); a ConnectRestartReq gets a new ConnectReq. Commands it does not know are ACKed and kept in the received list.
 * The initial link: after the app's START_RECEIVING_ACC_INFO it sends its capabilities (model name,
 * volume range and control, muting control, no system settings) and ConnectLinkComplete; a speaker
 * that offers settings (offerSettings) describes instead a sound mode switch, a display category
 * with one on/off item (the dimmer) and its pairing device management, and answers the requests
 * and changes of those settings from its own state (a dimmer switched on the speaker itself is
 * announced with a SetupSystemInfoChange); a volume turned on the speaker itself
 * (turnVolumeOnTheSpeaker) is announced with a SoundInfoChange, a source chosen with its own
 * button (pressSourceButton) with an AppNotify; a source that is not ready (setSourceReady) is not
 * switched to; a speaker that offers network setup (offerNetworkSetup) names its UPnP renderer and
 * reports its network setup status there and takes the app's Wi-Fi setting (network name and password), joining that
 * network; a speaker that tells its supported network setting types (offerNetworkSettingTypes)
 * names their category among its system settings and the types in the initial link; a speaker
 * with features declared (declareFeatures)
 * names them in a ConnectFeatureInfo; commands of the common protocol go to handleCommonCommand,
 * which a speaker that updates its firmware overrides; after OMIT_RECEIVING_ACC_INFO
 * only ConnectLinkComplete; END_EXCHANGING_CAPABILITIES marks the link as complete. It can start the
 * link over by itself (announce), as a speaker does. A speaker that groups over Bluetooth LE
 * (groupsOver: its GATT server, a GroupedSpeakerGattStandIn) reports in its ConnectReq the group
 * mode it has there, a BT multi-channel group while it is not single; it tells in the initial link
 * that it has its group's devices and channels, and names them when asked: itself, then each
 * player its GATT server leads (speakers of its model), all in stereo.
 * A speaker with tuner presets (offerTunerPresets) declares its tuner browsable (one list) and
 * answers the browse exchange from its presets: entering browse mode (one layer), the item count,
 * the listing, and plays the preset the app picks; playing a preset, or switched to its tuner (then
 * its last preset, the first at the start), it tells its tuner status (band, preset number, frequency,
 * unit and decimal places; band and frequency read from the preset's name, which begins with
 * them: "FM 90.2 ...", "AM 729 ..."), the name as the station's name and its tuner keys, and its
 * PRESET + and - play the next and previous preset, round. A speaker with USB tracks (offerUsbTracks) declares
 * its USB source browsable the same way and answers the same exchange from its tracks; one with CD
 * tracks (offerCdTracks) its CD source. A USB or CD track chosen from its list plays: the speaker tells
 * its source, the keys it takes (play/pause, next, previous), the track change, the track's name,
 * its status (with its number) and its time, plays and pauses at the app's keys and goes on to the
 * next or previous track, telling it the same way (a CD message is its USB twin, 0x50 higher). A speaker whose USB source plays (offerUsbPlayback) tells,
 * switched to USB, its play/pause key and status, and plays or pauses at the app's keys. A speaker
 * whose USB source offers repeat and shuffle (offerUsbPlayModes, with offerUsbTracks) declares them
 * and tells its repeat and its shuffle settings when asked (tellUsbPlayModes) and as the app sets them.
 * When a test asks (holdBrowseAnswers), it holds its answers to the browse exchange until the test
 * lets them go (releaseBrowseAnswers).
 * It reads Robolectric's piped socket streams by polling: a real RFCOMM socket delivers each write at once, while the piped
 * streams of Robolectric's socket hold an unflushed write up to a second and fail a blocked read
 * once the thread that wrote last has ended.
 */
public class TandemSpeakerStandIn {

    private static final byte START = 0x3e;
    private static final byte END = 0x3c;
    private static final byte ESC = 0x3d;

    private static final byte TYPE_DATA = 0x00;
    private static final byte TYPE_ACK = 0x01;
    private static final byte TYPE_DATA_MC_NO1 = 0x02;
    private static final byte TYPE_DATA_COMMON = 0x0d;
    private static final byte TYPE_LARGE_DATA_COMMON = 0x2d;

    private static final byte MC1_GET_PROTOCOL_INFO = 0x00;
    private static final byte MC1_RET_PROTOCOL_INFO = 0x01;
    private static final byte MC1_GET_CAPABILITY_INFO = 0x02;
    private static final byte MC1_GET_DEVICE_INFO = 0x04;
    private static final byte MC1_GET_SUPPORT_FUNCTION = 0x06;
    private static final byte MC1_GET_SETTINGS_CAPABILITY = 0x30;
    private static final byte MC1_SETTINGS_GET_STATUS = 0x32;
    private static final byte MC1_SETTINGS_GET_PARAM = 0x36;
    private static final byte MC1_SETTINGS_SET_PARAM = 0x38;
    private static final byte MC1_SRC_CHANGE_GET_CAPABILITY = 0x20;
    private static final byte MC1_SRC_CHANGE_GET_PARAM = 0x26;
    private static final byte MC1_VOLMUTE_GET_CAPABILITY = (byte) 0xd0;
    private static final byte MC1_VOLMUTE_GET_PARAM = (byte) 0xd6;
    private static final byte MC1_VOLMUTE_SET_PARAM = (byte) 0xd8;

    private static final byte CONNECT_REQ = 0x00;
    private static final byte CONNECT_LINK_COMPLETE = 0x03;
    private static final byte CONNECT_SOUND_INFO = 0x06;
    private static final byte CONNECT_GENERAL_INFO = 0x07;
    private static final byte CONNECT_COMMUNICATE_INFO = 0x08;
    private static final byte COMMUNICATE_DMR_UUID = 0x11;
    private static final byte CONNECT_SYSTEM_INFO = 0x0c;
    private static final byte CONNECT_INITIAL_LINK = 0x0f;
    private static final byte CONNECT_FEATURE_INFO = 0x1d;
    private static final byte SYSTEM_INFO_SUPPORTED_CATEGORIES = 0x00;
    private static final byte GENERAL_INFO_MODEL_NAME = 0x00;
    private static final byte LINK_END_EXCHANGING_CAPABILITIES = 0x00;
    private static final byte LINK_START_SENDING_APP_INFO = 0x01;
    private static final byte LINK_START_RECEIVING_ACC_INFO = 0x02;
    private static final byte LINK_OMIT_RECEIVING_ACC_INFO = 0x03;
    private static final byte VOLUME_CONTROL_DIRECT_SELECTION = 0x01;
    private static final byte MUTING_CONTROL_DIRECTLY = 0x01;
    private static final byte CONNECT_RESTART_REQ = 0x04;
    private static final byte APP_INFO = 0x30;
    private static final byte APP_NOTIFY = 0x31;
    private static final byte TUNER_KEY_EVENT = 0x42;
    private static final byte TUNER_KEY_INFO = 0x43;
    private static final byte TUNER_KEY_PRESET_UP = 0x02;
    private static final byte TUNER_KEY_PRESET_DOWN = 0x03;
    private static final byte SOURCE_TUNER = 0x01;
    private static final byte USB_STATUS = 0x50;
    private static final byte USB_KEY_EVENT = 0x52;
    private static final byte USB_KEY_INFO = 0x55;
    private static final byte USB_SET_PLAY_MODE = 0x57;
    private static final byte USB_KEY_PAUSE = 0x01;
    private static final byte USB_KEY_TRACK_UP = 0x02;
    private static final byte USB_KEY_TRACK_DOWN = 0x03;
    private static final byte USB_KEY_PLAY = 0x07;
    private static final byte USB_PLAYING = 0x00;
    private static final byte USB_PAUSED = 0x06;
    /** A CD message has its USB twin's layout, its code 0x50 higher (CD_STATUS 0xa0 to CD_KEY_INFO 0xa5). */
    private static final byte CD_SHIFT = 0x50;
    private static final byte CD_KEY_EVENT = (byte) 0xa2;
    private static final byte BTA_GET_PARAM = (byte) 0xda;
    private static final byte BTA_RET_PARAM = (byte) 0xdb;
    private static final byte PARAM_PAIRING_DEVICES = 0x00;
    private static final byte PARAM_SOURCE_SWITCH = 0x01;
    private static final byte BTA_SET_STATUS = (byte) 0xd8;
    private static final byte BTA_NTFY_STATUS = (byte) 0xd9;
    private static final byte STATUS_PAIRING_DEVICE_MANAGEMENT = 0x00;
    private static final byte STATUS_SUCCESS = 0x00;
    private static final byte SOUND_INFO_REQ = (byte) 0x91;
    private static final byte SOUND_INFO = (byte) 0x92;
    private static final byte SOUND_INFO_SET_REQ = (byte) 0x93;
    private static final byte SOUND_INFO_CHANGE = (byte) 0x94;

    private static final byte SOUND_VOL_CONTROL = 0x01;
    private static final byte SOUND_MUTING = 0x03;
    private static final byte SOUND_MODE = 0x11;
    private static final byte SOUND_SUPPORTED_CATEGORY = 0x00;
    private static final byte CONTROL_ON_OFF = 0x01;
    private static final byte NO_OPTION = 0x00;
    private static final byte NO_DESCRIPTION = 0x00;
    private static final byte ENABLED = 0x00;

    private static final byte SETUP_SYSTEM_INFO_REQ = (byte) 0xf2;
    private static final byte SETUP_SYSTEM_INFO = (byte) 0xf3;
    private static final byte SETUP_SYSTEM_INFO_SET_REQ = (byte) 0xf4;
    private static final byte SETUP_SYSTEM_INFO_CHANGE = (byte) 0xf5;
    private static final byte SYSTEM_DISPLAY = 0x11;
    private static final byte SYSTEM_PAIRING_DEVICE_MANAGEMENT = 0x37;
    private static final byte SYSTEM_SUPPORTED_NW_SETTING_TYPE = 0x36;
    private static final byte CLASS_SUPPORTED_NW_SETTING_TYPE_INFORMATION = 0x20;
    private static final byte CLASS_SUB_CATEGORY_INFORMATION = 0x01;
    private static final byte CLASS_ELEMENT_INFORMATION = 0x02;
    private static final int DIMMER_ID = 0x0001;
    private static final String DIMMER_NAME = "Dimmer";
    private static final int MAX_PAIRED_DEVICES = 8;
    private static final byte FILE_TRANSFER_IMPOSSIBLE = 0x01;

    private static final byte SETUP_NW_STATUS = (byte) 0xf0;
    private static final byte SETUP_WIFI_SETTING_REQ = (byte) 0xf1;
    private static final byte WIFI_CONNECT_REQUEST = 0x00;
    private static final byte WIFI_SSID = 0x01;
    private static final byte WIFI_PASSWORD = 0x02;
    private static final byte WIFI_SETTING_END = 0x02;
    private static final byte NW_NOT_CONNECTED = 0x00;
    private static final byte NW_CONNECTED = 0x01;
    private static final byte NW_WIRELESS = 0x00;

    private static final byte GROUP_MODE_SINGLE = 0x00;
    private static final byte GROUP_MODE_BT_MC = 0x10;
    private static final byte CONNECT_COMMON_INFO = 0x1e;
    private static final byte COMMON_VARIABLE_INFO = 0x01;
    private static final byte GET_VARIABLE_INFO = 0x60;
    private static final byte RET_VARIABLE_INFO = 0x61;
    private static final byte VARIABLE_GROUP_DEVICE_INFORMATION = 0x03;
    private static final byte VARIABLE_GROUP_DEVICE_CHANNEL = 0x04;
    private static final byte VARIABLE_CONFIRMATION_TONE = 0x05;
    private static final byte CHANNEL_STEREO = 0x00;

    // state of the speaker
    private final String firmwareVersion;
    private String modelName = "STANDIN-SPEAKER";
    /** The kind of device its ConnectReq announces (ModelInfo code): a mini system with network. */
    private byte modelInfo = 0x11;
    private boolean linkComplete = false;
    private final byte[] sourceIds;
    private int volume;
    private int maxVolume;
    private byte muting = 0x00;
    private byte lastTunerKey = -1;
    private byte sourceSwitch = 0x00;
    private byte currentSource;
    /** Sources that cannot play now (a USB port with no stick): the speaker stays where it is. */
    private final List<Byte> sourcesNotReady = new ArrayList<>();
    private final List<String[]> pairedDevices = new ArrayList<>();
    /** Its Bluetooth mode as the app sets it: 0x00 normal, 0x01 inquiry scan (pairing mode, open to a new device). */
    private byte bluetoothMode = 0x00;
    private boolean offersSettings = false;
    private boolean soundMode = false;
    private boolean dimmer = true;
    /** Set for a headset that speaks the MC_NO1 protocol; it waits for the app to ask first. */
    private final int mc1ProtocolVersion;
    /** Set for a headset that describes itself (describeMc): its address, names and functions. */
    private String mcAddress;
    private String mcModelName;
    private String mcDeviceName;
    private List<FunctionType> mcFunctions;
    /** Set for a headset with a direct volume of its own (offerMcVolume). */
    private boolean offersMcVolume = false;
    /** Set for a headset with a switch in its settings (offerMcSwitch): its name and state. */
    private String mcSwitchName;
    private boolean mcSwitch = false;
    /** The headset's source once the app set it or a test pressed its button; null: its first. */
    private FunctionType mcSource;
    private final List<byte[]> received = new ArrayList<>();
    /** The speaker's GATT server, whose group its ConnectReq reports (groupsOver); null: none. */
    private GroupedSpeakerGattStandIn gattServer;
    /** The feature ids its ConnectFeatureInfo names in the initial link; none: no such message. */
    private byte[] featureIds = new byte[0];
    /** The network setting types it tells in the initial link (offerNetworkSettingTypes); none: not told. */
    private SupportedNetworkSettingType[] networkSettingTypes = new SupportedNetworkSettingType[0];
    /** Set for a speaker that reports its network in the initial link (offerNetworkSetup). */
    private boolean offersNetworkSetup = false;
    /** The UUID of its UPnP renderer, which it names with its network status. */
    private String rendererUuid = "";
    /** The Wi-Fi network it is on; empty: none. */
    private String networkName = "";
    /** The network name and password of the app's last Wi-Fi setting; null until it sends them. */
    private String wifiSsid;
    private String wifiPassword;
    private int wifiSecurityType = -1;
    /** The items of its browsable source (tuner presets, USB or CD tracks), listed when the app browses it. */
    private final List<String> tunerPresets = new ArrayList<>();
    private boolean offersTunerPresets = false;
    /** The source the app browses: the tuner (offerTunerPresets), USB (offerUsbTracks) or CD (offerCdTracks). */
    private byte browseSource = SourceId.TUNER.byteCode();
    /** The item the app asked to play; -1: none. */
    private int playedPreset = -1;
    /** Its answers to the browse exchange kept back while a test holds them (holdBrowseAnswers); null: sent at once. */
    private List<byte[]> heldBrowseAnswers;
    /** Set for a speaker whose USB source plays and pauses (offerUsbPlayback); whether it (or its CD track) plays. */
    private boolean offersUsbPlayback = false;
    private boolean usbPlaying = false;
    /** How far into its USB track it is: the time played before its last start, and when that was. */
    private long usbPlayedMillis = 0;
    private long usbPlayingSince = 0;
    /** Set for a speaker whose USB source offers repeat and shuffle (offerUsbPlayModes). */
    private boolean offersUsbPlayModes = false;
    /** Its USB repeat and shuffle settings, as the app sets them. */
    private byte usbRepeat = UsbRepeatMode.REPEAT_OFF.getCode();
    private byte usbShuffle = UsbShuffleMode.SHUFFLE_OFF.getCode();
    /** The layer its browse mode stands on: the source's one list, the top layer (0). */
    private static final byte PRESET_LAYER = 0x00;

    private OutputStream toApp;
    private byte sendSequence = 0;
    private byte lastReceivedSequence = -1;
    private final Object ackLock = new Object();
    private int acksReceived = 0;
    private Thread reader;
    private volatile boolean running;
    /** Frames the speaker starts go out on their own thread, so the reader stays free for ACKs. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "speaker stand-in sender");
        t.setDaemon(true);
        return t;
    });

    public TandemSpeakerStandIn(String firmwareVersion, byte[] sourceIds, int volume, int maxVolume) {
        this.firmwareVersion = firmwareVersion;
        this.sourceIds = sourceIds.clone();
        this.currentSource = sourceIds.length > 0 ? sourceIds[0] : 0x00;
        this.volume = volume;
        this.maxVolume = maxVolume;
        this.mc1ProtocolVersion = -1;
    }

    /**
     * A headset on the MC_NO1 protocol, answering the protocol information with this version.
     */
    public TandemSpeakerStandIn(int mc1ProtocolVersion) {
        this.firmwareVersion = "";
        this.sourceIds = new byte[0];
        this.volume = 0;
        this.maxVolume = 0;
        this.mc1ProtocolVersion = mc1ProtocolVersion;
    }

    /**
     * Starts reading the app's frames and sends the ConnectReq that opens the link.
     */
    public synchronized void start(final InputStream fromApp, OutputStream toApp) throws IOException {
        this.toApp = toApp;
        running = true;
        reader = new Thread(() -> readLoop(fromApp), "speaker stand-in");
        reader.setDaemon(true);
        reader.start();
        if (mc1ProtocolVersion < 0) {
            send(connectReq());
        }
    }

    private byte[] connectReq() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CONNECT_REQ);
        // buffer size (protocol version) 0x5000 (20480): sources carry an index, flags and text
        // follow; 0x5030 (20528): the group mode follows the text; 0x5090 (20624), a speaker that
        // tells its network setting types: the app keeps the network setting it tells
        int version = networkSettingTypes.length > 0 ? 0x5090 : gattServer == null ? 0x5000 : 0x5030;
        out.write(version >> 8);
        out.write(version);
        out.write(modelInfo);
        out.write(sourceIds.length);
        for (int i = 0; i < sourceIds.length; i++) {
            out.write(sourceIds[i]);
            out.write(i);
        }
        out.write(0x01); // flags 1
        out.write(0x00); // flags 2
        out.write(0x00); // flags 3
        byte[] text = firmwareVersion.getBytes(StandardCharsets.UTF_8);
        out.write(text.length);
        out.write(text, 0, text.length);
        if (version >= 0x5030) {
            out.write(gattServer == null || gattServer.isSingle() ? GROUP_MODE_SINGLE : GROUP_MODE_BT_MC);
        }
        return out.toByteArray();
    }

    /**
     * Its group's devices (id 0 itself, then its players) with their colour and name, or with their
     * channel.
     */
    private byte[] groupDevices(byte variableType) {
        int devices = 1 + gattServer.getPlayerCount();
        byte[] name = modelName.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(RET_VARIABLE_INFO);
        out.write(variableType);
        out.write(devices);
        for (int id = 0; id < devices; id++) {
            out.write(id);
            if (variableType == VARIABLE_GROUP_DEVICE_CHANNEL) {
                out.write(CHANNEL_STEREO);
            } else {
                out.write(ModelColor.DEFAULT.getCode());
                out.write(name.length);
                out.write(name, 0, name.length);
            }
        }
        return out.toByteArray();
    }

    private void readLoop(InputStream in) {
        ByteArrayOutputStream frame = null;
        byte[] buffer = new byte[1024];
        try {
            while (running) {
                int n;
                if (in instanceof PipedInputStream) {
                    int available = in.available();
                    if (available <= 0) {
                        Thread.sleep(2);
                        continue;
                    }
                    n = in.read(buffer, 0, Math.min(available, buffer.length));
                } else {
                    int b = in.read();
                    buffer[0] = (byte) b;
                    n = b < 0 ? -1 : 1;
                }
                if (n < 0) {
                    break;
                }
                for (int i = 0; i < n; i++) {
                    int b = buffer[i] & 0xff;
                    if (frame == null) {
                        if (b == (START & 0xff)) {
                            frame = new ByteArrayOutputStream();
                        }
                    } else if (b == (END & 0xff)) {
                        onFrame(unescape(frame.toByteArray()));
                        frame = null;
                    } else {
                        frame.write(b);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the link, or the speaker was stopped
        }
    }

    /**
     * Stops reading the app's frames.
     */
    public void stop() {
        running = false;
        sender.shutdownNow();
    }

    private void onFrame(byte[] f) throws IOException {
        if (f.length < 7) {
            return;
        }
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i] & 0xff;
        }
        if ((byte) sum != f[f.length - 1]) {
            return; // a damaged frame gets no ACK, so the app sends it again
        }
        byte type = f[0];
        byte seq = f[1];
        int len = ((f[2] & 0xff) << 24) | ((f[3] & 0xff) << 16) | ((f[4] & 0xff) << 8) | (f[5] & 0xff);
        if (len != f.length - 7) {
            return;
        }
        byte[] payload = new byte[len];
        System.arraycopy(f, 6, payload, 0, len);
        if (type == TYPE_ACK) {
            synchronized (ackLock) {
                sendSequence = seq;
                acksReceived++;
                ackLock.notifyAll();
            }
            return;
        }
        writeFrame(TYPE_ACK, (byte) (1 - seq), new byte[0]);
        if (seq == lastReceivedSequence) {
            return; // a resent frame whose ACK was lost
        }
        lastReceivedSequence = seq;
        if ((type == TYPE_DATA_COMMON || type == TYPE_LARGE_DATA_COMMON) && payload.length > 0) {
            handleCommonCommand(payload);
        } else if ((type == TYPE_DATA || type == TYPE_DATA_MC_NO1) && payload.length > 0) {
            if (type == TYPE_DATA) {
                handleCommand(payload);
            } else {
                handleMc1Command(payload);
            }
            synchronized (this) {
                received.add(payload);
                notifyAll();
            }
        }
    }

    private synchronized void handleCommand(byte[] p) {
        switch (p[0]) {
            case CONNECT_INITIAL_LINK:
                if (p.length > 1) {
                    onInitialLink(p[1]);
                }
                break;
            case CONNECT_RESTART_REQ:
                // the link starts over with a fresh ConnectReq
                send(connectReq());
                break;
            case GET_VARIABLE_INFO:
                if (gattServer != null && p.length > 1
                        && (p[1] == VARIABLE_GROUP_DEVICE_INFORMATION || p[1] == VARIABLE_GROUP_DEVICE_CHANNEL)) {
                    send(groupDevices(p[1]));
                }
                break;
            case SOUND_INFO_REQ:
                if (p.length > 1) {
                    answerSoundInfo(p[1]);
                }
                break;
            case SETUP_SYSTEM_INFO_REQ:
                // data type, then the category asked for
                if (p.length > 3 && p[1] == SYSTEM_DISPLAY && (((p[2] & 0xff) << 8) | (p[3] & 0xff)) == DIMMER_ID) {
                    answerDimmer();
                }
                break;
            case SETUP_SYSTEM_INFO_SET_REQ:
                // data type, category, control type, detail length, details
                if (p.length > 6 && p[1] == SYSTEM_DISPLAY && p[4] == CONTROL_ON_OFF
                        && (((p[2] & 0xff) << 8) | (p[3] & 0xff)) == DIMMER_ID) {
                    dimmer = p[6] == 0x01;
                    answerDimmer();
                }
                break;
            case SOUND_INFO_SET_REQ:
                if (p.length > 3 && p[1] == SOUND_VOL_CONTROL) {
                    switch (p[2]) {
                        case 0x00: volume = Math.max(0, volume - (p[3] & 0xff)); break;
                        case 0x01: volume = Math.min(maxVolume, volume + (p[3] & 0xff)); break;
                        default: volume = Math.min(maxVolume, p[3] & 0xff); break;
                    }
                    answerSoundInfo(SOUND_VOL_CONTROL);
                } else if (p.length > 3 && p[1] == SOUND_MUTING) {
                    // cyclic control flips the speaker's own state; direct control sets it
                    muting = p[2] == MUTING_CONTROL_DIRECTLY ? p[3] : (byte) (muting ^ 0x01);
                    answerSoundInfo(SOUND_MUTING);
                } else if (p.length > 6 && p[1] == SOUND_MODE && p[4] == CONTROL_ON_OFF) {
                    // element id, control type, detail length, the on/off detail
                    soundMode = p[6] == 0x01;
                    answerSoundInfo(SOUND_MODE);
                }
                break;
            case APP_INFO:
                // level, on/off, source, name length, name, then two extra bytes
                if (p.length > 4) {
                    boolean on = p[2] == 0x01;
                    if (on && hasSource(p[3])) {
                        currentSource = p[3];
                    }
                    int extras = 5 + (p[4] & 0xff);
                    byte extraOne = p.length > extras ? p[extras] : 0;
                    byte extraTwo = p.length > extras + 1 ? p[extras + 1] : 0;
                    send(new byte[] {APP_NOTIFY, currentSource, extraOne, extraTwo});
                    if (currentSource == SOURCE_TUNER) {
                        tellTuner();
                    }
                    if (offersUsbPlayback && currentSource == SourceId.USB.byteCode()) {
                        // on its USB source it tells the key it takes (play/pause) and its status
                        send(new byte[] {USB_KEY_INFO, 0x01, USB_KEY_PAUSE});
                        send(usbStatus());
                    }
                }
                break;
            case BTA_GET_PARAM:
                if (p.length > 1 && p[1] == PARAM_PAIRING_DEVICES) {
                    send(pairingList());
                } else if (p.length > 1 && p[1] == PARAM_SOURCE_SWITCH) {
                    send(new byte[] {BTA_RET_PARAM, PARAM_SOURCE_SWITCH, sourceSwitch});
                }
                break;
            case BTA_SET_STATUS:
                // status type, the Bluetooth mode asked for: it goes into it and tells its mode
                if (p.length > 2 && p[1] == STATUS_PAIRING_DEVICE_MANAGEMENT) {
                    bluetoothMode = p[2];
                    send(new byte[] {BTA_NTFY_STATUS, STATUS_PAIRING_DEVICE_MANAGEMENT, bluetoothMode, STATUS_SUCCESS});
                }
                break;
            case USB_KEY_EVENT:
            case CD_KEY_EVENT:
                boolean playsTrack = browseSource != SourceId.TUNER.byteCode() && playedPreset >= 0;
                if ((offersUsbPlayback || playsTrack) && p.length > 1 && (p[1] == USB_KEY_PLAY || p[1] == USB_KEY_PAUSE)) {
                    setUsbPlaying(p[1] == USB_KEY_PLAY);
                    send(usbStatus());
                    if (playsTrack) {
                        send(usbPlayTime());
                    }
                } else if (playsTrack && p.length > 1 && (p[1] == USB_KEY_TRACK_UP || p[1] == USB_KEY_TRACK_DOWN)) {
                    // the next or previous of its tracks, round from the last to the first
                    int count = tunerPresets.size();
                    playedPreset = (playedPreset + (p[1] == USB_KEY_TRACK_UP ? 1 : count - 1)) % count;
                    playUsbTrack();
                }
                break;
            case USB_SET_PLAY_MODE:
                // data type, the mode set; as a speaker does, it tells the new setting back
                if (offersUsbPlayModes && p.length > 2 && (p[1] == UsbPlaymodeDataType.REPEAT.getCode()
                        || p[1] == UsbPlaymodeDataType.SHUFFLE.getCode())) {
                    if (p[1] == UsbPlaymodeDataType.REPEAT.getCode()) {
                        usbRepeat = p[2];
                    } else {
                        usbShuffle = p[2];
                    }
                    send(usbPlayModeInfo(p[1]));
                }
                break;
            case TUNER_KEY_EVENT:
                if (p.length > 1) {
                    lastTunerKey = p[1];
                }
                if (tunerHasPresets() && p.length > 1 && (p[1] == TUNER_KEY_PRESET_UP || p[1] == TUNER_KEY_PRESET_DOWN)) {
                    // the next or previous of its presets, round from the last to the first
                    int count = tunerPresets.size();
                    playedPreset = (Math.max(0, playedPreset) + (p[1] == TUNER_KEY_PRESET_UP ? 1 : count - 1)) % count;
                    tellTuner();
                }
                break;
            case SETUP_WIFI_SETTING_REQ:
                onWifiSetting(p);
                break;
            default:
                if (offersTunerPresets) {
                    onBrowse(p);
                }
                break;
        }
    }

    /**
     * The browse exchange of its tuner: a browse command (source, request type, item number,
     * option), the count request and the listing request (start index, count).
     */
    private void onBrowse(byte[] p) {
        byte code = p[0];
        if (code == Command.BROWSE_COMMAND.getCode() && p.length > 4 && p[1] == browseSource) {
            byte option = p.length > 5 ? p[5] : 0x00;
            int item = ((p[3] & 0xff) << 8) | (p[4] & 0xff);
            if (p[2] == BrowseCommand.BrowseReqType.ENTER_BROWSE_MODE.getCode()) {
                answerBrowse(new byte[] {Command.BROWSE_STATUS.getCode(), p[1],
                        BrowseStatus.BrowsingStatus.PREPARATION_COMP.getCode(), PRESET_LAYER, option});
            } else if (p[2] == BrowseCommand.BrowseReqType.PLAY_ITEM.getCode() && item < tunerPresets.size()) {
                playedPreset = item;
                currentSource = p[1];
                // it tells the app the source it plays now, numbered as its ConnectReq numbers it
                send(new byte[] {APP_NOTIFY, currentSource, (byte) indexOf(currentSource), 0x00});
                if (p[1] == SOURCE_TUNER) {
                    tellTuner();
                } else {
                    playUsbTrack();
                }
            }
        } else if (code == Command.BROWSE_COUNT_REQ.getCode()) {
            answerBrowse(new byte[] {Command.BROWSE_COUNT_INFO.getCode(),
                    (byte) (tunerPresets.size() >> 8), (byte) tunerPresets.size()});
        } else if (code == Command.BROWSE_LISTING_REQ.getCode() && p.length > 4) {
            int startIndex = ((p[1] & 0xff) << 8) | (p[2] & 0xff);
            int count = ((p[3] & 0xff) << 8) | (p[4] & 0xff);
            for (int i = startIndex; i < Math.min(tunerPresets.size(), startIndex + count); i++) {
                byte[] name = tunerPresets.get(i).getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(Command.BROWSE_LISTING_ITEM.getCode());
                out.write(i >> 8);
                out.write(i);
                out.write(BrowseListingItem.ListingItemType.ITEM.getCode());
                out.write(i);
                out.write(BrowseListingItem.ListingItemNameType.ITEM_NAME.getCode());
                out.write(BrowseListingItem.ListingItemNameStatus.NAME_EXISTS.getCode());
                out.write(name.length);
                out.write(name, 0, name.length);
                answerBrowse(out.toByteArray());
            }
        }
    }

    private void answerBrowse(byte[] answer) {
        if (heldBrowseAnswers != null) {
            heldBrowseAnswers.add(answer);
        } else {
            send(answer);
        }
    }

    /** Keeps back its answers to the browse exchange (browse mode, count, listing) until releaseBrowseAnswers. */
    public synchronized void holdBrowseAnswers() {
        heldBrowseAnswers = new ArrayList<>();
    }

    /** Sends the browse answers it held, in their order, and answers at once again. */
    public synchronized void releaseBrowseAnswers() {
        List<byte[]> held = heldBrowseAnswers;
        heldBrowseAnswers = null;
        for (byte[] answer : held) {
            send(answer);
        }
    }

    /**
     * Its USB source plays and pauses (call before start): switched to it, the speaker tells its
     * play/pause key and play status, and it takes the app's play and pause keys.
     */
    public synchronized void offerUsbPlayback() {
        offersUsbPlayback = true;
    }

    /**
     * Its USB source offers repeat and shuffle (call before start, with offerUsbTracks).
     */
    public synchronized void offerUsbPlayModes() {
        offersUsbPlayModes = true;
    }

    /**
     * Tells the app its USB repeat setting and then its shuffle setting (off until the app sets
     * them), each with the settings it offers (off and all).
     */
    public synchronized void tellUsbPlayModes() {
        send(usbPlayModeInfo(UsbPlaymodeDataType.REPEAT.getCode()));
        send(usbPlayModeInfo(UsbPlaymodeDataType.SHUFFLE.getCode()));
    }

    /** Its USB repeat or shuffle setting (by data type), with the settings it offers. */
    private byte[] usbPlayModeInfo(byte type) {
        if (type == UsbPlaymodeDataType.REPEAT.getCode()) {
            return new byte[] {Command.USB_PLAY_MODE_INFO.getCode(), type, usbRepeat, 0x02,
                    UsbRepeatMode.REPEAT_OFF.getCode(), UsbRepeatMode.REPEAT_ALL.getCode()};
        }
        return new byte[] {Command.USB_PLAY_MODE_INFO.getCode(), type, usbShuffle, 0x02,
                UsbShuffleMode.SHUFFLE_OFF.getCode(), UsbShuffleMode.SHUFFLE_ALL.getCode()};
    }

    public synchronized boolean isUsbPlaying() {
        return usbPlaying;
    }

    /** Its USB (or CD) status: playing or paused, the track's number (1 when none was chosen), its time (minutes, seconds). */
    private byte[] usbStatus() {
        int track = Math.max(1, playedPreset + 1);
        int elapsed = usbElapsedSeconds();
        return new byte[] {onCd(USB_STATUS), usbPlaying ? USB_PLAYING : USB_PAUSED, (byte) (track / 100), (byte) (track % 100),
                (byte) (elapsed / 60), (byte) (elapsed % 60)};
    }

    /**
     * Plays the USB or CD track chosen (playedPreset) from its start, and tells the app so in that
     * source's messages: the keys it takes (play/pause, next, previous), that the track changed,
     * its name, status and time.
     */
    private void playUsbTrack() {
        usbPlayedMillis = 0;
        usbPlayingSince = System.currentTimeMillis();
        usbPlaying = true;
        send(new byte[] {onCd(USB_KEY_INFO), 0x03, USB_KEY_PAUSE, USB_KEY_TRACK_UP, USB_KEY_TRACK_DOWN});
        send(new byte[] {onCd(Command.USB_TRACK_CHANGE.getCode())});
        byte[] name = tunerPresets.get(playedPreset).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(onCd(Command.USB_NAME.getCode()));
        out.write(UsbName.UsbNameType.TRACK.getCode());
        out.write(UsbName.UsbNameStatus.EXIST.getCode());
        out.write(name.length);
        out.write(name, 0, name.length);
        send(out.toByteArray());
        send(usbStatus());
        send(usbPlayTime());
    }

    private boolean tunerHasPresets() {
        return offersTunerPresets && browseSource == SOURCE_TUNER;
    }

    /**
     * Tells what its tuner plays: with presets, the one played last (the first at the start), its
     * status (on air, band, preset number, a two-byte frequency, unit and decimal places, band and
     * frequency read from the preset's name) and its name as the station's name; then the keys it
     * takes: band up, preset up/down, seek up/down.
     */
    private void tellTuner() {
        if (tunerHasPresets()) {
            int preset = Math.max(0, playedPreset);
            String[] bandAndFrequency = tunerPresets.get(preset).split(" ");
            boolean fm = bandAndFrequency[0].equals("FM");
            int point = bandAndFrequency[1].indexOf('.');
            int frequency = Integer.parseInt(bandAndFrequency[1].replace(".", ""));
            send(new byte[] {Command.TUNER_STATUS.getCode(), TunerStatus.TunerStatusType.ON_AIR.getCode(),
                    (fm ? TunerStatus.TunerBandType.FM : TunerStatus.TunerBandType.AM).getCode(), (byte) (preset + 1),
                    (byte) (frequency >> 8), (byte) frequency, (fm ? TunerStatus.TunerUnitType.MHZ : TunerStatus.TunerUnitType.KHZ).getCode(),
                    (byte) (point < 0 ? 0 : bandAndFrequency[1].length() - point - 1), 0x00, 0x00, 0x00, 0x00});
            byte[] name = tunerPresets.get(preset).getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(Command.TUNER_NAME.getCode());
            out.write(TunerName.TunerNameStatus.EXIST.getCode());
            out.write(name.length);
            out.write(name, 0, name.length);
            send(out.toByteArray());
        }
        send(new byte[] {TUNER_KEY_INFO, 0x05, 0x01, TUNER_KEY_PRESET_UP, TUNER_KEY_PRESET_DOWN, 0x04, 0x05});
    }

    /** A USB message's code, or on its CD source its CD twin's. */
    private byte onCd(byte usbCode) {
        return (byte) (currentSource == SourceId.CD.byteCode() ? usbCode + CD_SHIFT : usbCode);
    }

    private void setUsbPlaying(boolean playing) {
        long now = System.currentTimeMillis();
        if (usbPlaying && !playing) {
            usbPlayedMillis += now - usbPlayingSince;
        } else if (playing && !usbPlaying) {
            usbPlayingSince = now;
        }
        usbPlaying = playing;
    }

    private int usbElapsedSeconds() {
        return (int) ((usbPlayedMillis + (usbPlaying ? System.currentTimeMillis() - usbPlayingSince : 0)) / 1000);
    }

    /** Its USB (or CD) play time: minutes (the hundreds, then two BCD digits) and seconds (two BCD digits). */
    private byte[] usbPlayTime() {
        int elapsed = usbElapsedSeconds();
        int minutes = elapsed / 60;
        int seconds = elapsed % 60;
        return new byte[] {onCd(Command.USB_PLAYTIME.getCode()), (byte) (minutes / 100),
                (byte) ((minutes % 100 / 10) << 4 | minutes % 10), (byte) (seconds / 10 << 4 | seconds % 10)};
    }

    /**
     * Its tuner, browsable as one list, holds these presets, each name beginning with its band and
     * frequency ("FM 90.2 ...", "AM 729 ...") (call before start).
     */
    public synchronized void offerTunerPresets(String... names) {
        offersTunerPresets = true;
        tunerPresets.clear();
        tunerPresets.addAll(Arrays.asList(names));
    }

    /**
     * Its USB source, browsable as one list, holds these tracks (call before start).
     */
    public synchronized void offerUsbTracks(String... names) {
        offerTunerPresets(names);
        browseSource = SourceId.USB.byteCode();
    }

    /**
     * Its CD source, browsable as one list, holds these tracks (call before start).
     */
    public synchronized void offerCdTracks(String... names) {
        offerTunerPresets(names);
        browseSource = SourceId.CD.byteCode();
    }

    /** The preset (or USB or CD track) the app asked to play; -1: none. */
    public synchronized int getPlayedPreset() {
        return playedPreset;
    }

    /**
     * The steps of the initial link the app announces; START_SENDING_APP_INFO and the clock and
     * setting infos that follow it need no answer.
     */
    private void onInitialLink(byte sequence) {
        switch (sequence) {
            case LINK_START_SENDING_APP_INFO:
                linkComplete = false;
                break;
            case LINK_START_RECEIVING_ACC_INFO:
                byte[] name = modelName.getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream general = new ByteArrayOutputStream();
                general.write(CONNECT_GENERAL_INFO);
                general.write(GENERAL_INFO_MODEL_NAME);
                general.write(name.length);
                general.write(name, 0, name.length);
                send(general.toByteArray());
                // the app counts the volume steps: 0..maxVolume is maxVolume + 1 steps
                send(new byte[] {CONNECT_SOUND_INFO, SOUND_VOL_CONTROL, VOLUME_CONTROL_DIRECT_SELECTION,
                        (byte) (maxVolume + 1)});
                send(new byte[] {CONNECT_SOUND_INFO, SOUND_MUTING, MUTING_CONTROL_DIRECTLY});
                if (featureIds.length > 0) {
                    ByteArrayOutputStream features = new ByteArrayOutputStream();
                    features.write(CONNECT_FEATURE_INFO);
                    features.write(featureIds.length);
                    features.write(featureIds, 0, featureIds.length);
                    send(features.toByteArray());
                }
                if (gattServer != null) {
                    send(new byte[] {CONNECT_COMMON_INFO, COMMON_VARIABLE_INFO, 0x03, VARIABLE_GROUP_DEVICE_INFORMATION,
                            VARIABLE_GROUP_DEVICE_CHANNEL, VARIABLE_CONFIRMATION_TONE});
                }
                if (offersNetworkSetup) {
                    byte[] uuid = rendererUuid.getBytes(StandardCharsets.UTF_8);
                    ByteArrayOutputStream communicate = new ByteArrayOutputStream();
                    communicate.write(CONNECT_COMMUNICATE_INFO);
                    communicate.write(COMMUNICATE_DMR_UUID);
                    communicate.write(uuid.length);
                    communicate.write(uuid, 0, uuid.length);
                    send(communicate.toByteArray());
                    send(networkStatus());
                }
                if (offersTunerPresets && browseSource == SourceId.USB.byteCode()) {
                    // its USB source offers a browse list: browsable, in any order, all of its
                    // tracks in one request
                    send(new byte[] {Command.CONNECT_USB_INFO.getCode(),
                            ConnectUsbInfo.UsbInfoType.OPTION_EXISTENCE.getCode(), 0x01, browseSource, 0x01,
                            ConnectUsbInfo.UsbOption.BROWSE.getCode()});
                    send(new byte[] {Command.CONNECT_USB_INFO.getCode(),
                            ConnectUsbInfo.UsbInfoType.LIST_BROWSE.getCode(), 0x01, browseSource, 0x04,
                            ConnectUsbInfo.ItemRequestOrder.CAPABLE_OF_GETTING_FROM_ANY_PARTS.getCode(),
                            (byte) (tunerPresets.size() >> 8), (byte) tunerPresets.size(),
                            ConnectUsbInfo.NecessitySrcSelection.BROWSABLE.getCode()});
                    if (offersUsbPlayModes) {
                        send(new byte[] {Command.CONNECT_USB_INFO.getCode(),
                                ConnectUsbInfo.UsbInfoType.PLAYMODE.getCode(), 0x01, browseSource, 0x02,
                                UsbPlaymodeDataType.REPEAT.getCode(), UsbPlaymodeDataType.SHUFFLE.getCode()});
                    }
                } else if (offersTunerPresets && browseSource == SourceId.CD.byteCode()) {
                    // its CD source offers a browse list the same way
                    send(new byte[] {Command.CONNECT_CD_INFO.getCode(),
                            ConnectCDInfo.CdInfoType.OPTION_EXISTENCE.getValue(), 0x01, browseSource, 0x01,
                            ConnectCDInfo.CdOption.BROWSE.getValue()});
                    send(new byte[] {Command.CONNECT_CD_INFO.getCode(),
                            ConnectCDInfo.CdInfoType.LIST.getValue(), 0x01, browseSource, 0x04,
                            ConnectCDInfo.ItemRequestOrder.CAPABLE_OF_GETTING_FROM_ANY_PARTS.getValue(),
                            (byte) (tunerPresets.size() >> 8), (byte) tunerPresets.size(),
                            ConnectCDInfo.NecessitySrcSelection.BROWSABLE.getValue()});
                } else if (offersTunerPresets) {
                    // its tuner offers a browse list: the list's one entry, in any order, all of
                    // its presets in one request, no preset memory
                    byte tuner = SourceId.TUNER.byteCode();
                    send(new byte[] {Command.CONNECT_TUNER_INFO.getCode(),
                            ConnectTunerInfo.TunerInfoType.OPTION_EXISTENCE.getCode(), 0x01, tuner, 0x01,
                            ConnectTunerInfo.TunerOption.BROWSE.getCode()});
                    send(new byte[] {Command.CONNECT_TUNER_INFO.getCode(),
                            ConnectTunerInfo.TunerInfoType.LIST.getCode(), 0x01, tuner, 0x01,
                            ConnectTunerInfo.ItemRequestOrder.CAPABLE_OF_GETTING_FROM_ANY_PARTS.getCode(),
                            (byte) (tunerPresets.size() >> 8), (byte) tunerPresets.size(),
                            ConnectTunerInfo.TunerPresetMem.NOT_SUPPORTED.getCode()});
                }
                if (offersSettings) {
                    sendSettingCapabilities();
                } else {
                    // no system settings to offer, but the network setting types it tells
                    send(supportedSystemCategories());
                }
                sendNetworkSettingTypes();
                send(new byte[] {CONNECT_LINK_COMPLETE});
                break;
            case LINK_OMIT_RECEIVING_ACC_INFO:
                // the app restores the capabilities it stored
                send(new byte[] {CONNECT_LINK_COMPLETE});
                break;
            case LINK_END_EXCHANGING_CAPABILITIES:
                linkComplete = true;
                notifyAll();
                break;
            default:
                break;
        }
    }

    /**
     * The settings of a speaker that offers them: the sound mode (one on/off switch), the display
     * category with its dimmer (a sub-category under the category root 0xFFFF, an on/off element),
     * and pairing device management (how many devices it keeps, no file transfer while several
     * are connected).
     */
    private void sendSettingCapabilities() {
        send(new byte[] {CONNECT_SOUND_INFO, SOUND_SUPPORTED_CATEGORY, 0x01, SOUND_MODE, 0x00});
        send(supportedSystemCategories(SYSTEM_DISPLAY, SYSTEM_PAIRING_DEVICE_MANAGEMENT));
        byte[] name = DIMMER_NAME.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream sub = new ByteArrayOutputStream();
        sub.write(CONNECT_SYSTEM_INFO);
        sub.write(SYSTEM_DISPLAY);
        sub.write(CLASS_SUB_CATEGORY_INFORMATION);
        sub.write(0xff);
        sub.write(0xff);
        sub.write(1);
        sub.write(DIMMER_ID >> 8);
        sub.write(DIMMER_ID);
        sub.write(name.length);
        sub.write(name, 0, name.length);
        send(sub.toByteArray());
        // the dimmer: an on/off switch, no details, no elements
        send(new byte[] {CONNECT_SYSTEM_INFO, SYSTEM_DISPLAY, CLASS_ELEMENT_INFORMATION,
                (byte) (DIMMER_ID >> 8), (byte) DIMMER_ID, CONTROL_ON_OFF, 0x00, 0x00});
        send(new byte[] {CONNECT_SYSTEM_INFO, SYSTEM_PAIRING_DEVICE_MANAGEMENT, (byte) MAX_PAIRED_DEVICES,
                (byte) pairedDevices.size(), FILE_TRANSFER_IMPOSSIBLE});
    }

    /**
     * The system setting categories it supports (each with value 0): these, then its network
     * setting types' category when it tells them.
     */
    private byte[] supportedSystemCategories(byte... categories) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CONNECT_SYSTEM_INFO);
        out.write(SYSTEM_INFO_SUPPORTED_CATEGORIES);
        out.write(categories.length + (networkSettingTypes.length > 0 ? 1 : 0));
        for (byte category : categories) {
            out.write(category);
            out.write(0x00);
        }
        if (networkSettingTypes.length > 0) {
            out.write(SYSTEM_SUPPORTED_NW_SETTING_TYPE);
            out.write(0x00);
        }
        return out.toByteArray();
    }

    /** The network setting types it tells (their count, then each type), when it has any. */
    private void sendNetworkSettingTypes() {
        if (networkSettingTypes.length == 0) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CONNECT_SYSTEM_INFO);
        out.write(SYSTEM_SUPPORTED_NW_SETTING_TYPE);
        out.write(CLASS_SUPPORTED_NW_SETTING_TYPE_INFORMATION);
        out.write(networkSettingTypes.length);
        for (SupportedNetworkSettingType type : networkSettingTypes) {
            out.write(type.getValue());
        }
        send(out.toByteArray());
    }

    /**
     * The ways its network can be set that the speaker tells in the initial link (its supported
     * network setting types, one or two: WIFI_OSUSOWAKE, the app's own Wi-Fi setting, and
     * GOOGLE_HOME_APP), as a speaker of protocol version 0x5090 does, which its ConnectReq then
     * names (call before start).
     */
    public synchronized void offerNetworkSettingTypes(SupportedNetworkSettingType... types) {
        networkSettingTypes = types.clone();
    }

    /**
     * The features (ConnectFeatureInfo ids) the speaker names in the initial link (call before
     * start).
     */
    public synchronized void declareFeatures(byte... ids) {
        featureIds = ids.clone();
    }

    /** The speaker groups over Bluetooth LE as this GATT server; its ConnectReq tells that group. */
    public synchronized void groupsOver(GroupedSpeakerGattStandIn gatt) {
        gattServer = gatt;
    }

    /**
     * The Wi-Fi setting, in steps: setting start, the network name (length, text), the password
     * (security type, length, text), setting end; at its end the speaker joins that network and
     * tells the app its network status.
     */
    private void onWifiSetting(byte[] p) {
        if (p.length > 2 && p[1] == WIFI_SSID) {
            wifiSsid = new String(p, 3, Math.min(p[2] & 0xff, p.length - 3), StandardCharsets.UTF_8);
        } else if (p.length > 3 && p[1] == WIFI_PASSWORD) {
            wifiSecurityType = p[2] & 0xff;
            wifiPassword = new String(p, 4, Math.min(p[3] & 0xff, p.length - 4), StandardCharsets.UTF_8);
        } else if (p.length > 2 && p[1] == WIFI_CONNECT_REQUEST && p[2] == WIFI_SETTING_END && wifiSsid != null) {
            networkName = wifiSsid;
            if (offersNetworkSetup) {
                send(networkStatus());
            }
        }
    }

    /** The network setup status: connected or not, wireless, the network's name. */
    private byte[] networkStatus() {
        byte[] name = networkName.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SETUP_NW_STATUS);
        out.write(networkName.isEmpty() ? NW_NOT_CONNECTED : NW_CONNECTED);
        out.write(NW_WIRELESS);
        out.write(name.length);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /**
     * A speaker built this way names the UUID of its UPnP renderer and reports its network setup
     * status (not on a network until the app sets its Wi-Fi) in the initial link, as a speaker
     * with network does (call before start).
     */
    public synchronized void offerNetworkSetup(String rendererUuid) {
        offersNetworkSetup = true;
        this.rendererUuid = rendererUuid;
    }

    /** The network name of the app's last Wi-Fi setting; null: none came. */
    public synchronized String getWifiSsid() {
        return wifiSsid;
    }

    /** The security type code of the app's last Wi-Fi setting; -1: none came. */
    public synchronized int getWifiSecurityType() {
        return wifiSecurityType;
    }

    /** The password of the app's last Wi-Fi setting; null: none came. */
    public synchronized String getWifiPassword() {
        return wifiPassword;
    }

    /**
     * A command of the common protocol (firmware update and its protocol information); this
     * speaker knows none of them. A speaker that does answers them here, with sendCommon.
     */
    protected void handleCommonCommand(byte[] payload) {
    }

    /** Sends a message of the common protocol. */
    protected void sendCommon(byte[] payload) {
        send(TYPE_DATA_COMMON, payload);
    }

    /**
     * A speaker built this way describes its sound mode, display and pairing settings in the
     * initial link (call before start).
     */
    public synchronized void offerSettings() {
        offersSettings = true;
    }

    public synchronized boolean isSoundModeOn() {
        return soundMode;
    }

    public synchronized boolean isDimmerOn() {
        return dimmer;
    }

    /**
     * The dimmer is switched on the speaker itself (its own button): the speaker tells the app
     * that the display setting changed (category, still enabled), and answers its request for
     * the value.
     */
    public synchronized void switchDimmerOnTheSpeaker(boolean on) {
        dimmer = on;
        send(new byte[] {SETUP_SYSTEM_INFO_CHANGE, SYSTEM_DISPLAY, 0x01,
                (byte) (DIMMER_ID >> 8), (byte) DIMMER_ID, ENABLED});
    }

    /**
     * The source button on the speaker itself: it goes over to this source of its own and tells
     * the app (AppNotify, no playback number).
     */
    public synchronized void pressSourceButton(byte sourceId) {
        if (!hasSource(sourceId)) {
            throw new IllegalArgumentException("no such source: " + sourceId);
        }
        currentSource = sourceId;
        send(new byte[] {APP_NOTIFY, currentSource, 0x00, 0x00});
    }

    /**
     * The volume is turned on the speaker itself (its own knob): the speaker tells the app its
     * new volume (SoundInfoChange).
     */
    public synchronized void turnVolumeOnTheSpeaker(int level) {
        volume = Math.max(0, Math.min(maxVolume, level));
        send(new byte[] {SOUND_INFO_CHANGE, SOUND_VOL_CONTROL, (byte) volume});
    }

    /**
     * Starts the link over by itself, as a speaker does: it sends its ConnectReq again.
     */
    public void announce() {
        send(connectReq());
    }

    public synchronized void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /** Announces another kind of device (a ModelInfo code), for instance a car audio unit. */
    public synchronized void setModelInfo(byte modelInfo) {
        this.modelInfo = modelInfo;
    }

    /**
     * Waits until the app has ended the initial link, or the timeout ends.
     */
    public synchronized boolean awaitLinkComplete(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!linkComplete) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    private int indexOf(byte sourceId) {
        for (int i = 0; i < sourceIds.length; i++) {
            if (sourceIds[i] == sourceId) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasSource(byte id) {
        if (id == 0x00) {
            return true; // the phone's own app is always a source
        }
        if (sourcesNotReady.contains(id)) {
            return false;
        }
        for (byte s : sourceIds) {
            if (s == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes one of its sources unable to play (or able again): a switch to it leaves the current
     * source playing, and the speaker's notify names the current source.
     */
    public synchronized void setSourceReady(byte sourceId, boolean ready) {
        sourcesNotReady.remove(Byte.valueOf(sourceId));
        if (!ready) {
            sourcesNotReady.add(sourceId);
        }
    }

    public synchronized byte getCurrentSource() {
        return currentSource;
    }

    /**
     * The pairing list: count, then per device its address as 17 characters, its type, the name
     * length and the name.
     */
    private byte[] pairingList() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(BTA_RET_PARAM);
        out.write(PARAM_PAIRING_DEVICES);
        out.write(pairedDevices.size());
        for (String[] d : pairedDevices) {
            byte[] address = d[0].getBytes(StandardCharsets.US_ASCII);
            out.write(address, 0, 17);
            out.write(Integer.parseInt(d[1]));
            byte[] name = d[2].getBytes(StandardCharsets.UTF_8);
            out.write(name.length);
            out.write(name, 0, name.length);
        }
        return out.toByteArray();
    }

    /**
     * Adds a device to the speaker's pairing list.
     */
    public synchronized void addPairedDevice(String address, int deviceType, String name) {
        pairedDevices.add(new String[] {address, Integer.toString(deviceType), name});
    }

    /**
     * The headset tells what it is when the app asks (call before start): its Bluetooth address
     * (its unique id), model name, own name and the functions it has (at least two); it asks for no
     * mobile information. With DEVICE_SETTINGS among them, its settings tree holds no item (but
     * the switch offerMcSwitch gives).
     */
    public synchronized void describeMc(String address, String modelName, String deviceName, FunctionType... functions) {
        mcAddress = address;
        mcModelName = modelName;
        mcDeviceName = deviceName;
        mcFunctions = Arrays.asList(functions);
    }

    /**
     * The headset has a direct volume of 0 to maxVolume at this level (call before start, with
     * DIRECT_VOLUME_CTRL among its functions): it tells both when asked, and keeps a level the app
     * sets, notifying it back as a headset does.
     */
    public synchronized void offerMcVolume(int volume, int maxVolume) {
        this.volume = volume;
        this.maxVolume = maxVolume;
        offersMcVolume = true;
    }

    /**
     * The headset's settings tree holds a switch (a boolean setting, id 1) with this name, off at
     * first (call before start, with DEVICE_SETTINGS among its functions): it tells the switch's
     * state (available, described "Off when idle") when asked, and keeps a value the app sets,
     * notifying it back.
     */
    public synchronized void offerMcSwitch(String name) {
        mcSwitchName = name;
    }

    /**
     * The headset's own source button (with SOURCE_CHANGE among its functions): it goes over to
     * this source of its own and tells the app.
     */
    public synchronized void pressMcSourceButton(FunctionType source) {
        if (!mcSources().contains(source)) {
            throw new IllegalArgumentException("no such source: " + source);
        }
        mcSource = source;
        send(TYPE_DATA_MC_NO1, new NtfySrcChangeParam.Factory().create(source).getData());
    }

    public synchronized boolean isMcSwitchOn() {
        return mcSwitch;
    }

    private void handleMc1Command(byte[] p) {
        if (p[0] == MC1_GET_PROTOCOL_INFO) {
            // fixed function type, the version in four bytes, one supported table (table 1)
            int v = mc1ProtocolVersion;
            send(TYPE_DATA_MC_NO1, new byte[] {MC1_RET_PROTOCOL_INFO, 0x00,
                    (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v, 0x01, 0x00});
        } else if (mcAddress != null && p[0] == MC1_GET_CAPABILITY_INFO) {
            send(TYPE_DATA_MC_NO1, new RetCapabilityInfo.Factory().create(0, mcAddress,
                    EnumSet.noneOf(RequiredMobileInfoType.class)).getData());
        } else if (mcAddress != null && p[0] == MC1_GET_DEVICE_INFO && p.length > 1) {
            switch (DeviceInfoType.fromCode(p[1])) {
                case MODEL_NAME:
                    send(TYPE_DATA_MC_NO1, new RetDeviceInfoModelName.Factory().createModelName(mcModelName).getData());
                    break;
                case FW_VERSION:
                    send(TYPE_DATA_MC_NO1, new RetDeviceInfoFwVersion.Factory().createFwVersion("1.0.0").getData());
                    break;
                case DEVICE_NAME:
                    send(TYPE_DATA_MC_NO1, new RetDeviceInfoDeviceName.Factory().create(mcDeviceName).getData());
                    break;
                case COLOR:
                    send(TYPE_DATA_MC_NO1, new RetDeviceInfoColor.Factory().create(ModelColor.BLACK).getData());
                    break;
                default:
                    break;
            }
        } else if (mcAddress != null && p[0] == MC1_GET_SUPPORT_FUNCTION) {
            send(TYPE_DATA_MC_NO1, new RetSupportFunction.Factory().createSupportFunction(mcFunctions).getData());
        } else if (mcAddress != null && p[0] == MC1_GET_SETTINGS_CAPABILITY && mcFunctions.contains(FunctionType.DEVICE_SETTINGS)) {
            // its settings tree holds its switch, or no item
            send(TYPE_DATA_MC_NO1, new RetSettingsCapability.Factory().buildFromJson(mcSwitchName == null ? "{}"
                    : "{\"switch\":{\"txt\":\"r:" + mcSwitchName + "\",\"type\":\"b\",\"id\":1,\"get\":true,\"set\":true}}").getData());
        } else if (mcSwitchName != null && p.length > 1 && p[1] == FunctionType.DEVICE_SETTING_BOOLEAN.getCode()) {
            if (p[0] == MC1_SETTINGS_GET_STATUS) {
                send(TYPE_DATA_MC_NO1, new RetSettingsStatusBoolean.Factory().build(1, StringType.RAW_STRING, "Off when idle",
                        Availability.AVAILABLE, SettingPreAction.NONE, SettingPostAction.NONE).getData());
            } else if (p[0] == MC1_SETTINGS_GET_PARAM) {
                send(TYPE_DATA_MC_NO1, new RetSettingsParamBoolean.Factory().createBoolean(1,
                        isMcSwitchOn() ? SettingBoolean.ON : SettingBoolean.OFF).getData());
            } else if (p[0] == MC1_SETTINGS_SET_PARAM && new SetSettingsParamBoolean.Factory().accepts(p)) {
                synchronized (this) {
                    mcSwitch = p[4] == SettingBoolean.ON.getCode();
                }
                send(TYPE_DATA_MC_NO1, new NtfySettingsParamBoolean.Factory().build(1,
                        isMcSwitchOn() ? SettingBoolean.ON : SettingBoolean.OFF).getData());
            }
        } else if (mcAddress != null && p[0] == MC1_SRC_CHANGE_GET_CAPABILITY && mcFunctions.contains(FunctionType.SOURCE_CHANGE)) {
            send(TYPE_DATA_MC_NO1, new RetSrcChangeCapability.Factory().create(mcSources()).getData());
        } else if (mcAddress != null && p[0] == MC1_SRC_CHANGE_GET_PARAM && mcFunctions.contains(FunctionType.SOURCE_CHANGE)) {
            send(TYPE_DATA_MC_NO1, new RetSrcChangeParam.Factory().create(mcSource != null ? mcSource : mcSources().get(0)).getData());
        } else if (mcAddress != null && new SetSrcChangeParam.Factory().accepts(p) && mcFunctions.contains(FunctionType.SOURCE_CHANGE)) {
            FunctionType source = SrcChangeProcessor.getFunctionType(p);
            if (mcSources().contains(source)) {
                pressMcSourceButton(source);
            }
        } else if (offersMcVolume && p.length > 1 && p[1] == FunctionType.DIRECT_VOLUME_CTRL.getCode()) {
            if (p[0] == MC1_VOLMUTE_GET_CAPABILITY) {
                send(TYPE_DATA_MC_NO1, new RetVolmuteCapabilityDirectVolCtrl.Factory().build(0, maxVolume).getData());
            } else if (p[0] == MC1_VOLMUTE_GET_PARAM) {
                send(TYPE_DATA_MC_NO1, new RetVolmuteParamDirectVolCtrl.Factory().build(getVolume()).getData());
            } else if (p[0] == MC1_VOLMUTE_SET_PARAM && new SetVolmuteParamDirectVolCtrl.Factory().accepts(p)) {
                synchronized (this) {
                    volume = p[2] & 0xff;
                }
                send(TYPE_DATA_MC_NO1, new NtfyVolmuteParamDirectVolCtrl.Factory().createWithVolume(getVolume()).getData());
            }
        }
    }

    /**
     * Its sources: the functions it described that are audio sources.
     */
    private List<FunctionType> mcSources() {
        List<FunctionType> sources = new ArrayList<>();
        for (FunctionType function : mcFunctions) {
            if (SrcChangeProcessor.isAcceptableSource(function)) {
                sources.add(function);
            }
        }
        return sources;
    }

    private void answerSoundInfo(byte dataType) {
        if (dataType == SOUND_VOL_CONTROL) {
            send(new byte[] {SOUND_INFO, SOUND_VOL_CONTROL, (byte) getVolume()});
        } else if (dataType == SOUND_MUTING) {
            synchronized (this) {
                send(new byte[] {SOUND_INFO, SOUND_MUTING, muting});
            }
        } else if (dataType == SOUND_MODE && offersSettings) {
            // element id (the whole sound mode), option, description, enabled, control type, one detail
            synchronized (this) {
                send(new byte[] {SOUND_INFO, SOUND_MODE, (byte) 0xff, (byte) 0xff, NO_OPTION, NO_DESCRIPTION,
                        ENABLED, CONTROL_ON_OFF, 0x01, (byte) (soundMode ? 0x01 : 0x00)});
            }
        }
    }

    /**
     * The dimmer's value: category, description, enabled, control type, one detail.
     */
    private void answerDimmer() {
        send(new byte[] {SETUP_SYSTEM_INFO, SYSTEM_DISPLAY, (byte) (DIMMER_ID >> 8), (byte) DIMMER_ID,
                NO_DESCRIPTION, ENABLED, CONTROL_ON_OFF, 0x01, (byte) (dimmer ? 0x01 : 0x00)});
    }

    private void send(final byte[] payload) {
        send(TYPE_DATA, payload);
    }

    private void send(final byte type, final byte[] payload) {
        try {
            sender.execute(() -> {
                try {
                    sendData(type, payload);
                } catch (IOException e) {
                    // the app closed the link
                }
            });
        } catch (RejectedExecutionException e) {
            // the speaker was stopped
        }
    }

    /**
     * Sends a DATA frame and waits up to a second for the app's ACK.
     */
    private void sendData(byte type, byte[] payload) throws IOException {
        synchronized (ackLock) {
            int before = acksReceived;
            writeFrame(type, sendSequence, payload);
            long end = System.currentTimeMillis() + 1000;
            while (acksReceived == before && System.currentTimeMillis() < end) {
                try {
                    ackLock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void writeFrame(byte type, byte seq, byte[] payload) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(type);
        body.write(seq);
        body.write(payload.length >>> 24);
        body.write(payload.length >>> 16);
        body.write(payload.length >>> 8);
        body.write(payload.length);
        body.write(payload, 0, payload.length);
        int sum = 0;
        for (byte b : body.toByteArray()) {
            sum += b & 0xff;
        }
        body.write(sum);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(START);
        for (byte b : body.toByteArray()) {
            if (b == START || b == END || b == ESC) {
                out.write(ESC);
                out.write(b & ~0x10);
            } else {
                out.write(b);
            }
        }
        out.write(END);
        synchronized (this) {
            toApp.write(out.toByteArray());
            toApp.flush();
        }
    }

    private static byte[] unescape(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == ESC && i + 1 < in.length) {
                out.write(in[++i] | 0x10);
            } else {
                out.write(in[i]);
            }
        }
        return out.toByteArray();
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMuted() {
        return muting == 0x01;
    }

    public synchronized byte getLastTunerKey() {
        return lastTunerKey;
    }

    /**
     * Waits until a command with this code has arrived, or the timeout ends.
     */
    public synchronized byte[] awaitCommand(byte code, long timeoutMillis) throws InterruptedException {
        return awaitCommand(new byte[] {code}, timeoutMillis);
    }

    /** How many commands that start with these bytes (their code, then their first parameters) have arrived. */
    public synchronized int countCommands(byte... start) {
        int count = 0;
        for (byte[] p : received) {
            if (startsWith(p, start)) count++;
        }
        return count;
    }

    private static boolean startsWith(byte[] p, byte[] start) {
        return p.length >= start.length && Arrays.equals(Arrays.copyOf(p, start.length), start);
    }

    /**
     * Waits until a command that starts with these bytes (its code, then its first parameters) has
     * arrived, or the timeout ends.
     */
    public synchronized byte[] awaitCommand(byte[] start, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (byte[] p : received) {
                if (startsWith(p, start)) {
                    return p;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }
}
