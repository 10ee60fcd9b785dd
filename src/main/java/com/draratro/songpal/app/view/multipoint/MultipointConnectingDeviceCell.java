/*
 * Renders one slot of a two-device multipoint connection as a row: a numbered icon, the device
 * name, an optional description line and a playing-right icon, plus a popup menu whose choices
 * reach a listener as rename, disconnect or connect requests keyed by the device address. create
 * builds the row and calls updateDevice, which sets the views and the playingRightStatus field;
 * setDescription can later show or hide the description line. Both end by rebuilding the
 * accessibility description, which reads back the state those calls left in the views and fields.
 * After the view is detached, binding is null and the methods that touch views return early.
 */
package com.draratro.songpal.app.view.multipoint;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.MultiPointConnectingDeviceItem;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.databinding.LayoutMultipointConnectingDeviceCellBinding;

public class MultipointConnectingDeviceCell extends RelativeLayout {
    /**
     * Set in the constructor and nulled in onDetachedFromWindow; every method that reads it checks
     * for null first.
     */
    private LayoutMultipointConnectingDeviceCellBinding binding;
    private final Context context;
    private MultiPointConnectingDeviceItem deviceItem;

    private MultipointConnectingDeviceCellListener listener;

    /**
     * Set only by updateDevice: PLAYING_FIXED for an active source whose switching is not
     * automatic, PLAYING_RIGHT for an active source with automatic switching, NOT_PLAYING_RIGHT
     * otherwise; read by isPlayingFixed and the spoken description.
     */
    private enum PlayingRightStatus { NOT_PLAYING_RIGHT, PLAYING_RIGHT, PLAYING_FIXED };

    private int deviceNumber;
    private PlayingRightStatus playingRightStatus = PlayingRightStatus.NOT_PLAYING_RIGHT;

    public MultipointConnectingDeviceCell(Context context, MultipointConnectingDeviceCellListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        binding = LayoutMultipointConnectingDeviceCellBinding.inflateAttached(LayoutInflater.from(context), this, true);
    }

    private void onMenuButtonClicked(View view) {
        showMenu();
    }

    /**
     * Shared by every popup that showMenu builds; the ids it tests are the ones showMenu adds.
     */
    PopupMenu.OnMenuItemClickListener menuItemClickListener = item -> handleMenuItem(item);

    private boolean handleMenuItem(MenuItem item) {
        // With no device or after clearListener, a menu pick does nothing; every path returns
        // false.
        if (deviceItem == null || listener == null) return false;

        if (item.getItemId() == Menu.FIRST) {
            listener.onRenameRequested(deviceItem.getName(), deviceItem.getAddress());
        } else if (item.getItemId() == Menu.FIRST + 1) {
            listener.onDisconnectRequested(deviceItem.getAddress());
        } else if (item.getItemId() == Menu.FIRST + 2 || item.getItemId() == Menu.FIRST + 3) {
            listener.onConnectRequested(deviceItem.getAddress());
        }

        return false;
    }

    private void onCellClicked(View view) {
        // Only reachable for inactive devices, since updateDevice attaches this handler only in
        // that branch.
        if (deviceItem != null && listener != null) {
            listener.onCellClicked(deviceItem.getAddress());
        }
    }

    public static MultipointConnectingDeviceCell create(Context context, int deviceNumber, MultiPointConnectingDeviceItem deviceItem, MultipointConnectingDeviceCellListener listener) {
        // The listener is stored before updateDevice runs, so the row is ready for clicks once
        // returned.
        MultipointConnectingDeviceCell cell = new MultipointConnectingDeviceCell(context, listener);
        cell.updateDevice(deviceNumber, deviceItem);
        return cell;
    }

    // Builds the spoken description from the device number, name, description text and playing right state.
    private void updateContentDescription() {
        if (binding == null ) return;

        String contentDescription = "";
        // Only device numbers 1 and 2 get a label; any other number starts the text with no
        // prefix.
        if (deviceNumber == 1) {
            contentDescription = getResources().getString(R.string.multipoint_device_1_label) + "\n";
        } else if (deviceNumber == 2) {
            contentDescription = getResources().getString(R.string.multipoint_device_2_label) + "\n";
        }
        // An empty slot is announced with the no-device text and nothing else.
        if (deviceItem == null || binding.deviceNameText.getText() == null) {
            contentDescription += getResources().getString(R.string.multipoint_no_device_talkback) + "\n";
        } else {
            contentDescription += binding.deviceNameText.getText().toString() + "\n";
            // Example: connectionText equal to the primary description string with PLAYING_RIGHT
            // gives label, name, primary talkback and playing-right talkback, each followed by a
            // newline. updateDevice only hides connectionText, so its last text still drives this
            // check; hidden empty text falls to the other talkback.
            String connectionText = binding.connectionText.getText().toString();
            if (connectionText.equals(getResources().getString(R.string.multipoint_description_primary))) {
                contentDescription += getResources().getString(R.string.multipoint_description_primary_talkback) + "\n";
            } else if (connectionText.equals(getResources().getString(R.string.multipoint_description_secondary))) {
                contentDescription += getResources().getString(R.string.multipoint_description_secondary_talkback) + "\n";
            } else {
                contentDescription += getResources().getString(R.string.multipoint_description_other_talkback) + "\n";
            }
            // NOT_PLAYING_RIGHT adds no line.
            switch (playingRightStatus) {
                case PLAYING_RIGHT:
                    contentDescription += getResources().getString(R.string.multipoint_playing_right_talkback) + "\n";
                    break;
                case PLAYING_FIXED:
                    contentDescription += getResources().getString(R.string.multipoint_playing_fixed_talkback) + "\n";
                    break;
            }
        }
        binding.deviceLayout.setContentDescription(contentDescription);
    }

    private void updateDevice(int deviceNumber, MultiPointConnectingDeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        this.deviceNumber = deviceNumber;
        if (binding == null) return;

        // Any number other than 1 or 2 leaves the previous icon in place and only logs a debug
        // message.
        switch (deviceNumber) {
            case 1:
                binding.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.multipoint_device_1_icon));
                break;
            case 2:
                binding.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.multipoint_device_2_icon));
                break;
            default:
                DebugToast.logDebugMessage(SongPal.getContext(), "[2DMP] Illegal device number!!");
        }

        // Each update hides the description line; callers show it again through setDescription.
        binding.connectionText.setVisibility(View.GONE);
        if (deviceItem != null) {
            binding.deviceNameText.setText(deviceItem.getName());
            binding.actionLayout.setVisibility(View.VISIBLE);
            // The action area opens the popup built by showMenu.
            binding.actionLayout.setOnClickListener(view -> onMenuButtonClicked(view));
            if (deviceItem.isActiveSource()) {
                binding.actionIcon.setVisibility(View.VISIBLE);
                if (!deviceItem.isSourceSwitchAuto()) {
                    binding.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.multipoint_playing_fixed_icon));
                    playingRightStatus = PlayingRightStatus.PLAYING_FIXED;
                } else {
                    binding.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.multipoint_playing_right_icon));
                    playingRightStatus = PlayingRightStatus.PLAYING_RIGHT;
                }
            } else {
                binding.actionIcon.setVisibility(View.GONE);
                playingRightStatus = PlayingRightStatus.NOT_PLAYING_RIGHT;
                // The row click listener is attached only here, for a device that is not the
                // active source.
                binding.deviceLayout.setOnClickListener(view -> onCellClicked(view));
            }
        } else {
            // For an empty slot the status text is set and the name text is left as it was.
            binding.statusText.setText(getResources().getString(R.string.multipoint_no_device_status));
            binding.actionLayout.setVisibility(View.GONE);
            binding.actionIcon.setVisibility(View.GONE);
            playingRightStatus = PlayingRightStatus.NOT_PLAYING_RIGHT;
        }
        updateContentDescription();
    }

    /**
     * True only when the last updateDevice saw an active source with manual switching.
     */
    public boolean isPlayingFixed() {
        return playingRightStatus == PlayingRightStatus.PLAYING_FIXED;
    }

    public String getBtFriendlyName() {
        // Returns null for an empty slot.
        if (deviceItem != null) {
            return deviceItem.getName();
        }
        return null;
    }

    public MultiPointConnectingDeviceItem getItem() {
        return deviceItem;
    }

    public void showMenu() {
        // No menu is shown for an empty slot or a detached view.
        if (deviceItem == null || binding == null) return;

        PopupMenu popupMenu = new PopupMenu(context, binding.actionLayout, Gravity.END);
        popupMenu.inflate(R.menu.multipoint_connecting_device_menu);

        // Item ids are dispatched in handleMenuItem
        if (deviceItem.isActiveSource()) {
            if (!deviceItem.isSourceSwitchAuto()) {
                popupMenu.getMenu().add(Menu.FIRST, Menu.FIRST + 1, Menu.NONE, getResources().getString(R.string.multipoint_menu_disconnect));
            } else {
                popupMenu.getMenu().add(Menu.FIRST, Menu.FIRST + 2, Menu.NONE, getResources().getString(R.string.multipoint_menu_connect_playing_right));
            }
        } else {
            popupMenu.getMenu().add(Menu.FIRST, Menu.FIRST + 3, Menu.NONE, getResources().getString(R.string.multipoint_menu_connect));
        }
        popupMenu.getMenu().add(Menu.FIRST, Menu.FIRST, Menu.NONE, getResources().getString(R.string.multipoint_menu_rename));
        popupMenu.setOnMenuItemClickListener(menuItemClickListener);
        popupMenu.show();
    }

    /**
     * After this, clicks and menu picks reach no one, as both handlers check the listener.
     */
    public void clearListener() {
        listener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the binding makes later updates, menus and descriptions no-ops.
        binding = null;
    }

    public void setDescription(String descriptionText) {
        if (binding == null ) return;

        // descriptionText must not be null, as isEmpty is called on it; empty text hides the line
        // but is still stored, so the spoken description sees it as empty.
        if (descriptionText.isEmpty()) {
            binding.connectionText.setVisibility(View.GONE);
            binding.connectionText.setText(descriptionText);
        } else {
            binding.connectionText.setVisibility(View.VISIBLE);
            binding.connectionText.setText(descriptionText);
        }
        updateContentDescription();
    }

    /**
     * Each callback receives the address from the current device item.
     */
    public interface MultipointConnectingDeviceCellListener {
        void onDisconnectRequested(String address);
        void onConnectRequested(String address);
        void onRenameRequested(String name, String address);
        void onCellClicked(String address);
    }
}
