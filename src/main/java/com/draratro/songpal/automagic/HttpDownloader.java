/*
 * Sends one HTTP GET-style request to a fixed URL and reads the whole response body into memory.
 * execute opens the connection, sets the User-Agent header when one was given, and on status 200
 * hands the input stream to readBody. Other statuses and any IOException become error codes in a
 * Result whose body is set only for OK.
 */
package com.draratro.songpal.automagic;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * シンプルなGET＋レスポンスボディ読み出しのみを行う
 */
class HttpDownloader {
    private static final String TAG = HttpDownloader.class.getSimpleName();
    private final URL url;
    /**
     * Assigned by execute on each call and unset before the first call.
     */
    private HttpURLConnection connection;
    private final String userAgent;

    HttpDownloader(URL url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    public static class Result {
        public ErrorCode errorCode;
        public byte[] body; // for ErrorCode.OK

        Result(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        Result(ErrorCode errorCode, byte[] body) {
            this.errorCode = errorCode;
            this.body = body;
        }
    }

    public enum ErrorCode {
        OK,
        OPEN_CONNECTION_FAILED,
        HTTP_STATUS_CODE_ERROR,
    }

    public Result execute() {
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection == null) {
                return new Result(ErrorCode.OPEN_CONNECTION_FAILED);
            }

            if (userAgent != null) {
                connection.setRequestProperty("User-Agent",userAgent);
            }

            connection.connect();
            int responseCode = connection.getResponseCode();
            SpLog.debug(TAG, "response: " + responseCode);
            // Only status 200 counts as success; other codes, including other 2xx codes such as
            // 204, give HTTP_STATUS_CODE_ERROR without reading the body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return readBody(connection.getInputStream());
            } else {
                return new Result(ErrorCode.HTTP_STATUS_CODE_ERROR);
            }
        } catch (IOException e) {
            SpLog.debug(TAG, e.getMessage());
            // I/O failures at any step, including while reading the body, are reported as
            // OPEN_CONNECTION_FAILED instead of being thrown.
            return new Result(ErrorCode.OPEN_CONNECTION_FAILED);
        }
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1; for example, a
     * 2500-byte body could arrive as reads of 1024, 1024 and 452 bytes, then -1.
     */
    private static Result readBody(InputStream stream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];

        while (true) {
            int readBytes = stream.read(buf);
            if (readBytes < 0) {
                break;
            }
            out.write(buf,0,readBytes);
        }

        return new Result(ErrorCode.OK, out.toByteArray());
    }
}
