/*
 * Keeps a McStereoPresenter in a fragment retained across configuration changes, so the presenter
 * stored here survives recreation of the activity and its wizard state with it.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class McStereoPresenterHelperFragment extends Fragment {

    private McStereoPresenter presenter;

    @Override
    public void onCreate (@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Nullable
    public McStereoPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(@Nullable final McStereoPresenter presenter) {
        this.presenter = presenter;
    }

}
