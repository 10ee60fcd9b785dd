/*
 * Base fragment for full players: it colours the activity toolbar and the fragment root with one
 * colour while the view exists, and sets the toolbar back to transparent when the view is
 * destroyed. Both steps are skipped when the fragment has no activity, and both expect
 * R.id.toolbar to be a SongPalToolbar.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;

public class TobFullPlayerBaseFragment extends Fragment {

    private void resetToolbarColor() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SongPalToolbar songPalToolbar = (SongPalToolbar) activity.findViewById(R.id.toolbar);
        songPalToolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    private void applyToolbarColor(View root) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SongPalToolbar songPalToolbar = (SongPalToolbar) activity.findViewById(R.id.toolbar);
        songPalToolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.B));
        root.setBackgroundColor(ContextCompat.getColor(activity, R.color.B));

    }

    @Override
    public void onDestroyView() {
        // Reset to transparent rather than to any earlier colour, so a toolbar colour set before
        // this fragment is not restored.
        resetToolbarColor();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super on the view just created, so a subclass that overrides onViewCreated
        // and calls super also gets the colour.
        applyToolbarColor(view);
    }
}
