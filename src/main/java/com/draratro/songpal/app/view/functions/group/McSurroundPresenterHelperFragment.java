/*
 * A view-less fragment retained across configuration changes that only stores the surround
 * presenter; McSurroundCreationFragment finds it by tag, reuses its presenter, and clears it on
 * cancel.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class McSurroundPresenterHelperFragment extends Fragment {

    private McSurroundPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public McSurroundPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(final McSurroundPresenter presenter) {
        this.presenter = presenter;
    }
}
