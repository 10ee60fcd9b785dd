/*
 * Runs a bound Android service that exchanges raw command bytes with a host over a TCP Socket and
 * relays what it receives to remote clients. onDataReceived prepends any tail kept in pendingBytes
 * and splits the buffer into one-byte ACK or NACK packets and length-prefixed DATA packets. It
 * clears the pending request when a reply matches the request's command and hands each accepted
 * packet to the registered ServiceCallbacks as a CServiceCommandData. Outgoing bytes come from the
 * request object through sendRequest and sendPacket. requestLock guards request and socketLock
 * guards teardown, while a Wi-Fi receiver disconnects when the radio turns off.
 */
package com.draratro.songpal.linkservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.songpal.linkservice.log.Logger;
import com.draratro.songpal.linkservice.protocol.command.CommandMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class CisIpService extends Service {

    /**
     * ログ用タグ
     */
    static final String TAG = CisIpService.class.getSimpleName();

    /**
     * Wi-Fiを管理するオブジェクト。
     */
    private WifiManager wifiManager = null;

    /**
     * Wi-Fiの電源が入っているかを保持する。
     */
    private boolean wifiEnabled = false;

    /**
     * 接続先ホストのIPアドレス。
     */
    volatile String address = "";

    /**
     * リクエストを保持するオブジェクト。
     */
    PendingRequest request = null;

    /**
     * サービスコールバックのリスナー。
     */
    RemoteCallbackList callbacks = new RemoteCallbackList();

    /**
     * Is the Socket trying to connect now? or Not?.
     */
    volatile boolean connecting = false;

    /**
     * Socketオブジェクトを操作する際にロックを取るためのオブジェクト。
     */
    Object socketLock = new Object();

    /**
     * リクエストオブジェクトを操作した際に、ロックを取るためのオブジェクト。
     */
    Object requestLock = new Object();

    /**
     * リードスレッド。
     */
    private ReadThread readThread;

    /**
     * Socketオブジェクト
     */
    Socket socket;

    /**
     * 受信処理用ストリーム。
     */
    DataInputStream inputStream;

    /**
     * 送信処理用ストリーム。
     */
    DataOutputStream outputStream;

    /**
     * 分割されたパケットを保持するオブジェクト
     */
    private byte[] pendingBytes;

    /**
     * ハンドラ。
     */
    Handler handler = new PacketHandler(this, this);

    /**
     * サービスインターフェースのスタブオブジェクト。
     */
    private ServiceBinder binder = new BinderStub(this);

    /**
     * Wi-Fiの状態を通知するブロードキャストレシーバー
     */
    private BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);

    /**
     * 16進数表記用の文字。
     */
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static void logPacket(String direction, byte[] packet, int offset, int length, String packetType) {
    }

    static void logPacketAlt(String direction, byte[] packet, int offset, int length, String packetType) {
    }

    /**
     * パケットを1つずつ分割して、プロトコルに応じた処理をする。
     * 処理を終えるとそのパケットの長さ分、インデックスを加算して返す。
     *
     * @param bytes 受け取ったデータ
     * @param index インデックス値
     * @return 処理済みのインデックス値
     */
    private int parsePacket(final byte[] bytes, final int index) {

        // index points at the DATA header byte, so the next byte is the length byte. A whole
        // packet spans that value plus three bytes.
        int i = index + 1;

        if (i >= bytes.length) {
            // length byteがない
            logPacket("Client <- Server: ", bytes, index, bytes.length, " (Deficient DATA)");
            // parsePacket is only reached when bytes[index] is the DATA header 2, so storing 2
            // rebuilds that header for the next chunk. Returning bytes.length ends the caller's
            // loop.
            pendingBytes = new byte[1];
            pendingBytes[0] = 2;
            return bytes.length;
        }

        // Masking reads the length byte as unsigned, so dataLen ranges from 3 to 258; for example,
        // a length byte of 4 gives a 7-byte packet. Anything under 5 is rejected, and the rest of
        // the buffer is dropped rather than kept pending.
        int dataLen = (bytes[i] & 0xFF) + 3;
        if (dataLen < 5) {
            Logger.e(TAG, "onCommandDataReceive: dataLen < MIN_DATA_LEN");
            logPacket("Client <- Server: ", bytes, index, bytes.length, " (BAD PACKET!!)");
            return bytes.length;
        }

        int remained = bytes.length - index;
        // When fewer bytes remain than the packet needs, the partial packet from its header onward
        // is saved in pendingBytes to be joined with the next chunk. For example, 4 of 7 bytes are
        // kept.
        if (dataLen > remained) {
            // パケットが分割されている
            logPacket("Client <- Server: ", bytes, index, bytes.length, " (Deficient DATA)");
            pendingBytes = new byte[remained];
            System.arraycopy(bytes, index, pendingBytes, 0, remained);
            return bytes.length;
        }

        logPacket("Client <- Server: ", bytes, index, dataLen, " (DATA)");
        byte[] data = new byte[dataLen];
        System.arraycopy(bytes, index, data, 0, dataLen);

        // A DATA packet completes the request only if the request was sent and its command
        // matches. Either way, the packet is still broadcast below.
        synchronized (requestLock) {
            if (request != null && request.hasSent() && matchesCommand(request.command, data)) {
                // リクエスト対して、期待するレスポンスだったことを出力する
                Logger.i(TAG, "onCommandReceive: Received expected response!!");
                // 完了したリクエストは不要
                request = null;
            } else {
                Logger.i(TAG, "onCommandReceive: Received status!!");
            }
        }

        CServiceCommandData serviceData = new CServiceCommandData();
        serviceData.setData(data, data.length);
        broadcastCommandData(serviceData);

        // Returns the offset just past this packet, where the caller resumes.
        return index + dataLen;
    }

    private PacketType toPacketType(final byte headerByte) {
        // The header is compared as a signed Java byte, so -3 and -2 match the wire bytes 0xFD and
        // 0xFE. Any other value is UNKNOWN, which stops parsing in onDataReceived.
        switch (headerByte) {
            case -3:
                return PacketType.ACK;
            case -2:
                return PacketType.NACK;
            case 2:
                return PacketType.DATA;
            default:
                return PacketType.UNKNOWN;
        }
    }


    @Override
    public IBinder onBind(final Intent intent) {
        Logger.v(TAG, "onBind");
        return binder;
    }

    /**
     * サービスが生成された時の処理。
     * Wi-Fiの監視をする処理等を設定する。
     */
    @Override
    public void onCreate() {

        Logger.init(getApplicationContext());
        Logger.v(TAG, "onCreate");
        super.onCreate();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Sets wifiEnabled from the current radio state before the receiver starts reporting
        // changes.
        updateWiFiState();

        // Wi-Fiの有効・無効状態を監視するブロードキャストレシーバーを登録する。
        IntentFilter wiFiStateIntentFilter = new IntentFilter();
        wiFiStateIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // This registration is undone by the unregisterReceiver call in onDestroy; the two must
        // stay paired.
        registerReceiver(wifiStateReceiver, wiFiStateIntentFilter);
    }

    /**
     * サービス破棄時の処理。
     */
    @Override
    public void onDestroy() {

        unregisterReceiver(wifiStateReceiver);
        Logger.v(TAG, "onDestroy");
        // Closes the socket and waits for the read thread to end before the service finishes.
        disconnect();
        super.onDestroy();
    }

    /**
     * サービススタート時の処理。
     * WiFiマネージャを取得する。
     *
     * @param intent インテントオブジェクト
     * @param flags  スタートフラグ
     * @param startId スタートID
     * @return 親クラスの戻り値
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Logger.v(TAG, "onStartCommand");

        // onCreate normally sets wifiManager, so this only reacquires it when it is still null.
        if (wifiManager == null) {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            updateWiFiState();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public boolean onUnbind(final Intent intent) {
        Logger.v(TAG, "onUnbind");
        // Returning true makes the system call onRebind instead of onBind when clients bind again
        // after all have unbound.
        return true;
    }

    /**
     * Wi-Fiの状態が変化した場合に呼ばれるメソッド。
     *
     * @param intent android.net.wifi.WIFI_STATE_CHANGED_ACTION が投げられるインテントオブジェクト。
     */
    private void handleWifiStateChange(final Intent intent) {

        Logger.i(TAG, "onWiFiStateChanged");
        // A missing extra counts as disabled. DISABLING is treated as already off so the socket is
        // dropped early, while ENABLING and UNKNOWN are ignored. Each branch acts only on a change
        // from the stored wifiEnabled, so repeated broadcasts of the same state do nothing.
        int wiFiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        switch (wiFiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                Logger.i(TAG, "onWiFiStateChanged: Wi-Fi ON!!");
                if (wifiEnabled == false) {
                    Logger.d(TAG, "onWiFiStateChanged: Is Wi-Fi enabled? false -> true");
                    onWifiEnabled();
                }
                break;
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
                Logger.i(TAG, "onWiFiStateChanged: Wi-Fi OFF!!");
                if (wifiEnabled == true) {
                    Logger.d(TAG, "onWiFiStateChanged: Is Wi-Fi enabled? true -> false");
                    onWifiDisabled();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登録されたコールバックに状態を通知する。
     */
    private void notifyStatus(final int status, final String message) {
        // beginBroadcast takes a snapshot of the callbacks and must be paired with
        // finishBroadcast. A RemoteException from one client is printed, and the loop goes on to
        // the rest.
        int index = callbacks.beginBroadcast();
        for (int i = 0; i < index; i++) {
            try {
                ServiceCallback callback = (ServiceCallback) callbacks.getBroadcastItem(i);
                callback.onStatusChanged(status, message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    private void broadcastCommandData(final CServiceCommandData data) {
        // Every client in the snapshot receives the same CServiceCommandData instance, in turn.
        int index = callbacks.beginBroadcast();
        for (int i = 0; i < index; i++) {
            try {
                ServiceCallback callback = (ServiceCallback) callbacks.getBroadcastItem(i);
                callback.onCommandReceived(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * 接続中フラグを立て、別スレッドで指定ホストへの接続を開始する。
     */
    private void connect(final String host) {
        // The flag is raised before the thread starts, so any check of connecting made after this
        // call sees an attempt in progress.
        connecting = true;
        new ConnectThread(this, host).start();
    }

    /**
     * パケットをソケットに送信する。
     * 送信に失敗した場合は切断する。
     */
    private boolean sendPacket(final byte[] data) {
        logPacket("Client -> Server: ", data, 0, data.length, null);

        // A null stream means no connection, or one already cleared by closeSocket. The packet is
        // dropped and false is returned without disconnecting.
        if (outputStream == null) {
            Logger.e(TAG, "sendPacket: mSocketOutputStream == null. Socket is disconnected.");
            return false;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            Logger.e(TAG, "sendPacket(byte[]): IOxception");
            // A write failure tears down the whole connection, including the read thread, before
            // false is returned.
            disconnect();
            return false;
        }
        return true;
    }

    /**
     * 受診したパケットより、ACKやNACK、DATAを取り出す。
     *
     * @param bytes 受信したデータ
     */
    private void onDataReceived(final byte[] bytes) {

        // Empty input returns early, leaving any saved pendingBytes in place for the next chunk.
        if (bytes == null || bytes.length == 0) {
            Logger.w(TAG, "onDataReceive: bytes == null or bytes.length == 0");
            return;
        }

        byte[] data = bytes;

        // A tail saved by parsePacket is placed in front of the new chunk. For example, a kept
        // header 2 followed by a chunk starting with length byte 4 forms a buffer starting 2, 4,
        // which parses as one 7-byte packet.
        if (pendingBytes != null) {
            data = new byte[pendingBytes.length + bytes.length];
            System.arraycopy(pendingBytes, 0, data, 0, pendingBytes.length);
            System.arraycopy(bytes, 0, data, pendingBytes.length, bytes.length);
            pendingBytes = null;
        }

        for (int i = 0, length = data.length; i < length; ) {
            PacketType type = toPacketType(data[i]);

            if (type == PacketType.ACK || type == PacketType.NACK) {

                logPacket("Client <- Server: ", data, i, 1, type == PacketType.ACK ? " (ACK)" : " (NACK)");

                // ACK and NACK are single bytes, copied out so they can be matched and broadcast
                // on their own.
                byte[] newData = new byte[1];
                System.arraycopy(data, i, newData, 0, newData.length);
                i++;

                synchronized (requestLock) {
                    // With no sent request, or a byte that does not match its command, the ACK or
                    // NACK is skipped and not broadcast; i has already moved past it.
                    if (request == null || !request.hasSent()) {
                        Logger.i(TAG, "onCommandReceive: mRequest == null || !mRequest.hasSent()");
                        continue;
                    }
                    if (!matchesCommand(request.command, newData)) {
                        Logger.i(TAG, "onCommandReceive: Received unexpected ACK or NACK.");
                        continue;
                    }

                    Logger.i(TAG, "onCommandReceive: Received expected ACK or NACK.");
                    // 完了したリクエストは不要
                    request = null;
                }

                CServiceCommandData serviceData = new CServiceCommandData();
                serviceData.setData(newData, newData.length);
                broadcastCommandData(serviceData);

                continue;
            }

            if (type == PacketType.DATA) {
                // parsePacket returns the next offset, or data.length after saving a partial
                // packet or rejecting a bad length.
                i = parsePacket(data, i);
                continue;
            }

            // 不明なコマンド
            logPacket("Client <- Server: ", data, i, length - i, " (UNKNOWN)");
            // An unknown header ends processing of this buffer. Its remaining bytes are neither
            // parsed nor kept in pendingBytes.
            break;
        }
    }

    /**
     * Wi-Fiがオンになった時の処理。
     */
    private void onWifiEnabled() {
        // Only records the state; no connection is started here.
        wifiEnabled = true;
    }

    /**
     * Wi-Fiがオフになった時の処理。
     */
    private void onWifiDisabled() {
        wifiEnabled = false;
        // Losing Wi-Fi always drops the socket and stops the read thread.
        disconnect();
    }

    /**
     * Wi-Fiの有効・無効状態を確認し、
     * 状態が変化していればそれに応じた処理をする。
     */
    final void updateWiFiState() {

        // With no WifiManager the radio is treated as off. Unlike the branches below, this
        // disconnects even when wifiEnabled was already false.
        if (wifiManager == null) {
            Logger.d(TAG, "updateWiFiState: mWiFiManager == null");
            onWifiDisabled();
            return;
        }

        if (wifiManager.isWifiEnabled() == true) {
            if (wifiEnabled == false) {
                Logger.d(TAG, "updateWiFiState: Is Wi-Fi enabled? false -> true");
                onWifiEnabled();
            }
        } else {
            if (wifiEnabled == true) {
                Logger.d(TAG, "updateWiFiState: Is Wi-Fi enabled? true -> false");
                onWifiDisabled();
            }
        }
    }

    /**
     * 再接続メッセージを取り消し、切断スレッドを開始する。
     */
    final void reconnect() {
        // ハンドラの再接続メッセージをキャンセル
        handler.removeMessages(2);
        // connecting is cleared before DisconnectThread starts, so the flag no longer reports an
        // attempt in progress.
        connecting = false;
        new DisconnectThread(this).start();
    }

    /**
     * Socketの切断処理を実施する。
     */
    private void disconnect() {

        Logger.i(TAG, "disconnect");
        // Pending messages with what 2 are removed here as well, so none of them is handled after
        // disconnecting.
        handler.removeMessages(2);

        // Holding socketLock keeps closing and read-thread shutdown together. Closing comes first
        // because Thread.interrupt alone does not wake a thread blocked in a socket read. Closing
        // the socket makes that read fail, so the join in stopReadThread can return.
        synchronized (socketLock) {
            closeSocket();
            stopReadThread();
        }
    }

    /**
     * ソケットインスタンスのクローズ処理。
     */
    final void closeSocket() {

        // Streams close before the socket, and each close error is ignored. Every field is then
        // set to null, so sendPacket sees a closed connection and calling this twice is harmless.
        Logger.i(TAG, "closeSocket");
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // ignore
            }
            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
            inputStream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
            socket = null;
        }
    }

    /**
     * リードスレッドを開始する
     */
    final void startReadThread() {
        // The thread reads from whatever inputStream holds at this moment, so the stream must be
        // set before this call.
        readThread = new ReadThread(this, inputStream);
        readThread.start();
    }

    /**
     * リード中のスレッドを停止する。
     */
    final void stopReadThread() {
        if (readThread != null) {
            // join waits with no timeout. If the waiting thread is interrupted itself, the error
            // is logged and the reference is still cleared.
            readThread.interrupt();
            try {
                readThread.join();
            } catch (InterruptedException e) {
                Logger.e(TAG, "stopReadThread: InterruptedException");
            }
            Logger.i(TAG, "stopReadThread: ReadThread has been stopped.");
            readThread = null;
        }
    }

    /**
     * リクエストされたデータをデバイスに送る。
     */
    final void sendRequest() {
        byte[] data;
        // The command is copied and time-stamped under requestLock, so the receive path sees a
        // consistent request. The copy lets the write run after the lock is released, so a
        // blocking send does not hold up incoming packets that need the lock.
        synchronized (requestLock) {
            if (request == null) {
                Logger.w(TAG, "onCommandSend: mRequest == null");
                return;
            }

            data = new byte[request.command.length];
            System.arraycopy(request.command, 0, data, 0, request.command.length);

            // 送信時間を記録する
            request.sentTime = System.currentTimeMillis();
        }

        // 送信はロックの外で行う
        sendPacket(data);
    }

    /**
     * 同じコマンドかどうか比較する。
     *
     * @return コマンドの種別が同じであるかどうか。
     */
    private boolean compareCommands(final CommandMessage a, final CommandMessage b) {
        return CommandMessage.compare(a, b);
    }

    /**
     * 2つのコマンドを解析して、コマンド種別が同じかどうか比較する。
     *
     * @return コマンドの種別が同じであるかどうか。
     */
    private boolean matchesCommand(final byte[] a, final byte[] b) {
        // Both arrays are wrapped in CommandMessage objects and compared through
        // CommandMessage.compare. For ACK and NACK, the second array is the single received byte.
        CommandMessage message1 = new CommandMessage();
        message1.setBytes(a);
        CommandMessage message2 = new CommandMessage();
        message2.setBytes(b);
        return compareCommands(message1, message2);
    }
}
