/*
 * Sends SSDP M-SEARCH requests and listens for replies and NOTIFY advertisements on a pair of
 * multicast sockets per network interface. applyProperties copies the settings and reopens every
 * socket, and each socket gets its own receiver thread. startSearch then turns packet handling on
 * and queues each request on a scheduled executor. Received packets are parsed, filtered and
 * passed to the StatusProxy as alive or lost devices, while send failures go to the EventEmitter.
 * The receiving flag gates packet handling, and the lock guards the executor, which is replaced
 * whenever sockets are reopened.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class SsdpIO {
    private static final String logTag = "SsdpIO";
    private final InetAddress multicastAddress;
    private final InetSocketAddress multicastEndpoint;
    private final StatusProxy statusProxy;
    private final EventEmitter eventEmitter;
    /**
     * Guards creation, use and shutdown of executor, so sendSearch never schedules on an executor
     * that is being replaced.
     */
    private final Object lock = new Object();
    /**
     * False until startSearch, and cleared by closeSockets and applyProperties, so receiver
     * threads drop packets between a reconfiguration and the next search.
     */
    private boolean receiving = false;
    private ScheduledExecutorService executor;
    /**
     * True when no specific targets were configured or ssdp:all was given; then NOTIFY packets are
     * not filtered by target.
     */
    private boolean searchAll;

    boolean loopbackMode = false;
    int mx = 2;
    Map<String, Boolean> searchTargets = new ConcurrentHashMap<String, Boolean>();
    /**
     * One socket per interface name, used to send M-SEARCH and to receive the unicast responses;
     * the key is "SystemDefaultNIF" when no interface was configured.
     */
    final Map<String, MulticastSocket> searchSockets =
            new ConcurrentHashMap<String, MulticastSocket>();
    /**
     * Sockets bound to port 1900 that join the multicast group to hear NOTIFY advertisements from
     * devices.
     */
    private final Map<String, MulticastSocket> advertiseSockets =
            new ConcurrentHashMap<String, MulticastSocket>();

    SsdpIO(StatusProxy statusProxy, EventEmitter eventEmitter) {
        try {
            multicastAddress = InetAddress.getByName("239.255.255.250");
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
        multicastEndpoint = new InetSocketAddress(
                "239.255.255.250", 1900);
        this.statusProxy = statusProxy;
        this.eventEmitter = eventEmitter;
    }

    private void handlePacket(DatagramPacket packet, NetworkInterface ni) {
        String msg;
        try {
            msg = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DFLogger.logVerbose(logTag, "Failed to decode message: Unsupported encoding.");
            return;
        }
        if (msg.startsWith("M-SEARCH")) {
            // We skip a packet from another UPnP client.
            return;
        }
        boolean isNotify = msg.startsWith("NOTIFY");
        Map<String, List<String>> headers = MessageProcessor.parseHeaders(msg);
        String nts = null;
        if (isNotify) {
            nts = MessageProcessor.getHeader(headers, "NTS");
        }
        // A search response has no NTS and counts as alive; a NOTIFY is alive unless NTS is
        // ssdp:byebye. Example: a NOTIFY with NTS ssdp:alive gives true, and one with ssdp:byebye
        // gives false.
        boolean isAlive = nts == null || !nts.equals("ssdp:byebye");
        String location = null;
        if (isAlive) {
            location = MessageProcessor.getHeader(headers, "LOCATION");
        }
        String usn = MessageProcessor.getHeader(headers, "USN");
        // Example: USN "uuid:abc::urn:x" gives "uuid:abc"; a USN that does not start with uuid:
        // gives null.
        String uuid = MessageProcessor.parseUuid(usn);
        String nt = null;
        if (isAlive) {
            nt = MessageProcessor.getHeader(headers, isNotify ? "NT" : "ST");
        }
        String server = MessageProcessor.getHeader(headers, "SERVER");

        int maxAge = -1;
        if (isAlive) {
            maxAge = MessageProcessor.parseMaxAge(
                    MessageProcessor.getHeader(headers, "CACHE-CONTROL"));
            // An alive packet is kept only if every field and a parsable max-age are present.
            // NOTIFY packets must also match a configured target unless all devices are searched;
            // search responses are not checked against targets.
            if (location == null || usn == null || nt == null || server == null || uuid == null
                    || maxAge == -1 || (isNotify && !searchAll && !searchTargets.containsKey(nt))) {
                return;
            }
        } else if (uuid == null) {
            return;
        }

        String niName = ni != null ? ni.getName() : null;
        if (niName == null) {
            niName = "SystemDefaultNIF";
        }
        DeviceInfo device = new DeviceInfo(niName, usn, uuid, location, server, nt, msg);
        if (isAlive) {
            DFLogger.logVerbose(logTag, "Received alive packet from " + uuid);
            DFLogger.logVerbose(logTag, "MaxAge: " + maxAge);
            statusProxy.deviceAlive(device, maxAge, msg);
        } else {
            DFLogger.logVerbose(logTag, "Received byebye packet from " + uuid);
            statusProxy.deviceLost(uuid, msg);
        }
    }

    private MulticastSocket createSocket(String nIf, boolean advertise) throws IOException {
        MulticastSocket ms;
        if (advertise) {
            // Advertisement sockets bind the SSDP port so multicast NOTIFY traffic reaches them;
            // search sockets use any free port and get unicast replies.
            ms = new MulticastSocket(1900);
            try {
                ms.joinGroup(multicastAddress);
            } catch (IOException e) {
                DFLogger.logError(logTag,
                        "Failed to join Multicast group. Advertisement will not be received.");
            }
        } else {
            ms = new MulticastSocket();
        }
        // MulticastSocket.setLoopbackMode(true) disables loopback, so the flag is inverted:
        // loopbackMode true lets this host's own multicast packets be received.
        ms.setLoopbackMode(!loopbackMode);
        // Empty names and "SystemDefaultNIF" keep the system's default interface; any other name
        // must resolve, or IOException is thrown.
        if (nIf != null && nIf.length() != 0 && !nIf.equals("SystemDefaultNIF")) {
            NetworkInterface ni = NetworkInterface.getByName(nIf);
            if (ni == null) {
                throw new IOException("Interface not found: " + nIf);
            }
            ms.setNetworkInterface(ni);
        }

        // Start receiver thread.
        startReceiver(ms);
        return ms;
    }

    private void shutdownExecutor() {
        synchronized (lock) {
            if (executor != null) {
                executor.shutdown();
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    private void startReceiver(final MulticastSocket ms) {
        new Thread() {
            @Override
            public void run() {
                // One buffer is reused for every packet, since handlePacket decodes it before the
                // next receive; datagrams longer than 1024 bytes are truncated.
                byte[] buf = new byte[1024];
                try {
                    // Zero makes receive block with no timeout, so the loop ends only when receive
                    // throws, as it does once the socket is closed.
                    ms.setSoTimeout(0);
                    do {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        ms.receive(packet);
                        if (receiving) {
                            // Packets are ignored while not searching, e.g. after closeSockets.
                            NetworkInterface ni = ms.getNetworkInterface();
                            handlePacket(packet, ni);
                        }
                    } while (true);
                } catch (InterruptedIOException e) {
                    DFLogger.logVerbose(logTag, "Socket closed.");
                } catch (IOException e) {
                    DFLogger.logVerbose(logTag, "IO Exception, maybe Socket closed.");
                }
            }
        }.start();
    }

    /**
     * Queues three sends of the same packet: at once, after 100 ms and after 300 ms, so a single
     * lost UDP datagram does not lose the request.
     */
    private void sendSearch(final Map.Entry<String, MulticastSocket> socket, byte[] message) {
        try {
            synchronized (lock) {
                if (executor == null) {
                    DFLogger.logDebug(logTag, "M-Search executor is already disposed.");
                    return;
                }
                final DatagramPacket packet =
                        new DatagramPacket(message, message.length, multicastEndpoint);
                Runnable sendTask = new Runnable() {
                    @Override
                    public void run() {
                        sendPacket(socket, packet);
                    }
                };
                try {
                    executor.execute(sendTask);
                    executor.schedule(sendTask, 100, TimeUnit.MILLISECONDS);
                    executor.schedule(sendTask, 300, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException e) {
                    DFLogger.logDebug(logTag, "M-Search executor is already shutdown.");
                }
            }
        } catch (IllegalArgumentException e) {
            DFLogger.logError(logTag, "Failed to create DatagramPacket: " + socket.getKey());
        }
    }

    /**
     * SocketException is a subclass of IOException, so its catch must come first; only that case
     * reports onSocketFailure with the interface name.
     */
    private void sendPacket(Map.Entry<String, MulticastSocket> socket,
            DatagramPacket packet) {
        try {
            socket.getValue().send(packet);
            DFLogger.logVerbose(logTag, "Sent M-Search: " + socket.getKey());
        } catch (SocketException e) {
            DFLogger.logError(logTag, "Failed to send DatagramPacket: " + socket.getKey());
            eventEmitter.onSocketFailure(socket.getKey());
        } catch (IOException e) {
            DFLogger.logError(logTag, "IO Exception: " + socket.getKey());
        }
    }

    private boolean openSockets(Set<String> networkInterfaces) {
        boolean success = true;
        // Closing first also clears receiving and the executor, so old receiver threads end and
        // stale sends are dropped.
        closeSockets();
        Set<String> keys;
        // With no configured interface, one pair of sockets is opened under the key
        // "SystemDefaultNIF".
        if (networkInterfaces == null || networkInterfaces.size() == 0) {
            keys = new HashSet<String>(1);
            keys.add("SystemDefaultNIF");
        } else {
            keys = new HashSet<String>(networkInterfaces);
        }

        // A failure on one interface or socket type is logged and the loop continues, so the rest
        // still open, and success then reports false.
        for (String nic : keys) {
            try {
                searchSockets.put(nic, createSocket(nic, false));
                DFLogger.logDebug(logTag, "Created MCSocket for M-Search on " + nic);
            } catch (IOException e) {
                success = false;
                DFLogger.logError(logTag, "Failed to create MCSocket for M-Search on " + nic);
            }

            try {
                advertiseSockets.put(nic, createSocket(nic, true));
                DFLogger.logDebug(logTag, "Created MCSocket for Advertisement on " + nic);
            } catch (IOException e) {
                success = false;
                DFLogger.logError(logTag, "Failed to create MCSocket for Advertisement on " + nic);
            }
        }
        synchronized (lock) {
            shutdownExecutor();
            // One thread per search socket, created after the sockets exist; two interfaces give a
            // pool of two threads.
            executor = Executors.newScheduledThreadPool(searchSockets.size());
        }
        return success;
    }

    void closeSockets() {
        receiving = false;
        for (MulticastSocket ms : searchSockets.values()) {
            ms.close();
        }
        searchSockets.clear();
        shutdownExecutor();

        for (MulticastSocket ms : advertiseSockets.values()) {
            ms.close();
        }
        advertiseSockets.clear();
    }

    /**
     * Requires openSockets to have run, and sends one M-SEARCH per target on every search socket.
     * Example: two targets on two interfaces give four sendSearch calls and twelve datagrams.
     */
    void startSearch() {
        receiving = true;
        try {
            for (String st : searchTargets.keySet()) {
                byte[] searchReq = MessageProcessor.buildSearchRequest(mx, st);
                for (Map.Entry<String, MulticastSocket> ms : searchSockets.entrySet()) {
                    sendSearch(ms, searchReq);
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("UTF-8 encoding must be supported");
        }
    }

    void applyProperties(Properties properties) {
        receiving = false;
        loopbackMode = properties.loopbackMode;
        mx = properties.mx;
        searchTargets.clear();
        // Example: targets {} or {ssdp:all} leave searchTargets holding only ssdp:all, so one
        // M-SEARCH with ST ssdp:all is sent per socket.
        searchAll = properties.searchTargets.size() == 0
                || properties.searchTargets.containsKey("ssdp:all");
        if (searchAll) {
            searchTargets.put("ssdp:all", true);
        } else {
            for (String serviceName : properties.searchTargets.keySet()) {
                searchTargets.put(serviceName, true);
            }
        }
        // Reopens all sockets with the new settings; receiving stays false until the next
        // startSearch.
        openSockets(properties.networkInterfaces);
    }
}
