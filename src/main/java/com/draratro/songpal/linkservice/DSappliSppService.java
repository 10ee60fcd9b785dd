/*
 * Runs an Android service that keeps one Bluetooth RFCOMM serial link. The link is made either by
 * accepting on a server socket or by connecting out to a given address, and the open socket goes
 * to a single connected thread. Bound clients register callbacks in a RemoteCallbackList and
 * receive status, codes, messages and command data through the broadcast helpers. Outgoing
 * payloads are wrapped in frames. A frame sent with a retry byte other than -1 puts the sender
 * into retry state and arms a 750 ms retry task, and clock frames built while that state holds are
 * queued in pendingFrames. Adapter state changes drive onBluetoothStateChanged, which starts
 * listening when Bluetooth is on and stops every thread when it is off.
 */
package com.draratro.songpal.linkservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import java.util.Calendar;
import java.util.UUID;

public class DSappliSppService extends Service
{
    private static final String TAG = "DS_SPP_SERVICE_DEB";
    String  deviceName;
    
    /**
     * The service-record UUID that startServerAccept publishes; a remote device must open RFCOMM
     * with this same UUID to reach the accept thread.
     */
    final static UUID           sppUuid         = UUID.fromString("A2221B09-ED5C-464B-9A1F-96F188AD97E5");
    
    /**
     * When true, sendFlame logs each outgoing payload as hex before framing.
     */
    boolean payloadDumpEnabled = true;
    ByteArrayOutputStream payloadStream;
    
    ByteArrayOutputStream ackBuffer = new ByteArrayOutputStream();
    
    boolean flagUnused = false;
    
    public BluetoothAdapter     bluetoothAdapter= null;
    
    ServerAcceptThread2        serverThread    = null;
    ClientConnectThread         clientThread    = null;
    ConnectedThread             connectedThread = null;
    
    long lastSendTime;
    
    /**
     * ENABLE lets sendClockInfo send a frame at once; sendFlame switches this to RETRY whenever it
     * arms the retry timer, and from then on sendClockInfo queues instead of sending.
     */
    FlameSendStatus2 flameSendStatus = FlameSendStatus2.FLAME_SEND_STS_ENABLE;
    
    /**
     * sendSequence starts at 0 and ackSequence at -1; resetSequence restores exactly this pair, so
     * both must be changed together if the starting values change.
     */
    byte sendSequence = 0;
    byte ackSequence = -1;
    
    BluetoothServerSocket       serverSocket    = null;
    
    PayloadEncoder             sppStateHolder = new PayloadEncoder();
    ServiceStatus           serviceStatus   = ServiceStatus.SPP_BT_SERVICE_STS_DISABLE;
    ConnectStatus      connectStatus   = ConnectStatus.SPP_BT_CONNECT_STS_DISABLE;
    BtConnectStatus    btConnectStatus = BtConnectStatus.DSAPPLI_SPP_BT_CONNECT_STS_DISABLE;
    BtEnableStatus        btEnableStatus = BtEnableStatus.SPP_BT_ENABLE_STS_OFF;
    
    boolean      serviceReady = true;
    
    /**
     * Each broadcast helper follows the same pattern: beginBroadcast fixes the callback count,
     * every item is called inside its own try so a RemoteException from one dead client does not
     * stop delivery to the rest, and finishBroadcast must always follow, or the next
     * beginBroadcast fails.
     */
    private void broadcastStatus(int bts_status)
    {
        int i, N = callbacks.beginBroadcast();
        for (i=0;i<N;i++) {
            try {
                ((IDSappliSppServiceCallback) callbacks.getBroadcastItem(i)).onStatus(bts_status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
    
    private void broadcastStatusText(int bts_status , String bts_address)
    {
        int i, N = callbacks.beginBroadcast();
        for (i=0;i<N;i++) {
            try {
                ((IDSappliSppServiceCallback) callbacks.getBroadcastItem(i)).onStatusText(bts_status,bts_address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
    /**
     * Drops any live or pending link and goes back to accepting. A running server thread is kept
     * as it is, and a new accept is started only when none exists.
     */
    final void resetToListening() {
        if(connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if(clientThread != null) {
            clientThread.cancel();
            clientThread = null;
        }
        if ( serverThread == null ) {
            startServerAccept();
        }
        
    }
    
    
    
    final void broadcastCode(int btsstatus) {
        
        int i, N = callbacks.beginBroadcast();
        for (i=0;i<N;i++) {
            try {
                ((IDSappliSppServiceCallback) callbacks.getBroadcastItem(i)).onCode(btsstatus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
    
    private void broadcastMessage(int btsstatus,String address) {
        
        int i, N = callbacks.beginBroadcast();
        for (i=0;i<N;i++) {
            try {
                ((IDSappliSppServiceCallback) callbacks.getBroadcastItem(i)).onMessage(btsstatus, address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
    
    /**
     * Full teardown used when the adapter turns off. If a server thread exists it is cancelled and
     * only the socket reference is dropped. Otherwise a socket left behind is closed here
     * directly. Such a socket remains after startConnectedThread or connectToDevice release the
     * thread through canRelease.
     */
    final void stopAllConnections() {
        if( connectedThread != null ) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (serverThread != null) {
            serverThread.cancel();
            serverThread = null;
            serverSocket = null;
        } else if ( serverSocket != null ) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
        if ( clientThread != null )
        {
            clientThread.cancel();
            clientThread = null;
        }
        
    }
    
    final void resetSequence () {
        sendSequence = 0;
        ackSequence  = -1;
    }
    
    
    /**
     * A null adapter is treated the same as an adapter that is not ON. Only STATE_ON starts
     * listening; every other state, including TURNING_ON, stops all connections.
     */
    final void onBluetoothStateChanged(){
        if ( this.bluetoothAdapter == null ) {
            btEnableStatus = BtEnableStatus.SPP_BT_ENABLE_STS_OFF;
            Logger.error(TAG, "BT_OFF!!!!");
        } else {
            if ( this.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                btEnableStatus = BtEnableStatus.SPP_BT_ENABLE_STS_ON;
                Logger.error(TAG, "BT_ON!!!!");
                resetToListening();
            }
            else {
                btEnableStatus = BtEnableStatus.SPP_BT_ENABLE_STS_OFF;
                Logger.error(TAG, "BT_OFF!!!!");
                stopAllConnections();
            }
        }
        return;
    }
    
    
    /**
     * Builds a 4-byte frame: a leading 0x01, then hour, minute and second in BCD. For example,
     * 23:07:45 gives 0x01 0x23 0x07 0x45, since 23/10=2 shifted left by 4 is 0x20 and 23%10 adds
     * 3.
     */
    final void sendClockInfo() {
        byte []  flameData = new byte[4];
        
        flameData[0] = 0x01;
        
        Calendar cal =  Calendar.getInstance();
        
        // time fields are BCD-encoded
        /// hour
        int hour     = cal.get(Calendar.HOUR_OF_DAY);
        flameData[1]  = (byte)((hour/10 << 4  & 0xF0) + (hour % 10 & 0x0F) & 0xff);
        
        /// min
        int minute = cal.get(Calendar.MINUTE);
        flameData[2] = (byte)((minute/10 << 4 & 0xF0) + (minute % 10 & 0x0F) & 0xff);
        
        /// sec
        int second = cal.get(Calendar.SECOND);
        flameData[3] = (byte)((second/10 << 4 & 0xF0) + (second % 10 & 0x0F) & 0xff);
        // The current sendSequence is passed as the retry byte, so any value other than -1 arms
        // the retry timer in sendFlame.
        if ( flameSendStatus == FlameSendStatus2.FLAME_SEND_STS_ENABLE )
        {
            sendFlame(flameData, flameData.length, sendSequence );
        } else {
            Logger.debug(TAG, " SendFlame Now Ack Wait@ClockInfo" );
            pendingFrames.add(flameData);
        }
        
    }
    
    /**
     * An existing serverSocket is reused rather than reopened. If listening fails with
     * IOException, the method returns with serverThread still null, so a later call will try
     * again.
     */
    final void startServerAccept() {
        Logger.debug(TAG, "StartServerAccept");
        if ( serverThread != null ) {
            Logger.debug(TAG, "ServerAccept alreadry start");
        } else {
            Logger.debug(TAG, "StartServerAccept create serversocket");
            try {
                if ( serverSocket == null ) {
                    serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("TEST SPP", sppUuid);
                }
            } catch (IOException e) {
                return;
            }
            Logger.debug(TAG, "StartServerAccept new serversocket");
    
            Logger.debug(TAG, "Start ServerAcceptthread");
            serverThread = new ServerAcceptThread2(this, this.connectionListener, serverSocket);
            serverThread.start();
        }
    }
    
    final void stopServerAccept() {
        if ( serverThread != null ) {
            serverThread.cancel();
            
        }
        
    }
    
    final void onServerStopped() {
        
    }
    
    final void onClientStopped() {
        
    }
    
    /**
     * Sends an explicit broadcast to one fixed receiver component, carrying deviceName as an
     * extra, so only that component receives the accept notice.
     */
    final void sendAcceptBroadcast() {
        
        Logger.debug(TAG, "sendBroadcast DSAPPLI_SPP_ACCEPT!!");
        
        Intent intent = new Intent("com.draratro.songpal.linkservice.dsappli_spp_accept_connect");
        
        intent.setComponent(new ComponentName("com.draratro.songpal", "com.draratro.songpal.application.TandemSppConnectBroadcastReceiver"));
        intent.putExtra("com.draratro.songpal.dsappliDev",deviceName);
        sendBroadcast(intent);
    }
    
    public void onSocketConnected(BluetoothSocket socket){
    }
    
    /**
     * Before the new connected thread starts, the old one is cancelled and the client thread
     * reference is cleared. The server thread reference is dropped only when canRelease allows it,
     * while serverSocket itself is kept for a later accept.
     */
    public void startConnectedThread(Handler handler, BluetoothSocket socket){
        // close other connection thread

        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (clientThread != null)
        {
            clientThread = null;
        }

        if (serverThread != null)
        {
            if (serverThread.canRelease()) {
                serverThread = null;
            }
        }

        connectedThread = new ConnectedThread(this, handler, socket);
        connectedThread.start();
    }
    
    
    /**
     * The packet's frame bytes and the clock-sync flag are copied once into a single
     * CServiceCommandData, and that same object is passed to every registered callback.
     */
    void broadcastCommandData(CommandPacket servicePacket, boolean isClockSync) {
        int i, N;
        CServiceCommandData serviceCommandPacket = new CServiceCommandData();
        
        ByteArrayOutputStream byteData = servicePacket.getFlameStream();
        serviceCommandPacket.setDataAndFlag(byteData.toByteArray(), byteData.size(), isClockSync);
        
        N = callbacks.beginBroadcast();
        for (i=0;i<N;i++) {
            try {
                ((IDSappliSppServiceCallback) callbacks.getBroadcastItem(i)).onCommandData(serviceCommandPacket);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
    
    
    
    /**
     * Clears the current link and any earlier connect attempt first, so at most one client thread
     * exists. getRemoteDevice throws IllegalArgumentException for a malformed address, and in that
     * case no thread is started.
     */
    public void connectToDevice(String address) {
        
        if ( connectedThread != null ) {
            connectedThread.cancel();
            connectedThread = null;
        }
        
        if ( serverThread != null ) {
            if ( serverThread.canRelease() ) {
                serverThread = null;
            }
        }
        if ( clientThread != null ) {
            clientThread.cancel();
            clientThread = null;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        clientThread = new ClientConnectThread(this, connectionListener, device);
        clientThread.start();
        
    }
    
    /**
     * Writes the bytes exactly as given, with no frame wrapping and no retry timer. Returns false
     * and sends nothing when there is no connected thread.
     */
    public boolean sendAck(byte []  flame, int len) {
        
        if( connectedThread != null ) {
            connectedThread.write( flame );
            
            return true;
            
        } else {

            Logger.debug(TAG, " SendAckFlame No Connected");
            return false;
        }
        
    }
    
    /**
     * Wraps the payload in a Flame carrying doRetry and writes the framed bytes. The hex dump
     * shows the payload before framing. A doRetry of -1 sends without waiting; any other value
     * sets RETRY and schedules a FlameRetryTask after 750 ms, keeping its id in retryTimerId.
     * Without a connected thread nothing is written or scheduled and false is returned.
     */
    public boolean sendFlame(byte [] flame, int len, byte doRetry ) {
        
        if(connectedThread != null){
            byte[] flameSend;
            /// create Flame
            payloadStream = new ByteArrayOutputStream();
            Flame flame2 = new Flame();
            flame2.setData(flame, len, doRetry);
            flameSend = flame2.toBytes();
            try {
                payloadStream.write(flameSend);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (payloadDumpEnabled) {
                Logger.info("DSAPLI_SPP_PAYLOAD_DUMP", "HU<-SP :" +
                       HexFormatter.toHexString(flame, " "));
            }
            connectedThread.write(flameSend);
            if ( doRetry != -1 ) {
                // starttimer
                flameSendStatus = FlameSendStatus2.FLAME_SEND_STS_RETRY;
                
                retryTimerId = delayedTasks.schedule(new FlameRetryTask(this), 750L);
                lastSendTime = 0;
            }
            return true;
        }
        
        else {
            Logger.debug(TAG, " SendFlame No Connected");
            return false;
            
        }
        
    }
    
    
    /**
     * The bytes are written as given, so the caller must pass an already-built frame. The 750 ms
     * retry task is scheduled here, but flameSendStatus is left unchanged.
     */
    public boolean sendFlameWithTimer(byte [] flame, int len) {
        
        if(connectedThread != null){
            connectedThread.write(flame);
            // timer start
            retryTimerId = delayedTasks.schedule(new FlameRetryTask(this), 750L);
            
            return true;
        }
        
        else {
            Logger.debug(TAG, " SendFlame No Connected");
            return false;
            
        }
        
    }

    /**
     * The same binder instance is returned to every client that binds.
     */
    ServiceBinder serviceBinder = new ServiceBinderStub(this);
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind");
        return serviceBinder;
    }
    
    
    private BroadcastReceiver stateReceiver = new StateChangeReceiver(this);
    
    /**
     * Holds the remote callbacks used by every broadcast helper; onDestroy calls kill to
     * unregister them all.
     */
    final RemoteCallbackList callbacks = new RemoteCallbackList();
    /**
     * Frames built by sendClockInfo while a sent frame is in retry state are queued here.
     */
    ArrayList pendingFrames = new ArrayList();
    /**
     * Shared by the server accept thread and the client connect thread, so both report their
     * results through the same listener.
     */
    final ConnectionListener connectionListener = new ConnectionListenerImpl(this, this);
    
    /**
     * schedule returns an id, which sendFlame and sendFlameWithTimer store in retryTimerId.
     */
    private DelayedTaskScheduler delayedTasks = new DelayedTaskScheduler(this);
    int retryTimerId=0;

    
    @Override
    public void onCreate() {
        // Logger is initialised before anything else in onCreate, so the calls that follow can
        // log.
        Logger.init(this.getApplicationContext());
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        // Only the starting btEnableStatus is recorded here; no listening starts until
        // onStartCommand runs onBluetoothStateChanged.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if ( bluetoothAdapter == null ) {
            btEnableStatus = BtEnableStatus.SPP_BT_ENABLE_STS_OFF;
            Logger.error(TAG, "BT_OFF!!!!");
        } else {
            if ( bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                btEnableStatus = BtEnableStatus.SPP_BT_ENABLE_STS_ON;
                Logger.error(TAG, "BT_ON!!!!");
            } else {
                btEnableStatus = BtEnableStatus.SPP_BT_ENABLE_STS_OFF;
                Logger.error(TAG, "BT_OFF!!!!");
            }
        }
        
        IntentFilter filter = new IntentFilter();
        // One receiver handles adapter state changes and the two payload actions; it is
        // unregistered first in onDestroy. From Android 13 on it is not exported, so other apps
        // cannot send the payload actions.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.draratro.songpal.payload.dump");
        filter.addAction("com.draratro.songpal.action.payload");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(stateReceiver, filter );
        }
        
        serviceStatus = ServiceStatus.SPP_BT_SERVICE_STS_ENABLE;
        connectStatus = ConnectStatus.SPP_BT_CONNECT_STS_DISABLE;
        
        serviceReady    = true;
        serverThread   = null;
        clientThread    = null;
        connectedThread = null;
        
        // Sequence numbers start from 0 and -1 for each new service instance.
        resetSequence();
        
        
    }

    @Override
    public void onDestroy() {
        // Thread references, the adapter and the socket are all cleared after cancelling, so no
        // later call reuses a closed socket or thread.
        this.unregisterReceiver(stateReceiver);
        
        Logger.debug(TAG, "onDestroy");
        
        if (serverThread != null) {
            serverThread.cancel();
        } else if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        if ( clientThread != null)
        {
            clientThread.cancel();
        }
        if ( connectedThread != null)
        {
            connectedThread.cancel();
        }
        
        serverThread = null;
        clientThread = null;
        connectedThread = null;
        this.bluetoothAdapter = null;
        
        this.serverSocket = null;
        callbacks.kill();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug(TAG, "onStart");
        super.onStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        Logger.debug(TAG, "onStartCommand");

        // The adapter is looked up again if it is missing, for example after onDestroy has cleared
        // it.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // While connectStatus is ENABLE the adapter state is not checked again, because when the
        // adapter is on onBluetoothStateChanged calls resetToListening, which would cancel the
        // live link.
        if (connectStatus == ConnectStatus.SPP_BT_CONNECT_STS_ENABLE) {
        
        } else {
            onBluetoothStateChanged();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "onUnbind");
        // Only the service status flag changes here; connections and threads keep running after
        // the last client unbinds.
        this.serviceStatus = ServiceStatus.SPP_BT_SERVICE_STS_DISABLE;
        
        return super.onUnbind(intent);
    }

}
