/*
 * Decides whether logs may be collected. Each getConfirmPermission call downloads an XML
 * configuration over HTTP and stores from it the upload target, an enabled flag and a denied-eid
 * list, then checks the JSON's "e" value against them. The target is also copied to AppConfig.url,
 * from which AppSender builds its requests, so a fetch must have run before sending. The class
 * also supplies the default log format and a new AppSender.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.lib.log.logcollector.ApplicationImplements;
import com.draratro.scalar.lib.log.logcollector.ConfirmPermission;
import com.draratro.scalar.lib.log.logcollector.LogFormat;
import com.draratro.scalar.lib.log.logcollector.Sender;
import com.draratro.scalar.log.activitylog.util.DevLog;
import com.draratro.scalar.log.activitylog.util.XMLParser;
import com.draratro.scalar.log.activitylog.util.XMLTagItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppImplements implements ApplicationImplements {


    private static final String logTag = AppImplements.class.getSimpleName();

    private String url;
    /**
     * 0 disables collection and 1 enables it; set from max_ipl on every fetch that parses a
     * configuration.
     */
    private int enabled = 0;
    // On default, all eid is allowed
    private final List<String> deniedEids = new ArrayList<String>();

    AppImplements() {
    }

    private boolean fetchOptions() {
        // Stays -1 unless the server answered; the final return tests it.
        int response = -1;
        // The setting "activitylog.config.url" points the client at another configuration server.
        String urlString = System.getProperty("activitylog.config.url",
                "http://logconfig.example/config-android.xml");
        DevLog.debug(logTag, "getoptions from " + urlString);
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            response = urlConnection.getResponseCode();
            DevLog.debug(logTag, String.valueOf(response));

            if (response != HttpURLConnection.HTTP_OK) {
                DevLog.warn(logTag, "failed, responseCode:" + response);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return false;
            }

            final int charNumb = 50;
            InputStreamReader header = null;
            BufferedReader br = null;
            try {
                header = new InputStreamReader(urlConnection.getInputStream());
                br = new BufferedReader(header);
                StringBuilder sb = new StringBuilder();
                final int max = 10000;
                // The body is read in 50-character chunks so the size limit is checked after each
                // chunk, not only at the end.
                char[] charArray = new char[charNumb];

                int readChar;
                while ((readChar = br.read(charArray)) != -1) {
                    // Only readChar characters are taken, so a short last chunk adds no leftover
                    // characters from the previous read.
                    sb.append(new String(charArray, 0, readChar));
                    // A configuration larger than the limit is rejected.
                    if (sb.length() > max) {
                        br.close();
                        header.close();
                        return false;
                    }
                }

                // Only "config" children of the root count. With several, the last one wins
                // because each pass overwrites the values. With none, url keeps its earlier value
                // and max_ipl stays empty, which disables collection.
                List<XMLTagItem> tagItems = XMLParser.parse(sb.toString()).getChildrenByName("config");
                // get tag information from tagItems.
                String maxIpl = "";
                String deniedEid = "";
                for (XMLTagItem currentRow : tagItems) {
                    this.url = currentRow.getAttribute("target", "");
                    maxIpl = currentRow.getAttribute("max_ipl", "0");

                    deniedEid = currentRow.getAttribute("eid", "");
                }

                // The upload target is shared through this static field with AppSender.
                AppConfig.url = this.url;

                DevLog.debug(logTag, "getOptions: mUrlString = " + this.url);


                int maxFile = 0;
                try {
                    // An empty or non-numeric max_ipl leaves maxFile at 0.
                    maxFile = Integer.parseInt(maxIpl);
                } catch (NumberFormatException e) {
                }
                // For example, max_ipl "3" enables collection, while "0", "-1" or "abc" disables
                // it.
                if (maxFile <= 0) {
                    enabled = 0;
                } else {
                    enabled = 1;
                }

                // An empty eid attribute keeps the earlier denied list, and a non-empty one
                // replaces it. For example, "a,b" gives [a, b], "a, b" keeps the space in " b",
                // and "a," gives [a] because split drops trailing empty strings.
                if (!deniedEid.equals("")) {
                    String[] deniedEids = deniedEid.split(",");
                    this.deniedEids.clear();
                    for (int i = 0; i < deniedEids.length; i++) {
                        try {
                            String tmpEid = deniedEids[i];
                            this.deniedEids.add(tmpEid);
                        } catch (NumberFormatException e) {
                            DevLog.logException(logTag, e);
                        }
                    }
                }
            } finally {
                if (br != null) {
                    br.close();
                }
                if (header != null) {
                    header.close();
                }
            }
        } catch (MalformedURLException e) {
            // No return here, so control reaches the final check with response still -1 and the
            // method returns false.
            DevLog.logException(logTag, e);
        } catch (IOException e) {
            DevLog.logException(logTag, e);
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // True only when a 200 response was received and read within the size limit.
        return (response != -1);
    }

    @Override
    public ConfirmPermission getConfirmPermission(JSONObject json) {

        // The result is ACCESS_FAIL when the fetch fails, and DENIED when collection is disabled
        // or the eid is denied or missing; otherwise it stays ACCEPTED.
        ConfirmPermission confirm = ConfirmPermission.ACCEPTED;
        // url から所望のデータを取得
        if (!fetchOptions()) {
            confirm = ConfirmPermission.ACCESS_FAIL;
        } else {
            if (enabled == 0) {
                confirm = ConfirmPermission.DENIED;
            } else {
                try {
                    // A JSON without an "e" key throws JSONException, which is treated as denied.
                    String eid = json.getString("e");
                    if (deniedEids.contains(eid)) {
                        confirm = ConfirmPermission.DENIED;
                    }
                } catch (JSONException e) {
                    DevLog.warn(logTag, "cannot find eid from json.");
                    confirm = ConfirmPermission.DENIED;
                }
            }
        }

        return confirm;
    }

    @Override
    public LogFormat getLogFormat() {
        return new DefaultLogFormat();
    }

    @Override
    public Sender getSender() {
        return new AppSender();

    }

}
