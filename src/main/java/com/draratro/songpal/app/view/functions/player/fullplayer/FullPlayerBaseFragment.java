/*
 * Colours the activity toolbar and the player's root view by whether the device has a tandem
 * connection. When the view is created, both views get colours from resources. When the view is
 * destroyed, only the toolbar is reset: to transparent, unless a tandem connection remains.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;

public class FullPlayerBaseFragment extends PlayerBaseFragment {

    /**
     * Called from onDestroyView because the toolbar outlives this fragment's view; it keeps colour
     * E only while the device has a tandem connection.
     */
    private void updateToolbarColor() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The activity layout must contain an R.id.toolbar SongPalToolbar, since the result is used
        // without a null check.
        SongPalToolbar toolbarView = (SongPalToolbar) activity.findViewById(R.id.toolbar);

        if (deviceModel != null && deviceModel.getDevice().hasTandemConnection()) {
            toolbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.E));
        } else {
            toolbarView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Without a device model or a tandem connection, both the toolbar and the root view get colour
     * B.
     */
    private void updateColors(View rootView) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SongPalToolbar toolbarView = (SongPalToolbar) activity.findViewById(R.id.toolbar);
        if (deviceModel != null && deviceModel.getDevice().hasTandemConnection()) {
            toolbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.E));
            rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.C));
        } else {
            toolbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.B));
            rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.B));
        }
    }

    @Override
    public void onDestroyView() {
        // The toolbar is reset before the base class tears down the view.
        updateToolbarColor();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        updateColors(rootView);
    }
}
