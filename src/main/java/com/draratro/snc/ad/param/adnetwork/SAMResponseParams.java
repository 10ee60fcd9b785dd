package com.draratro.snc.ad.param.adnetwork;

import com.draratro.snc.ad.sender.Report;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad as the SAM server answered it: its URL, title and body, the free extras and the report
 * that tells the server the ad was received.
 */
public class SAMResponseParams {

    private String url;

    private String title;

    private String body;

    private Map<String, String> extras = new HashMap<>();

    private Report report;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Never null; empty when the ad had no extras.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Null when the ad names no report URL.
     */
    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }
}
