/*
 * Runs a multi-step stereo-pair creation flow: it swaps step fragments into a child container and
 * passes OK, back, hardware-back and menu-cancel actions to a McStereoPresenter. The presenter is
 * not built here until a SongPalServicesConnectionEvent arrives on the event bus. It is then kept
 * in a helper fragment stored by tag in the activity's fragment manager, so a recreated fragment
 * that finds an existing presenter reattaches itself as its view instead of building a new one.
 * Step fragments reach the presenter through getPresenter on their parent. The depth of the child
 * back stack decides what the two buttons mean.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.GroupButtonsBackOkLayoutBinding;
import com.draratro.songpal.databinding.StereoCreationLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class McStereoCreationFragment extends Fragment implements McStereoView, KeyConsumer,GroupingProgressScreen {
    private static final String logTag = "McStereoCreationFragment";
    /**
     * Tag for looking up the presenter helper in the activity's support fragment manager, so at
     * most one helper is found per activity.
     */
    private static final String helperFragmentTag = McStereoPresenterHelperFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreateView; stays null when the argument is missing or not a
     * UUID, and then no new presenter is created.
     */
    @Nullable
    private DeviceId targetDeviceId;
    private StereoCreationLayoutBinding binding;

    /**
     * Null until onSongPalServicesBound sets it, so every use checks it first.
     */
    @Nullable
    private McStereoPresenter presenter;
    /**
     * Set by onProgressDismissed; after that, cancel finishes the activity instead of popping one
     * entry off the activity's back stack.
     */
    private boolean cancelRequested = false;

    /**
     * Stores the raw UUID, not the DeviceId, under the key that onCreateView reads back; a null id
     * leaves the bundle empty.
     */
    public static McStereoCreationFragment newInstance(@Nullable DeviceId targetDeviceId) {
        McStereoCreationFragment returnFragment = new McStereoCreationFragment();
        Bundle args = new Bundle();
        if (targetDeviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", targetDeviceId.getUuid());
        }
        returnFragment.setArguments(args);
        return returnFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            Serializable deviceIdBase = args.getSerializable("TARGET_DEVICE_UUID");
            // instanceof is false for a missing key (null), so targetDeviceId is left unchanged in
            // that case.
            if (deviceIdBase instanceof UUID) {
                targetDeviceId = DeviceId.of((UUID) deviceIdBase);
            }
        }

        binding = StereoCreationLayoutBinding.inflate(inflater, container, false);
        final View rootView = binding.getRoot();
        // One-shot listener: after the first layout it sets the toolbar background on phones or on
        // tablets in landscape, then removes itself so later layouts don't repeat it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
                            Utils.setToolbarBackgroundBitmap(getActivity());
                        }
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        // This registration is paired with the BusProvider call in onDestroyView, one per view lifetime.
        BusProvider.getBus().register(this);

        // Paired with removeKeyConsumer in onDestroyView so hardware back reaches consumeKey only
        // while the view exists.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        GroupButtonsBackOkLayoutBinding groupButtons = binding.buttonsBar;
        // Without the buttons bar the listeners are not wired, but bus and key registration have
        // already happened and are still undone in onDestroyView.
        if (groupButtons == null) {
            SpLog.error(logTag, "onCreateView: binding.groupingButtons is null!");
            return rootView;
        }

        // Taps are ignored while presenter is null, i.e. before the services event has been
        // handled.
        groupButtons.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // When getChildFragmentManager().getBackStackEntryCount() is 0, OK and back double as the right/left choice: they set
                    // the speaker position and then advance. Otherwise OK only advances and back
                    // goes to the previous step.
                    if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                        presenter.setSpeakerPosition(SpeakerPosition.RIGHT);
                        presenter.onNext();
                    } else {
                        presenter.onNext();
                    }
                }
            }
        });
        // Example: on the first step (depth 0) back selects LEFT and advances; once one step has
        // been pushed (depth 1) back calls navigateBack instead.
        binding.buttonsBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                        presenter.setSpeakerPosition(SpeakerPosition.LEFT);
                        presenter.onNext();
                    } else {
                        presenter.navigateBack();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.wh);
        // start runs only if onSongPalServicesBound has already set the presenter by this point;
        // otherwise this call is skipped.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void showLrConfirmation() {
        showFragment(McStereoLRConfirmationFragment.newInstance(), true, true);
    }

    @Override
    public void showGroupProgress() {
        showFragment(McGroupProgressFragment.newInstance(GroupType.STEREO), true, true);
    }

    /**
     * Only records the dismissal; the effect shows up later in cancel.
     */
    @Override
    public void onProgressDismissed() {
        cancelRequested = true;
    }

    @Override
    public void showMasterSelection() {
        showFragment(McStereoMasterSelectionFragment.newInstance(), true, true);
    }

    @Override
    public void showNameScreen() {
        showFragment(McStereoNameFragment.newInstance(), true, true);
    }

    @Override
    public void showPlayerSelection() {
        showFragment(McStereoPlayerSelectionFragment.newInstance(), true, true);
    }

    /**
     * Added with no animation and no back-stack entry, so while it is shown the child back stack
     * stays at 0 and the OK and back buttons choose right and left.
     */
    @Override
    public void showLrSelection() {
        showFragment(McStereoLRSelectionFragment.newInstance(), false, false);
    }


    @Override
    public void showButtons(String backText, boolean isBackEnabled, String nextText, boolean isNextEnabled) {

        // The presenter can call this after onDestroyView has cleared binding; the check turns
        // such calls into no-ops.
        if (binding == null) {
            return;
        }
        GroupButtonsBackOkLayoutBinding groupButtons = binding.buttonsBar;
        if (groupButtons == null) {
            return;
        }

        // Visibility is set again each time because hideButtons may have set both buttons to GONE.
        binding.buttonsBar.okButton.setVisibility(View.VISIBLE);
        binding.buttonsBar.okButton.setText(nextText);
        binding.buttonsBar.backButton.setVisibility(View.VISIBLE);
        binding.buttonsBar.backButton.setText(backText);
        binding.buttonsBar.backButton.setEnabled(isBackEnabled);
        binding.buttonsBar.okButton.setEnabled(isNextEnabled);
    }

    @Override
    public void hideButtons() {
        if (binding == null) {
            return;
        }
        GroupButtonsBackOkLayoutBinding groupButtons = binding.buttonsBar;
        if (groupButtons == null) {
            return;
        }
        binding.buttonsBar.okButton.setVisibility(View.GONE);
        binding.buttonsBar.backButton.setVisibility(View.GONE);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        McStereoPresenterHelperFragment helperFragment = (McStereoPresenterHelperFragment) fragmentManager.findFragmentByTag(helperFragmentTag);
        if (helperFragment == null) {
            helperFragment = new McStereoPresenterHelperFragment();
            fragmentManager.beginTransaction().add(helperFragment, helperFragmentTag).commit();
        }
        presenter = helperFragment.getPresenter();
        if (presenter == null) {
            if (targetDeviceId != null) {
                presenter = new McStereoPresenter(getActivity(), event.getFoundationService(), this, targetDeviceId);
                helperFragment.setPresenter(presenter);
            }
        } else {
            presenter.setView(this);
        }
    }

    @Override
    public boolean consumeKey() {
        if (presenter != null) {
            return presenter.navigateBack();
        }
        return true;
    }

    @Override
    public void popBackStack() {
        // Pops the child back stack, not the activity's; returning to depth 0 brings back the
        // right/left meaning of the buttons.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void transitToGroupDashboard(@Nullable DeviceId targetDeviceId) {
        if (getActivity() == null) {
            SpLog.warn(logTag, "transitToGroupDashboard: activity is null, return");
            return;
        }

        if (targetDeviceId == null) {
            getActivity().finish();
            return;
        }

        Intent intent = new Intent(getActivity(), DeviceControlActivity.class);
        intent.putExtra("TARGET_DEVICE_UUID", targetDeviceId.getUuid());
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public boolean isProgressShowing() {
        // Progress counts as showing if any McGroupProgressFragment in the list passes isVisible(), or
        // else if the presenter reports a group being created.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (Fragment f : fragmentList) {
            if (f instanceof McGroupProgressFragment && f.isVisible()) {
                return true;
            }
        }

        if (presenter != null) {
            // Reads the presenter's creatingGroup field directly.
            return presenter.creatingGroup;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel goes through the presenter when one exists; without one it falls straight to
        // cancel(). The item counts as handled in both cases.
        if (R.id.k == item.getItemId()) {
            if (presenter != null) {
                presenter.cancelFlow();
            } else {
                cancel();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }
        if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
            Utils.resetToolbarColor(getActivity());
        }
        // Unregistering here stops bus events from arriving after the view is gone; clearing
        // binding next makes showButtons and hideButtons no-ops.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void cancel() {
        if (getActivity() != null) {
            if (cancelRequested) {
                getActivity().finish();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Replaces the content of container R.id.t5 and tags the fragment with its class name. Tablets
     * in portrait get custom animations and everything else gets fades. Back-stack entries are
     * unnamed.
     */
    private void showFragment(@NonNull Fragment fragment, boolean addAnimation, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (addAnimation) {
            if (((SongPal) SongPal.getContext()).isTablet() && Utils.isPortrait()) {
                fragmentTransaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
            } else {
                fragmentTransaction.setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        }
        fragmentTransaction.replace(R.id.t5, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Package-private so the step fragments can reach the presenter through getPresenter().
     */
    @Nullable
    McStereoPresenter getPresenter() {
        return this.presenter;
    }
}
