/*
 * Shows a caution screen that puts the app name from its arguments into four text lines. The close
 * button pops the back stack. The Google Cast button opens the cast app when its activity exists
 * and otherwise offers a store-jump dialog.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.GoogleCastStoreJumpDialogFragment;
import com.draratro.songpal.databinding.GoogleCastAppCautionLayoutBinding;

public class GoogleCastAppCautionFragment extends Fragment {
    private GoogleCastAppCautionLayoutBinding binding;
    private String appName;

    private void navigateBack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void openCastAppOrStore() {
        // When the app is present, the device-tab launch is tried first and a plain app launch is
        // the fallback. When it is absent, the store dialog is shown.
        if (PackageUtil.isActivityAvailable(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName)) {
            if (!AppLauncherUtil.launchCastAppWithDeviceTab()) {
                launchCastApp();
                return;
            }
            return;
        }
        new GoogleCastStoreJumpDialogFragment().show(getChildFragmentManager(), null);
    }

    private void onCloseClicked(View view) {
        navigateBack();
    }

    private void onGoogleCastButtonClicked(View view) {
        openCastAppOrStore();
    }

    private void launchCastApp() {
        AppLauncherUtil.launchExternalApp(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName);
    }

    public static GoogleCastAppCautionFragment newInstance(String appName) {
        GoogleCastAppCautionFragment instance = new GoogleCastAppCautionFragment();
        Bundle data = new Bundle();
        data.putString("appName", appName);
        instance.setArguments(data);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. A fragment created any other way has no arguments to
        // read here.
        appName = getArguments().getString("appName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GoogleCastAppCautionLayoutBinding.inflate(inflater, container, false);

        // Clears the activity title while this screen is shown.
        SongPalToolbar.setActivityTitleText(getActivity(), "");

        binding.text4.setText(getString(R.string.L7, appName));
        binding.text1.setText(getString(R.string.M7, appName));
        binding.text2.setText(getString(R.string.N7, appName));
        binding.text3.setText(getString(R.string.O7, appName));

        binding.closeButton.getRoot().setOnClickListener(view -> onCloseClicked(view));
        binding.googleCastButton.getRoot().setOnClickListener(view -> onGoogleCastButtonClicked(view));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Drops the binding so the destroyed view hierarchy is not kept by the fragment.
        binding = null;
        super.onDestroyView();
    }
}
