/*
 * A Bluetooth output settings screen with two rows: a checkbox that switches LDAC preferred on the
 * playback service, and a row that opens the LDAC quality screen. Nothing is built until the event
 * bus delivers a services connection event. The fragment registers on the bus in onCreateView. The
 * handler then stores the playback service, builds both rows from the service's current values,
 * attaches the adapter to the list and fills the header. List clicks are routed by position, and
 * onDestroyView unregisters from the bus and drops the binding.
 */
package com.draratro.songpal.app.view.appsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingItem;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingValue;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BluetoothOutputSettingFragment extends Fragment {

    /**
     * Set only by the connection handler. Clicks can only arrive after bindListView has attached
     * the adapter, and that runs only after this field was set to a non-null service.
     */
    protected PlaybackService playbackService;
    /**
     * Kept as a field so the toggle can flip this checkbox in place without rebuilding the list.
     */
    private SettingsItem ldacPreferredItem;
    private PreferenceListFragmentBinding binding;

    public static BluetoothOutputSettingFragment newInstance() {
        return new BluetoothOutputSettingFragment();
    }

    /**
     * The new value comes from the service, not the checkbox: any reported value other than ON
     * becomes ON, and ON becomes OFF. The "changing" log is written before the service write and
     * the "received" log after it.
     */
    private void toggleLdacPreferred() {
        final boolean checked = (playbackService.getLdacPreferred() != Const.LdacPreferred.ON);
        LoggerWrapper.logApplicationSettingChanging(ApplicationSettingCategory.BLUETOOTH,
                ApplicationSettingItem.LDAC_PREFERRED,
                (checked ? ApplicationSettingValue.ON : ApplicationSettingValue.OFF).getTrackingName());
        if (checked) {
            playbackService.setLdacPreferred(Const.LdacPreferred.ON);
        } else {
            playbackService.setLdacPreferred(Const.LdacPreferred.OFF);
        }
        ldacPreferredItem.setChecked(checked);
        LoggerWrapper.logApplicationSettingReceived(ApplicationSettingCategory.BLUETOOTH,
                ApplicationSettingItem.LDAC_PREFERRED,
                (checked ? ApplicationSettingValue.ON : ApplicationSettingValue.OFF).getTrackingName());
        // Needed so the list redraws the checkbox row with its new checked state.
        settingsAdapter.notifyDataSetChanged();

        // The message dialog is shown only when the setting is switched on, never when it is
        // switched off.
        if (checked) {
            // show message
            new OkDialogFragment.Builder(R.string.X7).build()
                    .show(getFragmentManager(), null);
        }
    }

    /**
     * Uses the class name as both the fragment tag and the back stack name.
     * LdacQualityConfirmationDialogFragment finds its callback by that tag, and the back stack
     * entry lets onBackPressed on the quality screen return here.
     */
    private void openLdacQualityScreen() {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        final LdacQualitySettingFragment ldacQualitySettingFragment = LdacQualitySettingFragment.newInstance();
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, ldacQualitySettingFragment, LdacQualitySettingFragment.class.getName());
        transaction.addToBackStack(LdacQualitySettingFragment.class.getName());
        transaction.commit();
    }

    /**
     * Positions follow the order in which buildSettingsList adds its rows: 0 is the checkbox and 1
     * is the quality row. Any other position throws, so a new row also needs a case here.
     */
    private void onOutputItemSelected(int position) {
        switch (position) {
            case 0:
                toggleLdacPreferred();
                break;
            case 1:
                openLdacQualityScreen();
                break;
            default:
                throw new UnsupportedOperationException("Not implemented yet");
        }
    }

    private void bindListView() {
        // The connection event can arrive after binding was set to null in onDestroyView(), so both binding
        // and its list view are rechecked.
        if (binding == null || binding.listView == null) {
            return;
        }
        binding.listView.setAdapter(settingsAdapter);
        binding.listView.setOnItemClickListener(this::onListItemClick);
    }

    /**
     * Returns the same strings the quality screen uses as row titles: U0 for its HIGH row and S0
     * for its other row.
     */
    private int getQualitySummary(boolean isHighQuality) {
        return isHighQuality ? R.string.U0 : R.string.S0;
    }

    private void updateHeader() {
        if (binding == null) {
            return;
        }
        binding.imageView.setImageResource(R.drawable.D2);
        binding.fontTextView.setText(R.string.f0);
    }

    /**
     * Runs on each connection event, so both rows show the service values read at that moment.
     */
    private void buildSettingsList() {
        final List<SettingsItem> list = new ArrayList<>();
        boolean isLdacPreffered = ( playbackService.getLdacPreferred() == Const.LdacPreferred.ON);
        // Only HIGH counts as high quality here; any other quality value gets the S0 subtitle.
        boolean isHighQuality = (playbackService.getLdacQuality() == Const.LdacQuality.HIGH);

        ldacPreferredItem = new SettingsItem.Builder(SettingsItem.Type.CHECK_BOX)
                .setTitlePresenter(new ResourcePresenter(R.string.Q0))
                .setSubtitlePresenter(new ResourcePresenter(R.string.R0))
                .setChecked(isLdacPreffered)
                .build();
        list.add(ldacPreferredItem);

        final SettingsItem ldacQualitySettingsItem = new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.X))
                .setSubtitlePresenter(new ResourcePresenter(getQualitySummary(isHighQuality)))
                .build();
        list.add(ldacQualitySettingsItem);

        settingsAdapter = new SettingsAdapter(getActivity(), list);
        // The adapter must exist before this call, because bindListView hands settingsAdapter to
        // the list.
        bindListView();
    }

    /**
     * Assigned only in buildSettingsList; it stays null until a connection event has brought a
     * non-null service.
     */
    private SettingsAdapter settingsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);

        // Registration comes after inflation, so a connection event handled from here on finds a
        // binding to fill.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.f0);
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so each view lifetime is registered
        // exactly once.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent serviceEvent) {
        // A detached fragment ignores the event and builds no list.
        if (isDetached()) {
            return;
        }

        playbackService = serviceEvent.getPlaybackService();
        if (playbackService == null) {
            // If the event carries no service, the list stays without an adapter and the header
            // stays unset.
            return;
        }
        buildSettingsList();
        updateHeader();

    }

    /**
     * Matches the AdapterView.OnItemClickListener signature so it can be passed as a method
     * reference; only the position is used.
     */
    private void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        onOutputItemSelected(position);
    }
}
