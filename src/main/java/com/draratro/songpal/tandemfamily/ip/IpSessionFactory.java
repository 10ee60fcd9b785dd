/*
 * Builds an unconnected Tandem over TCP and later brings it up. createIpTandem pairs an IpSession
 * aimed at port 41893 of the given address with an AwaitableSessionHandler, and connectAndSetup
 * casts to exactly those types, so it needs a Tandem built that way. connectAndSetup connects the
 * socket, starts receiving, runs a link refresh and waits on the handler's latch, closing the
 * session and throwing IOException on any failure.
 */
package com.draratro.songpal.tandemfamily.ip;

import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.tandem.LinkRefreshTask;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.NetworkBinder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class IpSessionFactory {

    private static final String logTag = IpSessionFactory.class.getSimpleName();

    // creates Tandem instance that is not connected
    public static Tandem createIpTandem(InetAddress address, NetworkBinder binder) {

        SpLog.debug(logTag, "Creating Tandem instance for IP transport without establishing connection");

        // Tandem-IP TCP port
        IpSession ipSession = new IpSession(null, new InetSocketAddress(address, 41893));
        ipSession.setNetworkBinder(binder);
        AwaitableSessionHandler sessionHandler = new AwaitableSessionHandler();

        return new Tandem(Transport.IP, ipSession, sessionHandler);
    }

    public static void connectAndSetup(Tandem tandem) throws IOException {
        SpLog.debug(logTag, "Connect and setup");

        if (tandem.getTransport() != Transport.IP) {
            throw new IllegalArgumentException("Specified Tandem instance is not Tandem-IP");
        }

        // Closes any earlier session first, so a repeated call starts from a closed state.
        tandem.closeSession();

        IpSession ipSession = (IpSession) tandem.getSession();
        // The cast throws ClassCastException if the Tandem's handler is not an
        // AwaitableSessionHandler.
        AwaitableSessionHandler sessionHandler = (AwaitableSessionHandler) tandem.getSessionHandler();

        if (sessionHandler == null) {
            SpLog.warn(logTag, "No session handler available...");
            throw new IOException("");
        }

        ipSession.connect();

        SpLog.debug(logTag, "Socket connected");

        // Receiving starts before the link refresh is sent, so a reply can be read while the latch
        // is awaited.
        ipSession.startReceiving();

        FailSensitiveLatch latch = sessionHandler.getLatch();

        try {
            new LinkRefreshTask(tandem).execute();
            // Waits up to 10000 ms; a false return means the latch was not counted down in time,
            // and the TimeoutException is wrapped by the catch below.
            if (!latch.await(10000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Connect req receive timeout");
            }
        } catch (Exception e) {
            SpLog.warn(logTag, "LinkRefreshTask failed with error");
            tandem.closeSession();
            throw new IOException(e);
        }

        // the session may have been closed while waiting
        if (latch.isFailed()) {
            tandem.closeSession();
            throw new IOException("Socket connection closed.");
        }

        SpLog.debug(logTag, "Connect and setup completed");
    }
}
