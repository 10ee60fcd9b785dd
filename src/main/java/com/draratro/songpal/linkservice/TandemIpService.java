/*
 * Runs a bound Android service that carries framed payloads over a TCP link and passes received
 * commands and state changes to remote callbacks. The link is made either by accepting on a server
 * socket bound to a port read from a resource, or by dialling out to an address. The Wi-Fi state
 * is read at creation and again on each start command while not connected. With Wi-Fi on,
 * listening starts through resetConnections and then startServerAccept; with it off,
 * closeAllSockets runs. sendFlame frames and writes a payload, marks the send as retrying and
 * schedules an ack timeout of 750 ms. resendFlame writes the bytes again and schedules the same
 * timeout.
 */
package com.draratro.songpal.linkservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.songpal.linkservice.util.HexFormatter;
import com.draratro.songpal.linkservice.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class TandemIpService extends Service
{
    String address;

    /**
     * When true, sendFlame logs the raw payload in hex, before framing, on each send.
     */
    boolean dumpPayload = true;

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    boolean pending = false;

    /**
     * Holds a copy of the framed bytes from the latest sendFlame call and is replaced on every
     * send.
     */
    ByteArrayOutputStream flameStream;

    /**
     * Reset to 0 on each framed send.
     */
    long sendTime;

    private WifiManager wifiManager = null;
    
    private ServerAcceptThread v12AcceptThread = null;
    ServerAcceptThread v3AcceptThread = null;
    
    ConnectThread connectThread = null;

    IpConnectedThread connectedThread = null;

    /**
     * Starts enabled and is switched to retry as soon as sendFlame writes a framed payload.
     */
    FlameSendStatus flameSendStatus = FlameSendStatus.FLAME_SEND_STS_ENABLE;

    /**
     * resetFlameCounters restores this to 0 and ackSeq to -1.
     */
    byte sendSeq = 0;

    byte ackSeq = -1;

    ServerSocket v1ServerSocket = null;
    ServerSocket v3ServerSocket = null;

    PayloadEncoder encoder = new PayloadEncoder();

    private IpServiceState serviceState = IpServiceState.SPP_BT_SERVICE_STS_DISABLE;

    IpConnectState connectState = IpConnectState.SPP_BT_CONNECT_STS_DISABLE;

    IpTandemConnectState tandemConnectState = IpTandemConnectState.TANDEMSPP_BT_CONNECT_STS_DISABLE;
    
    IpEnableState enableState = IpEnableState.SPP_BT_ENABLE_STS_OFF;

    boolean ready = true;

    /**
     * Registered in onCreate and unregistered first thing in onDestroy.
     */
    private BroadcastReceiver stateReceiver = new IpStateReceiver(this);

    ArrayList<ServiceCallback> callbacks = new ArrayList<ServiceCallback>();

    /**
     * Each broadcast helper below wraps its loop in beginBroadcast and finishBroadcast. The list
     * is killed in onDestroy.
     */
    final RemoteCallbackList<ServiceCallback> callbackList = new RemoteCallbackList<ServiceCallback>();

    private ServiceBinder binder = new IpBinder(this);

    /**
     * Shared by the accept thread and the connect thread, so both report through the same handler.
     */
    final ConnectionCallback connectionListener = new IpConnectionHandler(this, this);

    private TimerScheduler scheduler = new TimerScheduler(this);

    /**
     * Holds the scheduler id of the latest ack timeout. Each sendFlame or resendFlame call
     * overwrites it.
     */
    int retryHandle = 0;

    /**
     * Drops the connected thread and the connect thread, then tries to listen only if no v1/v2
     * accept thread exists. startServerAccept still returns early if a v3 thread exists, so there
     * is never a second listener on the port.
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
        if (v12AcceptThread == null)
        {
            startServerAccept();
        }
    }

    /**
     * Calls onStateChanged on each registered callback. A RemoteException from one callback is
     * printed, and the loop goes on to the next callback.
     */
    private void broadcastStateChange(int state)
    {
        // The count is a snapshot taken at this point. It must be paired with finishBroadcast
        // before any other broadcast on this list begins.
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
     * Same loop as broadcastStateChange, but calls the callback variant that also carries a
     * string.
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
     * Tears down every socket and thread. A server socket is closed here only when no accept
     * thread exists for it; otherwise the thread is cancelled and the v3 field is cleared, so the
     * next listener opens a new socket.
     */
    final void closeAllSockets()
    {
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        
        if (v12AcceptThread != null)
        {
            v12AcceptThread.cancel();
            v12AcceptThread = null;
        }
        else if (v1ServerSocket != null)
        {
            try
            {
                v1ServerSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            v1ServerSocket = null;
        }
        
        if (v3AcceptThread != null)
        {
            v3AcceptThread.cancel();
            v3AcceptThread = null;
            v3ServerSocket = null;
        }
        else if (v3ServerSocket != null)
        {
            try
            {
                v3ServerSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            v3ServerSocket = null;
        }
        
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
    }

    /**
     * Sends onEvent to each callback. A failing callback does not stop delivery to the ones after
     * it.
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
     * Same as broadcastEvent, with a string passed along with the value.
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
     * Puts the counters back to their starting values: sendSeq 0 and ackSeq -1, which is one below
     * it.
     */
    final void resetFlameCounters()
    {

        sendSeq = 0;
        ackSeq = -1;
    }


    /**
     * Maps the Wi-Fi manager state onto enableState. When Wi-Fi is on, any link is dropped and
     * listening resumes. When Wi-Fi is off, every socket and thread is closed. When there is no
     * manager, only the state and the log change.
     */
    final void updateWifiState()
    {
        if (wifiManager == null)
        {
            enableState = IpEnableState.SPP_BT_ENABLE_STS_OFF;
            Logger.error("IP_SERVICE_DEB", "WiFi_OFF!!!!");
        }
        else if (wifiManager.isWifiEnabled())
        {
            enableState = IpEnableState.SPP_BT_ENABLE_STS_ON;
            Logger.error("IP_SERVICE_DEB", "WiFi_ON!!!!");
            resetConnections();
        }
        else
        {
            enableState = IpEnableState.SPP_BT_ENABLE_STS_OFF;
            Logger.error("IP_SERVICE_DEB", "WiFi_OFF!!!!");
            closeAllSockets();
        }
    }

    /**
     * Returns early when either accept thread exists. An existing v3ServerSocket is reused; a
     * new one binds the port from the portNumber resource. If binding fails, no thread is started
     * and v3AcceptThread keeps its old value.
     */
    final void startServerAccept()
    {
        Logger.debug("IP_SERVICE_DEB", "StartServerAccept");
        if (v12AcceptThread != null || v3AcceptThread != null)
        {
            Logger.debug("IP_SERVICE_DEB", "ServerAccept alreadry start");
            return;
        }

        Logger.debug("IP_SERVICE_DEB", "StartServerAccept create serversocket");
        try
        {
            // A socket kept from an earlier listener is handed to the new thread instead of
            // binding the port again. closeAllSockets clears the field so that a fresh bind
            // happens next time.
            if (v3ServerSocket == null)
            {
                v3ServerSocket = new ServerSocket(getApplicationContext().getResources()
                        .getInteger(ResourceIds.portNumber));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }

        Logger.debug("IP_SERVICE_DEB", "StartServerAccept new serversocket");

        Logger.debug("IP_SERVICE_DEB", "Start ServerAcceptthread");
        // The thread takes the shared connectionListener and the socket. The field is set before
        // start, so a second call sees it and returns early.
        v3AcceptThread = new ServerAcceptThread(this, connectionListener, v3ServerSocket);

        v3AcceptThread.start();
    }
    
    /**
     * Cancels both accept threads but leaves their fields set. Until something clears those
     * fields, startServerAccept keeps returning early.
     */
    final void stopAcceptThreads()
    {
        if (v12AcceptThread != null)
        {
            v12AcceptThread.cancel();
        }
        if (v3AcceptThread != null)
        {
            v3AcceptThread.cancel();
        }
    }

    final void onIdle()
    {
    }

    final void onReady()
    {
    }

    /**
     * Synchronized so that two sockets cannot install connected threads at the same moment. The
     * old connected thread is cancelled, but the connect thread field is only dropped, not
     * cancelled. An accept thread is cleared only when stopAccepting returns true. Clearing one
     * accept thread cancels the other, so both listeners stop once a link is handed over.
     */
    public synchronized void startConnectedThread(Handler handle, Socket socket)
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
        if (v12AcceptThread != null)
        {
            if (v12AcceptThread.stopAccepting())
            {
                v12AcceptThread = null;
                
                if (v3AcceptThread != null)
                {
                    Logger.error("IP_SERVICE_DEB", "V3 : Cancel Accept Thread!");
                    v3AcceptThread.cancel();
                    v3AcceptThread = null;
                }
            }
        }
        if (v3AcceptThread != null)
        {
            if (v3AcceptThread.stopAccepting())
            {
                v3AcceptThread = null;
                
                if (v12AcceptThread != null)
                {
                    Logger.error("IP_SERVICE_DEB", "V1 and V2 : Cancel Accept Thread!");
                    v12AcceptThread.cancel();
                    v12AcceptThread = null;
                }
            }
        }
        // The new thread owns the socket and reports through the handler passed in.
        connectedThread = new IpConnectedThread(this, handle, socket);
        connectedThread.start();
    }

    /**
     * Copies the packet stream once into a CServiceCommandData, and the same object is sent to
     * every callback in this broadcast.
     */
    void sendPacketToCallbacks(CommandPacket packet)
    {
        CServiceCommandData data = new CServiceCommandData();
        ByteArrayOutputStream str = packet.getStream();
        // The size is taken from the same stream as the array, so the stored length matches the
        // bytes copied here.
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

    public void onSocketReady(Socket socket)
    {

    }

    /**
     * Stops listening and any current link before dialling out. A previous connect thread is
     * cancelled, and a new one is always started.
     */
    public void connectToAddress(String addr)
    {
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }

        // If stopAccepting returns false, the accept thread stays in its field and keeps running
        // alongside the outgoing attempt.
        if (v12AcceptThread != null)
        {
            if (v12AcceptThread.stopAccepting())
            {
                v12AcceptThread = null;
            }
        }
        
        if (v3AcceptThread != null)
        {
            if (v3AcceptThread.stopAccepting())
            {
                v3AcceptThread = null;
            }
        }

        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }

        connectThread = new ConnectThread(this, connectionListener, addr);
        connectThread.start();
    }

    /**
     * Writes the bytes exactly as given, with no framing and no ack timeout. The whole array is
     * written, whatever length says. Returns false only when no link is up.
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
            Logger.debug("IP_SERVICE_DEB", " SendAckFlame No Connected");
            return false;
        }
    }

    /**
     * Returns true only when a framed payload was actually written. A null payload, the Wi-Fi
     * setting request, or no connected thread all return false, and in those cases no timeout is
     * scheduled.
     */
    public boolean sendFlame(byte flame[], int length, byte category)
    {
        if (connectedThread != null)
        {
            if (flame != null)
            {
                // Wi-Fi setting requests are not sent over the IP link
                if (flame.length >= 2 && (flame[0] == (byte)0xf1 && flame[1] == (byte)0x02 ))
                {
                    Logger.warn("IP_SERVICE_DEB", " TANDEM_SETUP_WIFI_SETTING_REQ Do no execute TandemIP");   
                }
                else
                {
                    flameStream = new ByteArrayOutputStream();
                    Flame lflame = new Flame();
                    // build is given the caller's length and category, and the framed result is
                    // what goes to the socket. The hex dump below shows the unframed payload
                    // instead.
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

                        Logger.info("TANDEM_IP_PAYLOAD_DUMP", Logger.getTimestamp() + " :"
                                + HexFormatter.toHexString(flame, " "));
                    }

                    connectedThread.write(lflameb);
                    // The send is marked as retrying before any ack arrives. The timer scheduled
                    // next fires AckTimeoutTask after 750 ms, and its id replaces retryHandle.
                    flameSendStatus = FlameSendStatus.FLAME_SEND_STS_RETRY;
                    retryHandle = scheduler.schedule(new AckTimeoutTask(this),
                            750L);

                    sendTime = 0;
                    return true;
                }
            }
        }
        else
        {
            Logger.debug("IP_SERVICE_DEB", " SendFlame No Connected");
        }
        return false;
    }

    /**
     * Encodes the payload with a new PayloadEncoder and frames the encoded bytes, using the
     * encoded length rather than the length argument. Nothing is written to the socket. Returns
     * null when there is no connected thread.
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

            // This local encoder hides the field of the same name, so the state of the field's
            // encoder is left unchanged.
            PayloadEncoder encoder = new PayloadEncoder();

            flame = encoder.encode(flameStream).getEncoded().toByteArray();

            Flame lflame = new Flame();
            lflame.build(flame, flame.length, category);

            return lflame;
        }
        else
        {
            Logger.debug("IP_SERVICE_DEB", " SendFlame for Inverse");
        }
        return null;
    }

    /**
     * Writes bytes that are already framed a second time and schedules another 750 ms ack timeout,
     * which replaces retryHandle. flameSendStatus is not changed here.
     */
    public boolean resendFlame(byte flame[], int length)
    {
        if (connectedThread != null)
        {

            connectedThread.write(flame);
            retryHandle = scheduler.schedule(new AckTimeoutTask(this),
                    750L);
            return true;
        }
        else
        {
            Logger.debug("IP_SERVICE_DEB", " SendFlame No Connected");
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.debug("IP_SERVICE_DEB", "onBind");
        // The same binder instance is returned for every bind.
        return binder;
    }

    @Override
    public void onCreate()
    {
        // Logger is initialised before the super call and before the first log line, so every
        // later log call has a context.
        Logger.init(getApplicationContext());
        super.onCreate();
        Logger.debug("IP_SERVICE_DEB", "onCreate");
        // Only the Wi-Fi state is recorded here. No listener starts until onStartCommand calls
        // updateWifiState.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null)
        {
            enableState = IpEnableState.SPP_BT_ENABLE_STS_OFF;
            Logger.error("IP_SERVICE_DEB", "WiFi_OFF!!!!");
        }
        else if (wifiManager.isWifiEnabled())
        {
            enableState = IpEnableState.SPP_BT_ENABLE_STS_ON;
            Logger.error("IP_SERVICE_DEB", "WiFi_ON!!!!");
        }
        else
        {
            enableState = IpEnableState.SPP_BT_ENABLE_STS_OFF;
            Logger.error("IP_SERVICE_DEB", "WiFi_OFF!!!!");
        }

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction("com.draratro.songpal.payload.dump");
        intentFilter.addAction("com.draratro.songpal.action.payload");
        // Besides Wi-Fi state changes, the receiver also gets the two payload actions through the
        // same filter; from Android 13 on it is not exported, so other apps cannot send them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(stateReceiver, intentFilter);
        }

        // All thread fields start as null and the counters are reset, so the first
        // startServerAccept call goes ahead. v3ServerSocket starts as null too, so that first call
        // binds the port.
        serviceState = IpServiceState.SPP_BT_SERVICE_STS_ENABLE;

        connectState = IpConnectState.SPP_BT_CONNECT_STS_DISABLE;
        ready = true;

        v12AcceptThread = null;
        v3AcceptThread = null;
        connectThread = null;
        connectedThread = null;

        resetFlameCounters();

    }

    @Override
    public void onDestroy()
    {

        // The receiver is removed before teardown, so a Wi-Fi event cannot restart listening while
        // the threads are being cancelled.
        unregisterReceiver(stateReceiver);
        Logger.debug("IP_SERVICE_DEB", "onDestroy");
        // A server socket is closed here only when no accept thread exists for it. Otherwise the
        // accept thread is cancelled instead.
        if (v12AcceptThread != null)
        {
            v12AcceptThread.cancel();
        }
        else if (v1ServerSocket != null)
        {
            try
            {
                v1ServerSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        if (v3AcceptThread != null)
        {
            v3AcceptThread.cancel();
        }
        else if (v3ServerSocket != null)
        {
            try
            {
                v3ServerSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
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

        v12AcceptThread = null;
        v3AcceptThread = null;
        connectThread = null;
        connectedThread = null;
        v1ServerSocket = null;

        // kill unregisters every callback, and any broadcast after this reaches none of them.
        callbackList.kill();

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        Logger.debug("IP_SERVICE_DEB", "onStart");
        super.onStart(intent, startId);
        try
        {
            // When the intent is null, this line throws NullPointerException. It is caught below,
            // so the current log mode is kept.
            boolean logMode = intent.getBooleanExtra("com.draratro.songpal.log.key", false);
            if (logMode)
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
        Logger.debug("IP_SERVICE_DEB", "onStartCommand");
        // Picks up the Wi-Fi manager if onCreate could not get one.
        if (wifiManager == null)
        {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }

        // While a link is up, the Wi-Fi check is skipped. A repeated start therefore cannot reach
        // resetConnections and cancel the live connected thread.
        if (connectState == IpConnectState.SPP_BT_CONNECT_STS_ENABLE)
        {
            return super.onStartCommand(intent, flags, startId);
        }
        updateWifiState();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Logger.debug("IP_SERVICE_DEB", "onUnbind");
        // Only the service state changes. Threads and sockets are left as they are.
        serviceState = IpServiceState.SPP_BT_SERVICE_STS_DISABLE;
        return super.onUnbind(intent);
    }
}
