/*
 * Holds what the app knows about one device and keeps it in step with the protocols that connect
 * to it. The constructor builds the per-device helpers: power manager, settings tree, dashboard,
 * functions, player model and controllers. addProtocol and removeProtocol keep the
 * connected-protocol set, the player model and the controllers aligned, and refresh the
 * controllers on every change. When Wi-Fi Tandem or Scalar arrives while a Bluetooth or BLE Tandem
 * link is up, addProtocol can shut the older link down, drop it, and then post a
 * ProtocolReadyEvent carrying the set as it was before. Other methods read the capability and the
 * Tandem model info to answer questions such as whether BLE setup is needed and which setup flow
 * applies.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.controller.devicepopupmessage.DevicePopupMessageController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DashboardPanelLoadCompleteEvent;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.SetupAlexaOoBEEvent;
import com.draratro.songpal.app.eventbus.event.SetupOoBEEvent;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.volume.LocalPlayerVolumeModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * To manage a device model
 * Device model includes Capability(Functions), Settings Tree(Device States, Settings, Device
 * enabled Method Lists), Connection Status, etc...
 */
public class DeviceModel extends WeakObservable {
    private static final String TAG = DeviceModel.class.getSimpleName();
    private final Device device;
    private final PlayerModel playerModel;
    private final PowerManager powerManager;
    private final Functions functions;
    private SettingsTree settingsTree;
    private final NotificationListeners notificationListeners;
    private final NetworkStatus networkStatus;
    private final FwUpdateInfo fwUpdateInfo;
    private final AlexaStatus alexaStatus;
    /**
     * Stays UNKNOWN until setProductCategory is called.
     */
    private ProductCategory productCategory = ProductCategory.UNKNOWN;
    /**
     * Built lazily by getVolumeModel and then kept for the life of this model.
     */
    private VolumeModel volumeModel;
    private final DashboardModel dashboardModel;
    /**
     * Null until setSupportedNetworkSettingTypes stores a list.
     */
    private List<ConnectSystemInfo.SupportedNetworkSettingType> supportedNetworkSettingTypes;
    private LastBtSelected lastBtSelected = LastBtSelected.ADD_APPS;
    private GoogleHomeAppActivationStatus googleHomeAppActivationStatus
            = GoogleHomeAppActivationStatus.OUT_OF_RANGE;
    /**
     * Null until the first addModelFeature or setModelFeatures call; hasModelFeature treats null
     * as having no features.
     */
    private List<ModelFeature> modelFeatures;

    private BatteryInformationManager batteryInformationManager = new BatteryInformationManager();
    private MultiPointInformation multiPointInformation = new MultiPointInformation(this);

    /**
     * Set through setSetupFlag and cleared by addProtocol each time Scalar is added.
     */
    private boolean setupFlag = false;
    /**
     * One field behind two accessor pairs: isZoneDevice/setZoneDevice and getFlagZ/setFlagZ read
     * and write the same value.
     */
    private boolean flagZ = false;
    /**
     * Read only by isAlexaFlagA; isAlexaRegistered answers from alexaStatus instead.
     */
    private boolean alexaRegistered = false;
    private boolean isCurrentDevice = false;
    private boolean alexaOobeSetup = false;
    private boolean oobeSetup = false;

    private EciaPresenter eciaPresenter;


    /**
     * Also serves as the lock for itself; readers get copies or answers taken under this lock.
     */
    private final Set<Protocol> connectedProtocols = new HashSet<>();
    /**
     * Protocols whose dashboard panels finished loading, kept apart from the connected set.
     */
    private final Set<Protocol> readyProtocols = new HashSet<>();

    private Controllers controllers;

    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final BtBcGroupModel btBcGroupModel = new BtBcGroupModel();

    /**
     * The Bluetooth broadcast group of the device. Nothing in the code reads one from the device,
     * so it has no broadcast group.
     */
    public static class BtBcGroupModel {
        private BroadcastGroup broadcastGroup;

        public BroadcastGroup getBroadcastGroup() {
            return broadcastGroup;
        }
    }

    public static class BroadcastGroup {
        private final BroadcastDeviceInfo deviceInfo;

        public BroadcastGroup(BroadcastDeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public BroadcastDeviceInfo getDeviceInfo() {
            return deviceInfo;
        }
    }

    public static class BroadcastDeviceInfo {
        private final boolean supported;

        public BroadcastDeviceInfo(boolean supported) {
            this.supported = supported;
        }

        public boolean isSupported() {
            return supported;
        }
    }

    /**
     * Identity data the device reports about itself outside its capability: the DFL code (the
     * ECIA device id).
     */
    public static class DeviceInfo {
        private String dflCode;

        public void setDflCode(String dflCode) {
            this.dflCode = dflCode;
        }

        public String getDflCode() {
            return dflCode;
        }
    }

    public enum ModelFeature {
        SPOTIFY_CONNECT,
        GOOGLE_VOICE_ASSISTANT,
        CHROMECAST_BUILT_IN,
        ALEXA_MASTER,
        ALEXA_FOLLOWER,
        DLNA_DMR
    }

    public enum SetupAction {
        NONE,
        BLE_SETUP_WIFI_CONNECTION,
        BLE_SETUP_BT_AUTO_PAIRING,
        BLE_SETUP_BT_MANUAL_PAIRING,
        BLE_SETUP_VIA_GOOGLE_HOME_APP,
        BLE_SETUP_VIA_GOOGLE_HOME_APP_IA,
        BLE_SETUP_VIA_GOOGLE_HOME_APP_WO_SPP,
        BLE_SETUP_NEED_TO_TURN_ON_WIFI,
    }

    public enum GoogleHomeAppActivationStatus {
        NOT_ACTIVATED,
        ACTIVATED,
        OUT_OF_RANGE
    }

    /**
     * Maps each incoming feature to the app feature of the same name, keeping order and
     * duplicates; any value the switch does not list is dropped. Empty input gives an empty list,
     * and a null input throws when the loop starts.
     */
    public static List<ModelFeature> toModelFeatures(List<com.draratro.songpal.ble.client.param.ModelFeature> input) {
        List<ModelFeature> features = new ArrayList<>();
        for (com.draratro.songpal.ble.client.param.ModelFeature in : input) {
            switch (in) {
                case SPOTIFY_CONNECT:
                    features.add(ModelFeature.SPOTIFY_CONNECT);
                    break;
                case GOOGLE_VOICE_ASSISTANT:
                    features.add(ModelFeature.GOOGLE_VOICE_ASSISTANT);
                    break;
                case CHROMECAST_BUILT_IN:
                    features.add(ModelFeature.CHROMECAST_BUILT_IN);
                    break;
                case ALEXA_MASTER:
                    features.add(ModelFeature.ALEXA_MASTER);
                    break;
                case ALEXA_FOLLOWER:
                    features.add(ModelFeature.ALEXA_FOLLOWER);
                    break;
                case DLNA_DMR:
                    features.add(ModelFeature.DLNA_DMR);
                    break;
            }
        }
        return features;
    }


    /**
     * The helpers that take this are created while the model is still being built; Controllers is
     * created last, after every other field has been set.
     */
    public DeviceModel(Device device) {
        this.device = device;

        powerManager = new PowerManager(this);
        settingsTree = new SettingsTree(this);
        dashboardModel = new DashboardModel();
        notificationListeners = new NotificationListeners();
        networkStatus = new NetworkStatus();
        fwUpdateInfo = new FwUpdateInfo();
        alexaStatus = new AlexaStatus();

        functions = new Functions(device.getId());
        playerModel = new PlayerModel(this);
        controllers = new Controllers(this);
    }

    /**
     * Reads the application-wide state through the SongPal context; addProtocol uses this to keep
     * a Bluetooth or BLE Tandem link alive during OOBE.
     */
    private boolean isOobeState() {
        SongPal.AppState appState = ((SongPal) SongPal.getContext()).getAppState();
        return appState == SongPal.AppState.OOBE;
    }

    public boolean isCurrentDevice() {
        return isCurrentDevice;
    }

    /**
     * Compares the parsed address with the first BD address in the capability and overwrites any
     * earlier answer, so a non-matching address resets the flag to false.
     */
    public void setCurrentDeviceAddress(String address) {
        Capability capabilitySpec = device.getCapability();
        isCurrentDevice = BdAddress.parse(address).equals(capabilitySpec.getFirstBdAddress());
    }

    public void resetCurrentDevice() {
        isCurrentDevice = false;
    }

    public void setAlexaDeviceId(String id) {
        alexaStatus.setRegistrationToken(id);
    }

    public void setAlexaRegistrationStatus(AlexaStatus.RegistrationStatus status) {
        alexaStatus.setRegistrationStatus(status);
    }

    public void clearAlexaStatus() {
        // Marks the registration done in alexaStatus, which isAlexaRegistered then reports as
        // true.
        alexaStatus.markRegistrationDone();
    }


    public void setDashboardLoaded(){
        dashboardLoaded = true;
    }

    public void setReady() {
        ready = true;
    }

    public void setEciaPresenter(final EciaPresenter eciaPresenter) {
        this.eciaPresenter = eciaPresenter;
    }

    /**
     * All work runs under the connectedProtocols lock. Adding a protocol that is already connected
     * skips the refresh, the pruning and the event. For Scalar, the setup flag is still cleared in
     * that case.
     */
    public void addProtocol(Protocol protocol) {
        synchronized (connectedProtocols) {
            if (!connectedProtocols.contains(protocol)) {
                SpLog.error(TAG, "Protocol Initialized: " + protocol + ", " + device.getCapability().getVendorName() + ", " + this);

                // Snapshot taken before the add, so the event tells listeners which protocols were
                // there before this one.
                Set<Protocol> previousSet = new HashSet<>(connectedProtocols);

                connectedProtocols.add(protocol);
                // Controllers are refreshed with the new protocol before any old transport is
                // pruned; each prune refreshes them again through removeProtocol.
                refreshControllers();
                // Disconnect unused tandem transport //
                if (connectedProtocols.contains(Protocol.TANDEM_BT)) {
                    Tandem tandemBt = device.getTandem(Transport.SPP);
                    // Tandem IP drops Bluetooth even during OOBE. Scalar drops it only outside
                    // OOBE and also clears the settings tree.
                    if (protocol == Protocol.TANDEM_IP) {
                        // Wi-Fi connected -> disconnect Bluetooth
                        if (tandemBt != null) {
                            tandemBt.shutdown();
                        }
                        getControllers().resetForConnection();
                        // removeProtocol takes the same lock again, which Java's reentrant
                        // monitors allow. Because Tandem IP is now connected, removeProtocol keeps
                        // the Tandem functions.
                        removeProtocol(Protocol.TANDEM_BT);
                    } else if (protocol == Protocol.SCALAR) {
                        if (!isOobeState() && tandemBt != null) {
                            tandemBt.shutdown();
                            getSettingsTree().clear();
                            getControllers().resetForConnection();
                            // Example: with {TANDEM_BT} connected and no Tandem IP, adding SCALAR
                            // outside OOBE shuts the SPP session, clears the settings tree, resets
                            // the controllers and leaves {SCALAR}. Here the Tandem functions are
                            // cleared, and the event carries {TANDEM_BT} as the previous set.
                            removeProtocol(Protocol.TANDEM_BT);
                        }
                    }
                } else if (connectedProtocols.contains(Protocol.TANDEM_BLE)) {
                    Tandem tandemBle = device.getTandem(Transport.BLE);
                    // Only Scalar displaces a BLE Tandem link; a Tandem IP arriving while BLE is
                    // connected leaves BLE in place.
                    if (protocol == Protocol.SCALAR) {
                        if (!isOobeState() && tandemBle != null) {
                            tandemBle.shutdown();
                            getSettingsTree().clear();
                            getControllers().resetForConnection();
                            removeProtocol(Protocol.TANDEM_BLE);
                        }
                    }
                }
                // Notify that the protocol became ready
                BusProvider.getBus().post(new ProtocolReadyEvent(device.getId(), protocol, previousSet));
            }

            // Scalar は初回コネクトが完了された時点でSetupFlagをclearする
            if (protocol == Protocol.SCALAR) {
                setSetupFlag(false);
            }
        }
    }

    /**
     * Callers must hold the connectedProtocols lock; the guarded set itself is handed to both the
     * player model and the controllers.
     */
    private void refreshControllers() {
        playerModel.setProtocols(connectedProtocols);
        controllers.refreshForProtocols(connectedProtocols);
    }

    /**
     * Does nothing for a protocol that is not connected, so the functions stay untouched in that
     * case.
     */
    public void removeProtocol(Protocol protocol) {
        if (!isProtocolConnected(protocol)) {
            return;
        }

        synchronized (connectedProtocols) {
            connectedProtocols.remove(protocol);
            refreshControllers();
        }

        // The Tandem functions are shared by all Tandem transports (Functions.removeProtocol
        // clears them for any of them), so losing Bluetooth or BLE keeps them while Tandem IP
        // still feeds them.
        if ((protocol == Protocol.TANDEM_BT || protocol == Protocol.TANDEM_BLE) && isProtocolConnected(Protocol.TANDEM_IP)) {
            // IP currently connected, so what follows is not needed
            return;
        }

        functions.removeProtocol(protocol);
    }

    public Set<Protocol> getConnectedProtocols() {
        synchronized (connectedProtocols) {
            return new HashSet<>(connectedProtocols);
        }
    }

    public boolean isProtocolConnected(final Protocol protocol) {
        synchronized (connectedProtocols) {
            return connectedProtocols.contains(protocol);
        }
    }

    /**
     * Posts a DashboardPanelLoadCompleteEvent on every call, even when the protocol was already
     * recorded as ready.
     */
    public void addReadyProtocol(Protocol protocol) {
        readyProtocols.add(protocol);
        BusProvider.getBus().post(new DashboardPanelLoadCompleteEvent(device.getId(), protocol));
    }

    public boolean isProtocolReady(Protocol protocol) {
        return readyProtocols.contains(protocol);
    }

    /**
     * Empties every function list and the loaded-protocol set in functions; the connected set here
     * is left as it is.
     */
    public void clearFunctions() {
        functions.clearAll();
    }

    public void releaseResources() {
        notificationListeners.stopAll();
        controllers.stopPlayers();
    }

    public void setGoogleHomeAppActivationStatus(GoogleHomeAppActivationStatus status) {
        this.googleHomeAppActivationStatus = status;
    }

    public GoogleHomeAppActivationStatus getGoogleHomeAppActivationStatus() {
        return this.googleHomeAppActivationStatus;
    }



    public void setAlexaRegistered(boolean registered){
        alexaRegistered = registered;
    }

    public AlexaStatus getAlexaStatus() {
        return alexaStatus;
    }

    public String getAlexaDeviceId() {
        return alexaStatus.getRegistrationToken();
    }

    public boolean isAlexaRegistered() {
        return alexaStatus.isRegistrationDone();
    }

    public AlexaStatus.RegistrationStatus getAlexaRegistrationStatus() {
        return alexaStatus.getRegistrationStatus();
    }


    public void setLastBtSelected(final LastBtSelected lastBtSelected) {
        this.lastBtSelected = lastBtSelected;
    }

    public LastBtSelected getLastBtSelected() {
        return lastBtSelected;
    }

    /**
     * Reads the capability's vendor name, which is the field sendToDevice writes.
     */
    public String getDeviceVersion() {
        Capability capabilitySpec = device.getCapability();
        return capabilitySpec.getVendorName();
    }

    /**
     * Applies only to the mobile device and only to a non-empty version; otherwise the capability
     * is left unchanged.
     */
    public void sendToDevice(final String version) {
        if (!isMobileDevice()) {
            return;
        }

        if (TextUtils.isEmpty(version)) {
            return;
        }

        Capability capabilitySpec = device.getCapability();
        capabilitySpec.setVendorName(version);
    }

    public BatteryInformationManager getBatteryInformationManager() {
        return batteryInformationManager;
    }

    public PlayerModel getPlayerModel() {
        return playerModel;
    }

    /**
     * Duplicates are kept; hasModelFeature only tests whether a feature is present.
     */
    public void addModelFeature(final ModelFeature modelFeature) {
        if (modelFeatures == null) {
            modelFeatures = new ArrayList<>();
        }
        modelFeatures.add(modelFeature);
    }

    public boolean hasModelFeature(final ModelFeature modelFeature) {
        return (modelFeatures != null && modelFeatures.contains(modelFeature));
    }

    public MultiPointInformation getMultiPointInformation() {
        return multiPointInformation;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public List<ConnectSystemInfo.SupportedNetworkSettingType> getSupportedNetworkSettingTypes() {
        return supportedNetworkSettingTypes;
    }

    public void setSupportedNetworkSettingTypes(
            List<ConnectSystemInfo.SupportedNetworkSettingType> types) {
        supportedNetworkSettingTypes = types;
    }


    public DashboardModel getDashboardModel() {
        return dashboardModel;
    }

    public Controllers getControllers() {
        return controllers;
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ProductCategory productCategory) {
        this.productCategory = productCategory;
    }

    public Device getDevice() {
        return device;
    }

    public VolumeModel getVolumeModel() {
        // Passes no playback service; if this is the first call on a mobile device, the local
        // volume model is built without one, and later calls that pass a service still get that
        // cached model.
        return getVolumeModel(null);
    }

    public VolumeModel getVolumeModel(PlaybackService playbackService) {
        // The playback service matters only on the first call and only for the mobile device;
        // after that the same instance is returned.
        if (volumeModel == null) {
            if (isMobileDevice()) {
                volumeModel = new LocalPlayerVolumeModel(this,playbackService);
            } else {
                volumeModel = new VolumeModel(this);
            }
        }
        return volumeModel;
    }

    public FwUpdateInfo getFwUpdateInfo() {
        return fwUpdateInfo;
    }

    public PowerManager getPowerManager() {
        return powerManager;
    }

    public Functions getFunctions() {
        return functions;
    }

    public SettingsTree getSettingsTree() {
        return settingsTree;
    }

    public NotificationListeners getNotificationListeners() {
        return notificationListeners;
    }

    /**
     * True once the device reported zones: its functions and players then live in the zone device
     * models of its ZoneModel.
     */
    public boolean isZoneDevice() {
        return flagZ;
    }

    public void setZoneDevice(boolean zoneDevice) {
        this.flagZ = zoneDevice;
    }

    /**
     * True when the Tandem model info reports a car device; false without a Tandem session or
     * model info.
     */
    public boolean hasTandemModelFlagK() {
        Tandem tandem = device.getTandem();
        if (tandem == null){
            return false;
        }
        ModelInfo modelInfo = tandem.getCapability().modelInfo;
        if (modelInfo != null) {
            return modelInfo.isCarDevice();
        }
        return false;
    }

    /**
     * True for the one car model that counts as car audio (ModelInfo.isCarAudio); false without a
     * tandem connection or model info.
     */
    public boolean isCarAudio() {
        ModelInfo modelInfo = getTandemModelInfo();
        return modelInfo != null && modelInfo.isCarAudio();
    }

    /**
     * True for headphones (ModelInfo.isMdr); false without a tandem connection or model info.
     */
    public boolean isMdrDevice() {
        ModelInfo modelInfo = getTandemModelInfo();
        return modelInfo != null && modelInfo.isMdr();
    }

    /**
     * Shared lookup for isCarAudio and isMdrDevice: null when no Tandem session exists or the
     * session has no model info.
     */
    private ModelInfo getTandemModelInfo() {
        Tandem tandem = device.getTandem();
        if (tandem == null) {
            return null;
        }
        return tandem.getCapability().modelInfo;
    }

    /**
     * Same lookup as hasTandemModelFlagK, answering the model info's hasFlagY.
     */
    public boolean hasTandemModelFlagY() {
        Tandem tandem = device.getTandem();
        if (tandem == null){
            return false;
        }
        ModelInfo modelInfo = tandem.getCapability().modelInfo;
        if (modelInfo != null) {
            return modelInfo.hasFlagY();
        }
        return false;
    }

    /**
     * Same lookup, answering the model info's hasFlagR.
     */
    public boolean hasTandemModelFlagR() {
        Tandem tandem = device.getTandem();
        if (tandem == null){
            return false;
        }
        ModelInfo modelInfo = tandem.getCapability().modelInfo;
        if (modelInfo != null) {
            return modelInfo.hasFlagR();
        }
        return false;
    }

    /**
     * Set only through setDashboardLoaded; nothing in this class sets it back to false.
     */
    private boolean dashboardLoaded = false;

    public boolean isDashboardLoaded() {
        return dashboardLoaded;
    }

    private boolean ready = false;
    public boolean isReady() {
        return ready;
    }

    public boolean isAlexaFlagA(){
        return alexaRegistered;
    }

    /**
     * Decided by the runtime type of the wrapped device; getVolumeModel and sendToDevice branch on
     * this.
     */
    public boolean isMobileDevice() {
        return (device instanceof com.draratro.songpal.app.model.device.MobileDevice);
    }

    /**
     * Checks run in order. With no BLE device the answer is false, and it is also false once setup
     * is done or the device is in a group. A device that supports Tandem Bluetooth or BLE needs
     * the phone on a known Wi-Fi SSID and a BLE capability with audio output. Every other device
     * needs setup. Example: a Tandem BLE device with audio output, not set up, while the phone has
     * no SSID, gives false.
     */
    public boolean isSetupNeeded() {
        if (device.getBleDevice() == null) {
            return false;
        }

        if (device.isSetupDone() || device.isInGroup()) {
            return false;
        }

        if (device.getCapability().hasProtocol(Protocol.TANDEM_BT) || device.getCapability().hasProtocol(Protocol.TANDEM_BLE)) {
            if (WifiUtil.getCurrentSsid() == null) {
                return false;
            }

            if (device.getCapability().getBleCapability() == null || !device.getCapability().getBleCapability().getHasAudioOutput()) {
                return false;
            }
            return true;
        }

        return true;
    }

    /**
     * Decides which BLE setup flow applies to this device.
     */
    public SetupAction getSetupAction() {
        // Order of choice: on Wi-Fi, a missing BLE capability gives NONE, and audio output or
        // Wi-Fi setup support gives the Wi-Fi flow. If neither holds, or the phone is off Wi-Fi,
        // the device's Wi-Fi being off comes next. After that, a stored mobile Bluetooth address
        // picks auto pairing, and without one the result is manual pairing.
        if (isSetupNeeded()) {
            BleCapability bleCapability = device.getCapability().getBleCapability();
            if (WifiUtil.isWifiConnected()) {
                if (bleCapability == null) {
                    return SetupAction.NONE;
                }
                if (bleCapability.getHasAudioOutput() || bleCapability.isWifiSetupSupported()) {
                    return SetupAction.BLE_SETUP_WIFI_CONNECTION;
                }
            }
            if (bleCapability != null && !bleCapability.isWifiEnabled()) {
                return SetupAction.BLE_SETUP_NEED_TO_TURN_ON_WIFI;
            }
            if (BtAddressPreference.hasMobileBtAddress()) {
                return SetupAction.BLE_SETUP_BT_AUTO_PAIRING;
            }
            return SetupAction.BLE_SETUP_BT_MANUAL_PAIRING;
        }
        return SetupAction.NONE;
    }

    public void setSetupFlag(boolean flag){
        setupFlag = flag;
    }

    public boolean getSetupFlag(){
        return setupFlag;
    }

    /**
     * Posts a SetupAlexaOoBEEvent on every call, even when the value is unchanged.
     */
    public void setAlexaOobeSetup(boolean flag){
        alexaOobeSetup = flag;
        BusProvider.getBus().post(new SetupAlexaOoBEEvent(alexaOobeSetup));
    }

    public boolean isAlexaOobeSetup(){
        return  alexaOobeSetup;
    }

    /**
     * Posts a SetupOoBEEvent on every call, even when the value is unchanged.
     */
    public void setOobeSetup(boolean flag){
        oobeSetup = flag;
        BusProvider.getBus().post(new SetupOoBEEvent(oobeSetup));
    }

    public boolean isOobeSetup(){
        return oobeSetup;
    }

    public EciaPresenter getEciaPresenter() {
        return eciaPresenter;
    }

    public void setModelFeatures(List<ModelFeature> modelFeatures) {
        this.modelFeatures = modelFeatures;
    }

    public void setFlagZ(boolean flag){
        flagZ = flag;
    }

    public boolean getFlagZ() {
        return flagZ;
    }

    /**
     * Public so any caller can mark the model changed before observers are notified.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public BtBcGroupModel getBtBcGroupModel() {
        return btBcGroupModel;
    }

    /**
     * Nothing in the code marks a device as special (one whose features the app restricts):
     * false.
     */
    public boolean isSpecialDevice() {
        return false;
    }

    /** The app's features are restricted for special devices only. */
    public boolean needsRestriction() {
        return isSpecialDevice();
    }

    /**
     * A new Tandem connection needs fresh controllers: true while the device's Tandem protocol is
     * not yet connected on this model.
     */
    public boolean isResetRequired() {
        final Tandem tandem = device.getTandem();
        return tandem != null && !isProtocolConnected(DeviceUtil.toProtocol(tandem));
    }

    /** The sound settings can be browsed when the Tandem session reports them supported. */
    public boolean isSoundControllerAvailable() {
        final Tandem tandem = device.getTandem();
        return tandem != null && tandem.getCapability().isSoundSettingSupported();
    }

    /** True while a popup message of the device is pending or shown. */
    public boolean hasDevicePopupMessage() {
        if (controllers == null) {
            return false;
        }
        final DevicePopupMessageController controller = controllers.getDevicePopupMessageController();
        return controller != null && (controller.isPending() || controller.isShown());
    }

    /** Nothing in the code reports whether the device can take satellite speakers: false. */
    public boolean isSatellitable() {
        return false;
    }
}
