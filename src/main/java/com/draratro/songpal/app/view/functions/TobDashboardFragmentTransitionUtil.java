/*
 * Turns dashboard screen-transition events into fragment transactions on one container view. It
 * also answers whether the function list or a settings-type screen is currently visible.
 * handleScreenTransition picks an open method by screen id. Each of these replaces the container
 * and tags the new fragment and its back-stack entry with its class name, the same tag that
 * isFragmentShown later looks up. The local-player path first pops back-stackable screens and can
 * keep an existing full player instead of opening another. replaceFunctionListFragment installs
 * the function list without a back-stack entry, so it sits underneath the other screens.
 */
package com.draratro.songpal.app.view.functions;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.devicesetting.SettingItemType;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.view.BackStackOption;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.appsettings.AboutFragment;
import com.draratro.songpal.app.view.appsettings.AddAppsFragment;
import com.draratro.songpal.app.view.appsettings.AppSettingsEntranceFragment;
import com.draratro.songpal.app.view.appsettings.BluetoothOutputSettingFragment;
import com.draratro.songpal.app.view.appsettings.LdacQualitySettingFragment;
import com.draratro.songpal.app.view.appsettings.LicenseInformationFragment;
import com.draratro.songpal.app.view.concierge.HelpFragment;
import com.draratro.songpal.app.view.functions.devicesetting.TobSettingsBrowseFragment;
import com.draratro.songpal.app.view.functions.functionlist.NeedConnectOsSettingFragment;
import com.draratro.songpal.app.view.functions.functionlist.TobFunctionListFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPAddTrackToFavoriteFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPAddTrackToPlaylistFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPFavoriteEditFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPKeywordSearchFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlayQueueFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistEditFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPSongInfoFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.TobFullPlayerFragment;
import com.draratro.songpal.app.view.speech.TobVoiceSearchResultFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

public final class TobDashboardFragmentTransitionUtil {

    private static final String TAG = TobDashboardFragmentTransitionUtil.class.getSimpleName();

    /**
     * Screen ids not named in the switch are logged and otherwise ignored. The device id is read
     * before the switch, so deviceEntry must be non-null for every event.
     */
    static void handleScreenTransition(final ScreenTransitionEvent event, final FragmentManager fragmentManager, final DeviceEntry deviceEntry) {
        final ScreenId screenId = event.getScreenId();
        final Bundle bundle = event.getBundle();
        final DeviceId deviceId = deviceEntry.getSpec().getDeviceId();
        SpLog.debug(TAG, "handleEvent panel: " + screenId.name());
        switch (screenId) {
            case SETTINGS:
                openSettings(bundle, fragmentManager, deviceId);
                break;
            // These three ids share the full-player path and pass along the event's function
            // source and bitmap.
            case BT_AUDIO:
            case LOCAL_PLAYER:
            case HDMI:
                openLocalPlayer(bundle, event.getFunctionSource(), event.getBitmap(), fragmentManager, deviceId, deviceEntry);
                break;
            case LOCAL_PLAYER_BROWSER:
                openLocalPlayerBrowser(fragmentManager, deviceId);
                break;
            case VOICE_SEARCH_RESULT:
                openVoiceSearchResult(bundle, fragmentManager, deviceId);
                break;
        }
    }

    /**
     * A fragment counts as shown only if it is found by tag and is visible, so one that is kept
     * but hidden or detached counts as not shown. The tags are class names, matching the tags the
     * open methods use.
     */
    private static boolean isFragmentShown(final String tag, final FragmentManager fragmentManager) {
        final Fragment lpBrowseRecreated = fragmentManager.findFragmentByTag(tag);
        return lpBrowseRecreated != null && lpBrowseRecreated.isVisible();
    }

    /**
     * True when either of the two list fragments is visible.
     */
    static boolean isFunctionListShown(final FragmentManager fragmentManager) {
        return isFragmentShown(TobFunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(NeedConnectOsSettingFragment.class.getName(), fragmentManager);
    }

    /**
     * True if any one of the listed app-settings and local-player editing fragments is visible. A
     * fragment missing from this chain never makes the result true.
     */
    static boolean isSettingsShown(final FragmentManager fragmentManager) {
        return isFragmentShown(AppSettingsEntranceFragment.class.getName(), fragmentManager)
                || isFragmentShown(BluetoothOutputSettingFragment.class.getName(), fragmentManager)
                || isFragmentShown(LdacQualitySettingFragment.class.getName(), fragmentManager)
                || isFragmentShown(AboutFragment.class.getName(), fragmentManager)
                || isFragmentShown(AddAppsFragment.class.getName(), fragmentManager)
                || isFragmentShown(HelpFragment.class.getName(), fragmentManager)
                || isFragmentShown(LicenseInformationFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPPlaylistEditFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPFavoriteEditFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPAddTrackToPlaylistFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPAddTrackToFavoriteFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPKeywordSearchFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPPlayQueueFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPSongInfoFragment.class.getName(), fragmentManager);
    }

    private static void openLocalPlayer(final Bundle bundle,
                                        final FunctionSource functionSource,
                                        final Bitmap bitmap,
                                        final FragmentManager fragmentManager,
                                        final DeviceId deviceId,
                                        final DeviceEntry deviceEntry) {
        // remove exsiting BackStackOption fragments
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Each back-stackable fragment is popped back to and including the entry named after
            // its class. popBackStack is asynchronous, so these pops are queued and run before the
            // transaction committed below.
            if (fragment instanceof BackStackOption) {
                BackStackOption backStackOption = (BackStackOption) fragment;
                if (backStackOption.isBackStackable()) {
                    fragmentManager.popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        final String playerKey = bundle.getString("KEY_TO_CURRENT_PLAYER", null);
        if (playerKey != null) handleLegacyPlayerKey(playerKey, fragmentManager);
        // The caller's bundle is changed in place: the device uuid and a parcelable wrapper of the
        // function source (or null) are added, and the same bundle is then passed to the full
        // player.
        bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        bundle.putParcelable("function_source", functionSource != null
                ? new ParcelableFunctionSource(functionSource) : null);
        // With the flag set and a browser present, the browser entry is popped and a new full
        // player is opened even if one already exists. Without a browser, control falls through to
        // the normal check below.
        if (bundle.getBoolean("remove_lpbrowse_history", false)) {
            final String tag = LPTabBrowseFragment.class.getName();
            final Fragment lpBrowseRecreated = fragmentManager.findFragmentByTag(tag);
            if (lpBrowseRecreated != null) {
                fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                openFullPlayer(bundle, fragmentTransaction, bitmap);
                return;
            }
        }
        // If a full player is already registered under its tag, it is kept as it is, the
        // transaction begun above is left uncommitted, and nothing new is shown.
        final Fragment fullPlayer = fragmentManager.findFragmentByTag(TobFullPlayerFragment.class.getName());
        if (fullPlayer == null) {
            openFullPlayer(bundle, fragmentTransaction, bitmap);
        }
    }

    private static void openLocalPlayerBrowser(final FragmentManager fragmentManager,
                                               final DeviceId deviceId) {
        // Each call adds a new browser and a new back-stack entry, whether or not a browser is
        // already open.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final Fragment browseFragment = LPTabBrowseFragment.newInstance(deviceId);
        fragmentTransaction.replace(R.id.Q2,
                browseFragment,
                LPTabBrowseFragment.class.getName());
        fragmentTransaction.addToBackStack(LPTabBrowseFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * Every accepted case ends with the container replaced by a settings browser, tagged and
     * back-stacked under its class name. The setting type only decides whether to animate and
     * whether to go on at all.
     */
    private static void openSettings(final Bundle bundle,
                                     final FragmentManager fragmentManager,
                                     final DeviceId deviceId) {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String tag = TobSettingsBrowseFragment.class.getName();
        if (bundle.containsKey("SETTINGS_TYPE")) {
            final SettingItemType settingType = (SettingItemType) bundle.getSerializable("SETTINGS_TYPE");
            // Animations are set before the type is checked. For a null or unhandled type the
            // method returns and the transaction is never committed, so the screen does not
            // change.
            fragmentTransaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
            if (settingType == null) return;
            // For example, a bundle with SETTINGS_TYPE set to POWER opens the browser with the
            // custom animations, and a bundle without the key opens it without them. Any other
            // enum value is only logged.
            switch (settingType) {
                case SOUND:
                case SYSTEM:
                case POWER:
                case OTHER:
                case DIRECTORY:
                    fragmentTransaction.replace(R.id.Q2,
                            TobSettingsBrowseFragment.newInstance(deviceId),
                            TobSettingsBrowseFragment.class.getName());
                    break;
                default:
                    SpLog.debug(TAG, "openSettings: unhandled setting type " + settingType);
                    return;
            }
        } else {
            fragmentTransaction.replace(R.id.Q2,
                    TobSettingsBrowseFragment.newInstance(deviceId),
                    TobSettingsBrowseFragment.class.getName());
        }
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    private static void openVoiceSearchResult(final Bundle bundle,
                                               final FragmentManager fragmentManager,
                                               final DeviceId deviceId) {
        SpLog.debug(TAG, "openVoiceSearchResult()");

        // Popping the bottom entry inclusively clears the whole back stack first. For example,
        // with entries for settings and the full player, both are removed and the result screen
        // becomes the only entry.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            final int id = fragmentManager.getBackStackEntryAt(0).getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        final String fragmentTag = TobVoiceSearchResultFragment.class.getName();
        // A missing keyword key yields null, which is passed straight to the result fragment.
        final String keywordString = bundle.getString("BUNDLE_KEY_VOICE_SEARCH_KEYWORD");
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.Q2,
                TobVoiceSearchResultFragment.newInstance(deviceId, keywordString),
                fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commit();
    }

    private static void handleLegacyPlayerKey(String playerKey, FragmentManager fragmentManager) {
        // do nothing
    }

    /**
     * Commits the transaction it is given, so callers hand over an uncommitted transaction and
     * must not commit it again.
     */
    private static void openFullPlayer(final Bundle bundle, final FragmentTransaction fragmentTransaction, final Bitmap bitmap) {
        fragmentTransaction.replace(R.id.Q2,
                TobFullPlayerFragment.newInstance(bundle, bitmap),
                TobFullPlayerFragment.class.getName());
        fragmentTransaction.addToBackStack(TobFullPlayerFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * Installs the function list only if none is registered under its tag yet. The commit runs
     * either way, and an empty transaction changes nothing. No back-stack entry is added, so
     * pressing back does not undo this replacement.
     */
    static void replaceFunctionListFragment(final boolean tobTransitionsEnabled, final FragmentManager fragmentManager, final UIGroupType uiGroupType, final DeviceEntry deviceEntry) {
        SpLog.debug(TAG, "replaceFunctionListFragment type: " + uiGroupType.name());
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The enter and exit animations are applied only when the caller enables transitions.
        if (tobTransitionsEnabled) {
            fragmentTransaction.setCustomAnimations(R.anim.B, R.anim.E);
        }
        final DeviceId deviceId = deviceEntry.getSpec().getDeviceId();
        uiGroupType.ordinal();
        if (fragmentManager.findFragmentByTag(TobFunctionListFragment.class.getName()) == null) {
            fragmentTransaction.replace(R.id.Q2,
                    TobFunctionListFragment.newInstance(deviceId),
                    TobFunctionListFragment.class.getName());
        }
        fragmentTransaction.commit();
    }
}
