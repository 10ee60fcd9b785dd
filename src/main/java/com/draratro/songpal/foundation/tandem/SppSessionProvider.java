/*
 * Runs an RFCOMM server that turns each accepted Bluetooth connection into a started Tandem over
 * SPP. A registered broadcast receiver follows the adapter state: STATE_ON, or an adapter that is
 * already enabled at construction, starts a fresh accept thread, and any other state tears it
 * down. The accept thread publishes its server socket under serverSocketLock, so that stop can
 * close it from another thread and unblock accept. stop also shuts down and forgets every tracked
 * session. dispose unregisters the receiver and then stops.
 */
package com.draratro.songpal.foundation.tandem;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.spp.SppSession;
import com.draratro.songpal.tandemfamily.tandem.Capability;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.IOUtil;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Give SPP session to the client.
 * <br/>
 *
 * An instance of this class listens to Bluetooth adapter state.
 * When Bluetooth adapter becomes on, it will start acceptance
 * of incoming connection.
 */
public class SppSessionProvider {

    private static final String TAG = SppSessionProvider.class.getSimpleName();

    private final Context context;
    private final BluetoothAdapter adapter;
    private final SessionHandler sessionHandler;
    private final SppFirewall firewall;
    private final UUID uuid;
    private final String serviceName;

    /**
     * Holds the Tandems started by the accept thread. The set is guarded by its own monitor,
     * pruned of disconnected entries after each accept and emptied by stop.
     */
    private final Set<Tandem> sessions = new HashSet<>();

    /**
     * Both locks are static, so they are shared by every instance of this class rather than held
     * per provider.
     */
    private static final Object connectionLock = new Object();
    private static final Object serverSocketLock = new Object();
    private Thread acceptThread;
    /**
     * Set only by the accept thread and cleared either by that thread or by closeServerSocket; it
     * is null before the thread publishes it and after either side clears it.
     */
    private BluetoothServerSocket serverSocket;

    /**
     * Constructor.
     *
     * @param ctx            Context
     * @param sessionHandler SessionHandler instance
     * @param firewall       SPP firewall, set null if not needed.
     * @param uuid           UUID used in SDP record
     * @param serviceName    Service name used in  SDP record
     */
    public SppSessionProvider(Context ctx,
                              SessionHandler sessionHandler,
                              SppFirewall firewall, UUID uuid, String
                                      serviceName) {
        ArgsCheck.notNull(ctx, sessionHandler);
        this.context = ctx;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.sessionHandler = sessionHandler;

        // A null firewall means every incoming device is accepted.
        if (firewall == null) {
            this.firewall = AllowAnyFirewall.INSTANCE;
        } else {
            this.firewall = firewall;
        }

        this.uuid = uuid;
        this.serviceName = serviceName;

        // The receiver stays registered for the provider's lifetime; dispose unregisters it.
        context.registerReceiver(stateReceiver, stateFilter);

        // If the adapter is off, nothing listens until a STATE_ON broadcast arrives.
        if (adapter != null && adapter.isEnabled()) {
            startAcceptance();
        }
    }

    /**
     * Closing the server socket first makes a blocked accept throw, so the thread can exit. The
     * second close catches a socket the thread published between that first close and the
     * interrupt. Tracked sessions are shut down as well, so Bluetooth going off also ends existing
     * connections.
     */
    private void stop() {
        closeServerSocket();
        synchronized (connectionLock) {
            if (acceptThread != null) {
                acceptThread.interrupt();
                acceptThread = null;
            }
        }
        closeServerSocket();

        synchronized (sessions) {
            for (Tandem t : sessions) {
                t.shutdown();
            }
            sessions.clear();
        }
    }

    /**
     * Called after each accept; it shuts down and removes every Tandem whose isConnected is false.
     */
    private void removeClosedSessions() {
        synchronized (sessions) {
            Iterator<Tandem> iterator = sessions.iterator();
            while (iterator.hasNext()) {
                Tandem session = iterator.next();
                if (!session.isConnected()) {
                    session.shutdown();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Static and filled by an initializer block; it matches only adapter state changes.
     */
    private static final IntentFilter stateFilter = new IntentFilter() {
        {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();

            if (!Objects.requireNonNull(action).equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                return;
            }

            // On Android 12 and later without BLUETOOTH_CONNECT, the broadcast is ignored and the
            // accept thread is left as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                SpLog.debug(TAG, "BroadcastReceiver onReceive BLUETOOTH_CONNECT not granted");
                return;
            }

            handleStateChange(intent);
        }
    };

    private void closeServerSocket() {
        synchronized (serverSocketLock) {
            if (serverSocket != null) {
                IOUtil.closeQuietly(serverSocket);
                serverSocket = null;
            }
        }
    }

    private void handleStateChange(Intent intent) {
        // A missing extra counts as STATE_OFF. Every state other than STATE_ON, including
        // TURNING_ON and TURNING_OFF, stops listening, so switching on runs stop and then
        // startAcceptance.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        if (state == BluetoothAdapter.STATE_ON) {
            startAcceptance();
        } else {
            stop();
        }
    }

    /**
     * Holds connectionLock while calling stop, which takes the lock again reentrantly. Any running
     * thread and all sessions are torn down before the new thread starts.
     */
    private void startAcceptance() {
        synchronized (connectionLock) {
            SpLog.debug(TAG, "BluetoothAdapter ready");
            stop();
            acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BluetoothServerSocket socket = null;
                    try {
                        // Registers the service record and opens the listening socket on the new
                        // thread; an IOException or SecurityException from it is caught below and
                        // ends the thread.
                        socket = adapter.listenUsingRfcommWithServiceRecord(serviceName, uuid);
                        synchronized (serverSocketLock) {
                            // If stop interrupted the thread before this point, the socket is not
                            // published; the loop then does not run, and finally closes the
                            // socket.
                            if (!Thread.currentThread().isInterrupted()) {
                                serverSocket = socket;
                            }
                        }
                        while (!Thread.currentThread().isInterrupted()) {
                            BluetoothSocket bSock = socket.accept();
                            SpLog.debug(TAG, "Bluetooth Socket accepted");
                            // Check BluetoothDevice allowed or not
                            if (!firewall.allows(bSock.getRemoteDevice())) {
                                SpLog.info(TAG, "Connection from " + bSock.getRemoteDevice().getAddress() + " rejected.");
                                // A rejected socket is closed, and the loop goes back to
                                // accepting.
                                bSock.close();
                                continue;
                            }

                            final SessionHandler handler = sessionHandler;
                            final Tandem tandem = new Tandem(Transport.SPP, new SppSession(bSock), handler);
                            // The capability is filled from the remote device, and bleHash is
                            // derived from that same address string.
                            tandem.getCapability().bdAddress = bSock.getRemoteDevice().getAddress();
                            tandem.getCapability().bleHash = Capability.bleHashOf(tandem.getCapability().bdAddress);
                            tandem.getCapability().deviceName = bSock.getRemoteDevice().getName();

                            // The Tandem is started before it is tracked; removeClosedSessions
                            // then prunes any tracked Tandem that is no longer connected.
                            tandem.start();
                            synchronized (sessions) {
                                sessions.add(tandem);
                            }

                            removeClosedSessions();
                        }
                    } catch (InterruptedIOException e) {
                        // Any of these exceptions ends the accept loop, and listening resumes only
                        // when startAcceptance runs again.
                        SpLog.debug(TAG, "Acceptance thread interrupted : " + e);
                    } catch (IOException e) {
                        SpLog.debug(TAG, "IOException while accepting. : " + e);
                    } catch (SecurityException e) {
                        SpLog.debug(TAG, "SecurityException while accepting. : " + e);
                    } finally {
                        synchronized (serverSocketLock) {
                            // Clears the shared field only if it still holds this thread's socket,
                            // so a socket published by a newer thread is left alone.
                            if (serverSocket == socket) {
                                serverSocket = null;
                            }
                        }
                        if (socket != null) {
                            IOUtil.closeQuietly(socket);
                        }
                    }
                    SpLog.info(TAG, "Acceptance thread closing");
                }
            });

            acceptThread.setName("Tandem-SPP session provider");
            acceptThread.start();
        }
    }

    /**
     * Dispose the instance.
     * After this method invocation, Tandem-SPP session will be actively rejected.
     */
    public void dispose() {
        SpLog.debug(TAG, "Dispose");
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as on a second dispose; ignoring it lets dispose be called again.
            context.unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        stop();
    }
}
