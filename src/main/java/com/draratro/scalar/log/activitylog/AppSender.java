/*
 * Uploads one log string as an HTTP GET: the content is URL-encoded and appended as the query to
 * AppConfig.url, the target stored by AppImplements' configuration fetch. Empty content returns
 * ILLEGAL_FORMAT without any request; otherwise the response code decides between UPLOADED and
 * FAIL.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.lib.log.logcollector.SendResult;
import com.draratro.scalar.lib.log.logcollector.Sender;
import com.draratro.scalar.log.activitylog.util.DevLog;
import com.draratro.scalar.log.activitylog.util.LogStringConverter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppSender implements Sender {
    private static final String logTag = AppSender.class.getSimpleName();

    AppSender() {
    }

    @Override
    public SendResult send(String content) {
        int response = -1;
        SendResult result = SendResult.ILLEGAL_FORMAT;

        if (!content.equals("")) {
            result = SendResult.UPLOADED;

            DevLog.verbose(logTag, "query:" + content);

            String body = AppConfig.url + "?" + LogStringConverter.encodeUrl(content);
            int requestByte = LogStringConverter.getUtf8Bytes(body).length;

            DevLog.debug(logTag, "byte:" + requestByte + ", url:" + body);
            // A request of 2000 UTF-8 bytes or more only produces a warning and is still sent.
            if (2000 <= requestByte) {
                DevLog.warn(logTag, "Exceed upload limit");
            }

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(body);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                response = urlConnection.getResponseCode();
                DevLog.debug(logTag, "Server Response Code: " + response);
            } catch (MalformedURLException e) {
                DevLog.logException(logTag, e);
            } catch (IOException e) {
                DevLog.logException(logTag, e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        // Any status outside 200 to 399, or -1 when the request threw, turns UPLOADED into FAIL.
        // For example, 204 stays UPLOADED and 404 becomes FAIL.
        if (result == SendResult.UPLOADED && (response < 200 || 400 <= response)) {
            result = SendResult.FAIL;
        }

        return result;
    }

}
