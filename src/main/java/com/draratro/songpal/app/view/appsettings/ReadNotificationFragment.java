/*
 * Settings screen with a two-row list: row 0 is a checkbox that mirrors a stored reading flag, and
 * row 1 is a switch for the SmartConnect-based setting. onCreate builds both rows and the adapter;
 * onCreateView binds the views with ButterKnife and attaches the adapter and the switch's check
 * listener. onResume runs any deferred dialog and then syncs the switch again. Turning row 0 on
 * first requests the missing permissions of three groups with request code 50, and the result
 * handler either repeats the toggle or defers a denial dialog to the next resume. The nested
 * download dialog reports its dismissal through the target fragment's onDismiss, which clears
 * smartConnectDialog.
 */
package com.draratro.songpal.app.view.appsettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnItemClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.permission.PermCondition;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.SmartConnectUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This screen allows users to change settings of the notification use.
 * Usage of the Notification is occurred in the application SmartConnect.
 */
public class ReadNotificationFragment extends Fragment implements DialogInterface.OnDismissListener {
    private static final String TAG = ReadNotificationFragment.class.getSimpleName();

    /**
     * Built once in onCreate and kept across view recreation; bindListAdapter attaches it to each
     * new ListView.
     */
    private SettingsAdapter adapter;
    /**
     * Row 0 model; after initItems its checked state changes only in toggleReadNotification.
     */
    private SettingsItem checkBoxItem;
    /**
     * Row 1 model; the check listener and refreshItems force it to false whenever the install
     * check or SmartConnectUtil.e fails.
     */
    private SettingsItem switchItem;

    /**
     * Non-null while a download dialog is open; showSmartConnectDownloadDialog checks it so a
     * second one is not opened, and onDismiss clears it.
     */
    DownloadSmartConnectDialogFragment smartConnectDialog;

    // The PERM group as you might need to notify users
    private final Collection<PermGroup> requiredPermissionGroups =
            Collections.unmodifiableCollection(
                    new ArrayList<PermGroup>(3) {
                        {
                            // Iterated in this order by toggleReadNotification, so the requested
                            // permissions are listed as contacts, then SMS, then phone.
                            add(PermGroup.CONTACTS);
                            add(PermGroup.SMS);
                            add(PermGroup.PHONE);
                        }
                    });

    /**
     * Set when a permission result contains a denial; run and then cleared at the start of the
     * next onResume.
     */
    private Runnable pendingAction;

    private Unbinder unbinder;


    @BindView(R.id.imgv_settings_img)
    ImageView mImgvSettingsImg;

    @BindView(R.id.txtv_title)
    TextView mTxtvTitle;

    @BindView(R.id.lsv_settings)
    ListView mListView;

    private void setupHeader() {
        mImgvSettingsImg.setImageResource(R.drawable.cont_icon_smartconnect_red_42_42);
        mTxtvTitle.setText(R.string.MainMenu_Notification_Title);
    }

    private void bindListAdapter() {
        // When binding left no list view, the adapter is simply not attached.
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    private void setupItemCheckListener() {
        // Only position 1, the switch added second in initItems, is handled. Nothing happens
        // unless switchItem.isChecked() differs from isChecked.
        adapter.setListener(new SettingsAdapter.OnListItemCheckedChangedListener() {
            @Override
            public void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
                if (position == 1) {
                    if (switchItem.isChecked() != isChecked) {
                        // The model and the widget are both reset to false before the dialog
                        // opens, so the switch cannot stay on while this check fails.
                        if (!isSmartConnectInstalled()) {
                            // SmartConnect installation guide dialog will appear.
                            SpLog.info(TAG, "SmartConnect is not installed. will induction to the store.");
                            switchItem.setChecked(false);
                            buttonView.setChecked(false);
                            showSmartConnectDownloadDialog();
                        } else {
                            // The same rollback applies when SmartConnectUtil.e fails, and
                            // SmartConnectUtil.d is then called with the context.
                            if (!SmartConnectUtil.e(getContext())) {
                                // request the permission needed by SmartConnect
                                SpLog.info(TAG, "SongPal has not permission. request permission.");
                                switchItem.setChecked(false);
                                buttonView.setChecked(false);
                                SmartConnectUtil.d(getContext());
                            } else {
                                // turn on/off the Notification use
                                switchItem.setChecked(isChecked);
                                // Only when both checks pass is the new value kept on the model
                                // and handed to SmartConnectUtil.a and AppSettingsPreference.c.
                                SmartConnectUtil.a(getContext(), isChecked);
                                AppSettingsPreference.c(isChecked);
                            }
                        }
                    }
                }
            }
        });
    }

    private void showSmartConnectDownloadDialog() {
        // Opens at most one dialog at a time; the reference is reset when the dialog reports its
        // dismissal.
        if (smartConnectDialog == null) {
            smartConnectDialog = DownloadSmartConnectDialogFragment.newInstance(this);
            smartConnectDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Check whether SmartConnect has been installed.
     *
     * @return {@code true}if it is installed, {@code false} otherwise
     */
    private boolean isSmartConnectInstalled() {
        // Returns exactly what SmartConnectUtil.a reports for the current context; initItems,
        // refreshItems, the check listener and showSmartExtras all branch on it.
        return SmartConnectUtil.a(getContext());
    }

    /**
     * make instance
     *
     * @return the instance
     */
    public static ReadNotificationFragment newInstance() {
        return new ReadNotificationFragment();
    }

    /**
     * Runs in onCreate, before any view exists. The insertion order fixes the positions:
     * checkBoxItem is 0 and switchItem is 1, matching the position checks in the check listener
     * and onListItemClicked.
     */
    private void initItems() {
        List<SettingsItem> items = new ArrayList<>();

        // the CheckBox reflects the stored Notification use setting.
        checkBoxItem = new SettingsItem.Builder(SettingsItem.Type.CHECK_BOX)
                .setTitlePresenter(new ResourcePresenter(R.string.MainMenu_Settings_Notifications_List_EnableReadingNotition))
                .setChecked(AppSettingsPreference.f())
                .build();

        items.add(checkBoxItem);

        // the Switch reflects the setting for using the Notification via SmartConnect.
        switchItem = new SettingsItem.Builder(SettingsItem.Type.SWITCH_SELECT)
                .setTitlePresenter(new ResourcePresenter(R.string.EST_Btn_SmartConnect))
                .setChecked(AppSettingsPreference.g() && isSmartConnectInstalled())
                .build();

        // The switch starts checked only when AppSettingsPreference.g() is true and the install
        // check passes.
        items.add(switchItem);

        adapter = new SettingsAdapter(getActivity(), items);
    }

    /**
     * Called from onResume, so every return to this screen checks the state again. When either
     * check fails, the stored value is also overwritten through AppSettingsPreference.c(false),
     * not just the row.
     */
    private void refreshItems() {
        // if SmartConnect has not been installed or has no permission,
        // turn off the setting for using the Notification.
        if (!isSmartConnectInstalled() || !SmartConnectUtil.e(getContext())) {
            AppSettingsPreference.c(false);
            switchItem.setChecked(false);
        } else {
            switchItem.setChecked(AppSettingsPreference.g());
        }

        adapter.notifyDataSetChanged();
    }

    private void toggleReadNotification() {
        // The new value is the inverse of AppSettingsPreference.f(). Turning off needs no
        // permissions and is applied at once; turning on is applied only when every group reports
        // GRANTED.
        final boolean enabled = AppSettingsPreference.f() ? false : true;

        // enabling requires the permissions of the required groups
        if (enabled) {
            List<String> permissionRequests = new ArrayList<>();

            // Example: CONTACTS granted but SMS and PHONE not gives a single request with all SMS
            // and PHONE permissions, and nothing is stored yet.
            for (PermGroup group : requiredPermissionGroups) {
                if (PermCondition.GRANTED != PermissionUtil.checkPermissionWithRationale(getActivity(), group)) {
                    permissionRequests.addAll(Arrays.asList(group.getPermissions()));
                }
            }

            // request the missing permissions first
            if (permissionRequests.size() != 0) {
                // Code 50 is the only code handled in onRequestPermissionsResult, where a full
                // grant calls this method again. f() is unchanged by then, so enabled is again
                // true and the groups are checked once more before the value is stored.
                requestPermissions(permissionRequests.toArray(new String[permissionRequests.size()]), 50);
                return;
            }
        }

        AppSettingsPreference.b(enabled);
        checkBoxItem.setChecked(enabled);
        adapter.notifyDataSetChanged();
    }

    /** @param position the position of the item selected list. */
    @OnItemClick(R.id.lsv_settings)
    void onListItemClicked(int position) {
        // Positions follow the order in initItems; the list holds only these two items, and any
        // other position throws.
        switch (position) {
            case 0:
                toggleReadNotification();
                break;

            case 1:
                showSmartExtras();
                break;

            default:
                throw new UnsupportedOperationException("Not implemented yet");
        }
    }

    /**
     * Follows the same two checks as the switch listener, but when both pass it opens
     * SmartExtrasFragment instead of storing a value.
     */
    private void showSmartExtras() {
        if (!isSmartConnectInstalled()) {
            SpLog.info(TAG, "SmartConnect is not installed. will induction to the store.");
            showSmartConnectDownloadDialog();
        } else {
            if (!SmartConnectUtil.e(getContext())) {
                // request the permission needed by SmartConnect
                SpLog.info(TAG, "SongPal has not permission. request permission.");
                SmartConnectUtil.d(getContext());
            } else {
                SpLog.info(TAG, "SmartConnect is installed. and SongPal has permission.");

                // open the SmartExtras screen
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                SmartExtrasFragment fragment = SmartExtrasFragment.newInstance();
                // Arguments are enter, exit, pop-enter and pop-exit animations, so Back slides in
                // the opposite direction.
                transaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);

                // Replaces the contents of fragment_container and records the transaction on the
                // back stack so Back returns here; commitAllowingStateLoss lets a click after
                // state saving still navigate.
                transaction.replace(R.id.fragment_container, fragment, SmartExtrasFragment.class.getName());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_notification, container, false);
        // Fills the @BindView fields, which stay valid only until onDestroyView unbinds them.
        unbinder = ButterKnife.bind(this, view);

        setupHeader();
        bindListAdapter();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.MainMenu_Notification_Title);

        // Set on the shared adapter on every view creation; it is removed only in onDestroy.
        setupItemCheckListener();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays mean the request was interrupted; the checkbox and the stored value stay as
        // they were.
        if (permissions.length == 0 || grantResults.length == 0) {
            SpLog.info(TAG, "Permission request cancelled");
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        switch (requestCode) {
            case 50: {
                for (int result : grantResults) {
                    // A single denial ends the handling: the dialog is kept in pendingAction for
                    // onResume, and the method returns without calling super.
                    if (result == PackageManager.PERMISSION_DENIED) {
                        SpLog.error(TAG, "Some permissions are denied by user.");
                        // show the permission denied dialog once the screen is resumed
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                new OkDialogFragment.Builder(R.string.msg_you_need_to_grant_permission)
                                        .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                                        .build()
                                        .show(getFragmentManager(), null);
                            }
                        };

                        return;
                    }
                }

                SpLog.error(TAG, "All of permissions are granted.");
                // Reached only when no result is DENIED.
                toggleReadNotification();
                break;
            }

        }

        // Other request codes skip the switch and go straight to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Items and adapter are built here rather than in onCreateView, so they outlive the view
        // and keep their checked states when it is recreated.
        initItems();
    }

    @Override
    public void onDestroyView() {
        // Clears the bound views.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Detaches the check listener from the adapter created in onCreate.
        adapter.setListener((SettingsAdapter.OnListItemCheckedChangedListener) null);
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference lets showSmartConnectDownloadDialog open a new dialog next time.
        smartConnectDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before refreshItems and is cleared afterwards, so a deferred denial dialog shows
        // only once.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

        refreshItems();
    }

    /**
     * Dialog to promote smart connect apps installation.
     */
    public static class DownloadSmartConnectDialogFragment extends DialogFragment {
        public static DownloadSmartConnectDialogFragment newInstance(Fragment parent) {
            DownloadSmartConnectDialogFragment fragment = new DownloadSmartConnectDialogFragment();
            // The parent must implement DialogInterface.OnDismissListener, since onDismiss casts
            // the target fragment to it.
            fragment.setTargetFragment(parent, 0);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.EST_Text_Msg_DownloadSmartConnect)
                .setPositiveButton(R.string.CMN_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SpLog.info(TAG, "Open SmartConnect on store app");
                        // Calls SmartConnectUtil.b with the context. Both buttons dismiss, so
                        // either choice reaches onDismiss and the parent.
                        SmartConnectUtil.b(getContext());
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.CMN_No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

            // Create the AlertDialog object and return it
            Dialog dialog = builder.create();
            // Requested before the dialog is shown, because window features must be set before its
            // content is installed.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Calls super first so the dialog is closed, then notifies the target;
            // ReadNotificationFragment then resets smartConnectDialog.
            super.onDismiss(dialog);
            DialogInterface.OnDismissListener listener =
                    (DialogInterface.OnDismissListener) getTargetFragment();
            listener.onDismiss(dialog);
        }

    }
}
