/*
 * Builds Tandem instances over IP and runs their connection setup. create and createWithBinder
 * only wrap an unconnected IpSession and a new AwaitableSessionHandler in a Tandem. connect relies
 * on exactly that pairing, because it casts the session and handler back to those types. It starts
 * the session, sends a link refresh and waits up to ten seconds on the handler's latch; on a
 * timeout, an error or a failed latch it shuts the Tandem down and throws IOException.
 */
package com.draratro.songpal.foundation.tandem;

import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.ip.IpSession;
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

    private static final String TAG = IpSessionFactory.class.getSimpleName();

    public static void connect(Tandem tandem) throws IOException {
        SpLog.debug(TAG, "Connect and setup");
        if (tandem.getTransport() != Transport.IP) {
            throw new IllegalArgumentException("Specified Tandem instance is not Tandem-IP");
        }

        tandem.shutdown();

        // Both casts throw ClassCastException if the Tandem was not built by this factory.
        final IpSession session = (IpSession) tandem.getSession();
        final AwaitableSessionHandler sessionHandler = (AwaitableSessionHandler)
            tandem.getSessionHandler();

        if (sessionHandler == null) {
            SpLog.warn(TAG, "No session handler available...");
            throw new IOException("");
        }

        session.flush();
        SpLog.debug(TAG, "Socket connected");

        session.start();

        final FailSensitiveLatch startupLatch = sessionHandler.getLatch();

        try {
            new LinkRefreshTask(tandem).call();

            // await returns false when ten seconds pass without the latch being released; the
            // TimeoutException is then wrapped like any other error by the catch below.
            if (!startupLatch.await(10000L, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Connect req receive timeout");
            }

        } catch (Exception e) {
            SpLog.warn(TAG, "LinkRefreshTask failed with error");
            tandem.shutdown();
            throw new IOException(e);
        }

        // The latch can be released by fail as well as by countDown, and isFailed tells the two
        // apart.
        if (startupLatch.isFailed()) {
            tandem.shutdown();
            throw new IOException("Socket connection closed.");
        }

        SpLog.debug(TAG, "Connect and setup completed");
    }

    public static Tandem create(InetAddress address) {
        return createWithBinder(address, null);
    }

    public static Tandem createWithBinder(final InetAddress address, NetworkBinder binder) {
        SpLog.debug(TAG, "Creating Tandem instance for IP transport without establishing connection");
        // Only the address varies, and the port is always 41893; binder may be null, which is what
        // create passes.
        IpSession session = new IpSession(null, new InetSocketAddress(address, 41893));
        session.setNetworkBinder(binder);
        AwaitableSessionHandler sessionHandler = new AwaitableSessionHandler();
        return new Tandem(Transport.IP, session, sessionHandler);
    }
}
