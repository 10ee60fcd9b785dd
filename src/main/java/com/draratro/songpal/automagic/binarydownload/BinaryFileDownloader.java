/*
 * Downloads a URL's body fully into memory and reports the outcome as a Result with a ResultCode.
 * download opens and connects, accepts only status 200, and then readAll copies the body in
 * 1024-byte reads, passing the running byte total to the optional notifier after each read. cancel
 * may be called from another thread. The connection is disconnected in the finally block whenever
 * it was opened.
 */
package com.draratro.songpal.automagic.binarydownload;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BinaryFileDownloader {
    private static final String TAG = BinaryFileDownloader.class.getSimpleName();

    public interface DownloadNotify{
        void onProgress(int payloadSize);
    }

    private final URL url;
    private final DownloadNotify notifier;
    private HttpURLConnection connection;
    /**
     * volatile so that a cancel() from another thread is seen by the read loop.
     */
    private volatile boolean cancelled = false;

    public BinaryFileDownloader(final URL url, final DownloadNotify notifier) {
        this.url = url;
        this.notifier = notifier;
    }

    /**
     * Takes the last path segment; for example, a path of /fw/a/update.bin gives update.bin.
     */
    private String getFileName(final URL url) {
        String[] slice = url.getPath().split("/");
        String fileName = slice[slice.length - 1];
        SpLog.debug(TAG, "getFileName :" + fileName);
        return fileName;
    }

    private void notifyProgress(final int payloadSize) {
        if (notifier != null) {
            notifier.onProgress(payloadSize);
        }
    }

    private Result readAll(final InputStream in, final String fileName) throws IOException{
        SpLog.debug(TAG, "readAll fileName: " + fileName);
        int payloadSize = 0;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The flag is checked before each read, so a cancel takes effect only after the current
        // blocking read returns. Data read so far is dropped, and DOWNLOAD_CANCEL carries no data.
        while (!cancelled) {
            int size = in.read(buffer);
            // read returns -1 at end of stream, and only this path yields OK with the data and
            // file name.
            if (size < 0) {
                return new Result(ResultCode.OK, stream.toByteArray(), fileName);
            }
            stream.write(buffer, 0, size);
            payloadSize += size;
            // The reported size is cumulative; for example, three full reads report 1024, 2048 and
            // 3072.
            notifyProgress(payloadSize);
        }
        SpLog.debug(TAG, "readAll cancel");
        return new Result(ResultCode.DOWNLOAD_CANCEL);
    }

    public void cancel() {
        cancelled = true;
    }

    public Result download() {
        try {
            connection = (HttpURLConnection)url.openConnection();
            if (connection == null) {
                return new Result(ResultCode.OPEN_CONNECTION_FAILED);
            }
            connection.connect();
            int responseCode = connection.getResponseCode();
            SpLog.debug(TAG, "response: " + responseCode);
            // Any status other than 200, including other 2xx codes, ends the download with no
            // data.
            if (responseCode != 200) {
                return new Result(ResultCode.HTTP_STATUS_CODE_ERROR);
            }
            String fileName = getFileName(url);
            try (InputStream inputStream = connection.getInputStream()) {
                return readAll(inputStream, fileName);
            }
        } catch (IOException e) {
            // An IOException is only logged and then falls through to OPEN_CONNECTION_FAILED
            // below, even when it was thrown while reading the body.
            SpLog.warn(TAG, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new Result(ResultCode.OPEN_CONNECTION_FAILED);
    }

    /**
     * code is always set; data and fileName are filled only by the OK constructor and stay null
     * for every failure code.
     */
    public static class Result {
        String fileName;
        byte[] data;
        final ResultCode code;
        Result(final ResultCode code) {
            this.code = code;
        }

        Result(final ResultCode code, final byte[] data, final String fileName) {
            this.code = code;
            this.data = data;
            this.fileName = fileName;
        }

        public byte[] getData() {
            return data;
        }

        public String getFileName() {
            return fileName;
        }

        public ResultCode getCode() {
            return code;
        }
    }

    public enum ResultCode {
        OK,
        DOWNLOAD_CANCEL,
        OPEN_CONNECTION_FAILED,
        HTTP_STATUS_CODE_ERROR,
        OTHER_ERROR
    }

}
