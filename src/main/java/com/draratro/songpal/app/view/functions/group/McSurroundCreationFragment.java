/*
 * Runs the wizard that builds a surround group from a target device plus a chosen left and a
 * chosen right device, swapping one child step screen at a time into a single container while
 * McSurroundPresenter decides the order. The target's UUID travels in the fragment arguments and
 * is read back in onCreateView. The presenter is only built when the services-bound bus event
 * arrives, and is parked in a retained helper fragment so a recreated screen reattaches to it
 * through setView instead of starting over. The Back/OK bar and the hardware back key are
 * forwarded to the presenter, which calls back into the McSurroundView methods here to show steps,
 * toggle buttons, go back or leave.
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
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.GroupButtonsBackOkLayoutBinding;
import com.draratro.songpal.databinding.SurroundCreationLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class McSurroundCreationFragment extends Fragment implements KeyConsumer,
        McSurroundView,
        GroupingProgressScreen {
    private static final String TAG = "McSurroundCreationFragment";
    private SurroundCreationLayoutBinding binding;
    private McSurroundPresenterHelperFragment presenterHelper;
    private McSurroundPresenter presenter;
    private DeviceId deviceId;
    /**
     * Set once the progress screen is dismissed; from then on cancel finishes the whole activity
     * instead of popping just this fragment.
     */
    private boolean groupFinished = false;

    /**
     * A null deviceId leaves the arguments empty, so deviceId stays null in onCreateView and
     * onSongPalServicesBound never creates a presenter.
     */
    public static McSurroundCreationFragment newInstance(final DeviceId deviceId) {
        McSurroundCreationFragment fragment = new McSurroundCreationFragment();
        Bundle bundle = new Bundle();
        if (deviceId != null ) {
            bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onOptionsItemSelected to receive toolbar menu clicks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Bundle args = getArguments();
        if (args != null) {
            Serializable s = args.getSerializable("TARGET_DEVICE_UUID");
            // The instanceof test also covers a missing key, since a null value is not a UUID.
            if (s instanceof  UUID) {
                this.deviceId = DeviceId.of((UUID)s);
            }
        }

        binding = SurroundCreationLayoutBinding.inflate(layoutInflater, viewGroup, false);

        final View root = binding.getRoot();

        // One-shot listener: it waits for the first layout pass, applies the toolbar bitmap on
        // phones and on tablets in landscape, then removes itself so later layout passes do not
        // repeat the work.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!((SongPal) SongPal.getContext()).isTablet()
                                || isFragmentLandscape()) {
                            Utils.setToolbarBackgroundBitmap(getActivity());
                        }
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        // Paired with the unregister in onDestroyView; while registered, the services-bound event
        // is what creates or reattaches the presenter.
        BusProvider.getBus().register(this);

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        // Both buttons forward to the presenter; until one exists (services not yet bound) clicks
        // do nothing.
        GroupButtonsBackOkLayoutBinding buttonsBar = binding.buttonsBar;
        if (buttonsBar != null) {
            buttonsBar.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.proceed();
                    }
                }
            });
            binding.buttonsBar.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.handleBack();
                    }
                }
            });
        }

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Ch);
        // Only acts when a presenter already exists, and startLeftSelection itself does nothing
        // once a step has been set, so a recreated view does not reset the wizard.
        if (presenter != null) {
            presenter.startLeftSelection();
        }
    }

    @Override
    public void setButtonsEnabled(final boolean backEnabled, final boolean okEnabled) {
        if (binding != null) {
            GroupButtonsBackOkLayoutBinding buttonsBar = binding.buttonsBar;
            if (buttonsBar != null) {
                buttonsBar.okButton.setVisibility(View.VISIBLE);
                binding.buttonsBar.backButton.setVisibility(View.VISIBLE);
                binding.buttonsBar.backButton.setEnabled(backEnabled);
                binding.buttonsBar.okButton.setEnabled(okEnabled);
            }
        }
    }

    @Override
    public void hideButtons() {
        if (binding != null) {
            GroupButtonsBackOkLayoutBinding buttonsBar = binding.buttonsBar;
            if (buttonsBar != null) {
                buttonsBar.okButton.setVisibility(View.GONE);
                binding.buttonsBar.backButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void goBack() {
        // Pops one step from the child back stack; the left step is never added to that stack, so
        // this cannot remove the first screen.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!((SongPal) SongPal.getContext()).isTablet()) {
            Utils.setToolbarBackgroundBitmap(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        // Same condition as the layout listener, so the toolbar colour is reset exactly where the
        // bitmap was applied.
        if (!((SongPal) SongPal.getContext()).isTablet()
                || isFragmentLandscape()) {
            Utils.resetToolbarColor(getActivity());
        }

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }

        BusProvider.getBus().unregister(this);

        // With the binding cleared, later setButtonsEnabled or hideButtons calls from the
        // presenter become no-ops instead of touching a destroyed view.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Without a presenter the key is still reported as consumed.
        return presenter != null ? presenter.handleBack() : true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancels on that one menu item but still lets the superclass see every item.
        if (item.getItemId() == R.id.k) {
            cancel();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void cancel() {
        if (presenterHelper != null) {
            presenterHelper.setPresenter(null);
        }
        if (getActivity() != null) {
            if (groupFinished) {
                getActivity().finish();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void showLeftSelection() {
        // The left step replaces the container without a back stack entry, making it the base;
        // every later step is added to the stack so goBack can pop it.
        showFragment(McSurroundSelectionFragment.newInstance(false), false, false);
    }

    @Override
    public void showRightSelection() {
        showFragment(McSurroundSelectionFragment.newInstance(true), true, true);
    }

    @Override
    public void showNameStep() {
        showFragment(McSurroundNameFragment.newInstance(), true, true);
    }

    @Override
    public void showGroupProgress() {
        // The group type shown on the progress screen is always SURROUND_DOUBLE_REAR.
        GroupType groupType = GroupType.SURROUND_DOUBLE_REAR;
        showFragment(McGroupProgressFragment.newInstance(groupType), true, true);
    }

    private void showFragment(@NonNull Fragment fragment, boolean replace, boolean addToBack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Tablets in portrait use the app's own transition animations; every other case uses the
        // platform fade in and out.
        if (((SongPal) SongPal.getContext()).isTablet() && Utils.isPortrait()) {
            transaction.setCustomAnimations(
                    R.anim.y,
                    R.anim.C,
                    R.anim.A,
                    R.anim.D);
        } else {
            transaction.setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        transaction.replace(R.id.t5, fragment, fragment.getClass().getName());
        if (addToBack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        final FoundationService service = event.getFoundationService();

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        presenterHelper = (McSurroundPresenterHelperFragment)
                fragmentManager.findFragmentByTag(TAG);
        if (presenterHelper == null) {
            presenterHelper = new McSurroundPresenterHelperFragment();
            fragmentManager.beginTransaction().add(presenterHelper, TAG).commit();
        }
        presenter = presenterHelper.getPresenter();
        if (presenter == null) {
            if (deviceId != null) {
                presenter = new McSurroundPresenter(getActivity(), service, this, deviceId);
                presenterHelper.setPresenter(presenter);
            }
        } else {
            presenter.setView(this);
        }
    }

    @Override
    public void onProgressDismissed() {
        // Only records the flag; cancel reads it later.
        groupFinished = true;
    }

    @Override
    public void transitToGroupDashboard() {
        if (getActivity() == null) {
            SpLog.warn(TAG, "transitToGroupDashboard: activity is null, return");
            return;
        }

        // Opens the device control screen for the same target using the same extra key, then
        // finishes this activity so the wizard is not left behind it.
        final Intent intent = new Intent(getActivity(), DeviceControlActivity.class);
        if (deviceId != null) {
            intent
                    .putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    protected McSurroundPresenter getPresenter() {
        return presenter;
    }

    private boolean isFragmentLandscape() {
        // Read from the current resource configuration, so it reflects the orientation at the time
        // of the call.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isProgressShowing() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof McGroupProgressFragment && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
