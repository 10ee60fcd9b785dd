/*
 * Offers two actions for an existing group identified by a DeviceId argument: opening an edit
 * screen, or deleting the group after a confirmation dialog. The list is built from two settings
 * items whose order fixes the meaning of a clicked position. A MrGroupOrganizer is created only
 * when a FoundationServiceConnectionEvent arrives on the event bus, which the fragment joins in
 * onViewCreated and leaves in g(), releasing the organizer there as well. The deletion result is
 * posted to the UI thread with runOnUiThread before the activity is finished or an error dialog is
 * shown.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.group.MrGroupOrganizer;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MrEditSelectionFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView, so these views are null before that call.
     */
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.imgv_settings_img)
    ImageView mImgvSettingsImg;
    @BindView(R.id.txtv_title)
    TextView mTxtvTitle;

    /**
     * Read from the arguments in onCreateView; null when no arguments carry it.
     */
    private DeviceId deviceId;
    private SettingsAdapter settingsAdapter;
    /**
     * Null until the foundation service event arrives; organizeGroup and g() both use it, so they
     * rely on that event having been received first.
     */
    private MrGroupOrganizer mrGroupOrganizer;
    private FoundationService foundationService;

    private void initSettingsAdapter() {

        // Order matters: index 0 opens the edit screen and index 1 the delete confirmation,
        // matching the switch in onListItemClicked.
        List<SettingsItem> list = new ArrayList<>();
        list.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN).setTitle(new ResourcePresenter(
                2131230818)).build());

        list.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN).setTitle(new ResourcePresenter(
                2131230811)).build());

        settingsAdapter = new SettingsAdapter(SongPal.getAppContext(), list);
    }

    @OnItemClick(R.id.listView)
    void onListItemClicked(int position) {
        // Positions follow the list built in initSettingsAdapter; any other position is ignored.
        switch (position){
            case 0:
                showEditFragment();
                break;
            case 1:
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog() {
        // Only the positive button starts deletion; the negative button or a cancel just dismisses
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(k());
        builder.setMessage(2131231225).setCancelable(true)
                .setPositiveButton(2131230836, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        organizeGroup();
                    }
                })
                .setNegativeButton(2131230824, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    final void organizeGroup() {
        // The callback's group argument decides the outcome: null is taken as a completed deletion
        // and finishes the activity, while a non-null group shows an error dialog whose click
        // listener does nothing.
        mrGroupOrganizer.deleteGroup(deviceId, new MrGroupOrganizer.ResultCallback() {
            @Override
            public void onGroupResult(final MrGroup group) {
                final Activity activity = l();
                // If no activity is available when the result arrives, the result is dropped
                // without any UI change.
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // group is final so the Runnable can still read it after onGroupResult
                            // has returned.
                            if (group == null) {
                                activity.finish();
                            } else {
                                new ErrorDialogFragment.Builder()
                                        .setMessage(b(2131231004))
                                        .setListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                                            @Override
                                            public void onErrorDialogClick(DialogInterface dialog, int id, int which) { }
                                        }).build().show(n(), null);
                            }
                        }
                    });
                }
            }
        });
    }

    private void showEditFragment() {
        FragmentTransaction transaction = l().f().a();
        transaction.setCustomAnimations(2131034127, 2131034130, 2131034128, 2131034131);

        MrGroupEditFragment currentFragment = MrGroupEditFragment.newInstance(deviceId);
        // The edit fragment is tagged with its class name and added to the back stack without a
        // name.
        transaction.b(R.id.frag_container, currentFragment, currentFragment.getClass().getName())
                .addToBackStack((String) null)
                .b();
    }

    /**
     * Stores the DeviceId as a Parcelable under the deviceId key, which getDeviceId reads back.
     */
    public static MrEditSelectionFragment newInstance(DeviceId deviceId) {
        Bundle args = new Bundle();
        args.putParcelable("deviceId", deviceId);
        MrEditSelectionFragment fragment = new MrEditSelectionFragment();
        fragment.g(args);
        return fragment;
    }

    private DeviceId getDeviceId () {
        Bundle args = i();
        return args != null ? (DeviceId)args.getParcelable("deviceId") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968784, container, false);
        // deviceId is read here, before onViewCreated builds the list whose actions pass it on.
        deviceId = getDeviceId();
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SongPalToolbar.setToolbarTitle(l(), 2131230857);
        updateHeader();
        setupListView();
        // Registration is what lets onFoundationServiceBound run and create the organizer; it is
        // undone in g().
        BusProvider.getBus().register(this);
    }

    private void updateHeader() {
        mImgvSettingsImg.setImageResource(2130837950);
        mTxtvTitle.setText(2131230858);
    }

    private void setupListView() {
        initSettingsAdapter();
        // If the list view was not bound, the adapter is still built but not attached.
        if (mListView != null) {
            mListView.setAdapter(settingsAdapter);
        }
    }

    @Override
    public void g() {
        // Unregisters before releasing so no further service event creates a new organizer after
        // release.
        BusProvider.getBus().unregister(this);
        mrGroupOrganizer.release();
        super.g();
    }

    @Subscribe
    public void onFoundationServiceBound(FoundationServiceConnectionEvent event) {
        // Each event builds a fresh organizer from the delivered service.
        foundationService = event.getService();
        mrGroupOrganizer = new MrGroupOrganizer(foundationService);
    }
}
