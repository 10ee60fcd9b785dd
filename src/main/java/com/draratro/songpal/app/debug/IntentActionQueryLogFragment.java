/*
 * Runs one PackageManager activity query, chosen by the menu item in its arguments, and prints the
 * matches one per line in a text view. onCreateView reads the item, uses its enum name as the
 * screen title and gets a PackageManager from SongPal.getContext(). It then hands the item to
 * queryAndShow, which pairs each item with a query method and a display method. The launcher query
 * shows package names; the other four show activity class names. Without arguments the screen gets
 * a generic title and runs no query; without a PackageManager it shows an unavailable message
 * instead.
 */
package com.draratro.songpal.app.debug;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.DebugIntentActionQueryLogFragmentBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * IntentActionに関する問い合わせを発行し、結果をログ表示するための画面。
 */
public class IntentActionQueryLogFragment extends Fragment {

    /**
     * Set in onCreateView before any query runs; each query method returns an empty list while it
     * is null.
     */
    private PackageManager packageManager = null;

    private DebugIntentActionQueryLogFragmentBinding binding;

    public static IntentActionQueryLogFragment newInstance() {
        return new IntentActionQueryLogFragment();
    }

    /**
     * Joins activityInfo.name of each match, each followed by a newline, so two matches A and B
     * render as "A\nB\n". An empty list shows the empty-result string instead, and once the view
     * is gone the method returns without doing anything.
     */
    private void showActivityNames(final List<ResolveInfo> resolveInfoList) {
        if (binding == null) {
            return;
        }

        if (resolveInfoList.size() <= 0) {
            binding.logText.setText(R.string.debug_query_result_empty);
            return;
        }
        final StringBuffer stringBuffer = new StringBuffer("");
        for (final ResolveInfo resolveInfo : resolveInfoList) {
            stringBuffer.append(resolveInfo.activityInfo.name);
            stringBuffer.append("\n");
        }
        binding.logText.setText(stringBuffer);
    }

    /**
     * Same layout as showActivityNames but prints activityInfo.packageName. Several launcher
     * activities from one package therefore show that package name once per activity.
     */
    private void showPackageNames(final List<ResolveInfo> resolveInfoList) {
        if (binding == null) {
            return;
        }

        if (resolveInfoList.size() <= 0) {
            binding.logText.setText(R.string.debug_query_result_empty);
            return;
        }
        final StringBuffer stringBuffer = new StringBuffer("");
        for (final ResolveInfo resolveInfo : resolveInfoList) {
            stringBuffer.append(resolveInfo.activityInfo.packageName);
            stringBuffer.append("\n");
        }
        binding.logText.setText(stringBuffer);
    }

    /**
     * Flags 0 asks for every activity whose filter matches the action, not only those that also
     * declare the default category.
     */
    private List<ResolveInfo> queryAudioEffectControlPanel() {
        if (packageManager == null) {
            return new ArrayList<>();
        }
        final Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * ACTION_MAIN together with CATEGORY_LAUNCHER matches the activities that appear in a
     * home-screen launcher.
     */
    private List<ResolveInfo> queryMainLauncher() {
        if (packageManager == null) {
            return new ArrayList<>();
        }
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(intent, 0);
    }

    private List<ResolveInfo> queryMediaPlayFromSearch() {
        if (packageManager == null) {
            return new ArrayList<>();
        }
        final Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities whose filter also includes CATEGORY_DEFAULT, which
     * is the set startActivity could resolve this intent to. The other queries pass 0 and may list
     * more.
     */
    private List<ResolveInfo> queryNfcSettings() {
        if (packageManager == null) {
            return new ArrayList<>();
        }
        final Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    private List<ResolveInfo> queryRecognizeSpeech() {
        if (packageManager == null) {
            return new ArrayList<>();
        }
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * Each branch pairs one query with one display method; MAIN is the only branch shown by
     * package name.
     */
    private void queryAndShow(final IntentActionQueriesLaunchFragment.IntentActionQueriesMenuItem menuItem) {
        switch (menuItem) {
            case MAIN:
                showPackageNames(queryMainLauncher());
                break;
            case DISPLAY_AUDIO_EFFECT_CONTROL_PANEL:
                showActivityNames(queryAudioEffectControlPanel());
                break;
            case MEDIA_PLAY_FROM_SEARCH:
                showActivityNames(queryMediaPlayFromSearch());
                break;
            case NFC_SETTINGS:
                showActivityNames(queryNfcSettings());
                break;
            case RECOGNIZE_SPEECH:
                showActivityNames(queryRecognizeSpeech());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        binding = DebugIntentActionQueryLogFragmentBinding.inflate(inflater, container, false);

        // The argument holds the serializable enum that the menu screen put under "key_menu_item".
        final @Nullable Bundle argument = getArguments();
        if (argument != null) {
            final IntentActionQueriesLaunchFragment.IntentActionQueriesMenuItem menuItem =
                    (IntentActionQueriesLaunchFragment.IntentActionQueriesMenuItem)argument.getSerializable("key_menu_item");
            SongPalToolbar.setActivityTitleText(getActivity(), menuItem.name());
            // The query runs only after this PackageManager is known to be non-null; otherwise the
            // view shows the unavailable message.
            packageManager = SongPal.getContext().getPackageManager();
            if (packageManager == null) {
                if (binding != null) {
                    binding.logText.setText(R.string.debug_package_manager_unavailable);
                }
            } else {
                queryAndShow(menuItem);
            }
        } else {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.debug_query_log_title);
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // After this, the display methods return without touching the view.
        binding = null;
        super.onDestroyView();
    }
}
