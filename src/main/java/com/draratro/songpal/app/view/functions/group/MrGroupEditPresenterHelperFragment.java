/*
 * Headless fragment that keeps a MrGroupPresenter alive across configuration changes: with
 * setRetainInstance(true) the same instance, and the presenter set on it, survives activity
 * recreation.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class MrGroupEditPresenterHelperFragment extends Fragment {

    private MrGroupPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public MrGroupPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(MrGroupPresenter presenter) {
        this.presenter = presenter;
    }
}
