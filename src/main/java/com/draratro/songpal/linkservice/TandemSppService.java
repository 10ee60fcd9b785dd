/*
 * Runs a bound Android service that carries framed payloads over a Bluetooth RFCOMM link and
 * passes received commands and state changes to remote callbacks. The link is made either by
 * listening under a fixed service UUID or by connecting to a remote device by address. The adapter
 * state is read at creation and again on each start command while not connected. With the adapter
 * on, listening starts through resetConnections and then startServerAccept; otherwise closeServers
 * runs. One accept thread, one connect thread and one connected thread are held in fields.
 * sendFlame frames and writes a payload, marks the send as retrying and schedules an ack timeout
 * of 750 ms, which resendFlame schedules again after rewriting bytes.
 */
package com.draratro.songpal.linkservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.songpal.linkservice.util.HexFormatter;
import com.draratro.songpal.linkservice.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class TandemSppService extends Service
{
    
    /**
     * UUID under which listenUsingRfcommWithServiceRecord registers the listener in
     * startServerAccept.
     */
    static final UUID serviceUuid = UUID.fromString("91819D50-5D72-4478-A001-29EB2C763568");
    
    String address;
    
    /**
     * When true, sendFlame logs the raw payload in hex on each send.
     */
    boolean dumpPayload = true;

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    boolean pending = false;

    /**
     * Holds a copy of the framed bytes from the latest sendFlame call.
     */
    ByteArrayOutputStream flameStream;

    long sendTime;

    /**
     * Null on a device without Bluetooth. onStartCommand fetches it again if it is null, and
     * onDestroy clears it.
     */
    public BluetoothAdapter bluetoothAdapter = null;

    SppAcceptThread acceptThread = null;

    SppConnectThread connectThread = null;

    SppConnectedThread connectedThread = null;

    /**
     * Starts enabled and is switched to retry by sendFlame.
     */
    SppFlameSendStatus flameSendStatus = SppFlameSendStatus.FLAME_SEND_STS_ENABLE;

    /**
     * resetFlameCounters puts this back to 0 and ackSeq back to -1.
     */
    byte sendSeq = 0;

    byte ackSeq = -1;

    BluetoothServerSocket serverSocket = null;

    PayloadEncoder encoder = new PayloadEncoder();

    SppServiceState serviceState = SppServiceState.SPP_BT_SERVICE_STS_DISABLE;

    SppConnectState connectState = SppConnectState.SPP_BT_CONNECT_STS_DISABLE;

    SppTandemConnectState tandemConnectState = SppTandemConnectState.TANDEMSPP_BT_CONNECT_STS_DISABLE;
    
    SppEnableState enableState = SppEnableState.SPP_BT_ENABLE_STS_OFF;
    
    boolean ready = true;

    /**
     * Registered in onCreate and unregistered at the start of onDestroy.
     */
    private BroadcastReceiver stateReceiver = new SppStateReceiver(this);

    ArrayList<ServiceCallback> callbacks = new ArrayList<ServiceCallback>();

    /**
     * Each broadcast helper brackets its loop with beginBroadcast and finishBroadcast. The list is
     * killed in onDestroy.
     */
    final RemoteCallbackList<ServiceCallback> callbackList = new RemoteCallbackList<ServiceCallback>();

    private ServiceBinder binder = new SppBinder(this);

    final int maxPending = 8;

    /**
     * Shared by the accept thread and the connect thread.
     */
    final SppConnectionCallback connectionListener = new SppConnectionHandler(this, this);

    private SppTimerScheduler scheduler = new SppTimerScheduler(this);

    /**
     * Holds the scheduler id of the latest ack timeout, replaced on each send or resend.
     */
    int retryHandle = 0;

    /**
     * Calls onStateChanged on each callback. A RemoteException is printed, and delivery continues
     * to the rest.
     */
    private void broadcastStateChange(int state)
    {
        int idx = callbackList.beginBroadcast();

        for (int i = 0; i < idx; i++)
        {
            try
            {
                callbackList.getBroadcastItem(i).onStateChanged(state);
            }
            catch (RemoteException e1)
            {
                e1.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Same loop as broadcastStateChange, with a string passed along.
     */
    private void broadcastStateChangeText(int state, String str)
    {
        int idx = callbackList.beginBroadcast();

        for (int i = 0; i < idx; i++)
        {
            try
            {
                callbackList.getBroadcastItem(i).onStateChangedText(state, str);
            }
            catch (RemoteException e1)
            {
                e1.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Drops the link thread and the connect thread, then starts listening if no accept thread
     * exists.
     */
    final void resetConnections()
    {
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (acceptThread == null)
        {
            startServerAccept();
        }
    }

    /**
     * Sends onEvent to each registered callback. A failing callback does not stop the loop.
     */
    final void broadcastEvent(int time)
    {
        int idx = callbackList.beginBroadcast();

        for (int i = 0; i < idx; i++)
        {
            try
            {
                callbackList.getBroadcastItem(i).onEvent(time);
            }
            catch (RemoteException e1)
            {
                e1.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Same as broadcastEvent, with a string passed along.
     */
    private void broadcastEventText(int time, String str)
    {
        int idx = callbackList.beginBroadcast();

        for (int i = 0; i < idx; i++)
        {
            try
            {
                callbackList.getBroadcastItem(i).onEventText(time, str);
            }
            catch (RemoteException e1)
            {
                e1.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * The server socket is closed here only when no accept thread exists; otherwise the thread is
     * cancelled and the field is cleared, so the next listener opens a new socket.
     */
    final void closeServers()
    {
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread != null)
        {
            acceptThread.cancel();
            acceptThread = null;
            serverSocket = null;
        }
        else
        {
            if (serverSocket != null)
            {
                try
                {
                    serverSocket.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                serverSocket = null;
            }
        }
        // The connect thread is cancelled last, so no outgoing attempt remains after the listener
        // and link are gone.
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }

    }

    /**
     * Restores the starting sequence values: sendSeq 0 and ackSeq -1.
     */
    final void resetFlameCounters()
    {

        sendSeq = 0;
        ackSeq = -1;
    }

    /**
     * Only STATE_ON counts as on. Turning-on and turning-off states take the else branch and close
     * the servers. A null adapter only sets the state and logs.
     */
    final void updateBluetoothState()
    {
        if (bluetoothAdapter == null)
        {
            enableState = SppEnableState.SPP_BT_ENABLE_STS_OFF;
            Logger.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
        }
        else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
        {
            enableState = SppEnableState.SPP_BT_ENABLE_STS_ON;
            Logger.error("SPP_SERVICE_DEB", "BT_ON!!!!");
            resetConnections();
        }
        else
        {
            enableState = SppEnableState.SPP_BT_ENABLE_STS_OFF;
            Logger.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
            closeServers();
        }
    }

    /**
     * Returns early when an accept thread exists. An existing serverSocket is reused; otherwise a
     * new one is opened under serviceUuid. If opening fails, the method returns with no thread
     * started and no stack trace.
     */
    final void startServerAccept()
    {
        Logger.debug("SPP_SERVICE_DEB", "StartServerAccept");
        if (acceptThread != null)
        {
            Logger.debug("SPP_SERVICE_DEB", "ServerAccept alreadry start");
            return;
        }

        Logger.debug("SPP_SERVICE_DEB", "StartServerAccept create serversocket");
        try
        {
            if (serverSocket == null)
            {
                // Needs a non-null adapter. updateBluetoothState reaches here only when the
                // adapter exists and reports STATE_ON.
                serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("TEST SPP",
                        serviceUuid);
            }
        }
        catch (IOException e)
        {
            return;
        }
        
        Logger.debug("SPP_SERVICE_DEB", "StartServerAccept new serversocket");
        
        Logger.debug("SPP_SERVICE_DEB", "Start ServerAcceptthread");
        acceptThread = new SppAcceptThread(this, connectionListener, serverSocket);

        acceptThread.start();
    }

    /**
     * Cancels the accept thread but keeps the field set, so startServerAccept keeps returning
     * early until the field is cleared.
     */
    final void stopAcceptThread()
    {
        if (acceptThread != null)
        {
            acceptThread.cancel();
        }
    }

    final void onIdle()
    {

    }

    final void onReady()
    {

    }

    public void onSocketReady(BluetoothSocket socket)
    {

    }

    /**
     * Synchronized so that two sockets cannot install link threads at once. The old connected
     * thread is cancelled, but the connect thread field is only dropped. The accept thread is
     * cleared only when stopAccepting returns true.
     */
    public synchronized void startConnectedThread(Handler handle, BluetoothSocket socket)
    {
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (connectThread != null)
        {
            connectThread = null;
        }
        if (acceptThread != null)
        {
            if (acceptThread.stopAccepting())
            {
                acceptThread = null;
            }
        }
        // The new thread owns the socket and reports through the handler passed in.
        connectedThread = new SppConnectedThread(this, handle, socket);
        connectedThread.start();
    }

    /**
     * Copies the packet stream once, and the same data object goes to every callback in this
     * broadcast.
     */
    void sendPacketToCallbacks(CommandPacket packet)
    {

        CServiceCommandData data = new CServiceCommandData();

        ByteArrayOutputStream str = packet.getStream();
        data.setData(str.toByteArray(), str.size());

        int idx = callbackList.beginBroadcast();

        for (int i = 0; i < idx; i++)
        {
            try
            {
                callbackList.getBroadcastItem(i).onCommand(data);
            }
            catch (RemoteException e1)
            {
                e1.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Cancels the current link and any earlier connect attempt, and releases the listener if
     * stopAccepting agrees. It then starts a connect thread for the device at addr.
     */
    public void connectToAddress(String addr)
    {
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null)
        {
            if (acceptThread.stopAccepting())
            {
                acceptThread = null;
            }
        }

        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth hardware address. By this point, the old threads have already been torn down.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(addr);
        connectThread = new SppConnectThread(this, connectionListener, device);
        connectThread.start();
    }

    /**
     * Writes the bytes as given, with no framing and no ack timeout. The whole array is written,
     * whatever length says.
     */
    public boolean sendAck(byte flame[], int length)
    {
        if (connectedThread != null)
        {
            connectedThread.write(flame);
            return true;
        }
        else
        {
            Logger.debug("SPP_SERVICE_DEB", " SendAckFlame No Connected");
            return false;
        }
    }

    /**
     * Unlike TandemIpService.sendFlame, no payload prefix is filtered. Returns false only when
     * there is no connected thread.
     */
    public boolean sendFlame(byte flame[], int length, byte category)
    {
        if (connectedThread != null)
        {
            flameStream = new ByteArrayOutputStream();
            Flame lflame = new Flame();
            // The frame is built from the caller's length and category. The hex dump below shows
            // the unframed payload.
            lflame.build(flame, length, category);
            byte lflameb[] = lflame.toByteArray();

            try
            {
                flameStream.write(lflameb);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (dumpPayload)
            {

                Logger.info("TANDEM_SPP_PAYLOAD_DUMP", Logger.getTimestamp() + " :"
                        + HexFormatter.toHexString(flame, " "));
            }

            connectedThread.write(lflameb);
            // Marked as retrying before any ack. The timer scheduled next runs SppAckTimeoutTask
            // after 750 ms, and its id replaces retryHandle.
            flameSendStatus = SppFlameSendStatus.FLAME_SEND_STS_RETRY;
            retryHandle = scheduler.schedule(new SppAckTimeoutTask(this), 750L);

            sendTime = 0;
            return true;
        }
        else
        {
            Logger.debug("SPP_SERVICE_DEB", " SendFlame No Connected");
        }
        return false;
    }

    /**
     * Encodes the payload with a fresh PayloadEncoder and frames the encoded bytes using the
     * encoded length. Nothing is sent. Returns null when no link is up.
     */
    public Flame buildInverseFlame(byte flame[], int length, byte category)
    {

        if (connectedThread != null)
        {
            ByteArrayOutputStream flameStream = new ByteArrayOutputStream();
            try
            {
                flameStream.write(flame);
            }
            catch (IOException e)
            {

                e.printStackTrace();
            }

            // This local encoder hides the field, so the field's encoder state is left untouched.
            PayloadEncoder encoder = new PayloadEncoder();

            flame = encoder.encode(flameStream).getEncoded().toByteArray();

            Flame lflame = new Flame();
            lflame.build(flame, flame.length, category);

            return lflame;
        }
        else
        {
            Logger.debug("SPP_SERVICE_DEB", " SendFlame for Inverse");
        }
        return null;
    }

    /**
     * Writes already-framed bytes again and schedules another 750 ms timeout without changing
     * flameSendStatus.
     */
    public boolean resendFlame(byte flame[], int length)
    {
        if (connectedThread != null)
        {

            connectedThread.write(flame);
            retryHandle = scheduler.schedule(new SppAckTimeoutTask(this), 750L);
            return true;
        }
        else
        {
            Logger.debug("SPP_SERVICE_DEB", " SendFlame No Connected");
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.debug("SPP_SERVICE_DEB", "onBind");

        // The same binder instance serves every bind.
        return binder;
    }

    @Override
    public void onCreate()
    {
        Logger.init(getApplicationContext());

        super.onCreate();

        Logger.debug("SPP_SERVICE_DEB", "onCreate");

        // Returns null on hardware without Bluetooth. In that case the enable state stays off, and
        // no listener can start.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null)
        {
            enableState = SppEnableState.SPP_BT_ENABLE_STS_OFF;
            Logger.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
        }
        else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
        {
            enableState = SppEnableState.SPP_BT_ENABLE_STS_ON;
            Logger.error("SPP_SERVICE_DEB", "BT_ON!!!!");
        }
        else
        {
            enableState = SppEnableState.SPP_BT_ENABLE_STS_OFF;
            Logger.error("SPP_SERVICE_DEB", "BT_OFF!!!!");
        }

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        intentFilter.addAction("com.draratro.songpal.payload.dump");
        intentFilter.addAction("com.draratro.songpal.action.payload");
        // The payload actions share the receiver with adapter state changes; from Android 13 on it
        // is not exported, so other apps cannot send them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(stateReceiver, intentFilter);
        }

        // All thread fields start as null and the counters are reset. Listening waits for
        // onStartCommand.
        serviceState = SppServiceState.SPP_BT_SERVICE_STS_ENABLE;

        connectState = SppConnectState.SPP_BT_CONNECT_STS_DISABLE;
        ready = true;

        connectThread = null;
        connectedThread = null;

        acceptThread = null;

        resetFlameCounters();

    }

    @Override
    public void onDestroy()
    {

        // The receiver goes first, so an adapter state change cannot restart listening during
        // teardown.
        unregisterReceiver(stateReceiver);
        Logger.debug("SPP_SERVICE_DEB", "onDestroy");
        // serverSocket is closed directly only when no accept thread exists. Otherwise the accept
        // thread is cancelled instead.
        if (acceptThread != null)
        {
            acceptThread.cancel();
        }
        else
        {
            if (serverSocket != null)
            {
                try
                {
                    serverSocket.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (connectThread != null)
        {
            connectThread.cancel();
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
        }

        connectThread = null;
        connectedThread = null;
        acceptThread = null;

        bluetoothAdapter = null;

        // kill unregisters every callback before the service is torn down.
        callbackList.kill();

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        Logger.debug("SPP_SERVICE_DEB", "onStart");
        super.onStart(intent, startId);
        try
        {
            // This extra key differs from the one TandemIpService reads. A null intent throws
            // here, and the exception is caught, so the log mode stays unchanged.
            if (intent.getBooleanExtra("com.draratro.songpal.logmode.key",
                    false))
            {
                Logger.enableLogMode();
            }
            else
            {
                Logger.disableLogMode();
            }
        }
        catch (NullPointerException e)
        {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug("SPP_SERVICE_DEB", "onStartCommand");
        // Fetches the adapter again if it is null at this point.
        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // While connected, the adapter check is skipped so a repeated start cannot cancel the live
        // link through resetConnections.
        if (connectState == SppConnectState.SPP_BT_CONNECT_STS_ENABLE)
        {
            return super.onStartCommand(intent, flags, startId);
        }
        updateBluetoothState();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Logger.debug("SPP_SERVICE_DEB", "onUnbind");
        // Only the service state changes. Threads and sockets keep running.
        serviceState = SppServiceState.SPP_BT_SERVICE_STS_DISABLE;
        return super.onUnbind(intent);
    }
}
