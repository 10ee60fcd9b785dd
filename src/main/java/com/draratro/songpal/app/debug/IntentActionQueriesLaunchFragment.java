/*
 * Debug menu screen that lists five intent-action queries; tapping a row opens
 * IntentActionQueryLogFragment with the chosen query. buildMenu adds each row's SettingsItem and
 * its enum value in the same order, so the list position of a tap indexes menuItems directly. The
 * selected enum travels to the log screen as a serializable argument, and that screen reads it
 * back to decide which query to run. The view binding exists only between onCreateView and
 * onDestroyView, and each use of it checks for null.
 */
package com.draratro.songpal.app.debug;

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
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.databinding.DebugIntentActionQueriesLaunchFragmentBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * IntentActionに関する問い合わせを発行し、結果を確認するための画面。
 */
public class IntentActionQueriesLaunchFragment extends Fragment {

    /**
     * Each constant names one query. The log screen switches on these same constants, so a new
     * constant needs a row in buildMenu and a case in both onMenuItemSelected and queryAndShow.
     */
    enum IntentActionQueriesMenuItem {
        MAIN,
        DISPLAY_AUDIO_EFFECT_CONTROL_PANEL,
        MEDIA_PLAY_FROM_SEARCH,
        NFC_SETTINGS,
        RECOGNIZE_SPEECH
        ;
    }

    /**
     * Parallel to the adapter rows: buildMenu appends to this list in step with the SettingsItem
     * list, so entry i is the query for the row at position i.
     */
    private final List<IntentActionQueriesMenuItem> menuItems = new ArrayList<>();

    private DebugIntentActionQueriesLaunchFragmentBinding binding;

    /**
     * Builds one NEXT_SCREEN row per query, each titled from a string resource, and installs the
     * adapter only when a binding exists. For example, the third row is at position 2 and pairs
     * with MEDIA_PLAY_FROM_SEARCH.
     */
    private void buildMenu() {
        final List<SettingsItem> settingsItems = new ArrayList<>();

        settingsItems.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.debug_queries_main))
                .build());
        menuItems.add(IntentActionQueriesMenuItem.MAIN);

        settingsItems.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.debug_queries_display_audio_effect_control_panel))
                .build());
        menuItems.add(IntentActionQueriesMenuItem.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

        settingsItems.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.debug_queries_media_play_from_search))
                .build());
        menuItems.add(IntentActionQueriesMenuItem.MEDIA_PLAY_FROM_SEARCH);

        settingsItems.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.debug_queries_nfc_settings))
                .build());
        menuItems.add(IntentActionQueriesMenuItem.NFC_SETTINGS);

        settingsItems.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.debug_queries_recognize_speech))
                .build());
        menuItems.add(IntentActionQueriesMenuItem.RECOGNIZE_SPEECH);

        if (binding != null) {
            binding.queriesList.setAdapter(new SettingsAdapter(getActivity(), settingsItems));
        }
    }

    /**
     * Adapter callback that ignores the parent, view and id and forwards only the tapped position.
     */
    private void onMenuItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        onMenuItemSelected(position);
    }

    public static IntentActionQueriesLaunchFragment newInstance() {
        return new IntentActionQueriesLaunchFragment();
    }

    /**
     * Replaces the content of fragment_container with the log screen and adds the transaction to
     * the back stack under the log class name, so Back pops it and this menu returns. The four
     * animations apply to enter, exit, pop enter and pop exit, in that order. The key
     * "key_menu_item" must match the key the log screen reads.
     */
    private void openLogFragment(final IntentActionQueriesMenuItem menuItem) {
        final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        final Fragment fragment = IntentActionQueryLogFragment.newInstance();
        final Bundle argument = new Bundle();
        argument.putSerializable("key_menu_item", menuItem);
        fragment.setArguments(argument);
        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        transaction.replace(R.id.fragment_container, fragment, IntentActionQueryLogFragment.class.getName());
        transaction.addToBackStack(IntentActionQueryLogFragment.class.getName());
        transaction.commit();
    }

    /**
     * The click listener is attached before buildMenu sets the adapter. If no binding was made,
     * null is returned and the fragment has no view.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        binding = DebugIntentActionQueriesLaunchFragmentBinding.inflate(inflater, container, false);

        if (binding != null) {
            binding.queriesList.setOnItemClickListener(this::onMenuItemClick);
        }

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.debug_intent_action_queries);

        buildMenu();

        return binding != null ? binding.getRoot() : null;
    }

    /**
     * Drops the binding so the destroyed view hierarchy is not kept reachable from the fragment,
     * which can outlive its view.
     */
    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    /**
     * Looks up the query for a tapped row; each listed constant opens the log screen with that
     * constant.
     */
    void onMenuItemSelected(int position) {
        final IntentActionQueriesMenuItem menuItem = menuItems.get(position);
        switch (menuItem) {
            case MAIN:
            case DISPLAY_AUDIO_EFFECT_CONTROL_PANEL:
            case MEDIA_PLAY_FROM_SEARCH:
            case NFC_SETTINGS:
            case RECOGNIZE_SPEECH:
                openLogFragment(menuItem);
                break;
            default:
                break;
        }
    }
}
