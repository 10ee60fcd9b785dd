/*
 * A single no-argument callback, onResumed, for code that needs to hear of a resume.
 */
package com.draratro.songpal.app.view;

public interface ResumeListener {
    void onResumed();
}
