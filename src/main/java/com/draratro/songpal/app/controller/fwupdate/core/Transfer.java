/*
 * Streams firmware bytes from an FwInputStream to the device in chunks of bufferSize, starting at
 * startOffset, and returns SUCCESS, SENDING_FAILED or CANCELED through a Future. run first
 * positions the stream. It then loops: it reads a chunk, wraps it in an UpdtTransferData whose
 * sequence number is that chunk's byte offset, sends it, and reports the percent done to the
 * optional listener. cancel sets the volatile cancelled flag, and so does any device status other
 * than DATA_RECEIVING. The loop checks that flag after each read.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import com.draratro.songpal.tandemfamily.message.DataType;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyStatus;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtTransferData;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateStatus;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Transfer
 */

public class Transfer implements Executor<Transfer.Result> {

    private static final String TAG = Transfer.class.getSimpleName();
    private final TandemCommandSender commandSender;
    private FwInputStream inputStream;
    private int bufferSize;
    private int startOffset;

    public enum Result {
        SUCCESS, SENDING_FAILED, CANCELED;
    }

    public static interface Notify {
        public void onProgress(int currentPercent);
    }

    private Notify listener;
    /**
     * Volatile because cancel and onPayload can set it from threads other than the one running the
     * send loop.
     */
    private volatile boolean cancelled;


    public Transfer(final TandemCommandSender commandSender,
                    int bufferSize,
                    int startOffset,
                    FwInputStream inputStream,
                    Notify listener) {
        this.commandSender = commandSender;
        this.bufferSize = bufferSize;
        this.startOffset = startOffset;
        this.inputStream = inputStream;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onPayload(PayloadCommon payload) {

        if (payload instanceof UpdtNtfyStatus) {
            onNotifyStatus((UpdtNtfyStatus) payload);
        }
    }

    @Override
    public Future<Result> run() {
        SpLog.debug(TAG, "run");

        return ThreadProvider.submit(new Callable<Result>() {
            @Override
            public Result call() throws IOException {

                byte[] buff = new byte[bufferSize];
                // seqNum counts bytes, not chunks, and each sent chunk advances it by the chunk's
                // length.
                int seqNum = startOffset;
                int fileSize = inputStream.size();
                int remainSize = inputStream.available();

                SpLog.debug(TAG, "***** fileSize: " + fileSize + ", remainSize: " + remainSize + ", offset: " + startOffset);

                // An empty stream, or an offset beyond the end, fails before anything is sent.
                if (fileSize <= 0 || fileSize < startOffset) {
                    return Result.SENDING_FAILED;
                }

                // fileSize minus remainSize is how far the stream has already been read. If that
                // falls short of startOffset, only the difference is skipped; for example, size
                // 1000, available 900 and offset 300 skip 200 bytes. Otherwise the stream is reset
                // and then skipped by startOffset.
                if ((fileSize - remainSize) < startOffset) {
                    inputStream.skip(startOffset - (fileSize - remainSize));
                } else {
                    inputStream.reset();
                    inputStream.skip(startOffset);
                }

                if (listener != null) {
                    // Long arithmetic keeps seqNum times 100 from overflowing int; for example,
                    // offset 300 of 1000 reports 30.
                    listener.onProgress((int) (((long) seqNum * 100) / fileSize));
                }
                int readSize;

                // The read comes before the cancel check, so a chunk read after cancellation is
                // dropped rather than sent.
                while ((readSize = inputStream.read(buff)) != -1 && !cancelled) {

                    final UpdtTransferData cmd = new UpdtTransferData();

                    cmd.trySetDataType(DataType.LARGE_DATA_COMMON);
                    cmd.setSequenceNumber(seqNum);

                    // A full read sends buff as is, while a short read, normally the last chunk,
                    // is copied into an array of exactly the bytes read.
                    if (readSize == buff.length) {
                        cmd.setData(buff);
                    } else {
                        byte[] sendBuff = resizeBuffer(buff, readSize);
                        if (sendBuff == null) {
                            SpLog.debug(TAG, "resize buffer failed");
                            return Result.SENDING_FAILED;
                        }
                        cmd.setData(sendBuff);
                    }

                    // seqNum is advanced before the send, so the progress reported after a
                    // successful send includes this chunk.
                    seqNum += readSize;

                    if (!commandSender.send(cmd)) {
                        SpLog.debug(TAG, "Transfer Data failed");
                        return Result.SENDING_FAILED;
                    }
                    if (listener != null) {
                        listener.onProgress((int) (((long) seqNum * 100) / fileSize));
                    }
                }

                // A cancel that lands after the final read still yields CANCELED.
                if (cancelled) {
                    return Result.CANCELED;
                }

                return Result.SUCCESS;
            }
        });
    }

    /**
     * Returns a copy of the first length bytes of src, or null when length is not positive or
     * exceeds src.
     */
    private byte[] resizeBuffer(byte[] src, int length) {

        if (length <= 0 || src.length < length) {
            SpLog.warn(TAG, "resizeBuffer failed. length:" + length + ", src.length:" + src.length);
            return null;
        }

        byte[] dst = new byte[length];
        System.arraycopy(src, 0, dst, 0, length);

        return dst;
    }

    private void onNotifyStatus(final UpdtNtfyStatus notifyStatus) {

        // Any status other than DATA_RECEIVING stops the loop at its next check, which gives
        // CANCELED.
        if (notifyStatus.getStatus() != UpdateStatus.DATA_RECEIVING) {
            cancelled = true;
        }
    }

}
