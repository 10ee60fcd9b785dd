/*
 * Performs a request against a Server, using a Connector for the exchange and a RequestProcessor
 * to parse the reply. fetch connects first. For POST requests only, it writes a body in the
 * server's chosen format: a JSON object or form fields, each merging partner info with every
 * RequestData. It then hands the response stream to the processor and closes the stream. Connector
 * and parsing exceptions propagate to the caller.
 */
package jp.co.draratro.support_sdk.connection;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.server.Server;

public class SolutionsServerDataProvider<T> implements DataProvider<T> {

    private final Server server;
    private final PartnerInfo partnerInfo;
    private final RequestProcessor<T> processor;
    private final Connector connector;

    public SolutionsServerDataProvider(Server server, PartnerInfo partnerInfo, Connector connector, RequestProcessor<T> responseProcessor) {
        this.server = server;
        this.partnerInfo = partnerInfo;
        this.processor = responseProcessor;
        this.connector = connector;
    }

    @Override
    public T fetch(final Request<T> request, RequestData... requestData) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        InputStream stream = null;
        try {
            // connect must run before getUrl and the write methods, since it creates the
            // connection they use.
            connector.connect(server, request);
            Logger.debug("Request URL: %s", connector.getUrl());
            // Only POST sends a body; for any other method, requestData is ignored.
            if(request.getMethod().equals("POST")) {
                switch (server.getRequestFormat()) {
                    case JSON:
                        String json = buildJson(requestData);
                        connector.writeBody(json);
                        logJson(json);
                        break;
                    case FIELDS:
                        Map<String, String> fields = buildFormFields(requestData);
                        connector.writeFormFields(fields);
                        logFormFields(fields);
                        break;
                    default:
                        throw new IllegalStateException("Invalid server request format.");
                }
            }
            // Reading the response stream is where the status is checked, so server errors and
            // redirects are thrown from here.
            stream = connector.getResponseStream();
            return processor.parse(request, stream);
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Builds one JSON object whose members are keyed by request type: partner info first, then
     * each RequestData in order. For example, partner type "p" and data type "d" give
     * {"p":{...},"d":{...}}. With no request data it returns "{}", even when partner info exists.
     */
    String buildJson(RequestData... requestData) {
        if(requestData.length == 0) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        builder.append("{");
        if(partnerInfo != null) {
            builder.append(String.format("\"%s\":%s", partnerInfo.getRequestType(), partnerInfo.toJson()));
            first = false;
        }
        for(RequestData data : requestData) {
            String requestType = data.getRequestType();
            String json = data.toJson();
            if(!first) {
                builder.append(",");
            }
            // A RequestData without a request type discards everything built so far: its own JSON
            // is returned alone, and any later entries are ignored.
            if(requestType == null || "".equals(requestType)) {
                builder.delete(0, builder.length());
                return builder.append(json).toString();
            }
            builder.append(String.format("\"%s\":%s", requestType, json));
            first = false;
        }
        return builder.append("}").toString();
    }

    /**
     * Merges partner fields and then each RequestData's fields into one map, and on a duplicate
     * key the later value wins. For example, if both the partner info and a data object set "id",
     * the data object's value is sent.
     */
    HashMap<String, String> buildFormFields(RequestData... requestData) {
        HashMap<String, String> fields = new HashMap<String, String>();
        Map<String, String> requestFields = new HashMap<String, String>();
        if(partnerInfo != null) {
            requestFields = partnerInfo.getRequestFields();
        }
        for(Map.Entry<String, String> field : requestFields.entrySet()) {
            fields.put(field.getKey(), field.getValue());
        }
        int length = requestData.length;

        for(int i = 0; i < length; ++i) {
            RequestData data = requestData[i];

            for(Map.Entry<String, String> entry : data.getRequestFields().entrySet()) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }
        return fields;
    }

    void logFormFields(Map<String, String> fields) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        boolean first = true;
        for(Map.Entry entry : fields.entrySet()) {
            if(first) {
                first = false;
            } else {
                builder.append(",");
            }
            // Values are inserted without escaping, so this rendering is only for the log and may
            // not be valid JSON.
            builder.append(String.format("\"%s\":\"%s\"", entry.getKey(), entry.getValue()));
        }
        Logger.debug("Request Form Fields: " + builder.append("}").toString());
    }

    void logJson(String json) {
        Logger.debug("Request JSON: " + json);
    }
}
