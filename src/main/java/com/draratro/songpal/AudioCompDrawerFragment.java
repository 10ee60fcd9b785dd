/*
 * Builds and refreshes the navigation drawer: a list of sections (source selection, zone controls
 * when the function controller reports them available, per-item device settings and app settings)
 * plus a button naming the current device. refreshMenu rebuilds the list through buildMenu, copies
 * it and hands it to the adapter along with the id to highlight, which it takes from the launcher
 * activity. Device data comes from getDeviceManager and getFunctionController. The device listener
 * is added in onResume and removed in onStop. refreshMenu uses the adapter that onCreateView
 * creates, so onCreateView must run before refreshMenu is called with an activity attached.
 */
package com.draratro.songpal;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.songpal.navigation.menu.MenuAction;
import com.draratro.songpal.navigation.menu.MenuEntry;
import com.draratro.songpal.navigation.menu.MenuList;
import com.draratro.songpal.navigation.menu.MenuSource;
import com.draratro.songpal.application.device.FunctionState;
import com.draratro.songpal.application.state.DeviceState;
import com.draratro.songpal.application.state.MusicItem;
import com.draratro.songpal.application.functions.FunctionController;
import com.draratro.songpal.util.Logger;
import com.draratro.songpal.widget.CustonFontTextView;

import java.util.ArrayList;

public class AudioCompDrawerFragment extends BaseFragment implements MenuRefreshListener {
    static final String TAG = AudioCompDrawerFragment.class.getSimpleName();
    /**
     * Untyped list of FunctionState objects filled by loadDevices. It stays null until then, and
     * while it is null buildDeviceMenu adds only the closing device-select entry.
     */
    ArrayList devices;
    /**
     * refreshMenu and dismissDialogs call d() on these handles and then set them to null.
     */
    android.support.v7.internal.widget.t btEnableDialog = null;
    android.support.v7.internal.widget.t wifiEnableDialog = null;
    private DeviceMenuAdapter adapter;
    /**
     * Music items of the current device state. addDeviceSettings overwrites this only when the
     * controller and its state are non-null, so otherwise the previous list is reused.
     */
    private ArrayList sources;
    /**
     * Entry whose action onClick runs, passing its index and id. onClick clears it after running
     * the action, and onCancel clears it as well.
     */
    DeviceMenuItem selectedEntry = null;
    Handler handler = new Handler();
    ListView listView;
    private Button deviceButton;
    private DeviceStateListener deviceListener;
    /**
     * Each listener is created once per fragment and shared by every entry of its kind, so
     * rebuilding the menu creates no new listeners.
     */
    private DevicePickListener deviceClickListener = new DevicePickListener(this);
    private MenuItemClickListener menuClickListener = new MenuItemClickListener(this);
    private SourceClickListener sourceClickListener = new SourceClickListener(this);

    private void showBtEnableDialog() {
        new BluetoothEnableDialog().show(getFragmentManager(), "BT_ENABLE");
    }

    private void showWifiEnableDialog() {
        new WifiEnableDialog().show(getFragmentManager(), "WIFI_ENABLE");
    }

    private void showBtWifiEnableDialog() {
        new BtWifiEnableDialog().show(getFragmentManager(), "BT_WIFI_ENABLE");
    }

    /**
     * Appends the source section: a category header, then one source-select entry whose parent id
     * is the header's category id. Only that entry gets a click listener.
     */
    private MenuList addSourceItems(MenuList buildMenu) {
        SourceMenuItem categoryHeader = SourceMenuItem.create("category:sony.com:songpal:source", getString(2131558482), 0);
        buildMenu.add(categoryHeader);
        SourceMenuItem devSelectItem = SourceMenuItem.create("service:com.draratro:songpal:sourceselect", getString(2131558483), 0, "category:sony.com:songpal:source");
        devSelectItem.setListener(menuClickListener);
        buildMenu.add(devSelectItem);
        return buildMenu;
    }

    /**
     * True only when the item has a Bluetooth address and the default adapter exists but is
     * disabled. With no adapter on the device, an error is logged and false is returned, so no
     * Bluetooth dialog is offered.
     */
    private boolean isBluetoothOff(FunctionState item) {
        if (item.getBtAddress() != null) {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt == null) {
                Logger.error("BT is not support");
            } else if (!bt.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves devices untouched when there is no device manager. A NullPointerException anywhere in
     * the holder chain replaces the list with an empty one.
     */
    final void loadDevices() {
        DeviceManager deviceManager = getDeviceManager();
        if (deviceManager != null) {
            try {
                devices = deviceManager.getDevicesHolder().getDevices();
            } catch (NullPointerException e) {
                devices = new ArrayList();
            }
        }
    }

    /**
     * When the manager is missing or the holder chain throws, returns a new FunctionState marked
     * active. Callers treat active like no specific device; refreshMenu, for example, then shows
     * the fixed button text.
     */
    private FunctionState getCurrentDevice() {
        DeviceManager deviceManager = getDeviceManager();
        if (deviceManager != null) {
            try {
                return deviceManager.getSelectionHolder().getCurrent();
            } catch (NullPointerException e) {
            }
        }
        FunctionState fs = new FunctionState();
        fs.setActive(true);
        return fs;
    }

    /**
     * Each inactive device becomes an entry with its own name and its position in devices as the
     * index. The active device is labelled with a fixed string; it goes first when the current
     * device is null or active, and last otherwise. Example: devices [A inactive, B active] with
     * an active current device gives B (index 1) and then A (index 0).
     */
    final DeviceMenuList buildDeviceMenu() {
        DeviceMenuList deviceMenu = new DeviceMenuList(this, getActivity(), 2130903092);
        if (devices != null) {
            DeviceMenuItem selected = null;
            getString(2131558503);
            int index = 0;
            for (Object obj : devices) {
                FunctionState fs = (FunctionState) obj;
                if (fs.isActive()) {
                    String name = getString(2131558481);
                    selected = new DeviceMenuItem(this, "service:com.draratro:songpal:devselected", name, index);
                    selected.setListener(deviceClickListener);
                } else {
                    String name = fs.getName();
                    DeviceMenuItem devItem = new DeviceMenuItem(this, "service:com.draratro:songpal:devselected", name, index);
                    devItem.setListener(deviceClickListener);
                    deviceMenu.add(devItem);
                }
                index++;
            }
            if (selected != null) {
                FunctionState fs = getCurrentDevice();
                if (fs == null) {
                    deviceMenu.insert(selected, 0);
                } else if (fs.isActive()) {
                    deviceMenu.insert(selected, 0);
                } else {
                    deviceMenu.add(selected);
                }
            }
        }
        // A fixed device-select entry always closes the list. Its index is 100 rather than a
        // position in devices.
        DeviceMenuItem menuItem = new DeviceMenuItem(this, "service:com.draratro:songpal:deviceselect", getString(2131558480), 100);
        menuItem.setListener(deviceClickListener);
        deviceMenu.add(menuItem);
        return deviceMenu;
    }

    /**
     * Sections are appended in this order, and refreshMenu passes them to the adapter in the same
     * order.
     */
    private MenuList buildMenu() {
        MenuList buildMenu = new MenuList();
        addSourceItems(buildMenu);
        addZoneItems(buildMenu);
        addDeviceSettings(buildMenu);
        addAppSettings(buildMenu);
        return buildMenu;
    }

    /**
     * Adds the zone section only when the controller reports it is available. A null controller
     * throws a NullPointerException at isAvailable, which is caught, so the section is simply left
     * out.
     */
    private MenuList addZoneItems(MenuList buildMenu) {
        try {
            FunctionController controller = getFunctionController();
            if (controller.isAvailable()) {
                SourceMenuItem categoryHeader = SourceMenuItem.create("category:sony.com:songpal:source", getString(2131558484), 0);
                buildMenu.add(categoryHeader);
                String label = controller.getLabel(getActivity(), 1);
                // The zone row reuses the category id as its own id and takes the source listener,
                // unlike the power entry below, which takes the menu listener.
                SourceMenuItem zone = SourceMenuItem.create("category:sony.com:songpal:source", label);
                zone.setListener(sourceClickListener);
                buildMenu.add(zone);
                SourceMenuItem zoneItem = SourceMenuItem.create("service:com.draratro:songpal:zonepower", getString(2131558486), 0, "category:sony.com:songpal:source");
                zoneItem.setListener(menuClickListener);
                buildMenu.add(zoneItem);
            }
        } catch (NullPointerException e) {
        }
        return buildMenu;
    }

    // Shows a dialog asking to turn on Bluetooth and/or Wi-Fi when the chosen device needs it; returns true if one was shown.
    private boolean handleSelection(int which) {
        if (which < 0) {
            return false;
        }
        if (which >= devices.size()) {
            return false;
        }
        // The device is looked up by selectedEntry.index, not by which, so selectedEntry must be
        // set before this runs.
        FunctionState fs = (FunctionState) devices.get(selectedEntry.index);
        FunctionState currentDevice = getCurrentDevice();
        // Choosing the device that is already current needs no radio check.
        if (fs.isSameDevice(currentDevice)) {
            return false;
        }
        // A busy dual-radio device gets no dialog. Otherwise the combined dialog is shown when
        // both radios are off; with Bluetooth off and Wi-Fi on, only the Bluetooth dialog appears.
        if (fs.isWifiCapable() && fs.isBtCapable()) {
            if (fs.isBusy()) {
                return false;
            }
            if (isBluetoothOff(fs) && isWifiOff(fs)) {
                showBtWifiEnableDialog();
                return true;
            } else if (isBluetoothOff(fs)) {
                showBtEnableDialog();
                return true;
            } else if (isWifiOff(fs)) {
                showWifiEnableDialog();
                return true;
            } else {
                return false;
            }
        }
        // The Wi-Fi check comes before the Bluetooth address check. A Wi-Fi-capable device that
        // has an address but is not marked Bluetooth-capable therefore only ever gets the Wi-Fi
        // dialog.
        if (fs.isWifiCapable()) {
            if (!isWifiOff(fs)) {
                return false;
            }
            showWifiEnableDialog();
            return true;
        }
        if (fs.getBtAddress() != null) {
            if (!isBluetoothOff(fs)) {
                return false;
            }
            showBtEnableDialog();
            return true;
        }
        return false;
    }

    /**
     * True only for a Wi-Fi-capable item whose system Wi-Fi manager reports Wi-Fi disabled. A
     * missing manager is logged and counts as on. Needs an attached activity to reach the system
     * service.
     */
    private boolean isWifiOff(FunctionState item) {
        if (item.isWifiCapable()) {
            WifiManager wifiMan = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            if (wifiMan == null) {
                Logger.error("Could not get WiFi Manager");
                return false;
            } else if (!wifiMan.isWifiEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a header and then one entry per music item, each placed under the source category and
     * handled by the menu listener. With no items, only the header is added.
     */
    private MenuList addDeviceSettings(MenuList buildMenu) {
        if (getFunctionController() != null) {
            DeviceState deviceState = getFunctionController().getDeviceState();
            if (deviceState != null) {
                sources = deviceState.getMusicItems();
            }
        }
        SourceMenuItem categoryHeader = SourceMenuItem.create("category:sony.com:songpal:source", getString(2131558487), 0);
        buildMenu.add(categoryHeader);
        if (sources != null) {
            for (MusicItem item : (ArrayList<MusicItem>) sources) {
                SourceMenuItem src;
                // Every branch builds an entry with the same id, label and parent, so the item
                // type does not change the result. Item id 5, for example, always yields the
                // devicesettings.5 id.
                switch (item.getType()) {
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                        // Entry ids are the settings prefix plus the item id, so item id 5 gives
                        // "service:com.draratro:songpal:devicesettings.5".
                        src = SourceMenuItem.create("service:com.draratro:songpal:devicesettings." + item.getId(), item.getDisplayName(getActivity()), 0, "category:sony.com:songpal:source");
                        break;

                    default:
                        if (item.isPlayable()) {
                            src = SourceMenuItem.create("service:com.draratro:songpal:devicesettings." + item.getId(), item.getDisplayName(getActivity()), 0, "category:sony.com:songpal:source");
                        } else {
                            String name = item.getDisplayName(getActivity());
                            src = SourceMenuItem.create("service:com.draratro:songpal:devicesettings." + item.getId(), name, 0, "category:sony.com:songpal:source");
                        }
                }
                src.setListener(menuClickListener);
                buildMenu.add(src);
            }
        }
        return buildMenu;
    }

    /**
     * Appends the app-settings header and its single entry, which is handled by the menu listener.
     */
    private MenuList addAppSettings(MenuList buildMenu) {
        SourceMenuItem oCategoryHeader = SourceMenuItem.create("category:sony.com:songpal:source", getString(2131558494), 0);
        buildMenu.add(oCategoryHeader);
        SourceMenuItem oAppItem = SourceMenuItem.create("service:com.draratro:songpal:appsettings", getString(2131558495), 0, "category:sony.com:songpal:source");
        oAppItem.setListener(menuClickListener);
        buildMenu.add(oAppItem);
        return buildMenu;
    }

    /**
     * Registers the device listener and rebuilds the menu only when a controller exists. onStop
     * removes the listener under a similar guard.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getFunctionController() != null) {
            getFunctionController().addListener(deviceListener);
            refreshMenu();
        }
    }

    public void refreshMenu() {
        // A detached fragment has no activity for strings, casts or system services, so nothing is
        // done.
        if (getActivity() == null) {
            return;
        }
        // deviceButton is assigned in onCreateView after that method's own refreshMenu call, so
        // the first refresh skips this block. Later refreshes show the fixed text when the current
        // device is null or active, and the device name otherwise.
        if (deviceButton != null) {
            FunctionState cur = getCurrentDevice();
            if (cur == null || cur.isActive()) {
                deviceButton.setText(2131558479);
            } else {
                deviceButton.setText(cur.getName());
            }
            if (btEnableDialog != null) {
                btEnableDialog.d();
                btEnableDialog = null;
            }
        }
        MenuList buildMenu = buildMenu();
        if (buildMenu == null) {
            return;
        }
        // The built list is copied entry by entry into a new MenuList, and the adapter receives
        // that copy.
        MenuList freeze = new MenuList();
        for (MenuEntry item : (Iterable<MenuEntry>) buildMenu) {
            freeze.add(item);
        }
        // The activity must be an AudioCompanionLauncherActivity, or these casts fail. Without a
        // current fragment, the highlighted id falls back to the name of a freshly created
        // function list.
        MenuSource src = ((AudioCompanionLauncherActivity) getActivity()).getCurrentFragment();
        String selected = null;
        if (src != null) {
            selected = src.getSourceId();
        } else {
            selected = ((AudioCompanionLauncherActivity) getActivity()).createFunctionList().getName();
        }
        String selectable;
        // Every id that the activity classes as function or device selection maps to the single
        // source-select entry, so that row is highlighted for all of them.
        if (((AudioCompanionLauncherActivity) getActivity()).isFunctionOrDeviceSelect(selected)) {
            selectable = "service:com.draratro:songpal:sourceselect";
        } else {
            selectable = selected;
        }
        adapter.update(freeze, selectable);
        adapter.notifyDataSetChanged();
    }

    /**
     * Calls d() on each held handle and then drops it, so a second call does nothing.
     */
    public void dismissDialogs() {
        if (btEnableDialog != null) {
            btEnableDialog.d();
            btEnableDialog = null;
        }
        if (wifiEnableDialog != null) {
            wifiEnableDialog.d();
            wifiEnableDialog = null;
        }
    }

    @Override
    public boolean isOptionsMenuEnabled() {
        return super.isOptionsMenuEnabled();
    }

    /**
     * Inflates the drawer layout, attaches an adapter built from a fresh menu, sets up the main
     * source row, and calls refreshMenu once the adapter exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(2130903090, container, false);
        View actionBarView = view.findViewById(R.id.actionBarLayout);
        TextView customTitle = (TextView) actionBarView.findViewById(R.id.titleText);
        customTitle.setText(2131558478);
        listView = (ListView) view.findViewById(R.id.drawerList);
        adapter = new DeviceMenuAdapter(getActivity(), buildMenu());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DeviceItemClickListener(this));
        View mainSource = view.findViewById(R.id.mainSource);
        mainSource.setBackgroundResource(2130837815);
        CustonFontTextView mainLabel = (CustonFontTextView) mainSource.findViewById(R.id.titleText);
        mainLabel.setText(2131558484);
        mainSource.setOnClickListener(new SourceRowClickListener(this));
        refreshMenu();
        deviceButton = (Button) view.findViewById(R.id.deviceSourceBtn);
        deviceButton.setOnClickListener(new DeviceButtonClickListener(this));
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MenuAction action = selectedEntry.getAction();
        if (action != null) {
            Bundle extra = new Bundle();
            extra.putInt("SELECT_INDEX", selectedEntry.index);
            extra.putString("SELECT_ID", selectedEntry.id);
            action.execute(extra);
            selectedEntry = null;
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is created here so that onResume has an instance to register.
        deviceListener = new DeviceStateListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        selectedEntry = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        if (isFragmentActive() && getFunctionController() != null) {
            getFunctionController().removeListener(deviceListener);
        }
        super.onStop();
    }
}
