/*
 * Shows one plugin's settings as a two-row list: a checkbox row bound to the plugin's enabled flag
 * in AppSettingsPreference, and a row that opens the plugin's own configuration activity.
 * newInstance packs the plugin name, package name, configuration title and activity class name
 * into the arguments Bundle, and the private getters read them back by the same keys.
 * setupSettingsItems builds the adapter and its checkbox callback. It runs from both onCreate and
 * onCreateView, so each new view gets items read fresh from the stored flag. On every resume the
 * fragment checks that Smart Connect and the plugin are still available, and otherwise asks its
 * host to finish it.
 */
package com.draratro.songpal.app.view.appsettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnItemClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.SmartConnectUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;

import java.util.ArrayList;
import java.util.List;

public class SmartExtrasPluginConfigurationFragment extends Fragment {

    private static final String TAG = ReadNotificationFragment.class.getSimpleName();

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; the bound views
     * below are only valid between those two calls.
     */
    private Unbinder unbinder;


    @BindView(R.id.list_view)
    ListView mListView;

    @BindView(R.id.settings_img)
    ImageView mSettingsImageView;

    @BindView(R.id.title_txt_main)
    TextView mTitleTextView;

    /**
     * Built in setupSettingsItems; setupListView and onDestroyView both use it, and onDestroyView dereferences it
     * without a null check.
     */
    private SettingsAdapter adapter;

    /**
     * Implemented by the host to be told that this fragment should go away; onResume is the only
     * caller.
     */
    public interface OnFragmentFinishListener {
        void onFragmentFinished(Fragment fragment);
    }

    /**
     * Stays null when the host does not implement the interface.
     */
    private OnFragmentFinishListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smartextras_plugin_config, container, false);
        // Binding must come before setupHeader, which writes into the bound title and image views.
        unbinder = ButterKnife.bind(this, view);
        setupHeader();
        setupSettingsItems();
        setupListView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentFinishListener) {
            listener = (OnFragmentFinishListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds an adapter before any view exists; onCreateView replaces it with a new one.
        setupSettingsItems();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here; onResume checks for null before calling it.
        listener = null;
    }

    @Override
    public void onDestroyView() {
        // Drops the checkbox callback before the views are unbound.
        adapter.setListener(null);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Position 0 flips the stored flag and the row: stored true writes false and unchecks the row,
     * then the adapter redraws. Position 1 opens the configuration activity, and other positions
     * do nothing.
     */
    @OnItemClick(R.id.list_view)
    void onListItemClicked(int pos) {
        switch (pos) {
            case 0: {
                boolean enable = AppSettingsPreference.isPluginEnabled(getPackageName());
                AppSettingsPreference.setPluginEnabled(getPackageName(), !enable);
                ((SettingsItem) adapter.getItem(pos)).setChecked(enable ? false : true);
                adapter.notifyDataSetChanged();
                break;
            }
            case 1:
                // An explicit component built from the plugin's package and class name;
                // startActivity throws ActivityNotFoundException if no such activity exists.
                ComponentName component =
                        new ComponentName(getPackageName(), getConfigActivityClassName());

                Intent intent = new Intent();
                intent.setComponent(component);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checks run in order and stop at the first failure: Smart Connect installed, then
        // Smart Connect enabled, then the plugin package installed.
        if (!SmartConnectUtil.isInstalled(getContext())
                || !SmartConnectUtil.isEnabled(getContext())
                || !SmartConnectUtil.isPluginInstalled(getContext(), getPackageName())) {
            if (listener != null) {
                listener.onFragmentFinished(this);
            }
        }
    }

    /**
     * These getters rely on the Bundle written by newInstance; a fragment built without arguments
     * gets null from getArguments().
     */
    private String getPackageName() {
        return getArguments().getString("package_name");
    }

    /**
     * Wraps the plain string stored by newInstance back into a Presenter for the list items and
     * header.
     */
    private Presenter getPluginNamePresenter() {
        return new DirectPresenter(getArguments().getString("plugin_name"));
    }

    private Presenter getConfigTitlePresenter() {
        return new DirectPresenter(getArguments().getString("config_title"));
    }

    private String getConfigActivityClassName() {
        return getArguments().getString("config_activity_class_name");
    }

    public static SmartExtrasPluginConfigurationFragment newInstance(final SmartExtrasPluginInfo info) {
        Bundle args = new Bundle();

        // Presenters are flattened to their text because the Bundle carries only strings; the keys
        // must match the getters above.
        args.putString("plugin_name", info.getPluginName().getText());
        args.putString("package_name", info.getPackageName());
        args.putString("config_title", info.getConfigTitle().getText());
        args.putString("config_activity_class_name", info.getConfigActivityClassName());

        SmartExtrasPluginConfigurationFragment fragment = new SmartExtrasPluginConfigurationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void setupHeader() {
        // The same plugin name is used for the in-page header and for the activity's toolbar.
        String title = getPluginNamePresenter().getText();

        // Set main header
        mTitleTextView.setText(title);

        // Set toolbar title
        SongPalToolbar.setActivityTitleText(getActivity(), title);

        mSettingsImageView.setImageResource(R.drawable.asw_main_r_btn_info);
    }

    private void setupListView() {
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    private void setupSettingsItems() {
        // Row order is a contract: index 0 is the checkbox and index 1 is the next-screen row,
        // matching the switch cases in onListItemClicked and onItemChecked.
        List<SettingsItem> items = new ArrayList<>();

        items.add(new SettingsItem.Builder(SettingsItem.Type.CHECK_BOX)
                .setTitlePresenter(getPluginNamePresenter())
                .setSubtitlePresenter(new ResourcePresenter(R.string.p08_01_caption))
                .setChecked(AppSettingsPreference.isPluginEnabled(getPackageName()))
                .build());

        items.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(getConfigTitlePresenter())
                .build());

        adapter = new SettingsAdapter(getActivity(), items);

        // Handles a toggle of the checkbox itself. Position 0 stores the new value, updates the
        // item model and sets the button so all three agree; no other position reacts.
        adapter.setListener(new SettingsAdapter.OnListItemCheckedChangedListener() {
            @Override
            public void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
                switch (position) {
                    case 0:
                        AppSettingsPreference.setPluginEnabled(getPackageName(), isChecked);
                        ((SettingsItem) adapter.getItem(position)).setChecked(isChecked);
                        buttonView.setChecked(isChecked);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
