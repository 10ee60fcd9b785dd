/*
 * Runs the screen where the user picks speakers to join the target device in a BtMc group, and
 * shows the progress, confirmation and error dialogs that the presenter asks for. Nothing happens
 * until a FoundationServiceConnectionEvent arrives on the bus. The fragment then looks up the
 * target device and takes the presenter from a retained helper fragment, or creates one and stores
 * it there, so a rotated fragment reuses the same presenter and its scan state. Dialogs live in
 * the child fragment manager under fixed tags. After recreation, onCreateView finds them by tag
 * and attaches listeners built for the new instance. Flags saved in the instance state decide on
 * resume whether to restore the list or start a new scan.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.List;

public class BtMcCreationFragment extends Fragment implements KeyConsumer, BtMcGroupCreateView, GroupingProgressScreen {

    private static final String TAG = BtMcCreationFragment.class.getSimpleName();

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, so the bound views
     * are only valid between those two calls.
     */
    @SuppressWarnings("unused")
    private Unbinder unbinder;

    @BindView(R.id.deviceImage)
    ImageView mDeviceImage;

    @SuppressWarnings("unused")
    @BindView(R.id.title)
    TextView mTargetTitle;

    @SuppressWarnings("unused")
    @BindView(R.id.deviceList)
    RecyclerView mDeviceList;

    /**
     * Read from the arguments in onCreateView, then used to find the target device in the registry
     * and to tag action-log entries.
     */
    private DeviceId mDeviceId;

    @BindView(R.id.btn_ok)
    Button mOkBtn;

    /**
     * Retained helper registered under the tag "btmc_presenter_helper"; it carries the presenter
     * and the item awaiting confirmation from one fragment instance to the next.
     */
    private BtMcGroupPresenterHelperFragment mPresenterHelper;
    private BtMcGroupCreationPresenter mPresenter;

    /**
     * Set once the presenter has handed over its adapter, and saved in the instance state, so a
     * recreated fragment reattaches that adapter instead of starting a new scan.
     */
    private boolean mUpdateAdapter;

    /**
     * Mirrors the OK button state so it can be reapplied to a newly bound button and saved across
     * recreation.
     */
    private boolean mEnableButton;
    /**
     * List position of the item awaiting confirmation; it is passed back to the presenter when the
     * confirm dialog's positive button is pressed.
     */
    private int mCheckedPosition;
    /**
     * Connecting spinner; null whenever no spinner is shown.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Found when the foundation service binds. It stays null if the registry has no device for
     * mDeviceId, and in that case no presenter is set up.
     */
    private Device mTargetDevice;

    /**
     * The device id goes into the arguments so it is available again when the system recreates the
     * fragment.
     */
    public static BtMcCreationFragment newInstance(DeviceId deviceId) {
        Bundle args = new Bundle();
        args.putParcelable("deviceId", deviceId);
        BtMcCreationFragment fragment = new BtMcCreationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On OK the presenter counts the item and marks it checked at the stored position. On Cancel
     * nothing changes, so the item stays unchecked.
     */
    private GroupInfoDialog.ActionListener createConfirmListener(final SelectSpeakerAdapter.DeviceItem item) {
        return new GroupInfoDialog.ActionListener() {

            @Override
            public void onPositive() {
                mPresenter.selectItem(item, mCheckedPosition);
            }

            @Override
            public void onNegative() {
            }
        };
    }

    private boolean isLandscape() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Set by markGroupCreated. Once set, back navigation finishes the whole activity instead of
     * popping the back stack.
     */
    private boolean mCreationFinished = false;

    /**
     * Reuses the retained helper if one is registered under the tag, otherwise adds a new one. The
     * new instance can take get/set calls right away, even though commit() runs the transaction
     * later.
     */
    private void initPresenterHelper() {
        mPresenterHelper = (BtMcGroupPresenterHelperFragment)
                (getActivity().getSupportFragmentManager().findFragmentByTag("btmc_presenter_helper"));
        if (mPresenterHelper == null) {
            mPresenterHelper = new BtMcGroupPresenterHelperFragment();
            getFragmentManager().beginTransaction().add(mPresenterHelper, "btmc_presenter_helper").commit();
        }
    }

    /**
     * Reattaches the presenter's existing adapter if a list had been shown, then reapplies the
     * remembered OK state to the newly bound button.
     */
    private void restoreDeviceList() {
        if (mUpdateAdapter && mPresenter != null) {
            showDeviceList(mPresenter.getAdapter());
        }
        setOkEnabled(mEnableButton);
    }

    /**
     * Logs which button was pressed; only the positive button starts group creation.
     */
    private GroupInfoDialog.ActionListener createGroupConfirmListener() {
        return new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositive() {
                LoggerWrapper.logBranchUiPartClicked(mDeviceId, AlUiPart.GROUP_CREATION_DIALOG_POSITIVE);
                mPresenter.startGroupCreation();
            }

            @Override
            public void onNegative() {
                LoggerWrapper.logBranchUiPartClicked(mDeviceId, AlUiPart.GROUP_CREATION_DIALOG_NEGATIVE);
            }
        };
    }

    /**
     * Dismissing the failure message leaves the screen, and finishes the activity if a group had
     * already been created.
     */
    private InfoDialogFragment.ButtonClickListener createFailedDialogListener() {
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onPositiveClick() {
                goBackOrFinish();
            }

            @Override
            public void onNegativeClick() {
            }
        };
    }


    /**
     * Clicking the no-devices dialog goes back from the screen, so the user is not left on an
     * empty list.
     */
    private ErrorDialogFragment.ErrorDialogClickListener createBackPressListener() {
        return new ErrorDialogFragment.ErrorDialogClickListener() {
            @Override
            public void onErrorDialogClick(final DialogInterface dialogInterface, final int which, final int errorId) {
                getActivity().onBackPressed();
            }
        };
    }

    private ErrorDialogFragment.ErrorDialogOnCancelListener createBackPressCancelListener() {
        return new ErrorDialogFragment.ErrorDialogOnCancelListener() {
            @Override
            public void onErrorDialogCancel(final DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        };
    }

    private ErrorDialogFragment.ErrorDialogClickListener createNoOpClickListener() {
        return new ErrorDialogFragment.ErrorDialogClickListener() {
            @Override
            public void onErrorDialogClick(DialogInterface dialog, int which, int errorId) {
                // nop.
            }
        };
    }

    /**
     * Used for the Bluetooth connection error dialog. getActivity() can be null if the fragment
     * has detached by the time of the click.
     */
    private ErrorDialogFragment.ErrorDialogClickListener createFinishActivityListener() {
        return new ErrorDialogFragment.ErrorDialogClickListener() {
            @Override
            public void onErrorDialogClick(DialogInterface dialog, int which, int errorId) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        };
    }

    @Override
    public void showProgressDialog() {
        // If there is already progress dialog, they should be displayed.
        GroupProgressDialogFragment progressDialogFragment = (GroupProgressDialogFragment) getChildFragmentManager().findFragmentByTag("bt_group_progress");
        // Returning early stops repeated calls from stacking a second progress dialog under the
        // same tag.
        if (progressDialogFragment != null) {
            return;
        }
        GroupProgressDialogFragment.Builder progressBuilder = new GroupProgressDialogFragment.Builder();
        progressBuilder.setTimeout(20).build().show(
                getChildFragmentManager(),
                "bt_group_progress");
    }

    @Override
    public void showFailedDialog() {
        // The message is dropped when the fragment is not resumed, because committing a dialog
        // transaction after the state is saved throws IllegalStateException.
        if (!isResumed()) {
            return;
        }

        // The creation progress dialog is removed first so it does not stay up together with the
        // failure message.
        dismissProgressDialog();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        InfoDialogFragment dialog = new InfoDialogFragment.Builder()
                .setMessage(getString(R.string.Msg_Group_Failed))
                .setPositiveText(getString(R.string.Button_OK))
                .setCancelable(false)
                .build();
        dialog.setButtonClickListener(createFailedDialogListener());
        // Adding the dialog to the child back stack lets onResume detect an open dialog through
        // getBackStackEntryCount().
        fragmentTransaction.addToBackStack("failed_dialog");
        dialog.show(fragmentTransaction, "failed_dialog");
    }

    @Override
    public void dismissProgressDialog() {
        GroupProgressDialogFragment fragment = (GroupProgressDialogFragment) getChildFragmentManager().findFragmentByTag("bt_group_progress");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void showNoDevicesDialog() {
        if (!isResumed()) {
            return;
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        ErrorDialogFragment.Builder builder = new ErrorDialogFragment.Builder();
        // The no-speaker text and the return hint are joined into one message, separated by a
        // newline.
        String message = getContext().getString(R.string.GroupP_No_Speaker) + "\n" + getContext().getString(R.string.GroupP_Return_Msg);
        builder.setMessage(message);
        builder.setClickListener(createBackPressListener());
        ErrorDialogFragment fragment = builder.build();
        builder.setCancelListener(createBackPressCancelListener());
        fragmentTransaction.addToBackStack("dialog_no_devices");
        fragment.show(fragmentTransaction, "dialog_no_devices");
    }

    @Override
    public void goBack() {
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDeviceId = getArguments().getParcelable("deviceId");
        ArgsCheck.notNull(mDeviceId);

        // Runs only on recreation. It restores the saved flags and reattaches listeners to
        // whichever dialog is still attached. The else-if chain checks tags in a fixed order, so
        // at most one dialog gets its listener back.
        if (savedInstanceState != null) {
            mCheckedPosition = savedInstanceState.getInt("checkedPosition");
            mUpdateAdapter = savedInstanceState.getBoolean("mUpdateAdapter");
            mEnableButton = savedInstanceState.getBoolean("enableButton");

            // Restore dialog listener if it had been set.
            FragmentManager fragmentManager = getChildFragmentManager();
            GroupInfoDialog groupInfoDialog = (GroupInfoDialog) fragmentManager.findFragmentByTag("dialog_group_confirm");
            GroupInfoDialog groupInfoDialogCreate = (GroupInfoDialog) fragmentManager.findFragmentByTag("create_group_confirm");
            InfoDialogFragment infoDialogFragment = (InfoDialogFragment) fragmentManager.findFragmentByTag("failed_dialog");
            ErrorDialogFragment promptFragment = (ErrorDialogFragment) fragmentManager.findFragmentByTag("prompt_dialog");
            ErrorDialogFragment maxDeviceFragment = (ErrorDialogFragment) fragmentManager.findFragmentByTag("dialog_max_devices");
            ErrorDialogFragment noDevicesFragment = (ErrorDialogFragment) fragmentManager.findFragmentByTag("dialog_no_devices");
            // The item-confirm listener needs the item awaiting confirmation, and after recreation
            // only the retained helper holds it, so the helper is looked up first.
            if (groupInfoDialog != null) {
                initPresenterHelper();
                groupInfoDialog.setListener(createConfirmListener(mPresenterHelper.getSelectedItem()));
            } else if (groupInfoDialogCreate != null) {
                groupInfoDialogCreate.setListener(createGroupConfirmListener());
            } else if (infoDialogFragment != null) {
                infoDialogFragment.setButtonClickListener(createFailedDialogListener());
            } else if (promptFragment != null) {
                promptFragment.getBuilder().setClickListener(createFinishActivityListener());
            } else if (maxDeviceFragment != null) {
                maxDeviceFragment.getBuilder().setClickListener(createNoOpClickListener());
            } else if (noDevicesFragment != null) {
                noDevicesFragment.getBuilder().setClickListener(createBackPressListener());
                noDevicesFragment.getBuilder().setCancelListener(createBackPressCancelListener());
            }
        }

        final View rootView = inflater.inflate(R.layout.fragment_creating_btmc, container, false);

        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        // Runs once after the first layout and then removes itself. It calls onScreenShown on
        // phones, and on tablets only in landscape.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!((SongPal) SongPal.getInstance()).isTablet() || isLandscape()) {
                    Utils.onScreenShown(getActivity());
                }
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Registered as a key consumer; the registration is removed again in onDestroyView.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        // Views must be bound before setOkEnabled, which uses mOkBtn.
        unbinder = ButterKnife.bind(this, rootView);
        setOkEnabled(mEnableButton);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.GroupP_Menu_Btm);

        return rootView;
    }

    /**
     * After a successful creation the activity ends. Otherwise every entry on the activity's back
     * stack is popped, because a null name with POP_BACK_STACK_INCLUSIVE clears all of them.
     */
    public void goBackOrFinish() {
        if (mCreationFinished) {
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void showDeviceList(RecyclerView.Adapter adapter) {
        // The flag is set before the resumed check. A list offered while the fragment is paused is
        // therefore still attached later, by restoreDeviceList in onResume.
        mUpdateAdapter = true;
        if (!isResumed()) {
            SpLog.error(TAG, "updateAdapter: fragment not resumed, return");
            return;
        }
        mDeviceList.setAdapter(adapter);
        mDeviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only once the view exists, because the service event handler updates views.
        // It is unregistered in onDestroyView.
        BusProvider.getBus().register(this);
    }


    /**
     * The position is kept here and in the saved state, and the item in the helper, so both
     * survive recreation for the listener rebinding in onCreateView.
     */
    @Override
    public void showGroupConfirmDialog(final SelectSpeakerAdapter.DeviceItem item, int selectedListPosition) {
        mCheckedPosition = selectedListPosition;
        if (mPresenterHelper != null) {
            mPresenterHelper.setSelectedItem(item);
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        GroupInfoDialog infoDialog = new GroupInfoDialog.Builder()
                .setTitle(item.title)
                .setImage(item.image)
                .setMessage(getString(R.string.GroupC_Ll_Warning))
                .setTextAlignment(GroupInfoDialog.Builder.TextAlignment.CENTER)
                .setPositiveText(getString(R.string.Button_OK))
                .setNegativeText(getString(R.string.Button_Cancel))
                .build();
        infoDialog.setListener(createConfirmListener(item));
        fragmentTransaction.addToBackStack("dialog_group_confirm");
        infoDialog.show(fragmentTransaction, "dialog_group_confirm");
    }

    @Override
    public void showTargetDevice(Device device) {
        // The presenter's constructor also calls this; without a view, the bound ImageView and
        // TextView would be null.
        if (getView() != null) {
            mDeviceImage.setImageResource(DeviceInfoUtil.getDeviceImageResId(device));
            mTargetTitle.setText(DeviceUtil.getDisplayName(device));
        }
    }

    /**
     * Stores the state as well as applying it, so restoreDeviceList and onSaveInstanceState can
     * reapply it. mOkBtn must already be bound.
     */
    @Override
    public void setOkEnabled(boolean enable) {
        mEnableButton = enable;
        mOkBtn.setEnabled(enable);
    }

    @Override
    public void showMaxDevicesDialog() {
        if (!isResumed()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ErrorDialogFragment errorDialog = new ErrorDialogFragment.Builder().setMessage(getString(R.string.GroupC_Ll_Msg))
                .setClickListener(createNoOpClickListener())
                .build();
        transaction.addToBackStack("dialog_max_devices");
        errorDialog.show(transaction, "dialog_max_devices"); // TODO: Extract to const.
    }

    @Override
    public void showCreateGroupConfirm() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .setMessage(getString(R.string.Msg_Dlg_Create_Start))
                .setPositiveText(getString(R.string.Button_OK))
                .setNegativeText(getString(2131230825))
                .build();
        dialog.setListener(createGroupConfirmListener());
        transaction.addToBackStack("create_group_confirm");
        dialog.show(transaction, "create_group_confirm");
    }

    @Override
    public void showBtConnectionError() {
        if (!isResumed()) {
            return;
        }
        if (mTargetDevice == null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        final String deviceModel = mTargetDevice.getDeviceSpec().getModelName();
        final String deviceName = DeviceUtil.getSpecDisplayName(mTargetDevice.getDeviceSpec());
        final String bt = getString(R.string.Msg_BT_Connect_Error, deviceModel);
        final String btInvalid = getString(R.string.Msg_BT_Connect_Error_To_Invalidate, bt, deviceName);
        ErrorDialogFragment errorDialog = new ErrorDialogFragment.Builder()
                .setMessage(btInvalid)
                .setClickListener(createFinishActivityListener())
                .build();
        errorDialog.setCancelable(false);
        transaction.addToBackStack("prompt_dialog");
        errorDialog.show(transaction, "prompt_dialog"); // TODO: Extract to const.
    }

    @Override
    public boolean isProgressShowing() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof GroupProgressDialogFragment) {
                    GroupProgressDialogFragment progress = (GroupProgressDialogFragment) fragment;
                    if (progress.getDialog().isShowing()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void markGroupCreated() {
        mCreationFinished = true;
    }

    @Override
    public boolean handleBackIfFinished() {
        final boolean handled;
        if (mCreationFinished) {
            getActivity().finish();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void showConnectingProgress() {
        // A new spinner is built only when none is visible. setContentView runs after show() and
        // replaces the default layout with a loading view on a transparent background. Touching
        // outside does not dismiss it, but cancelling with back leaves the screen.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    getActivity().onBackPressed();
                }
            });
            mProgressDialog.setContentView(R.layout.loading_progress);

        }
    }

    @Override
    public void hideConnectingProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets the next showConnectingProgress build a fresh dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three values are read back at the top of onCreateView when savedInstanceState is
        // non-null.
        outState.putBoolean("mUpdateAdapter", mUpdateAdapter);
        outState.putBoolean("enableButton", mEnableButton);
        outState.putInt("checkedPosition", mCheckedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // During a configuration change the scan and presenter are kept for the new instance. Only
        // a real teardown stops the scan and removes the presenter from the helper, so a later
        // visit starts a new one.
        if (!getActivity().isChangingConfigurations()) {
            if (mPresenter != null) {
                mPresenter.stopScan();
            }
            if (mPresenterHelper != null) {
                mPresenterHelper.setPresenter(null);
            }
        }
        BusProvider.getBus().unregister(this);
        // Uses the same condition as the layout listener, so the screen-hidden call matches the
        // earlier screen-shown call.
        if (!((SongPal) SongPal.getInstance()).isTablet() || isLandscape()) {
            Utils.onScreenHidden(getActivity());
        }
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }
        // Views are unbound last, after every step that might touch them.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClicked(View v) {
        // Cancel still works before the service has bound and no presenter exists, by going
        // straight back.
        if (mPresenter == null) {
            goBack();
            return;
        }
        mPresenter.onBackClicked();
    }

    @Subscribe
    public void onFoundationServiceBound(FoundationServiceConnectionEvent event) {
        FoundationService service = event.getService();
        if (service == null) {
            SpLog.debug(TAG, "onFoundationServiceBound: service is null, return");
            return;
        }

        mTargetDevice = service.getFoundation().getDeviceRegistry().findDevice(mDeviceId);
        if (mTargetDevice == null) {
            SpLog.debug(TAG, "onFoundationServiceBound: mTargetDevice is null, return");
            return;
        }

        initPresenterHelper();
        mPresenter = mPresenterHelper.getPresenter();
        if (mPresenter == null) {
            mPresenter = new BtMcGroupCreationPresenter(
                    getContext(),
                    service,
                    this,
                    mTargetDevice
            );
            mPresenterHelper.setPresenter(mPresenter);
        }
        // Needed for a presenter taken from the helper, whose view still points at the destroyed
        // fragment instance.
        mPresenter.setView(this);

        showTargetDevice(mTargetDevice);
    }

    @OnClick(R.id.btn_ok)
    public void onOkClicked(View v) {
        mPresenter.showCreateGroupConfirm();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!((SongPal) SongPal.getInstance()).isTablet()) {
            Utils.onScreenShown(getActivity());
        }

        // A finished presenter means creation succeeded or failed while the screen was away, so
        // the screen is left.
        if (mPresenter != null && mPresenter.isFinished()) {
            goBackOrFinish();
        }

        // A list that was already shown is restored whether or not a dialog is open. A new scan
        // starts only when no dialog is open and no list has been shown yet.
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            // 背面に対話を表示中.
            if (mUpdateAdapter) {
                restoreDeviceList();
            }
        } else {
            // 対話を表示していない場合はアダプターを更新する
            if (mUpdateAdapter) {
                restoreDeviceList();
            } else {
                if (mPresenter != null) {
                    mPresenter.resumeScan();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the Bluetooth scan and its timeout and hides the spinner. If no list has
        // appeared, onResume starts the scan again.
        if (mPresenter != null) {
            mPresenter.pause();
            hideConnectingProgress();
        }
    }
}
