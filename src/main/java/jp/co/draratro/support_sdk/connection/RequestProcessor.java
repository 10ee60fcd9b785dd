/*
 * Converts a response body into the request's response type with Gson. Before parsing, the whole
 * body is read as UTF-8 text and an "sdkVer" property is inserted as the first member of the first
 * JSON object. The result is then logged and parsed from an in-memory copy. Requests whose
 * response class is Void skip reading entirely and yield null.
 */
package jp.co.draratro.support_sdk.connection;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;

public class RequestProcessor<T> {

    InputStream insertSdkVersion(InputStream stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        // readLine drops line terminators, so the lines are rejoined with '\n' and any trailing
        // newline is lost.
        String line = reader.readLine();
        boolean first = true;
        while(line != null) {
            if(first) {
                first = false;
            } else {
                builder.append('\n');
            }
            builder.append(line);
            line = reader.readLine();
        }
        int index = builder.indexOf("{");
        // Detects an empty first object such as "{ }", where the inserted member must not be
        // followed by a comma.
        boolean empty = index >= 0 && builder.substring(index + 1).trim().startsWith("}");
        // For {"a":1} this gives {"sdkVer":"2.16.2","a":1}. When the text contains no "{", index
        // is -1 and the insertion happens at the very start.
        builder.insert(index + 1, "\"sdkVer\":\"" + "2.16.2" + "\"" + (empty ? "" : ","));
        String response = builder.toString();
        Logger.debug("Server Response: " + response);
        return new ByteArrayInputStream(response.getBytes("UTF-8"));
    }

    public T parse(Request<T> request, InputStream stream) throws IOException {
        if(request.getResponseClass() == Void.class) {
            return null;
        } else {
            InputStream responseStream = null;
            try {
                responseStream = insertSdkVersion(stream);
                return new Gson().fromJson(new InputStreamReader(responseStream, "UTF-8"), request.getResponseClass());
            } finally {
                if(responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

}
