package com.draratro.stubs.group;

import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.action;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.el;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.fault;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.arg;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.escape;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.unescape;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.readAll;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.reply;
import static com.draratro.songpal.upnp.standin.MediaRendererStandIn.response;

import com.draratro.songpal.upnp.device.ServiceType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN (not the real thing): the UPnP side of a Wi-Fi speaker that can form a multi-room group,
 * since no such speaker can be had here. A small HTTP server on loopback serves the speaker's device
 * description (a media renderer with the group service; when given the base URL of a web API, such
 * as the one of the Wi-Fi speaker stand-in, it names that web API too) and answers the group
 * service's SOAP actions from its own group state: X_GetState reports it, X_Start makes this
 * speaker the master of a group of the slaves it names (its state goes to SINGING, under a new
 * session id), X_Entry adds slaves, X_Leave removes them (the group ends without slaves),
 * X_SetGroupName names the group and X_Abort ends it; a master's X_ChangeGroupVolume changes the
 * volume of each of the group's speakers by the steps given and X_SetGroupMute mutes or unmutes
 * each (a speaker with a web API through that API, which tells its clients, another in its own
 * volume and mute); an action it does not know is refused (401).
 * When a test asks, it is already the master of a group (formGroup), as one formed before the app
 * looks. An event subscription gets the group state at once and again on each change, as the
 * LastChange of a GENA NOTIFY sent to the subscriber's CALLBACK URL. When a test asks
 * (holdAnswers), it acts on the group actions that change its state and tells its subscribers at
 * once, but answers them only once the test lets it (releaseAnswers), so that the app hears of the
 * change before the answer. It plays no sound.
 * <p>
 * When a test asks (offerMultiChannel), it is also a speaker that can pair with another for stereo
 * or surround: its description names the multi-channel service (and an AVTransport service, as a
 * renderer has, which it does not answer) and that service answers from the speaker's own
 * multi-channel state: X_GetCapability the capabilities and pair id it was given, X_GetState the
 * state (with each player's model and friendly name, as that speaker's description tells them),
 * X_Start makes it the master of a group of the type and players named (refused unless idle,
 * of a type it can form, with the players the type needs: one other for STEREO, two for
 * SURROUND_DOUBLE_REAR), X_PlayReactionSound is taken, X_ChangeLR puts the players given on its
 * left and right (itself told as no player, as X_Start names none for the master's side), X_Abort
 * ends the group (IDLE, with no type, name or players); other actions are refused.
 * It remembers each group X_Start forms, in the order formed (type, name, players and their model
 * and friendly name, as X_GetState tells them): X_GetAllGroupMemory tells them, X_GetState the
 * current group's index among them, X_StartByGroupMemory forms the one at the index given again
 * (refused as X_Start is, or when there is none), and X_SetGroupName renames it (and the current
 * group, when it is that one); X_ChangeLR changes the current group's memory too. It sends no
 * multi-channel events: the app asks for the state.
 * When a test asks further (takeMultiChannelSubscriptions), that service takes event subscriptions
 * as the group service does; each gets only a first event with the state, sent again until the
 * subscriber takes it.
 * That service also keeps the speaker's calibration (each channel's distance and level, and the
 * calibration method): X_GetOffsetTimeByDistance and X_GetOffsetLevel tell it, and
 * X_SetOffsetTimeByDistance and X_SetOffsetLevel change it.
 */
public final class GroupSpeakerStandIn {

    private static final String GROUP = ServiceType.ServiceClass.GROUP.getUrn() + ":1";
    private static final String MULTI_CHANNEL = ServiceType.ServiceClass.MULTI_CHANNEL.getUrn() + ":1";
    /** The speakers on loopback by UDN: a master reaches its slaves' volume and mute through them. */
    private static final Map<String, GroupSpeakerStandIn> SPEAKERS = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final String modelName;
    private final String friendlyName;
    private final String udn;
    private final String webApiBaseUrl;
    private final List<String> actions = new CopyOnWriteArrayList<>();
    /** SID -> CALLBACK URL of each event subscription. */
    private final Map<String, URL> subscribers = new ConcurrentHashMap<>();
    private final Map<String, Integer> eventKeys = new ConcurrentHashMap<>();
    /** SID of each multi-channel event subscription -> whether its subscriber took the first event. */
    private final Map<String, Boolean> mcSubscriptions = new ConcurrentHashMap<>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();
    /** While set, the answers to the actions that change the group wait for it (holdAnswers). */
    private volatile CountDownLatch answersHeld;

    // The speaker's group state.
    private String groupState = "IDLE";
    private String groupName = "";
    private String slaveList = "";
    private String sessionId = "";
    // Its volume and mute, for a speaker without a web API (one with a web API keeps them there).
    private int volume = 10;
    private boolean mute;

    // The speaker's multi-channel state; capabilities null while the service is not offered.
    private String mcCapabilities;
    private String pairId = "";
    private String mcState = "IDLE";
    private String mcGroupType = "NONE";
    private String mcGroupName = "";
    private String leftPlayer = "";
    private String rightPlayer = "";
    /** The groups X_Start formed: type, name, left player and its information, right player and its information. */
    private final List<String[]> groupMemory = new ArrayList<>();
    private int groupMemoryIndex = -1;

    /**
     * @param webApiBaseUrl the web API the description names, or null for a speaker that has the
     *                      group service only
     */
    public GroupSpeakerStandIn(String modelName, String friendlyName, String udn, String webApiBaseUrl)
            throws IOException {
        this.modelName = modelName;
        this.friendlyName = friendlyName;
        this.udn = udn;
        this.webApiBaseUrl = webApiBaseUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dd.xml", this::serveDescription);
        server.createContext("/group/control", this::serveControl);
        server.createContext("/group/event", this::serveEvent);
        server.createContext("/mc/control", this::serveMultiChannel);
        server.start();
        SPEAKERS.put(udn, this);
    }

    public String getUdn() {
        return udn;
    }

    public String descriptionUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dd.xml";
    }

    public void stop() {
        SPEAKERS.remove(udn, this);
        releaseAnswers();
        server.stop(0);
        notifier.shutdownNow();
    }

    /** The group actions the speaker has had, as "action(argument=value,...)", in order. */
    public List<String> getActions() {
        return actions;
    }

    public synchronized String getGroupState() {
        return groupState;
    }

    public synchronized String getGroupName() {
        return groupName;
    }

    public synchronized String getSlaveList() {
        return slaveList;
    }

    /** The mute of a speaker without a web API (one with a web API keeps it there). */
    public synchronized boolean isMuted() {
        return mute;
    }

    /**
     * When a test asks: the speaker is already the master of a group of the slaves named (UDNs,
     * comma-separated), as one the user formed earlier; subscribers are told.
     */
    public void formGroup(String name, String slaves) {
        synchronized (this) {
            groupName = name;
            slaveList = slaves;
            sessionId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000));
            groupState = "SINGING";
        }
        notifyChange();
    }

    /** From now on the speaker answers the actions that change its group only after releaseAnswers. */
    public void holdAnswers() {
        answersHeld = new CountDownLatch(1);
    }

    /** The answers held back go out, and later ones at once. */
    public void releaseAnswers() {
        CountDownLatch held = answersHeld;
        answersHeld = null;
        if (held != null) held.countDown();
    }

    /**
     * The speaker offers the multi-channel service from now on (before the app reads its
     * description), with these capabilities (comma-separated, such as "STEREO") and pair id.
     */
    public synchronized void offerMultiChannel(String capabilities, String pairId) {
        this.mcCapabilities = capabilities;
        this.pairId = pairId;
    }

    public synchronized String getMultiChannelState() {
        return mcState;
    }

    /** The multi-channel service takes event subscriptions from now on (before the app subscribes). */
    public void takeMultiChannelSubscriptions() {
        server.createContext("/mc/event", this::serveMultiChannelEvent);
    }

    /** The SIDs of the multi-channel event subscriptions whose subscriber took the first event. */
    public Set<String> getMultiChannelSubscriptions() {
        Set<String> taken = new HashSet<>();
        mcSubscriptions.forEach((sid, first) -> {
            if (first) taken.add(sid);
        });
        return taken;
    }

    private void serveDescription(HttpExchange ex) throws IOException {
        String webApi = webApiBaseUrl == null ? "" :
                "<av:X_ScalarWebAPI_DeviceInfo><av:X_ScalarWebAPI_Version>1.0</av:X_ScalarWebAPI_Version>"
                + "<av:X_ScalarWebAPI_BaseURL>" + webApiBaseUrl + "</av:X_ScalarWebAPI_BaseURL>"
                + "<av:X_ScalarWebAPI_ServiceList><av:X_ScalarWebAPI_ServiceType>guide</av:X_ScalarWebAPI_ServiceType>"
                + "<av:X_ScalarWebAPI_ServiceType>system</av:X_ScalarWebAPI_ServiceType>"
                + "<av:X_ScalarWebAPI_ServiceType>audio</av:X_ScalarWebAPI_ServiceType>"
                + "<av:X_ScalarWebAPI_ServiceType>avContent</av:X_ScalarWebAPI_ServiceType>"
                + "</av:X_ScalarWebAPI_ServiceList></av:X_ScalarWebAPI_DeviceInfo>";
        reply(ex, 200, "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:av=\"urn:schemas-webapi:av\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + friendlyName + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer><modelName>" + modelName + "</modelName>"
                + "<UDN>" + udn + "</UDN>" + webApi + "<serviceList>"
                + "<service><serviceType>" + GROUP + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:Group</serviceId>"
                + "<SCPDURL>/group/scpd.xml</SCPDURL><controlURL>/group/control</controlURL>"
                + "<eventSubURL>/group/event</eventSubURL></service>" + multiChannelServices()
                + "</serviceList></device></root>");
    }

    private synchronized String multiChannelServices() {
        if (mcCapabilities == null) {
            return "";
        }
        return "<service><serviceType>" + MULTI_CHANNEL + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:MultiChannel</serviceId>"
                + "<SCPDURL>/mc/scpd.xml</SCPDURL><controlURL>/mc/control</controlURL>"
                + "<eventSubURL>/mc/event</eventSubURL></service>"
                + "<service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                + "<SCPDURL>/avt/scpd.xml</SCPDURL><controlURL>/avt/control</controlURL>"
                + "<eventSubURL>/avt/event</eventSubURL></service>";
    }

    /**
     * SUBSCRIBE with a CALLBACK starts a subscription (its first event follows), with a SID renews
     * one; UNSUBSCRIBE ends it. An unknown SID is refused (412).
     */
    private void serveEvent(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        String sid = ex.getRequestHeaders().getFirst("SID");
        String callback = ex.getRequestHeaders().getFirst("CALLBACK");
        int status = 200;
        if ("SUBSCRIBE".equals(ex.getRequestMethod()) && sid == null && callback != null) {
            sid = "uuid:" + UUID.randomUUID();
            subscribers.put(sid, new URL(callback.replace("<", "").replace(">", "").trim()));
            eventKeys.put(sid, 0);
            ex.getResponseHeaders().set("SID", sid);
            ex.getResponseHeaders().set("TIMEOUT", "Second-1800");
            final String newSid = sid;
            notifier.execute(() -> sendEvent(newSid));
        } else if ("SUBSCRIBE".equals(ex.getRequestMethod()) && sid != null && subscribers.containsKey(sid)) {
            ex.getResponseHeaders().set("SID", sid);
            ex.getResponseHeaders().set("TIMEOUT", "Second-1800");
        } else if ("UNSUBSCRIBE".equals(ex.getRequestMethod()) && sid != null && subscribers.remove(sid) != null) {
            eventKeys.remove(sid);
        } else {
            status = 412;
        }
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    /** As serveEvent, for the multi-channel service; the first event is sent until it is taken. */
    private void serveMultiChannelEvent(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        String sid = ex.getRequestHeaders().getFirst("SID");
        String callback = ex.getRequestHeaders().getFirst("CALLBACK");
        int status = 200;
        if ("SUBSCRIBE".equals(ex.getRequestMethod()) && sid == null && callback != null) {
            String newSid = "uuid:" + UUID.randomUUID();
            URL url = new URL(callback.replace("<", "").replace(">", "").trim());
            mcSubscriptions.put(newSid, false);
            ex.getResponseHeaders().set("SID", newSid);
            ex.getResponseHeaders().set("TIMEOUT", "Second-1800");
            notifier.execute(() -> sendFirstMultiChannelEvent(newSid, url));
        } else if ("SUBSCRIBE".equals(ex.getRequestMethod()) && sid != null && mcSubscriptions.containsKey(sid)) {
            ex.getResponseHeaders().set("SID", sid);
            ex.getResponseHeaders().set("TIMEOUT", "Second-1800");
        } else if (!"UNSUBSCRIBE".equals(ex.getRequestMethod()) || sid == null || mcSubscriptions.remove(sid) == null) {
            status = 412;
        }
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    /** The multi-channel state as the first event, sent again (for up to 5 s) until the subscriber takes it. */
    private void sendFirstMultiChannelEvent(String sid, URL callback) {
        String state;
        synchronized (this) {
            state = mcState;
        }
        byte[] body = ("<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">"
                + "<e:property><X_State>" + state + "</X_State></e:property></e:propertyset>")
                .getBytes(StandardCharsets.UTF_8);
        try {
            for (int i = 0; i < 100 && mcSubscriptions.containsKey(sid); i++) {
                if (sendNotify(callback, sid, 0, body) == 200) {
                    mcSubscriptions.replace(sid, false, true);
                    return;
                }
                Thread.sleep(50);
            }
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        }
    }

    /** Tells every subscriber the group state. */
    private void notifyChange() {
        for (String sid : subscribers.keySet()) {
            notifier.execute(() -> sendEvent(sid));
        }
    }

    /** One GENA NOTIFY with the group state as its LastChange; a subscriber that is gone is left. */
    private void sendEvent(String sid) {
        URL callback = subscribers.get(sid);
        Integer key = eventKeys.get(sid);
        if (callback == null || key == null) {
            return;
        }
        eventKeys.put(sid, key + 1);
        String lastChange;
        synchronized (this) {
            lastChange = "<Event><InstanceID val=\"0\">"
                    + "<X_GroupState val=\"" + groupState + "\"/><X_GroupName val=\"" + escape(groupName) + "\"/>"
                    + "<X_GroupMode val=\"GROUP\"/><X_SlaveList val=\"" + slaveList + "\"/>"
                    + "<X_PowerState val=\"ON\"/><X_Discoverable val=\"YES\"/><X_WirelessState val=\"UP\"/>"
                    + "</InstanceID></Event>";
        }
        byte[] body = ("<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">"
                + "<e:property><LastChange>" + escape(lastChange) + "</LastChange></e:property></e:propertyset>")
                .getBytes(StandardCharsets.UTF_8);
        sendNotify(callback, sid, key, body);
    }

    /** One GENA NOTIFY; the status the subscriber answered, or -1 when it is not listening (any more). */
    public static int sendNotify(URL callback, String sid, int key, byte[] body) {
        int port = callback.getPort() < 0 ? 80 : callback.getPort();
        try (Socket socket = new Socket(callback.getHost(), port)) {
            String head = "NOTIFY " + callback.getFile() + " HTTP/1.1\r\nHOST: " + callback.getHost() + ":" + port
                    + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\n"
                    + "SID: " + sid + "\r\nSEQ: " + key + "\r\nCONTENT-LENGTH: " + body.length
                    + "\r\nCONNECTION: close\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            String answer = new String(readAll(socket.getInputStream()), StandardCharsets.US_ASCII);
            return Integer.parseInt(answer.split(" ", 3)[1]);
        } catch (IOException | RuntimeException gone) {
            return -1;
        }
    }

    private void serveControl(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String action = action(ex, GROUP);
        if (action == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        int error = 0;
        String members = null; // the speakers a group volume change or mute goes to, and the change
        String change = null;
        synchronized (this) {
            switch (action) {
                case "X_GetState":
                    out.append(el("GroupMode", "GROUP"))
                            .append(el("GroupName", groupName))
                            .append(el("GroupState", groupState))
                            .append(el("MasterSessionID", sessionId))
                            .append(el("SlaveList", slaveList))
                            .append(el("Discoverable", "YES"))
                            .append(el("PowerState", "ON"))
                            .append(el("WirelessState", "UP"));
                    actions.add(action);
                    break;
                case "X_Start":
                    String slaves = unescape(arg(body, "SlaveList"));
                    if (!"IDLE".equals(groupState) || slaves.isEmpty()) {
                        error = 402;
                        break;
                    }
                    groupName = unescape(arg(body, "GroupName"));
                    slaveList = slaves;
                    sessionId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000));
                    groupState = "SINGING";
                    actions.add(action + "(GroupMode=" + unescape(arg(body, "GroupMode")) + ",GroupName=" + groupName
                            + ",SlaveList=" + slaveList + ")");
                    break;
                case "X_Entry":
                case "X_Leave":
                    if (!"SINGING".equals(groupState) || !sessionId.equals(arg(body, "MasterSessionID").trim())) {
                        error = 402;
                        break;
                    }
                    String changed = unescape(arg(body, "SlaveList"));
                    slaveList = "X_Entry".equals(action) ? join(slaveList, changed) : without(slaveList, changed);
                    if (slaveList.isEmpty()) {
                        groupState = "IDLE";
                        sessionId = "";
                    }
                    actions.add(action + "(SlaveList=" + changed + ")");
                    break;
                case "X_SetGroupName":
                    groupName = unescape(arg(body, "GroupName"));
                    actions.add(action + "(GroupName=" + groupName + ")");
                    break;
                case "X_Abort":
                    groupState = "IDLE";
                    slaveList = "";
                    sessionId = "";
                    actions.add(action);
                    break;
                case "X_ChangeGroupVolume":
                case "X_SetGroupMute":
                    change = arg(body, "X_ChangeGroupVolume".equals(action) ? "GroupVolume" : "GroupMute").trim();
                    if (!"SINGING".equals(groupState) || !change.matches("[-+]?\\d+")) {
                        error = 402;
                        break;
                    }
                    members = udn + "," + slaveList;
                    actions.add(action + "(" + change + ")");
                    break;
                default:
                    error = 401;
                    break;
            }
        }
        if (error != 0) {
            reply(ex, 500, fault(error, error == 401 ? "Invalid Action" : "Invalid Args"));
            return;
        }
        // A group volume change or mute goes to the master and each of its slaves, as each one's own.
        for (String member : members == null ? new String[0] : members.split(",")) {
            GroupSpeakerStandIn speaker = SPEAKERS.get(member);
            if (speaker != null) speaker.take(action, Integer.parseInt(change));
        }
        if (!"X_GetState".equals(action) && members == null) {
            notifyChange();
            CountDownLatch held = answersHeld;
            try {
                if (held != null) held.await();
            } catch (InterruptedException stopped) {
                Thread.currentThread().interrupt();
            }
        }
        reply(ex, 200, response(GROUP, action, out));
    }

    /**
     * The speaker takes a group volume change (X_ChangeGroupVolume) or mute (X_SetGroupMute) as its
     * own: one with a web API through that API, which tells its clients; another in its own state.
     */
    private void take(String action, int value) throws IOException {
        boolean volumeChange = "X_ChangeGroupVolume".equals(action);
        if (webApiBaseUrl == null) {
            synchronized (this) {
                if (volumeChange) volume = Math.max(0, Math.min(50, volume + value));
                else mute = value != 0;
            }
            return;
        }
        String request = volumeChange
                ? "{\"method\":\"setAudioVolume\",\"params\":[{\"volume\":\"" + (value < 0 ? "" : "+") + value
                : "{\"method\":\"setAudioMute\",\"params\":[{\"mute\":\"" + (value != 0 ? "on" : "off");
        HttpURLConnection api = (HttpURLConnection) new URL(webApiBaseUrl + "/audio").openConnection();
        api.setRequestMethod("POST");
        api.setDoOutput(true);
        try (OutputStream out = api.getOutputStream()) {
            out.write((request + "\",\"output\":\"\"}],\"id\":1,\"version\":\"1.1\"}").getBytes(StandardCharsets.UTF_8));
        }
        readAll(api.getInputStream());
    }

    private void serveMultiChannel(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String action = action(ex, MULTI_CHANNEL);
        if (action == null) {
            return;
        }
        if (action.matches("X_(Get|Set)Offset(TimeByDistance|Level)")) {
            reply(ex, 200, response(MULTI_CHANNEL, action, offsets(action, body)));
            return;
        }
        StringBuilder out = new StringBuilder();
        int error = 0;
        synchronized (this) {
            switch (action) {
                case "X_GetCapability":
                    out.append(el("Capability", mcCapabilities)).append(el("PairID", pairId));
                    break;
                case "X_GetState":
                    out.append(el("State", mcState)).append(el("GroupType", mcGroupType))
                            .append(el("GroupName", mcGroupName)).append(el("GroupMemoryCurrentIndex", String.valueOf(groupMemoryIndex)))
                            .append(el("LeftPlayer", leftPlayer)).append(el("LeftPlayerInfo", playerInfo("playerInfo", leftPlayer)))
                            .append(el("RightPlayer", rightPlayer)).append(el("RightPlayerInfo", playerInfo("playerInfo", rightPlayer)));
                    break;
                case "X_GetAllGroupMemory":
                    StringBuilder memory = new StringBuilder("<groupMemoryList>");
                    for (String[] group : groupMemory) {
                        memory.append("<groupMemory>").append(el("groupType", group[0])).append(el("groupName", group[1]))
                                .append(el("leftPlayer", group[2])).append(group[3])
                                .append(el("rightPlayer", group[4])).append(group[5]).append("</groupMemory>");
                    }
                    out.append(el("GroupMemory", memory + "</groupMemoryList>"));
                    break;
                case "X_StartByGroupMemory":
                    int index = memoryIndex(body);
                    if (!"IDLE".equals(mcState) || index < 0) {
                        error = 402;
                        break;
                    }
                    String[] remembered = groupMemory.get(index);
                    mcState = "ACTIVE";
                    mcGroupType = remembered[0];
                    mcGroupName = remembered[1];
                    leftPlayer = remembered[2];
                    rightPlayer = remembered[4];
                    groupMemoryIndex = index;
                    actions.add(action + "(Index=" + index + ")");
                    break;
                case "X_SetGroupName":
                    int renamed = memoryIndex(body);
                    if (renamed < 0) {
                        error = 402;
                        break;
                    }
                    String name = unescape(arg(body, "GroupName"));
                    groupMemory.get(renamed)[1] = name;
                    if (renamed == groupMemoryIndex) mcGroupName = name;
                    actions.add(action + "(Index=" + renamed + ",GroupName=" + name + ")");
                    break;
                case "X_PlayReactionSound":
                    actions.add(action + "(ReactionSound=" + arg(body, "ReactionSound") + ")");
                    break;
                case "X_ChangeLR":
                    if (!"ACTIVE".equals(mcState)) {
                        error = 402;
                        break;
                    }
                    String newLeft = unescape(arg(body, "LeftPlayer"));
                    String newRight = unescape(arg(body, "RightPlayer"));
                    // The speaker itself is no player of its own state, as X_Start leaves its side empty.
                    leftPlayer = newLeft.equals(udn) ? "" : newLeft;
                    rightPlayer = newRight.equals(udn) ? "" : newRight;
                    if (groupMemoryIndex >= 0) {
                        groupMemory.set(groupMemoryIndex, remembered(mcGroupType, mcGroupName, leftPlayer, rightPlayer));
                    }
                    actions.add(action + "(LeftPlayer=" + newLeft + ",RightPlayer=" + newRight + ")");
                    break;
                case "X_Abort":
                    mcState = "IDLE";
                    mcGroupType = "NONE";
                    mcGroupName = "";
                    leftPlayer = "";
                    rightPlayer = "";
                    groupMemoryIndex = -1;
                    actions.add(action);
                    break;
                case "X_Start":
                    String type = arg(body, "GroupType");
                    String left = unescape(arg(body, "LeftPlayer"));
                    String right = unescape(arg(body, "RightPlayer"));
                    int players = (left.isEmpty() ? 0 : 1) + (right.isEmpty() ? 0 : 1);
                    // A stereo pair needs STEREO; a surround group, with its two rear speakers, a front speaker.
                    boolean fits = ("STEREO".equals(type) && players == 1 && can("STEREO"))
                            || ("SURROUND_DOUBLE_REAR".equals(type) && players == 2 && can("SURROUND_DOUBLE_FRONT"));
                    if (!"IDLE".equals(mcState) || !fits) {
                        error = 402;
                        break;
                    }
                    mcState = "ACTIVE";
                    mcGroupType = type;
                    mcGroupName = unescape(arg(body, "GroupName"));
                    leftPlayer = left;
                    rightPlayer = right;
                    groupMemoryIndex = groupMemory.size();
                    groupMemory.add(remembered(type, mcGroupName, left, right));
                    actions.add(action + "(GroupType=" + type + ",GroupName=" + mcGroupName + ",LeftPlayer=" + left
                            + ",RightPlayer=" + right + ")");
                    break;
                default:
                    error = 401;
                    break;
            }
        }
        if (error != 0) {
            reply(ex, 500, fault(error, error == 401 ? "Invalid Action" : "Invalid Args"));
            return;
        }
        reply(ex, 200, response(MULTI_CHANNEL, action, out));
    }

    // The speaker's calibration: each channel's distance (cm) and level (0.1 dB), in the order
    // of OFFSET_CHANNELS, and the calibration method.
    private static final String[] OFFSET_CHANNELS = {"FL", "C", "FR", "SL", "SR", "SW"};
    private final int[] distances = {300, 300, 300, 200, 250, 300};
    private final int[] levels = {0, 0, 0, 0, 0, 0};
    private String calibrationMethod = "EASY";

    /**
     * X_GetOffsetTimeByDistance and X_GetOffsetLevel tell the method and each channel's distance or
     * level; X_SetOffsetTimeByDistance and X_SetOffsetLevel take them all.
     */
    private synchronized StringBuilder offsets(String action, String body) {
        int[] offsets = action.endsWith("Level") ? levels : distances;
        StringBuilder out = new StringBuilder();
        if (action.startsWith("X_Get")) {
            out.append(el("Method", calibrationMethod));
            for (int i = 0; i < offsets.length; i++) {
                out.append(el(OFFSET_CHANNELS[i], String.valueOf(offsets[i])));
            }
            return out;
        }
        calibrationMethod = arg(body, "Method");
        StringBuilder taken = new StringBuilder(action + "(Method=" + calibrationMethod);
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = Integer.parseInt(arg(body, OFFSET_CHANNELS[i]).trim());
            taken.append(",").append(OFFSET_CHANNELS[i]).append("=").append(offsets[i]);
        }
        actions.add(taken + ")");
        return out;
    }

    /**
     * The model and friendly name of the speaker on loopback with this UDN, as its description tells
     * them, in an element of this name; empty for none.
     */
    private static String playerInfo(String element, String player) {
        GroupSpeakerStandIn speaker = SPEAKERS.get(player);
        return speaker == null ? "" : "<" + element + ">" + el("modelName", speaker.modelName)
                + el("friendlyName", speaker.friendlyName) + "</" + element + ">";
    }

    /** A group as it is remembered: type, name, left player and its information, right player and its information. */
    private static String[] remembered(String type, String name, String left, String right) {
        return new String[] {type, name, left, playerInfo("leftPlayerInfo", left), right, playerInfo("rightPlayerInfo", right)};
    }

    /** The Index a request names, when a remembered group is there; -1 otherwise. */
    private int memoryIndex(String body) {
        String index = arg(body, "Index").trim();
        return index.matches("\\d+") && Integer.parseInt(index) < groupMemory.size() ? Integer.parseInt(index) : -1;
    }

    private boolean can(String capability) {
        return ("," + mcCapabilities + ",").contains("," + capability + ",");
    }

    private static String join(String list, String more) {
        StringBuilder joined = new StringBuilder(list);
        for (String uuid : more.split(",")) {
            if (!uuid.isEmpty() && !(("," + list + ",").contains("," + uuid + ","))) {
                joined.append(joined.length() == 0 ? "" : ",").append(uuid);
            }
        }
        return joined.toString();
    }

    private static String without(String list, String gone) {
        StringBuilder left = new StringBuilder();
        for (String uuid : list.split(",")) {
            if (!uuid.isEmpty() && !(("," + gone + ",").contains("," + uuid + ","))) {
                left.append(left.length() == 0 ? "" : ",").append(uuid);
            }
        }
        return left.toString();
    }
}
