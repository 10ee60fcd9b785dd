/*
 * Shows the nearby speakers that can join a party group with a main device, lets the user confirm
 * creation, and shows grouping progress and the final result before returning to the dashboard.
 * newInstance packs the main device UUID, the detected players and a wait flag into arguments, and
 * onViewCreated reads them back to build a PartyConnectCreationPresenter that is handed this view.
 * The presenter drives the screen through the contract callbacks: device list updates,
 * create-button state, the progress dialog, and the failed or partial-complete dialogs. Several
 * callbacks post to the main looper, so their posted work re-checks isResumed(), the activity or
 * the binding before touching UI. Lifecycle calls are forwarded to the presenter (start on resume,
 * onBackground on pause, getState on save, clear on destroy), and an event bus subscription
 * registered with the view sets up BT broadcast group logging once services are bound.
 */
package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.GroupInfoDialog;
import com.draratro.songpal.app.view.functions.group.GroupProgressHorizontalDialogFragment;
import com.draratro.songpal.app.view.functions.group.GroupingProgressScreen;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerProximityAdapter;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.GroupingLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PartyConnectCreationFragment extends Fragment implements
        PartyConnectCreationContract.View, GroupingProgressScreen, KeyConsumer, LoggableScreen {

    private static final String TAG = "PartyConnectCreationFragment";

    /**
     * Argument keys written by newInstance and read back in onViewCreated and
     * onSongPalServicesBound.
     */
    private static final String KEY_DEVICEID_UUID = "deviceId_uuid";
    private static final String KEY_DETECTED_PLAYERS = "detectedPlayers";
    private static final String KEY_WAIT_CONNECT_BACK_WHEN_CREATED = "waitConnectBackWhenCreated";

    /**
     * Child-fragment-manager tags for the result dialogs; restoreDialogListeners finds the dialogs
     * by these tags when the view is rebuilt.
     */
    private static final String FAILED_DIALOG_TAG = "failed_dialog";

    private static final String PARTIAL_COMPLETE_DIALOG_TAG = "partial_complete_dialog";


    /**
     * Null until setPresenter runs; every use in this class checks for null first.
     */
    PartyConnectCreationContract.Presenter presenter;

    /**
     * Created in onCreateView; updateDeviceList drops updates while it is still null.
     */
    SelectSpeakerProximityAdapter proximityAdapter;

    /**
     * Non-null only between onCreateView and onDestroyView, which is why the UI helpers check it.
     */
    private GroupingLayoutBinding binding;

    /**
     * Set when hideGroupingDialog runs while isResumed() is false. onResume replays the hide and then
     * clears the flag.
     */
    private boolean pendingHideDialog = false;

    /**
     * Set only when the main device's BLE capability reports broadcast support; onDestroyView
     * reports leaving the screen only if it was set.
     */
    private BtBcGroupLog btBcGroupLog;

    /**
     * Shared by the partial-complete and failed dialogs: the positive button leaves for the
     * dashboard and the negative one does nothing. restoreDialogListeners hands a new instance to
     * dialogs found after the view is rebuilt.
     */
    private InfoDialogFragment.ButtonClickListener createButtonClickListener() {
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onNegativeClick() {
                // 何もしない
            }

            @Override
            public void onPositiveClick() {
                PartyConnectCreationFragment.this.transitToDashboard();
            }
        };
    }

    /**
     * Grouping never starts straight from the button; only the positive button of the confirmation
     * dialog calls presenter.createGroup.
     */
    private void onCreateButtonClicked(View v) {
        showCreateGroupConfirmPopup();
    }

    /**
     * Goes through the activity's back handling, the same path as the system back key. Does
     * nothing when the fragment is detached.
     */
    private void onBackButtonClicked(View v) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * 作成ボタンの有効/無効を切り替える
     *
     * @param enabled 有効にするか
     */
    private void applyCreateEnabled(boolean enabled) {
        // This runs from a runnable posted by setCreateEnabled, so the fragment may be paused or
        // its view destroyed by then.
        if (!isResumed() || binding == null) {
            return;
        }

        binding.buttons.createButton.getRoot().setEnabled(enabled);
    }

    /**
     * ダッシュボードへ遷移
     */
    private void navigateToDashboard() {
        // Navigation is posted, so the fragment may have changed state by the time it runs. If
        // isResumed() is false or there is no activity, nothing happens.
        if (!isResumed()) {
            return;
        }

        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }
        // Pops the activity's fragment back stack, not this fragment's child stack, so the whole
        // screen is left rather than just a dialog.
        activity.getSupportFragmentManager().popBackStack(null, 1);
    }

    private void updateDeviceState(Device device, boolean freeDevice) {
        // Called only from runnables posted in updateDeviceList, so the adapter is changed on the
        // main looper.
        proximityAdapter.setProximityState(device.getId(), freeDevice);
    }

    private void addDeviceItem(SelectSpeakerAdapter.DeviceItem deviceItem) {
        proximityAdapter.addFreeDevice(deviceItem);
    }

    /**
     * Only the UUID is stored; onViewCreated rebuilds the DeviceId with DeviceId.of. If
     * detectedPlayers is null, onViewCreated returns before creating a presenter.
     */
    public static PartyConnectCreationFragment newInstance(DeviceId deviceId,
                                                           ArrayList<BleDetectedPlayerData> detectedPlayers, boolean waitConnectBack) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DEVICEID_UUID, deviceId.getUuid());
        bundle.putParcelableArrayList(KEY_DETECTED_PLAYERS, detectedPlayers);
        bundle.putBoolean(KEY_WAIT_CONNECT_BACK_WHEN_CREATED, waitConnectBack);

        PartyConnectCreationFragment fragment = new PartyConnectCreationFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 表示中のダイアログにリスナーを再設定する
     */
    private void restoreDialogListeners() {
        // Only one result dialog gets its listener back. If both are found, only the
        // partial-complete dialog gets it.
        FragmentManager fragmentManager = getChildFragmentManager();

        InfoDialogFragment partialFragment = (InfoDialogFragment) fragmentManager.findFragmentByTag(PARTIAL_COMPLETE_DIALOG_TAG);
        InfoDialogFragment failedFragment = (InfoDialogFragment) fragmentManager.findFragmentByTag(FAILED_DIALOG_TAG);

        // Same tag that showCreateGroupConfirmPopup uses for the confirmation dialog and its
        // back-stack entry.
        GroupInfoDialog confirmDialog = (GroupInfoDialog) fragmentManager.findFragmentByTag("create_group_confirm");
        if (confirmDialog != null) {
            confirmDialog.setListener(createConfirmActionListener());
        }

        if (partialFragment != null) {
            SpLog.debug(TAG, "restore Partial Success dialog listener");

            partialFragment.setButtonClickListener(createButtonClickListener());
        } else if (failedFragment != null) {
            SpLog.debug(TAG, "restore Failed dialog listener");
            failedFragment.setButtonClickListener(createButtonClickListener());
        }
    }

    /**
     * Behaves the same as the listener attached inline in showCreateGroupConfirmPopup; this copy
     * is attached to a confirmation dialog found again after the view is rebuilt.
     */
    private GroupInfoDialog.ActionListener createConfirmActionListener() {
        return new GroupInfoDialog.ActionListener() {
            @Override
            public void onNegativeClick() {
                // 何もしない
            }

            @Override
            public void onPositiveClick() {
                if (presenter != null) {
                    presenter.createGroup();
                }
            }
        };
    }

    private void showCreateGroupConfirmPopup() {
        SpLog.debug(TAG, "showCreateGroupConfirmPopup");
        // When not resumed the request is dropped, not deferred the way hideGroupingDialog defers.
        if (!isResumed()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        GroupInfoDialog alertDialog =
                new GroupInfoDialog.Builder()
                        .message1(getString(R.string.j7))
                        .positive(getString(R.string.N1))
                        .negative(getString(R.string.y1))
                        .create();
        alertDialog.setListener(new GroupInfoDialog.ActionListener() {
            @Override
            public void onNegativeClick() {
                // 何もしない
            }

            @Override
            public void onPositiveClick() {
                //OK処理
                if (presenter != null) {
                    presenter.createGroup();
                }
            }
        });

        // Naming the back-stack entry after the dialog tag means a back press pops the dialog
        // instead of leaving the screen.
        transaction.addToBackStack("create_group_confirm");
        alertDialog.show(transaction, "create_group_confirm");
    }

    /**
     * Decides toolbar styling: on a tablet in portrait the toolbar bitmap is neither set nor
     * reset.
     */
    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void updateProgress(int progress) {
        SpLog.debug(TAG, "updateProgress progress: " + progress);
        // Progress values that arrive while the fragment is not resumed are discarded.
        if (!isResumed()) {
            return;
        }
        GroupProgressHorizontalDialogFragment dialog =
                (GroupProgressHorizontalDialogFragment) getChildFragmentManager().findFragmentByTag(
                        "group_progress_dialog");
        if (dialog != null) {
            // The value is applied before showDialog. If no progress dialog exists, because
            // showGroupingDialog never ran or the dialog was dismissed, nothing is shown.
            dialog.setProgress(progress);
            dialog.showDialog();
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PARTY_CONNECT_GROUP_ADD_DEVICE_CERATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GroupingLayoutBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // Runs once after the first layout pass and then removes itself, so the toolbar bitmap is
        // not rebuilt on every relayout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Same phone-or-landscape condition that onDestroyView uses to reset the
                        // toolbar color, so the styling set here is always undone there.
                        if ((!((SongPal) SongPal.getContext()).isTablet() || isLandscape())
                                && getActivity() != null) {
                            Utils.setToolbarBackgroundBitmap(getActivity());
                        }
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Paired with removeKeyConsumer in onDestroyView; consumeKey returns false for every key.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        // Assigns the field and the local together; the field is what updateDeviceList and the
        // posted helpers use later.
        SelectSpeakerProximityAdapter speakerAdapter = proximityAdapter =
                new SelectSpeakerProximityAdapter(getActivity(), SelectSpeakerAdapter.Mode.BT_PC_GROUP_CREATE_PROXIMITY);
        binding.groupList.setAdapter(speakerAdapter);
        binding.groupList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 作成ボタンは最初は無効
        binding.buttons.createButton.getRoot().setEnabled(false);

        // Rewrites only the back button label; the create button keeps the layout's own text.
        binding.buttons.backButton.getRoot().setText(getText(R.string.Q1));

        binding.buttons.createButton.getRoot().setOnClickListener(this::onCreateButtonClicked);
        binding.buttons.backButton.getRoot().setOnClickListener(this::onBackButtonClicked);

        //ダイアログ再設定
        restoreDialogListeners();

        if (getActivity() != null) {
            // Title set after listeners are restored; skipped when there is no activity.
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.N2);
        }
        return view;
    }

    /**
     * グループに一部失敗時のポップアップ表示。
     * OKを押下すればダッシュボード画面を表示させる。
     *
     * @param connectFailedDeviceNames 失敗したデバイス一覧
     */
    @Override
    public void showPartialCompleteDialog(List<String> connectFailedDeviceNames) {
        SpLog.debug(TAG, "showPartialCompleteDialog");
        if (!isResumed()) {
            return;
        }
        // The progress dialog is hidden first so the result dialog does not appear over it.
        hideGroupingDialog();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Builds the message as the resource text, an empty line, then one failed name per line:
        // for ["A", "B"] it is text + "\n\nA\nB". An empty list gives the text plus one trailing
        // newline.
        StringBuilder builder = new StringBuilder(getString(R.string.ca));
        builder.append('\n');
        for (String deviceName : connectFailedDeviceNames) {
            builder.append('\n');
            builder.append(deviceName);
        }
        InfoDialogFragment fragment = new InfoDialogFragment.Builder()
                .setMessage(builder.toString())
                .setPositiveText(getString(R.string.N1))
                .setCancelable(false)
                .build();
        fragment.setButtonClickListener(createButtonClickListener());

        transaction.addToBackStack(PARTIAL_COMPLETE_DIALOG_TAG);
        fragment.show(transaction, PARTIAL_COMPLETE_DIALOG_TAG);
    }

    @Override
    public void onDestroy() {
        // Released in onDestroy, not onDestroyView, so the presenter outlives a view rebuild
        // within the same fragment instance.
        if (presenter != null) {
            presenter.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Toolbarの透過設定および色を戻す。
        SongPal songPal = (SongPal) SongPal.getContext();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Mirrors the check in the layout listener in onCreateView.
            if ((!songPal.isTablet()) || isLandscape()) {
                Utils.resetToolbarColor(activity);
            }
            if (activity instanceof KeyProvider) {
                ((KeyProvider) activity).removeKeyConsumer(this);
            }
        }
        if (btBcGroupLog != null) {
            btBcGroupLog.onLeftScreen(this);
        }

        // Paired with the register in onViewCreated, so bus events are received only while a view
        // exists.
        BusProvider.getBus().unregister(this);
        // Cleared before super so later posted work such as applyCreateEnabled sees a null binding
        // and returns.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        return false;
    }

    /**
     * グルーピング中
     * ローディング表示
     *
     * @param newDeviceCount 新たに接続するデバイス数
     */
    @Override
    public void showGroupingDialog(int newDeviceCount) {
        SpLog.debug(TAG, "showGroupingDialog total: " + newDeviceCount);
        if (!isResumed()) {
            return;
        }
        GroupProgressHorizontalDialogFragment dialog =
                (GroupProgressHorizontalDialogFragment) getChildFragmentManager().findFragmentByTag(
                        "group_progress_dialog");

        // A second call never replaces an open dialog, so the total from the first call is kept.
        if (dialog != null) {
            return;
        }
        new GroupProgressHorizontalDialogFragment
                .Builder()
                .total(newDeviceCount)
                .partyConnect(true)
                .create()
                .show(getChildFragmentManager(), "group_progress_dialog");
    }

    /**
     * A new main-looper Handler per call; runnables run later in posting order, which is why the
     * posted helpers re-check fragment state.
     */
    protected void postToMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * ダッシュボード画面へ遷移
     */
    @Override
    public void transitToDashboard() {
        SpLog.debug(TAG, "transitToDashboard");
        // Posted, so presenter code can call this from any thread; navigateToDashboard drops the
        // request if the fragment is no longer resumed by then.
        postToMainThread(this::navigateToDashboard);
    }

    @Override
    public void setPresenter(PartyConnectCreationContract.Presenter presenter) {
        SpLog.debug(TAG, "setPresenter");
        this.presenter = presenter;
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            // Reported before super.onPause, while the fragment is still resumed.
            presenter.onBackground();
        }
        super.onPause();
    }

    /**
     * フラグメントが非表示の状態から実際にユーザに操作可能な状態になる前に呼び出される
     */
    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
            // Called on every resume, so the presenter sees start after each return from the
            // background.
            presenter.start();
        }

        // 画面外でhideが呼ばれた場合の対応
        if (pendingHideDialog) {
            hideGroupingDialog();
            pendingHideDialog = false;
        }
    }

    /**
     * プレゼンターからfragmentの状態を保持
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (presenter != null) {
            // The presenter's state is merged into outState and returns as savedInstanceState,
            // which onViewCreated passes to the new presenter.
            outState.putAll(presenter.getState());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Fragmentのビューの作成後
     *
     * @param savedInstanceState 前回の状態があれば保持
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered before the argument checks, so the unregister in onDestroyView stays paired
        // even when no presenter is created.
        BusProvider.getBus().register(PartyConnectCreationFragment.this);

        // 受取データが無ければ即終了
        if (getArguments() == null) {
            return;
        }

        Serializable deviceIdUUID = getArguments().getSerializable(KEY_DEVICEID_UUID);

        // The instanceof test also rejects a missing (null) value.
        if (!(deviceIdUUID instanceof UUID)) {
            return;
        }
        DeviceId mainDeviceId = DeviceId.of((UUID) deviceIdUUID);

        ArrayList<BleDetectedPlayerData> players =
                getArguments().getParcelableArrayList(KEY_DETECTED_PLAYERS);
        if (players == null) {
            return;
        }

        // 接続受信を待つか
        boolean waitConnectBack = getArguments().getBoolean(
                KEY_WAIT_CONNECT_BACK_WHEN_CREATED);

        // The instance is not stored here; the presenter field is filled only through
        // setPresenter.
        new PartyConnectCreationPresenter(this, mainDeviceId, players, savedInstanceState, waitConnectBack);
    }

    /**
     * 作成ボタンの有効/無効を切り替える
     */
    @Override
    public void setCreateEnabled(boolean enabled) {
        // Posted to the main looper; the UI change happens in applyCreateEnabled, which re-checks
        // state.
        postToMainThread(() -> applyCreateEnabled(enabled));
    }

    @Override
    public void updateDeviceHeader(int iconId, String deviceName) {
        SpLog.debug(TAG, "updateDeviceHeader: " + deviceName);

        // Unlike setCreateEnabled this runs inline and changes the views on the caller's thread.
        if (binding == null) {
            return;
        }

        binding.icon.setImageResource(iconId);
        binding.emptyText.setText(deviceName);
    }

    @Override
    public boolean isProgressShowing() {
        // Reports the presenter's grouping state, not whether the progress dialog is actually on
        // screen.
        if (presenter != null) {
            return presenter.isGrouping();
        }
        return false;
    }

    /**
     * 失敗時のポップアップ表示。
     * OKを押下すればダッシュボード画面を表示させる。
     */
    @Override
    public void showFailedDialog() {
        SpLog.debug(TAG, "showFailedDialog");
        if (!isResumed()) {
            return;
        }
        hideGroupingDialog();
        InfoDialogFragment fragment = new InfoDialogFragment.Builder()
                .setMessage(getString(R.string.P4))
                .setPositiveText(getString(R.string.N1))
                .setCancelable(false)
                .build();
        fragment.setButtonClickListener(createButtonClickListener());
        // Shown without a back-stack entry, unlike the partial-complete dialog, so back does not
        // pop it through the stack.
        fragment.show(getChildFragmentManager().beginTransaction(), FAILED_DIALOG_TAG);
    }

    @Override
    public void onProgressDismissed() {
        // do nothing
    }

    @Override
    public void hideGroupingDialog() {
        SpLog.debug(TAG, "hideGroupingDialog");
        // isResumed() false stores the request instead of dropping it.
        if (!isResumed()) {
            // 画面外でhideが呼ばれた場合に備えてフラグを立てる
            pendingHideDialog = true;
            return;
        }
        DialogFragment fragment = (GroupProgressHorizontalDialogFragment)
                getChildFragmentManager().findFragmentByTag("group_progress_dialog");
        // dismissAllowingStateLoss avoids an exception if state has already been saved, at the
        // cost of the dismissal not being recorded.
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
            return;
        }
        DialogFragment fragment2 = (GroupProgressHorizontalDialogFragment) getChildFragmentManager().findFragmentByTag("group_progress_dialog");
        if (fragment2 != null) {
            fragment2.dismissAllowingStateLoss();
        }
    }

    @Override
    public void updateDeviceList(Device device, boolean proximity) {
        SpLog.debug(TAG, "updateDeviceList: " + device.getCapability().getDisplayName() + ", " + proximity);
        // Updates that arrive before onCreateView has created the adapter are dropped.
        if (proximityAdapter == null) {
            return;
        }
        // 既存更新
        if (proximityAdapter.findDeviceItem(device.getId()) != null) {
            postToMainThread(() -> updateDeviceState(device, proximity));
            return;
        }

        // 新規追加
        SelectSpeakerAdapter.DeviceItem item =
                new SelectSpeakerAdapter.DeviceItem(device, proximity);
        postToMainThread(() -> {
            // Checked again on the main looper: two calls for the same new device can both miss
            // the first lookup, so the second runnable finds the item the first one added and
            // updates it instead of adding a duplicate.
            if (proximityAdapter.findDeviceItem(device.getId()) != null) {
                updateDeviceState(device, proximity);
            } else {
                addDeviceItem(item);
            }
        });
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        FoundationService foundationService = event.getFoundationService();
        // The event may carry no service, and arguments may be absent; either case skips logging
        // setup.
        if (foundationService == null || getArguments() == null) {
            return;
        }

        Serializable deviceIdUUID = getArguments().getSerializable(KEY_DEVICEID_UUID);

        if (!(deviceIdUUID instanceof UUID)) {
            return;
        }
        DeviceId mainDevicedId = DeviceId.of((UUID) deviceIdUUID);
        final DeviceModel deviceModel = foundationService.getDeviceModel(mainDevicedId);
        // A missing model only logs a warning; the screen keeps working without broadcast logging.
        if (deviceModel == null) {
            SpLog.warn(TAG, "Party Connect Edit Group Creation deviceModel is null");
            return;
        }

        // Reads the BLE capability only after its null check, so devices without BLE info never
        // get a log object.
        if (deviceModel.getDevice().getCapability().getBleCapability() != null
                && deviceModel.getDevice().getCapability().getBleCapability().getBroadcastCapable()) {
            btBcGroupLog = new BtBcGroupLog(deviceModel.getDevice());
            btBcGroupLog.onEnteredScreen(this);
        }
    }
}
