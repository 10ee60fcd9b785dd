/*
 * Holds an id and a display name fixed at construction; RecognitionResultInfo fills it from
 * contact rows as a choosable candidate.
 */
package com.draratro.songpal.app.controller.speechrecognition;

public class KeywordCandidate {
    private long id;
    private String displayName;

    public KeywordCandidate(String displayName, long id) {
        this.displayName = displayName;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() { return displayName; }
}
