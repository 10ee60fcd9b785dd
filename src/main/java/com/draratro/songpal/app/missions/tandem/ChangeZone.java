/*
 * Restarts the Tandem link on a requested output channel and checks, from the next live connect
 * request, that the device reports that channel. executeAsync runs executeChange on
 * ThreadProvider, which creates the latch, registers the handler built in the constructor,
 * restarts the link and waits. The handler marks the latch failed when the reported flags differ
 * from the channel. The result is therefore true only for a matching reply in time. deactivate
 * makes the handler drop later requests.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ChangeZone {

    private static final String TAG = ChangeZone.class.getSimpleName();

    private final Tandem tandem;
    private final byte outputChannel;
    private CommandHandler handler;
    private FailSensitiveLatch latch;
    /**
     * Written by deactivate and read by the handler on the delivery thread; volatile makes the
     * change visible there without locking.
     */
    private volatile boolean active;

    /**
     * 新しいゾーンを設定するChangeZoneを作成する
     * @param tandem tandemインスタンス
     * @param outputChannel 接続先のゾーン
     */
    private ChangeZone(Tandem tandem, byte outputChannel) {

        SpLog.info(TAG, "ChangeZone() : newOutputChannel = " + outputChannel);

        this.tandem = tandem;
        this.outputChannel = outputChannel;

        handler = new CommandHandler() {

            @Override
            public void onCommonPayload(PayloadCommon message) {
            }

            @Override
            public void onPayload(Payload message) {
            }

            @Override
            public void onConnectReq(ConnectReq message, boolean fromBackup) {
                // Connect requests marked fromBackup are skipped, so only a live request decides
                // the result.
                if (!active || fromBackup) {
                    return;
                }

                // 結果をチェック
                if (outputChannel != message.getFlags1()) {
                    // Marks the latch failed on a mismatch. The countDown below runs in both
                    // cases, and executeChange reads the outcome through isFailed.
                    latch.fail(new IllegalStateException("Unexpected current output channel !"));
                }
                latch.countDown();
            }
        };

        active = true;
    }

    /**
     * 出力チャンネルを変更し、最大2000ms応答を待つ
     * @return 成功したらtrue, 失敗したらfalseを返す
     */
    private Boolean executeChange() throws IOException, InterruptedException {

        SpLog.info(TAG, "execute() : mNewOutputChanel = " + outputChannel);

        // The handler uses this field, so each run creates the latch before registering the
        // handler and restarting the link.
        latch = new FailSensitiveLatch(1);
        tandem.addCommandHandler(handler);
        // The handler is registered before the restart so that the connect request following the
        // restart reaches it.
        tandem.restartLink(outputChannel);
        checkInterrupted();

        try {
            if (!latch.await(2000, TimeUnit.MILLISECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait is recorded as a failure, so the method returns false
            // instead of throwing.
            latch.fail(e);
        } finally {
            handler = null;
        }
        return !latch.isFailed();
    }

    public static ChangeZone create(Tandem tandem, byte outputChannel) {
        return new ChangeZone(tandem, outputChannel);
    }

    private void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }

    /**
     * Runs executeChange through ThreadProvider; the caller gets its Boolean result from the
     * future.
     */
    public Future<Boolean> executeAsync() {
        return ThreadProvider.submit(() -> executeChange());
    }

    /**
     * ハンドラを解除し、以降の応答を無視する。
     */
    public void deactivate() {
        handler = null;
        active = false;
    }
}
