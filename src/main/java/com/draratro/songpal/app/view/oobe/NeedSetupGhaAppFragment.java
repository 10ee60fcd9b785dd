/*
 * Shows a two-button prompt that takes no arguments. One button opens a dialog to launch or
 * install another app, choosing between them by whether PackageUtil reports that app's activity
 * available. The other button finishes the hosting activity. While its view exists, the fragment
 * is registered on the event bus and as a key consumer.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ConfirmToInstallGhaDialogFragment;
import com.draratro.songpal.app.view.functions.ConfirmToLaunchGhaDialogFragment;
import com.draratro.songpal.databinding.NeedSetupGoolehomeappLayoutBinding;

public class NeedSetupGhaAppFragment extends OobeBaseFragment implements OutOfBackStack {

    @Nullable
    private NeedSetupGoolehomeappLayoutBinding binding;

    public static NeedSetupGhaAppFragment newInstance() {
        return new NeedSetupGhaAppFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = NeedSetupGoolehomeappLayoutBinding.inflate(inflater, container, false);

        // Registration here is undone in onDestroyView, keeping bus membership tied to the view's
        // lifetime.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ea);

        registerKeyConsumer();

        binding.doSetupButton.getRoot().setOnClickListener(this::onInstallClicked);
        binding.doNotSetupButton.getRoot().setOnClickListener(this::onCancelClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    private void onInstallClicked(View v) {
        showGhaDialog();
    }

    private void onCancelClicked(View v) {
        finishActivity();
    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * The launch dialog is picked when PackageUtil.isActivityAvailable returns true for the two
     * AddAppsUtil names, and the install dialog otherwise. Unlike InformGhaSetupFragment, the
     * dialog goes to the child fragment manager and gets no target fragment.
     */
    private void showGhaDialog() {
        DialogFragment dialogFragment;
        if (PackageUtil.isActivityAvailable(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName)) {
            dialogFragment = new ConfirmToLaunchGhaDialogFragment();
        } else {
            dialogFragment = new ConfirmToInstallGhaDialogFragment();
        }
        dialogFragment.show(getChildFragmentManager(), null);
    }
}
