/*
 * Shows a caution screen for one device, whose DeviceId comes from the arguments bundle. onCreate
 * reads the id and onCreateView inflates the layout and binds the two click handlers through
 * ButterKnife. The next button starts a fragment transaction that puts a MrGroupSelectionFragment
 * for the same device into device_select_container. The cast button opens the app named in string
 * resources if it is installed, and otherwise shows GoogleCastStoreJumpDialogFragment. The
 * bindings are released in onDestroyView.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.addapps.AppLauncher;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.GoogleCastStoreJumpDialogFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.ArgsCheck;

public class GoogleCastCautionFragment extends Fragment {

    private Unbinder unbinder;

    /**
     * The id is stored under the key "deviceId", and onCreate reads it back with that same key, so
     * the two must stay in step.
     */
    public static GoogleCastCautionFragment newInstance(DeviceId deviceId) {
        Bundle args = new Bundle();
        args.putParcelable("deviceId", deviceId);
        GoogleCastCautionFragment fragment = new GoogleCastCautionFragment();
        fragment.g(args);
        return fragment;
    }

    private DeviceId deviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gc_caution, container, false);
        // The Unbinder is kept so onDestroyView can drop the view bindings made here.
        unbinder = ButterKnife.bind(this, view);
        // The toolbar title is set to an empty string while this screen is shown.
        SongPalToolbar.setTitle(m(), "");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reads the value that newInstance stored; it is passed to ArgsCheck.notNull before
        // it is kept.
        DeviceId deviceId = j().getParcelable("deviceId");
        ArgsCheck.notNull(deviceId);
        this.deviceId = deviceId;
    }

    @OnClick(R.id.next)
    void onNextButtonClick() {
        showGroupSelection();
    }

    @OnClick(R.id.cast_launch_button)
    void onCastLaunchButtonClick() {

        // The package name, class name and message all come from string resources, so the launch
        // target is changed there, not in code.
        String casticonPackageName = new ResourcePresenter(R.string.casticon_package_name).getString();
        String casticonClassName = new ResourcePresenter(R.string.casticon_class_name).getString();
        String casticonMessage = new ResourcePresenter(R.string.casticon_message).getString();
        // The app is launched only when both the package and the class are reported installed;
        // otherwise the store dialog is shown.
        if (PackageUtil.isInstalled(casticonPackageName, casticonClassName)) {
            AppLauncher.launch(casticonPackageName, casticonClassName, casticonMessage);
        } else {
            new GoogleCastStoreJumpDialogFragment().a(p(),null);
        }
    }

    private void showGroupSelection() {
        FragmentTransaction fragmentTransaction = o().a();
        fragmentTransaction.a(
                R.anim.portal_activity_fragment_next_open_enter,
                R.anim.portal_activity_fragment_next_close_enter,
                R.anim.portal_activity_fragment_back_open_enter,
                R.anim.portal_activity_fragment_back_close_enter);
        // The selection fragment is built with the deviceId this fragment received, so the next
        // screen works on the same device; its class name is used as the tag.
        fragmentTransaction.b(R.id.device_select_container,
                MrGroupSelectionFragment.newInstance(deviceId),
                MrGroupSelectionFragment.class.getName());
        // The class name given here matches the tag used above, so both refer to the same name.
        fragmentTransaction.a(MrGroupSelectionFragment.class.getName());
        fragmentTransaction.c();
    }

    @Override
    public void onDestroyView() {
        // The bindings are released before the superclass tears down the view.
        unbinder.unbind();
        super.onDestroyView();
    }

}
