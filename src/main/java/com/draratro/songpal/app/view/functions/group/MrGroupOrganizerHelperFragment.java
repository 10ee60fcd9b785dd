/*
 * Headless fragment that keeps a MrGroupOrganizer across configuration changes:
 * setRetainInstance(true) keeps this instance through activity recreation, so the organizer stored
 * with setOrganizer can be read back later.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.app.controller.group.MrGroupOrganizer;

public class MrGroupOrganizerHelperFragment extends Fragment {
    private MrGroupOrganizer organizer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public MrGroupOrganizer getOrganizer() {
        return organizer;
    }

    public void setOrganizer(MrGroupOrganizer organizer) {
        this.organizer = organizer;
    }
}
