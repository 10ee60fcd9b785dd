/*
 * Routes dashboard navigation: static helpers swap fragments into the single content_root
 * container, each tagged with its own class name and usually pushed to the back stack under that
 * same name, so later lookups and pops by class name find it. replaceFunctionListFragment picks
 * one function-list screen from the group type and device model. handleEvent reads a
 * ScreenTransitionEvent's screen id and dispatches to one private open method per screen family.
 * The player path pops back-stackable screens and, optionally, browser history, then shows
 * FullPlayerFragment. The two "is shown" queries depend on the same class-name tags, so a fragment
 * added under another tag is not detected.
 */
package com.draratro.songpal.app.view.functions;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.BackStackOption;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.appsettings.AboutFragment;
import com.draratro.songpal.app.view.appsettings.AddAppsFragment;
import com.draratro.songpal.app.view.appsettings.AppSettingsEntranceFragment;
import com.draratro.songpal.app.view.appsettings.BluetoothOutputSettingFragment;
import com.draratro.songpal.app.view.appsettings.LdacQualitySettingFragment;
import com.draratro.songpal.app.view.appsettings.LicenseInformationFragment;
import com.draratro.songpal.app.view.appsettings.MrGroupPowerFragment;
import com.draratro.songpal.app.view.appsettings.ZonePowerFragment;
import com.draratro.songpal.app.view.concierge.HelpFragment;
import com.draratro.songpal.app.view.functions.cd.CdBrowseFragment;
import com.draratro.songpal.app.view.functions.devicesetting.EQSettingFragment;
import com.draratro.songpal.app.view.functions.devicesetting.LightingControlFragment;
import com.draratro.songpal.app.view.functions.devicesetting.OneTouchPlayFragment;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsBrowseFragment;
import com.draratro.songpal.app.view.functions.devicesetting.SpeakerActionControlFragment;
import com.draratro.songpal.app.view.functions.devicesetting.fwupdate.FwUpdateConfirmationDevSettingFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.InformGhaSettingFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.WlanSettingApDisconnectedFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.WlanSettingExplanationFragment;
import com.draratro.songpal.app.view.functions.devicesetting.soundfield.SoundFieldSelectFragment;
import com.draratro.songpal.app.view.functions.devicesetting.timezone.TimeZoneSettingFragment;
import com.draratro.songpal.app.view.functions.dlna.DmsListFragment;
import com.draratro.songpal.app.view.functions.dlna.WaitingWakeUpDmsFragment;
import com.draratro.songpal.app.view.functions.dlna.browser.DlnaBrowseFragment;
import com.draratro.songpal.app.view.functions.dlna.browser.InfoServerBrowseFragment;
import com.draratro.songpal.app.view.functions.functionlist.BtBcGroupFunctionListFragment;
import com.draratro.songpal.app.view.functions.functionlist.BtMcGroupFunctionListFragment;
import com.draratro.songpal.app.view.functions.functionlist.FunctionListFragment;
import com.draratro.songpal.app.view.functions.functionlist.LPFunctionListFragment;
import com.draratro.songpal.app.view.functions.functionlist.McGroupFunctionListFragment;
import com.draratro.songpal.app.view.functions.functionlist.MrGroupFunctionListFragment;
import com.draratro.songpal.app.view.functions.functionlist.NeedConnectOsSettingFragment;
import com.draratro.songpal.app.view.functions.functionlist.PartyConnectGroupFunctionListFragment;
import com.draratro.songpal.app.view.functions.functionlist.ZoneableFunctionListFragment;
import com.draratro.songpal.app.view.functions.group.McDistanceCalibrationFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPAddTrackToFavoriteFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPAddTrackToPlaylistFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPCrossfadeFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPEqualizerFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPFavoriteEditFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPKeywordSearchFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlayQueueFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistEditFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPSongInfoFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.SelectionListFragment;
import com.draratro.songpal.app.view.functions.localplayer.VPTSelectFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerDlnaContentFragment;
import com.draratro.songpal.app.view.functions.tuner.TunerBrowseFragment;
import com.draratro.songpal.app.view.functions.usb.UsbBrowseFragment;
import com.draratro.songpal.app.view.speech.VoiceSearchResultFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

/** Utils providing operation for switching Fragment of Dashboard. */
public final class DashboardFragmentTransitionUtil {

    /**
     * Tag given to every SpLog.debug call in this class.
     */
    private static final String logTag = "DashboardFragmentTransitionUtil";

    /**
     * True when any of the nine listed fragments is found under its class-name tag and is
     * currently visible; the || chain stops at the first match. NeedConnectOsSettingFragment
     * counts as a function list for this check.
     */
    static boolean isFunctionListShown(FragmentManager fragmentManager) {
        return isFragmentShown(FunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(ZoneableFunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(MrGroupFunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(McGroupFunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(BtMcGroupFunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(BtBcGroupFunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPFunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(PartyConnectGroupFunctionListFragment.class.getName(), fragmentManager)
                || isFragmentShown(NeedConnectOsSettingFragment.class.getName(), fragmentManager)
                ;
    }

    /**
     * True when any of the sixteen listed fragments is tagged and visible. Several local-player
     * screens, such as playlist editing, keyword search and the play queue, count as part of the
     * app-settings area for this check.
     */
    static boolean isAppSettingsShown(FragmentManager fragmentManager) {
        return isFragmentShown(AppSettingsEntranceFragment.class.getName(), fragmentManager)
                || isFragmentShown(BluetoothOutputSettingFragment.class.getName(), fragmentManager)
                || isFragmentShown(LdacQualitySettingFragment.class.getName(), fragmentManager)
                || isFragmentShown(AboutFragment.class.getName(), fragmentManager)
                || isFragmentShown(AddAppsFragment.class.getName(), fragmentManager)
                || isFragmentShown(HelpFragment.class.getName(), fragmentManager)
                || isFragmentShown(LicenseInformationFragment.class.getName(), fragmentManager)
                || isFragmentShown(ZonePowerFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPPlaylistEditFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPFavoriteEditFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPAddTrackToPlaylistFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPAddTrackToFavoriteFragment.class.getName(), fragmentManager)
                || isFragmentShown(MrGroupPowerFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPKeywordSearchFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPPlayQueueFragment.class.getName(), fragmentManager)
                || isFragmentShown(LPSongInfoFragment.class.getName(), fragmentManager);
    }

    /**
     * Finds fragments only by tag, so it only sees fragments added with screenName as their tag,
     * and a null lookup means not shown. isVisible is false while the fragment is hidden or has no
     * visible view yet.
     */
    private static boolean isFragmentShown(String screenName, FragmentManager fragmentManager) {
        final Fragment fragment = fragmentManager.findFragmentByTag(screenName);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Builds one transaction that puts the function list matching groupType into content_root
     * without adding it to the back stack, so Back does not return to an earlier list. Each branch
     * skips its replace when a fragment with the target tag already exists. In that case the
     * transaction is committed with no operations.
     */
    static void replaceFunctionListFragment(boolean animation, FragmentManager fm, UIGroupType groupType,
            final @NonNull DeviceModel model) {
        SpLog.debug(logTag, "replaceFunctionListFragment type: " + groupType.name());

        FragmentTransaction transaction = fm.beginTransaction();
        // Custom animations apply only to operations added after this call, so this has to come
        // before any replace below.
        if (animation) {
            transaction.setCustomAnimations(R.anim.function_list_in, R.anim.function_list_out);
        }

        // Every branch passes this id to the new fragment's factory.
        final DeviceId deviceId = model.getDevice().getId();

        // Example: GROUP_MC_SURROUND reaches the McGroup case. If no fragment is tagged
        // McGroupFunctionListFragment, the content is replaced with one built from this id and
        // GROUP_MC_SURROUND.
        switch (groupType) {
            // Three group types share the BtMc list, and the type is passed on so the fragment can
            // tell them apart.
            case GROUP_BT_STEREO_PAIR:
            case GROUP_BTMC_DOUBLE:
            case GROUP_BTMC_STEREO:
                if (fm.findFragmentByTag(BtMcGroupFunctionListFragment.class.getName()) == null) {
                    transaction.replace(R.id.content_root, BtMcGroupFunctionListFragment.newInstance(deviceId, groupType),
                            BtMcGroupFunctionListFragment.class.getName());
                }
                break;
            case GROUP_MR:
                if (fm.findFragmentByTag(MrGroupFunctionListFragment.class.getName()) == null) {
                    transaction.replace(R.id.content_root, MrGroupFunctionListFragment.newInstance(deviceId, groupType),
                            MrGroupFunctionListFragment.class.getName());
                }
                break;
            case GROUP_MC_STEREO:
            case GROUP_MC_SURROUND:
                if (fm.findFragmentByTag(McGroupFunctionListFragment.class.getName()) == null) {
                    transaction.replace(R.id.content_root, McGroupFunctionListFragment.newInstance(deviceId, groupType),
                            McGroupFunctionListFragment.class.getName());
                }
                break;
            case GROUP_BT_BROADCAST:
                if (fm.findFragmentByTag(BtBcGroupFunctionListFragment.class.getName()) == null) {
                    transaction.replace(R.id.content_root, BtBcGroupFunctionListFragment.newInstance(deviceId, groupType),
                            BtBcGroupFunctionListFragment.class.getName());
                }
                break;
            case GROUP_BT_PARTY_CONNECT:
                if (fm.findFragmentByTag(PartyConnectGroupFunctionListFragment.class.getName()) == null) {
                    transaction.replace(R.id.content_root, PartyConnectGroupFunctionListFragment.newInstance(deviceId, groupType),
                            PartyConnectGroupFunctionListFragment.class.getName());
                }
                break;
            // Every other group type falls back to the single-device lists: the local-player list
            // when the model is the mobile device, otherwise a choice made by getFlagZ.
            default:
                if (model.isMobileDevice()) {
                    if (fm.findFragmentByTag(LPFunctionListFragment.class.getName()) == null) {
                        transaction.replace(R.id.content_root, LPFunctionListFragment.newInstance(deviceId),
                                LPFunctionListFragment.class.getName());
                    }
                } else {
                    // true selects ZoneableFunctionListFragment; false selects the plain
                    // FunctionListFragment.
                    boolean isZoneable = model.getFlagZ();
                    if (isZoneable) {
                        if (fm.findFragmentByTag(ZoneableFunctionListFragment.class.getName()) == null) {
                            transaction.replace(R.id.content_root, ZoneableFunctionListFragment.newInstance(deviceId),
                                    ZoneableFunctionListFragment.class.getName());
                        }
                    } else {
                        if (fm.findFragmentByTag(FunctionListFragment.class.getName()) == null) {
                            transaction.replace(R.id.content_root, FunctionListFragment.newInstance(deviceId),
                                    FunctionListFragment.class.getName());
                        }
                    }
                }
                break;
        }

        // commit schedules the change instead of applying it at once. It throws
        // IllegalStateException if the host has already saved its state.
        transaction.commit();
    }

    /**
     * Dispatches on the event's screen id. The bundle, function source and bitmap come from the
     * event and reach only the branches that use them. deviceId and the getFlagZ value are read
     * before the switch, so model and its device are needed even for ids that fall to default.
     * otherModel may be null and is used only on the player path.
     */
    static void handleEvent(@NonNull final ScreenTransitionEvent event,
            @NonNull final FragmentManager fragmentManager,
            @NonNull final DeviceModel model,
            final DeviceModel otherModel) {

        final ScreenId screenId = event.getScreenId();
        final Bundle bundle = event.getBundle();
        final DeviceId deviceId = model.getDevice().getId();
        // Only the SETTINGS branch uses this value, to pick the zone variant of the settings
        // browser.
        final boolean hasZone = model.getFlagZ();

        SpLog.debug(logTag, "handleEvent panel: " + screenId.name());

        switch (screenId) {
        // The USB and CD openers write the function source into the event's bundle, so the event
        // must carry a bundle for these ids.
        case USB_BROWSER:
            openUsbBrowser(bundle, event.getFunctionSource(), fragmentManager, deviceId);
            break;
        case CD_BROWSER:
            openCdBrowser(bundle, event.getFunctionSource(), fragmentManager, deviceId);
            break;
        // The tuner opener reads two strings from the bundle, so a bundle is needed here too.
        case TUNER_BROWSER:
            openTunerBrowser(bundle, fragmentManager, deviceId);
            break;
        case DLNA_BROWSER:
            openDlnaBrowser(bundle, fragmentManager);
            break;
        case HOME_NETWORK_DMS_LIST:
            openDmsList(fragmentManager, deviceId);
            break;
        case LOCAL_PLAYER_BROWSER:
            openLocalPlayerBrowser(fragmentManager, deviceId);
            break;
        case VOICE_SEARCH_RESULT:
            openVoiceSearchResult(bundle, fragmentManager, deviceId);
            break;
        case WAITING_WAKE_UP_DMS:
            openWaitingWakeUpDms(bundle, fragmentManager);
            break;
        case INFO_SERVER_BROWSER:
            openInfoServerBrowser(bundle, fragmentManager);
            break;
        // openSettings calls containsKey on the bundle, so SETTINGS events need one.
        case SETTINGS:
            openSettings(bundle, fragmentManager, deviceId, hasZone);
            break;
        // All these source and input ids share one path: a full player for the event's function
        // source, with the event bitmap passed along.
        case PLAYER:
        case USB:
        case CD:
        case DISC:
        case AM:
        case FM:
        case TUNER:
        case SXM:
        case DAB:
        case DLNA_PLAYER:
        case MUSIC_SERVICE:
        case AIR_PLAY:
        case SPOTIFY:
        case SOURCE:
        case ANALOG:
        case USB_A_INPUT:
        case BT_AUDIO:
        case USB_DAC:
        case OPTICAL:
        case COAXIAL:
        case VIDEO:
        case SAT_CATV:
        case GAME:
        case TV:
        case HDMI:
        case AUDIO_IN:
        case CAST_FOR_AUDIO:
        case LOCAL_PLAYER:
        case ALEXA:
        case S_CAST:
        case WALKMAN:
        case MEDIA_BOX:
            openPlayer(bundle, event.getFunctionSource(), event.getBitmap(), fragmentManager, deviceId, model, otherModel);
            break;
        // Any other screen id is ignored.
        default:
            break;
        }
    }

    /**
     * Clears back-stackable screens and, if asked, stops the current player and drops browser
     * history. It then writes the target device and function source into args and shows the full
     * player. Pops are queued like commits, so they run before the replace committed at the end.
     */
    private static void openPlayer(Bundle args, FunctionSource source, Bitmap playbackSpecImg,
            FragmentManager fm, DeviceId deviceId, DeviceModel model, DeviceModel otherLogicalDeviceModel) {

        // getFragments lists the fragments currently added. The loop only queues pops, so the list
        // does not change while it is iterated.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof BackStackOption) {
                // Pop the back stack of every fragment that asks for it.
                if (((BackStackOption) fragment).isBackStackable()) {
                    // POP_BACK_STACK_INCLUSIVE removes the named entry and everything above it. A
                    // name with no matching entry pops nothing.
                    fm.popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }

        // This transaction is committed only inside showFullPlayer, after every pop in this method
        // has been queued.
        FragmentTransaction transaction = fm.beginTransaction();
        // Creates an empty Bundle when the event carried none, so the keys below can be written.
        if (args == null) {
            args = new Bundle();
        }
        // A non-null value here holds a fragment class name. It stops the current players and pops
        // browser history unless it names the DLNA mini player.
        String popTarget = args.getString("KEY_TO_CURRENT_PLAYER", null);
        if (popTarget != null) {
            disposeCurrentPlayer(model, otherLogicalDeviceModel);
            popBrowserFragments(popTarget, fm);
        }
        // These two puts overwrite any values already under the same keys, so the player reads the
        // target device's UUID and the wrapped source from its arguments. A null source is stored
        // as null.
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        args.putParcelable("function_source", source == null ? null : new ParcelableFunctionSource(source));

        // Example: with remove_lpbrowse_history true and an LPTabBrowseFragment tagged, that entry
        // and all above it are popped and a new full player is shown even if one exists. Otherwise
        // a full player is shown only when none is tagged, and an existing one is kept without the
        // new args.
        if (args.getBoolean("remove_lpbrowse_history", false)
                && fm.findFragmentByTag(LPTabBrowseFragment.class.getName()) != null) {
            fm.popBackStack(LPTabBrowseFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showFullPlayer(transaction, args, playbackSpecImg);
        } else{
            if (fm.findFragmentByTag(FullPlayerFragment.class.getName()) == null){
                showFullPlayer(transaction, args, playbackSpecImg);
            }
        }
    }

    /**
     * Stops players on exactly one model: otherLogicalDeviceModel when it is given, otherwise
     * model. The two are never both stopped.
     */
    private static void disposeCurrentPlayer(DeviceModel model, DeviceModel otherLogicalDeviceModel) {
        if (otherLogicalDeviceModel != null) {
            otherLogicalDeviceModel.getControllers().stopPlayers();
        } else {
            model.getControllers().stopPlayers();
        }
    }

    /**
     * Only the first browser found, in the order info-server, DMS list, DLNA browse, is popped.
     * The inclusive pop also removes whatever was stacked above it, so a DLNA browse pushed after
     * a DMS list goes out with the DMS list pop.
     */
    private static void popBrowserFragments(final @NonNull String popTarget, final @NonNull FragmentManager fragmentManager) {
        // clear browsing history unless the DLNA mini player is the target
        if (!popTarget.equals(MiniPlayerDlnaContentFragment.class.getName())) {
            if (fragmentManager.findFragmentByTag(InfoServerBrowseFragment.class.getName()) != null) {
                fragmentManager.popBackStack(InfoServerBrowseFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (fragmentManager.findFragmentByTag(DmsListFragment.class.getName()) != null) {
                fragmentManager.popBackStack(DmsListFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (fragmentManager.findFragmentByTag(DlnaBrowseFragment.class.getName()) != null) {
                fragmentManager.popBackStack(DlnaBrowseFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Finishes the caller's transaction: it replaces the content with a new full player built from
     * args and the image, records the step under FullPlayerFragment's class name so later pops by
     * that name find it, and commits. The transaction must not have been committed before.
     */
    private static void showFullPlayer(FragmentTransaction transaction, Bundle args, Bitmap playbackSpecImg) {
        transaction.replace(R.id.content_root, FullPlayerFragment.newInstance(args, playbackSpecImg), FullPlayerFragment.class.getName());
        transaction.addToBackStack(FullPlayerFragment.class.getName());
        transaction.commit();
    }

    /**
     * Does nothing while a waiting fragment is already tagged, so repeated events do not stack
     * duplicate entries. Otherwise it pushes a new one built from the bundle.
     */
    private static void openWaitingWakeUpDms(final Bundle bundle, FragmentManager fm) {
        final String fragmentName = WaitingWakeUpDmsFragment.class.getName();
        if (fm.findFragmentByTag(fragmentName) != null) {
            return;
        }

        Fragment fragment = WaitingWakeUpDmsFragment.newInstance(bundle);
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_root, fragment, fragmentName);
        // Recorded under its class name so openDlnaBrowser can pop it by that name.
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    /**
     * Uses the same existence guard as the waiting screen, keyed on DmsListFragment's tag. The
     * list is built for the current device id.
     */
    private static void openDmsList(final FragmentManager fm, final DeviceId deviceId) {
        final String fragmentName = DmsListFragment.class.getName();
        if (fm.findFragmentByTag(fragmentName) != null) {
            return;
        }

        Fragment fragment = DmsListFragment.newInstance(deviceId);

        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_root, fragment, fragmentName);
        // popBrowserFragments finds this screen by tag and pops it by back-stack name, so both
        // must stay the class name.
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    /**
     * Has no existence guard: it always creates and pushes a new tab browser, even when one is
     * already on the stack.
     */
    private static void openLocalPlayerBrowser(FragmentManager fm, DeviceId deviceId) {
        final FragmentTransaction transaction = fm.beginTransaction();

        LPTabBrowseFragment tabScreen = LPTabBrowseFragment.newInstance(deviceId);

        transaction.replace(R.id.content_root, tabScreen, LPTabBrowseFragment.class.getName());
        transaction.addToBackStack(LPTabBrowseFragment.class.getName());
        transaction.commit();
    }

    /**
     * Pops the waiting-for-wake-up screen and anything above it before pushing the browser, so
     * Back from the browser skips the waiting screen. With no such entry, the pop does nothing.
     */
    private static void openDlnaBrowser(final Bundle bundle, final FragmentManager fm) {
        // clear browsing history
        fm.popBackStack(WaitingWakeUpDmsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        final FragmentTransaction transaction = fm.beginTransaction();
        // The bundle becomes the browser's arguments as given; a null bundle leaves it with none.
        Fragment fragment = new DlnaBrowseFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.content_root, fragment, DlnaBrowseFragment.class.getName());
        // popBrowserFragments relies on this tag and back-stack name.
        transaction.addToBackStack(DlnaBrowseFragment.class.getName());
        transaction.commit();
    }

    /**
     * If an info-server browser is already tagged, it receives the new bundle through
     * setPendingArguments and nothing is popped or pushed. instanceof is false for null, so a
     * missing fragment falls through. In that case the whole back stack is cleared, popping with a
     * null name, and the new browser becomes the first entry.
     */
    private static void openInfoServerBrowser(final Bundle bundle, final FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(InfoServerBrowseFragment.class.getName());
        // instance reuse
        if (fragment instanceof InfoServerBrowseFragment) {
            ((InfoServerBrowseFragment) fragment).setPendingArguments(bundle);
            return;
        }
        // clear browsing history
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fragment = new InfoServerBrowseFragment();
        fragment.setArguments(bundle);

        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_root, fragment, InfoServerBrowseFragment.class.getName());
        // popBrowserFragments checks this tag and name before its other browsers.
        transaction.addToBackStack(InfoServerBrowseFragment.class.getName());
        transaction.commit();
    }

    /**
     * Pushes a USB browser only when none is tagged yet. When one exists, the transaction it began
     * is never committed and the bundle is left unchanged. Otherwise the source is put into the
     * bundle, which is then passed to the factory along with the playing function id read from it.
     */
    private static void openUsbBrowser(@NonNull final Bundle bundle, final FunctionSource source,
            @NonNull final FragmentManager fragmentManager, @NonNull final DeviceId deviceId) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(UsbBrowseFragment.class.getName()) == null) {
            bundle.putParcelable("function_source", source == null ? null : new ParcelableFunctionSource(source));
            transaction.replace(R.id.content_root, UsbBrowseFragment.newInstance(deviceId, bundle.getString("playing_function_id"), bundle),
                    UsbBrowseFragment.class.getName());
            transaction.addToBackStack(UsbBrowseFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * Has no existence guard: each call writes the source into the bundle and pushes a new CD
     * browser, even on top of an existing one.
     */
    private static void openCdBrowser(@NonNull final Bundle bundle, final FunctionSource source,
            @NonNull final FragmentManager fragmentManager, @NonNull final DeviceId deviceId) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        bundle.putParcelable("function_source", source == null ? null : new ParcelableFunctionSource(source));
        transaction.replace(R.id.content_root, CdBrowseFragment.newInstance(deviceId, bundle.getString("playing_function_id"), bundle),
                CdBrowseFragment.class.getName());
        transaction.addToBackStack(CdBrowseFragment.class.getName());
        transaction.commit();
    }

    /**
     * Reads the playing function id and a player-type code from the bundle.
     * TunerBrowser.Type.fromCode turns the code into a browser type, and a new tuner browser is
     * always pushed.
     */
    private static void openTunerBrowser(final Bundle bundle, final FragmentManager fm, final DeviceId deviceId) {
        final FragmentTransaction transaction = fm.beginTransaction();

        final String functionId = bundle.getString("playing_function_id");
        final TunerBrowser.Type type = TunerBrowser.Type.fromCode(bundle.getString("player_type"));

        transaction.replace(R.id.content_root, TunerBrowseFragment.newInstance(deviceId, functionId, type),
                TunerBrowseFragment.class.getName());
        transaction.addToBackStack(TunerBrowseFragment.class.getName());
        transaction.commit();
    }

    /**
     * Clears the whole back stack, then pushes a results screen for the spoken keyword.
     */
    private static void openVoiceSearchResult(final Bundle bundle, final FragmentManager fragmentManager, final DeviceId deviceId) {
        SpLog.debug(logTag, "openVoiceSearchResult()");
        // Popping the bottom entry's id inclusively removes every entry; for example, ids 5, 6 and
        // 7 all go when id 5 is popped. An empty stack has no entry 0, and getBackStackEntryAt
        // would throw, so the count is checked first.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // clear browsing history
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        final String fragmentName = VoiceSearchResultFragment.class.getName();

        // A missing key gives null, which is passed to the factory unchanged.
        final String keywordPhrase = bundle.getString("BUNDLE_KEY_VOICE_SEARCH_KEYWORD");
        final FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.replace(R.id.content_root, VoiceSearchResultFragment.newInstance(deviceId, keywordPhrase), fragmentName);
        tr.addToBackStack(fragmentName);
        tr.commit();
    }

    /**
     * Without a SETTINGS_TYPE key it opens the top settings browser, using the zone variant when
     * isMultiZone is true. With the key it maps the stored TreeItem.DisplayType to one settings
     * screen. Only keyed opens get the modal animations, and every opened screen is pushed under
     * its own class name.
     */
    private static void openSettings(final Bundle bundle, final FragmentManager fragmentManager, final DeviceId deviceId, boolean isMultiZone) {
        FragmentTransaction tr = fragmentManager.beginTransaction();
        Fragment settingsFragment = null;
        String fragmentName = SettingsBrowseFragment.class.getName();
        // Example: no SETTINGS_TYPE key and isMultiZone false gives
        // SettingsBrowseFragment.newInstance, tagged and pushed as SettingsBrowseFragment.
        if (!bundle.containsKey("SETTINGS_TYPE")) {
            if (isMultiZone) {
                settingsFragment = SettingsBrowseFragment.newZoneInstance(deviceId);
            } else {
                settingsFragment = SettingsBrowseFragment.newInstance(deviceId);
            }
            fragmentName = SettingsBrowseFragment.class.getName();
        } else {

            // A key that is present but holds null gives null here. A non-null value must be a
            // TreeItem.DisplayType, or the cast throws.
            final TreeItem.DisplayType settingsType = (TreeItem.DisplayType) bundle.getSerializable("SETTINGS_TYPE");

            // The four animations cover enter, exit and their reverses, so Back plays the modal
            // pop animations.
            tr.setCustomAnimations(R.anim.modal_in, R.anim.modal_out, R.anim.modal_pop_in, R.anim.modal_pop_out);
            // A null type returns before any screen is chosen, so nothing opens.
            if (settingsType == null) {
                return;
            }
            switch (settingsType) {
            // Both directory types open the same settings browser as the path with no key.
            case DIRECTORY:
            case X_MOBILE_DEVICE_SOUND_DIRECTORY:
                if (isMultiZone) {
                    fragmentName = SettingsBrowseFragment.class.getName();
                    settingsFragment = SettingsBrowseFragment.newZoneInstance(deviceId);
                } else {
                    fragmentName = SettingsBrowseFragment.class.getName();
                    settingsFragment = SettingsBrowseFragment.newInstance(deviceId);
                }
                break;
            case SOUND_FIELD_LIST:
                settingsFragment = new SoundFieldSelectFragment();
                fragmentName = SoundFieldSelectFragment.class.getName();
                break;
            case X_EQUALIZER_DIRECTORY:
                settingsFragment = new EQSettingFragment();
                fragmentName = EQSettingFragment.class.getName();
                break;
            case X_TIME_ZONE:
                settingsFragment = new TimeZoneSettingFragment();
                fragmentName = TimeZoneSettingFragment.class.getName();
                break;
            case X_FW_UPDATE:
                fragmentName = FwUpdateConfirmationDevSettingFragment.class.getName();
                settingsFragment = FwUpdateConfirmationDevSettingFragment.newInstance(deviceId);
                break;
            // getCurrentSsid decides the screen: a non-null SSID shows the explanation screen, and
            // null shows the disconnected screen.
            case X_NETWORK_SETTING:
                if (WifiUtil.getCurrentSsid() != null) {
                    fragmentName = WlanSettingExplanationFragment.class.getName();
                    settingsFragment = WlanSettingExplanationFragment.newInstance(deviceId);
                } else {
                    fragmentName = WlanSettingApDisconnectedFragment.class.getName();
                    settingsFragment = WlanSettingApDisconnectedFragment.newInstance(deviceId);
                }
                break;
            // Three types share one screen, and the type is passed so the screen can tell them
            // apart.
            case X_NETWORK_SETTING_GHA:
            case X_NETWORK_SETTING_GHA_OSUSOWAKE:
            case X_CHROMECAST_BUILT_IN_SETTINGS:
                fragmentName = InformGhaSettingFragment.class.getName();
                settingsFragment = InformGhaSettingFragment.newInstance(deviceId, settingsType);
                break;
            case X_LIGHTING_CONTROL:
                settingsFragment = new LightingControlFragment();
                fragmentName = LightingControlFragment.class.getName();
                break;
            case X_CALIBRATION:
                fragmentName = McDistanceCalibrationFragment.class.getName();
                settingsFragment = McDistanceCalibrationFragment.newInstance(deviceId);
                break;
            case X_MOBILE_DEVICE_EQUALIZER:
                fragmentName = LPEqualizerFragment.class.getName();
                settingsFragment = LPEqualizerFragment.newInstance();
                break;

            // LP
            case X_VPT_MODE:
                fragmentName = VPTSelectFragment.class.getName();
                settingsFragment = new VPTSelectFragment();
                break;
            // SelectionListFragment, like OneTouchPlayFragment below, receives the whole bundle,
            // SETTINGS_TYPE included.
            case X_SELECTION_LIST:
                fragmentName = SelectionListFragment.class.getName();
                settingsFragment = SelectionListFragment.newInstance(bundle);
                break;

            case X_SPEAKER_ACTION_CONTROL_SETTING:
                fragmentName = SpeakerActionControlFragment.class.getName();
                settingsFragment = SpeakerActionControlFragment.newInstance(deviceId);
                break;
            case X_MOBILE_DEVICE_CROSSFADE:
                fragmentName = LPCrossfadeFragment.class.getName();
                settingsFragment = LPCrossfadeFragment.newInstance();
                break;
            case X_ONE_TOUCH_PLAY:
                fragmentName = OneTouchPlayFragment.class.getName();
                settingsFragment = OneTouchPlayFragment.newInstance(bundle);
                break;
            default:
                SpLog.debug(logTag, "openSettings: unhandled setting type " + settingsType);
                break;
            }
        }
        // A fragment is added only when a case above produced one. When none did, the transaction
        // is left unfinished and no back-stack entry is recorded.
        if (settingsFragment != null) {
            // The tag and the back-stack name are the same class-name string, which is what the
            // lookups and pops elsewhere in this class expect.
            tr.replace(R.id.content_root, settingsFragment, fragmentName);
            tr.addToBackStack(fragmentName);
            tr.commit();
        }
    }

}
