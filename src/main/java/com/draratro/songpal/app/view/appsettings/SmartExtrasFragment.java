/*
 * Shows the Smart Extras settings screen as a list: a message header, a search row, a second
 * header, and then one row per plugin. The plugin rows merge four built-in plugins, defined in
 * string resources, with extensions read from the Registration.Extension content provider,
 * filtered by the device's notification API version. onCreate makes an empty adapter, onCreateView
 * binds the views and attaches that adapter, and every onResume rebuilds the whole list. When
 * SmartConnectUtil reports that it is not installed or not enabled, onResume first asks the host
 * through OnFragmentFinishListener to close this fragment. Clicking a row starts an extension
 * search, opens a plugin's configuration fragment or launches the plugin, and the toolbar switch
 * turns extensions on or off.
 */
package com.draratro.songpal.app.view.appsettings;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnItemClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.SmartConnectUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.util.SpLog;
import com.sonyericsson.extras.liveware.aef.registration.Registration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Smart Extra Settings
 */
public class SmartExtrasFragment extends Fragment {

    private static final String TAG = SmartExtrasFragment.class.getSimpleName();

    /**
     * Created in onCreate, so it outlives each view; updateList refills it on every onResume.
     */
    private SmartExtrasListAdapter listAdapter;

    /**
     * Set in onCreateView and released in onDestroyView, so the bound view fields are valid only
     * between those calls.
     */
    private Unbinder unbinder;


    @BindView(R.id.setting_list_view_header_img_view)
    ImageView mSettingsImageView;

    @BindView(R.id.list_view)
    ListView mListView;

    @BindView(R.id.setting_list_view_header_text_view)
    TextView mTitleTextView;

    /**
     * The host activity, set in onAttach only if it implements the interface and cleared in
     * onDetach; while null, onResume cannot ask for this fragment to close.
     */
    private OnFragmentFinishListener finishListener;

    /**
     * The order of these adds fixes the row positions that onListItemClicked reads back through
     * getItemAt: header 0, search 1, header 2, and plugins from 3 on.
     */
    private void updateList() {
        List<SmartExtrasListItem> items = new ArrayList<>();
        items.add(new SmartExtrasHeaderListItem(new ResourcePresenter(
                R.string.Msg_SmartPhone_1)));
        items.add(new SmartExtrasSearchListItem(new ResourcePresenter(
                R.string.Button_SmartExtras_Search)));
        items.add(new SmartExtrasHeaderListItem(new ResourcePresenter(
                R.string.Title_SmartExtras_List)));
        items.addAll(buildPluginItems());
        // The adapter's clear and addItems do not notify the list, so notifyDataSetChanged must
        // follow them or the ListView keeps drawing stale rows.
        listAdapter.clear();
        listAdapter.addItems(items);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Merges built-in and registered plugins. Example: with defaults Relaxation, Volume,
     * Calibration, Sleep and a registry returning Volume and X, the result is Relaxation, the
     * registered Volume, Calibration, Sleep, X. Registered defaults replace their built-in entry
     * in place, keeping the built-in order, and other extensions follow in query order.
     */
    private List<SmartExtrasPluginListItem> buildPluginItems() {
        List<SmartExtrasPluginInfo> infos = getDefaultPlugins();

        List<SmartExtrasPluginInfo> extras = queryPlugins();
        for (int i = 0; i < infos.size(); i++) {
            SmartExtrasPluginInfo d = infos.get(i);
            // There is no break, so if the registry has two rows with one package name, the later
            // row wins.
            for (SmartExtrasPluginInfo p : extras) {
                /**
                 * If a default plugin is also registered, use the registered item instead
                 */
                if (d.getPackageName().equals(p.getPackageName())) {
                    infos.set(i, p);
                }
            }
        }

        // isDefaultPlugin checks the same four package strings, which keeps a registered default
        // from being listed twice.
        for (SmartExtrasPluginInfo p : extras) {
            if (!isDefaultPlugin(p.getPackageName())) {
                infos.add(p);
            }
        }
        List<SmartExtrasPluginListItem> items = new ArrayList<>(infos.size());
        for (SmartExtrasPluginInfo i : infos) {
            SmartExtrasPluginListItem item = createPluginListItem(i);
            // The enabled flag comes from preferences by package name, whether or not the plugin
            // is registered.
            item.setEnabled(
                    AppSettingsPreference.isPluginEnabled(i.getPackageName()));
            items.add(item);
        }
        return items;
    }

    /**
     * Only a title and a package are known for these entries, and the add order here is the
     * display order of the built-in rows.
     */
    private List<SmartExtrasPluginInfo> getDefaultPlugins() {
        List<SmartExtrasPluginInfo> infos = new ArrayList<>();
        infos.add(new SmartExtrasPluginInfo(getString(R.string.PluginTitle_Relaxation),
                getString(R.string.PluginPackage_Relaxation)
        ));
        infos.add(new SmartExtrasPluginInfo(getString(R.string.PluginTitle_Volume),
                getString(R.string.PluginPackage_Volume)
        ));
        infos.add(new SmartExtrasPluginInfo(getString(R.string.PluginTitle_Calibration),
                getString(R.string.PluginPackage_Calibration)
        ));
        infos.add(new SmartExtrasPluginInfo(getString(R.string.PluginTitle_Sleep),
                getString(R.string.PluginPackage_Sleep)
        ));
        return infos;
    }

    /**
     * A null cursor gives an empty list; otherwise every row is read in order and the cursor is
     * closed afterwards. A null projection asks for all columns.
     */
    private List<SmartExtrasPluginInfo> queryPlugins() {
        Cursor cursor = getContext().getContentResolver().query(Registration.Extension.URI,
                null, // projection
                buildQuerySelection(), // selection
                null, // selectionArgs
                null); // sortOrder

        List<SmartExtrasPluginInfo> infos = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SmartExtrasPluginInfo info = readPluginInfo(cursor);
                    infos.add(info);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Example: a resource value of 0 or 1 gives "notificationApiVersion=1", and a value of 3 gives
     * "notificationApiVersion BETWEEN 1 AND 3".
     */
    private String buildQuerySelection() {
        int deviceNotificationApiVersion = getResources()
                .getInteger(R.integer.EA_NotificationApiVersion);
        StringBuilder selection = new StringBuilder();
        // When building the selection string we need to take the device API version
        // into account in the URI query.
        selection.append("notificationApiVersion");
        if (deviceNotificationApiVersion == 0) {
            selection.append("=1");
        } else if (deviceNotificationApiVersion == 1) {
            selection.append("=1");
        } else {
            selection.append(" BETWEEN ").append(1).append(" AND ")
                    .append(deviceNotificationApiVersion);
        }
        return selection.toString();
    }

    public static SmartExtrasFragment newInstance() {
        SmartExtrasFragment fragment = new SmartExtrasFragment();
        return fragment;
    }

    /**
     * Reads only the cursor's current row; the caller moves the cursor. getColumnIndexOrThrow
     * throws IllegalArgumentException if any of these five columns is missing.
     */
    private SmartExtrasPluginInfo readPluginInfo(Cursor cursor) {
        String name = cursor.getString(cursor
                .getColumnIndexOrThrow("name"));
        String packageName = cursor.getString(cursor
                .getColumnIndexOrThrow("packageName"));
        String statusText = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("configurationText"));
        String settingActivity = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("configurationActivity"));
        String iconPath = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("extensionIconUri"));
        return new SmartExtrasPluginInfo(name, packageName, statusText,
                settingActivity, iconPath);
    }

    /**
     * Replaces the contents of navigation_fragment_container with the plugin's configuration
     * fragment. Adding the transaction to the back stack makes Back return to this list.
     */
    private void showConfiguration(SmartExtrasPluginInfo info) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        SmartExtrasPluginConfigurationFragment configFragment = SmartExtrasPluginConfigurationFragment
                .newInstance(info);

        // Set before replace so that the enter, exit, pop-enter and pop-exit animations apply to
        // that replace.
        ft.setCustomAnimations(
                R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit);
        ft.replace(R.id.navigation_fragment_container, configFragment,
                SmartExtrasPluginConfigurationFragment.class.getName());
        ft.addToBackStack(null);
        // Commit the FragmentTransaction
        ft.commit();
    }

    /**
     * Plugins that report a configuration activity get the in-app configuration screen; all others
     * are launched directly by package name.
     */
    private void handleItemClick(SmartExtrasPluginListItem item) {
        SmartExtrasPluginInfo info = item.getPluginInfo();
        if (item.hasConfigActivity()) {
            showConfiguration(info);
        } else {
            SmartConnectUtil.launchPlugin(getContext(), info.getPackageName());
        }
    }

    private SmartExtrasPluginListItem createPluginListItem(SmartExtrasPluginInfo info) {
        // The icon is loaded here, once per list rebuild, on the thread that runs onResume.
        return new SmartExtrasPluginListItem(info, loadPluginIcon(info));
    }

    private void launchSmartConnect(){

        SmartConnectUtil.searchExtensions(getContext());
    }

    /**
     * Must name the same packages as getDefaultPlugins, or a default plugin would show up twice.
     */
    private boolean isDefaultPlugin(String packageName) {
        return packageName.equals(getString(R.string.PluginPackage_Volume))
                || packageName.equals(getString(R.string.PluginPackage_Relaxation))
                || packageName.equals(getString(R.string.PluginPackage_Sleep))
                || packageName.equals(getString(R.string.PluginPackage_Calibration));
    }

    /**
     * Tries the icon URI first, then the bundled drawable for a default package, then the system
     * default app icon. If opening the URI fails, the catch skips the bundled drawable. For
     * example, a registered Volume plugin whose icon file is missing gets sym_def_app_icon and not
     * assist_ic_volume.
     */
    private Drawable loadPluginIcon(SmartExtrasPluginInfo info) {
        String iconPath = info.getIconPath();
        try {
            if (!iconPath.isEmpty()) {
                // Try-with-resources closes the stream once the drawable has been decoded.
                try (InputStream in = getActivity().getContentResolver().openInputStream(Uri.parse(iconPath))) {
                    return Drawable.createFromStream(in, null);
                }
            }

            String packageName = info.getPackageName();
            if (packageName.equals(getString(R.string.PluginPackage_Volume))){
                return ContextCompat.getDrawable(getContext(), R.drawable.assist_ic_volume);

            }
            if (packageName.equals(getString(R.string.PluginPackage_Relaxation))){
                return ContextCompat.getDrawable(getContext(), R.drawable.assist_ic_relaxation);

            }
            if (packageName.equals(getString(R.string.PluginPackage_Sleep))){
                return ContextCompat.getDrawable(getContext(), R.drawable.assist_ic_sleep);

            }
            if (packageName.equals(getString(R.string.PluginPackage_Calibration))){
                return ContextCompat.getDrawable(getContext(), R.drawable.assist_ic_calibration);

            }

        } catch (FileNotFoundException e) {
            SpLog.warn(TAG, "Can't get icon. file not found...");
        } catch (IOException e) {
            SpLog.warn(TAG, "Can't get icon.");
        }
        // Reached for a package that is not a default and has no icon path, and after any IO
        // failure above.
        return ContextCompat.getDrawable(getContext(), android.R.drawable.sym_def_app_icon);
    }

    private void setupHeader() {
        mSettingsImageView.setImageResource(R.drawable.ic_settings_smartphone_focus);
        mTitleTextView.setText(R.string.Button_Settings_2);
    }

    private void setupListView() {
        // Guards against the binding not having found the list view.
        if (null != mListView) {
            mListView.setAdapter(listAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setting_item_list, container, false);
        // Binding must come first, because setupHeader and setupListView use the bound fields.
        unbinder = ButterKnife.bind(this, root);
        setupHeader();
        setupListView();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Button_Settings_2);

        return root;
    }

    @Override

    public void onAttach(Context context) {

        super.onAttach(context);

        // Only a host activity that implements the interface receives finish requests.
        if (context instanceof OnFragmentFinishListener) {

            finishListener = (OnFragmentFinishListener) context;

        }

    }
    @Override

    public void



    onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the toolbar switch never appears.
        setHasOptionsMenu(true);
        List<SmartExtrasListItem> list = new ArrayList<>();
        // Starts empty; the first onResume fills it through updateList.
        listAdapter = new SmartExtrasListAdapter(SongPal.getInstance(), list);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.extras, menu);

        MenuItem item = menu
                .findItem(R.id.extras_toolbar_switch);
        if (item != null) {
            try {
                Switch switcher = (Switch) item.getActionView().findViewById(R.id.switcher);
                // The switch is set to the stored value before the listener is attached, so this
                // initial setChecked does not trigger setExtensionsEnabled.
                switcher.setChecked(AppSettingsPreference.isSmartExtrasEnabled());
                switcher
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                // Both the extension state and the stored preference follow the
                                // switch, so onCreateOptionsMenu shows the same value next time.
                                SmartConnectUtil.setExtensionsEnabled(getContext(), isChecked);
                                AppSettingsPreference.setSmartExtrasEnabled(isChecked);
                            }
                        });
            } catch (NullPointerException e) {



                // Reached if the menu item has no action view or no switcher; the menu stays, but
                // the switch does nothing.
                SpLog.warn(TAG, "creating options menu failed");



            }

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        finishListener = null;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super releases the bound view references when the view is destroyed.
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Header rows never get here because the adapter's isEnabled returns false for them; rows of
     * any other type are ignored.
     */
    @OnItemClick(R.id.list_view)
    void onListItemClicked(int position) {
        SmartExtrasListItem item = listAdapter.getItemAt(position);
        if (item instanceof SmartExtrasSearchListItem){
            launchSmartConnect();
        } else if (item instanceof SmartExtrasPluginListItem) {
            handleItemClick((SmartExtrasPluginListItem) item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // When both checks pass, nothing is done; otherwise the host is asked to close this
        // fragment. updateList still runs in both cases.
        if (SmartConnectUtil.isSmartConnectInstalled(getContext()) && SmartConnectUtil.isSmartConnectEnabled(getContext())) {
        } else if (finishListener != null) {

            finishListener.onFragmentFinish(this);
        }
        updateList();
    }

    /**
     * Implemented by the host activity to be told that this fragment should be closed.
     */
    public interface OnFragmentFinishListener {
        void onFragmentFinish(Fragment fragment);
    }

}
