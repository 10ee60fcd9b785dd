/*
 * Placeholder mini-player that only inflates a fixed layout, with no device binding, event
 * handling or player controls.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.OutOfBackStack;

public class MiniPlayerUnknownFragment extends Fragment implements OutOfBackStack {
    public static MiniPlayerUnknownFragment newInstance() {
        return new MiniPlayerUnknownFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        final View root = inflater.inflate(R.layout.miniplayer_unknown_layout, container, false);
        return root;
    }
}
