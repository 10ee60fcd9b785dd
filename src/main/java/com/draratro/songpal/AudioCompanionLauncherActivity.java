/*
 * Hosts a side drawer and the app's main content fragments, and decides which fragment to show as
 * the audio service, incoming intents and fragment events change. onCreate builds the drawer and,
 * on a fresh start, the first fragments. After initial setup, onResume runs onResumeSetup;
 * handleActionActivity then runs there if the service is ready, or later from onServiceBound. It
 * attaches listeners and routes the launching intent to a fragment, and onPause removes them. The
 * shown fragment's tag in currentFragmentTag and the stack number in currentStack steer the back
 * key, the home icon, the options menu and the stack states sent to the device state notifier, and
 * both survive instance-state saves.
 */
package com.draratro.songpal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.support.v4.app.ae;
import android.support.v4.app.q;
import android.support.v4.app.r;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.songpal.application.AudioCompService;
import com.draratro.songpal.application.functions.FunctionController;
import com.draratro.songpal.application.functions.FunctionExtra;
import com.draratro.songpal.application.model.FunctionItem;
import com.draratro.songpal.application.model.FunctionState;
import com.draratro.songpal.application.option.FunctionStateListener;
import com.draratro.songpal.application.option.MusicItem;
import com.draratro.songpal.application.option.MusicList;
import com.draratro.songpal.application.service.ServiceAccessor;
import com.draratro.songpal.framework.ui.ActionBarHost;
import com.draratro.songpal.framework.ui.DeviceHost;
import com.draratro.songpal.framework.ui.FunctionHost;
import com.draratro.songpal.framework.ui.MenuEntry;
import com.draratro.songpal.framework.ui.MenuList;
import com.draratro.songpal.framework.ui.MenuSource;
import com.draratro.songpal.functions.SingleInstanceFragment;
import com.draratro.songpal.functions.appsettings.EulaFragment;
import com.draratro.songpal.functions.appsettings.OsusowakeFunctionFragment;
import com.draratro.songpal.functions.settings.DeviceSettingFragment;
import com.draratro.songpal.functions.settings.EqSettingFragment;
import com.draratro.songpal.functions.settings.SettingsDetailFragment;
import com.draratro.songpal.functions.settings.SettingsFragment;
import com.draratro.songpal.functions.sourceselect.DrawerGuideFragment;
import com.draratro.songpal.functions.sourceselect.SourceSelectFragment;
import com.draratro.songpal.functions.startup.PlaybackFragment;
import com.draratro.songpal.util.AppPrefs;
import com.draratro.songpal.util.Logger;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Holds the routing state for the whole screen: currentFragmentTag names the fragment in the main
 * content view, and currentStack is a number whose values 1 to 4 line up with the stack types from
 * getFunctionStackType (1 select, 2 setting, 3 function stack, 4 option). In this class
 * currentStack is assigned only in initFragments and onRestoreInstanceState; the field is
 * package-private, so other classes of the package can also write it.
 */
public class AudioCompanionLauncherActivity extends BaseAppCompatActivity
        implements FunctionHost, ActionBarHost, DeviceHost,
                   VolumeTarget {
    static String TAG = AudioCompanionLauncherActivity.class.getSimpleName();

    private final int REQUEST_DELAY_MS = 500;

    /* ------------ Fragment Names ------------- */
    private static final String FUNCTION_FRAGMENT_TAG
        = PlaybackFragment.class.getName();

    /* ------------ Fragment Transitions ------------- */
    private final String ACTION_EULA = "com.draratro.songpal.AudioCompanionLauncherActivity.EULA";
    /**
     * Passed with the startup transaction in initFragments when first-run setup or the startup
     * guide is still pending.
     */
    private final String ACTION_STARTUP = "com.draratro.songpal.AudioCompanionLauncherActivity.STARTUP";
    /**
     * Passed with the transaction that adds the drawer guide; the guide itself is tagged
     * "DRAWER_GUIDE", which onBackPressed looks up.
     */
    private final String ACTION_DRAWER_GUIDE = "com.draratro.songpal.AudioCompanionLauncherActivity.DRAWER_GUIDE";
    /**
     * Passed with the transaction for a DeviceSettingFragment opened from the option menu.
     */
    private final String ACTION_OPTION_MENU = "com.draratro.songpal.AudioCompanionLauncherActivity.OPTIONMENU";
    /**
     * Passed with the transaction for both EqSettingFragment (type 8) and
     * OsusowakeFunctionFragment (type 32) in showOptionFragment.
     */
    private final String ACTION_STACK_OPTION_MENU_EQ = "com.draratro.songpal.AudioCompanionLauncherActivity.STACK_OPTION_MENU_EQ";
    /**
     * Passed with the EULA transaction, while ACTION_EULA serves as that fragment's tag.
     */
    private final String ACTION_STACK_EULA = "com.draratro.songpal.AudioCompanionLauncherActivity.STACK_EULA";

    /* ------------ Member Variables ------------ */
    private MenuDrawer menuDrawer;
    /**
     * Found by view id in onCreate and set to null in onDestroy; refreshDrawerFragment checks for
     * null, while onResumeSetup and closeDrawerMenu do not.
     */
    AudioCompDrawerFragment drawerFragment;
    /**
     * Added to the function controller in handleActionActivity and removed in onPause when the
     * service is bound.
     */
    private ServiceListener serviceListener;
    /**
     * Registered in onResume and unregistered in onPause on both of its paths, so each resume is
     * paired with one pause.
     */
    private FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    /**
     * A new instance is created on every handleActionActivity call; onPause removes only the
     * instance held here.
     */
    private FunctionChangeListener functionChangeListener;
    /**
     * Receives every menu entry change; started in handleActionActivity, stopped in onPause when
     * the service is bound, released in onDestroy.
     */
    private MenuPresenter menuPresenter;
    /**
     * Classifies tags as select, setting, option, function stack or function, and maps keys to
     * fragment class names and display names.
     */
    FragmentNameResolver fragmentNameResolver;
    /**
     * Starts as "" in onCreate so that the equals checks in showFragment work before any fragment
     * has been shown; replaced only in showFragment and onRestoreInstanceState.
     */
    String currentFragmentTag;
    /**
     * Session name of the current fragment, which can be longer than currentFragmentTag (see
     * changeFunction); saved and restored with the other state.
     */
    private String currentOrgFragmentTag;
    /**
     * Receives message 19 with a FunctionExtra from handleActionActivity; onPause drops all of its
     * pending messages.
     */
    UiHandler uiHandler;
    /**
     * Records, when an option fragment opens, whether the player pager was shown at that moment;
     * kept across instance-state saves.
     */
    boolean optionModeRestoreMinicon = false;
    /**
     * True while the first-run flow is in progress. initFragments sets it when initial setup or
     * the startup guide is not done, and it is cleared once isStartupPending lets enterMainMode
     * run.
     */
    boolean startUpHold = false;
    /**
     * Set by onNewIntent for ACTION_MAIN instead of replacing the intent; handleActionActivity
     * consumes it by going to source select and clearing it.
     */
    private boolean returnedFromNewIntent = false;
    int currentStack = 0;
    /**
     * Created on the first request to show the power-off notification and released in onDestroy.
     */
    private PowerNotification powerNotification = null;

    private FunctionStateListener functionStateListener = new FunctionStateCallback(this);
    private BroadcastReceiver stackReceiver = new StackReceiver(this);

    /**
     * Switches from the first-run flow to the normal screen: enables the drawer, applies the same
     * i_() and c_() calls as finishGuide, and opens the drawer guide once. Called for event 7 and
     * from showFragment and handleActionActivity when isStartupPending is true.
     */
    final void enterMainMode() {
        final android.support.v7.a.a actionBar = b_();
        actionBar.c(true);
        actionBar.a(true);

        // draw a enable drawer
        setDrawerEnabled(true);
        i_().a(i_().b(0).a(), 1);
        c_();

        // The guide opens only while AppPrefs says it has not been shown; this method does not set
        // that flag itself.
        if(!AppPrefs.isDrawerGuideShown(getApplicationContext())) {
            showDrawerGuideFragment();
        }
    }

    /**
     * Applies b(...) to the source-select fragment and the PlayerPagerHost when each exists, then
     * adds a DrawerGuideFragment tagged "DRAWER_GUIDE" with ACTION_DRAWER_GUIDE in a single
     * transaction.
     */
    private void showDrawerGuideFragment() {
        final q fragmentManager = i_();
        final ae fragmentTransaction = fragmentManager.a();
        Fragment fragment = fragmentManager.a("service:com.draratro:songpal:sourceselect");
        if(fragment != null) {
            fragmentTransaction.b(fragment);
        }
        fragment = fragmentManager.a(PlayerPagerHost.class.getName());
        if(fragment != null) {
            fragmentTransaction.b(fragment);
        }
        DrawerGuideFragment drawerGuideFragment = new DrawerGuideFragment();
        fragmentTransaction.a(2131361897, drawerGuideFragment, "DRAWER_GUIDE");
        fragmentTransaction.a(ACTION_DRAWER_GUIDE);
        fragmentTransaction.c();
    }

    /**
     * Handles event 9. The startup-guide flag written here is one of the two preferences
     * initFragments checks to decide startUpHold on the next fresh start.
     */
    final void finishGuide() {
        AppPrefs.setStartupGuideDone(getApplicationContext(), true);
        i_().a(i_().b(0).a(), 1);
        c_();
    }

    /**
     * Guarded because onDestroy sets drawerFragment to null.
     */
    final void refreshDrawerFragment() {
        if(drawerFragment != null){
            drawerFragment.refreshMenu();
        }
    }

    /**
     * The menu entry methods below only forward to menuPresenter; handleOptionMenuItem calls the
     * remove, add, delete and update forms according to the option type.
     */
    public void clearMenuEntries() {
        menuPresenter.clear();
    }

    public void refreshMenuEntry(final MusicItem musicItem) {
        menuPresenter.refresh(musicItem);
    }

    public void addMenuEntry(MusicItem musicItem) {
        menuPresenter.add(musicItem);
    }

    public void deleteMenuEntry(MusicItem musicItem) {
        menuPresenter.delete(musicItem);
    }

    public void removeMenuEntry(MusicItem musicItem) {
        menuPresenter.remove(musicItem);
    }

    private void updateMenuEntry(MusicItem musicItem) {
        menuPresenter.update(musicItem);
    }

    /**
     * Builds one menu item per option in group 1, with ids and order starting at 500 in list
     * order. handleOptionMenuItem reverses this by subtracting 500, so the list order must not
     * change between menu creation and selection. Example: the third option gets id 502 and maps
     * back to index 2.
     */
    private void addOptionMenuItems(final Menu menu) {
        try {
            final MusicList musicList = getFunctionController().getOptionList();
            if (musicList != null) {
                int itemId = 500;

                final ArrayList<MusicItem> list = musicList.getItems();
                for (final MusicItem musicItem : list) {
                    final MenuItem menuItem = menu.add(1, itemId, itemId,
                            musicItem.getTitle(getApplicationContext()));
                    menuItem.setEnabled(musicItem.isEnabled());
                    itemId++;
                    // Types 2 and 18 become checkboxes: state 0 checked, state 1 unchecked, and
                    // any other state checked as well.
                    if (musicItem.getType() == 2
                            || musicItem.getType() == 18) {
                        menuItem.setCheckable(true);
                        if (musicItem.getState() == 0) {
                            menuItem.setChecked(true);
                        } else if (musicItem.getState() == 1) {
                            menuItem.setChecked(false);
                        } else {
                            menuItem.setChecked(true);
                        }
                    }
                }
            }
        } catch (final NullPointerException e) {
            // A null controller or item list ends the loop here; items added before the failure
            // stay in the menu.
            e.printStackTrace();
        }
    }

    /**
     * Opens the option screen for a MusicItem: type 8 gives EqSettingFragment with the item id and
     * title, type 32 gives OsusowakeFunctionFragment with empty arguments, and every other type
     * gives DeviceSettingFragment keyed by the item id. From handleOptionMenuItem only types 0, 6,
     * 8, 16, 22 and 33 arrive, so there only type 8 takes a non-default branch.
     */
    public void showOptionFragment(final MusicItem mi) {
        final ae fragmentTransaction = i_().a();
        final q fragmentManager = i_();
        Fragment fragment;
        String session_tag;
        final Bundle args = new Bundle();
        if (mi.getType() == 8) {
            fragment = new EqSettingFragment();
            args.putString("com.draratro.songpal.functions.settings.EQSettingFragment.EQ_OBJECT_ID", mi.getId());
            args.putString("com.draratro.songpal.functions.settings.EQSettingFragment.EQ_ITEM_NAME",
                    mi.getTitle(getApplicationContext()));
            fragment.g(args);
            session_tag = ACTION_STACK_OPTION_MENU_EQ;
        } else if (mi.getType() == 32) {
            fragment = new OsusowakeFunctionFragment();
            fragment.g(args);
            session_tag = ACTION_STACK_OPTION_MENU_EQ;
        } else {
            fragment = new DeviceSettingFragment();
            args.putString("com.draratro.songpal.FUNC_CHANGE_SETTING_TYPE", mi.getId());
            fragment.g(args);
            session_tag = ACTION_OPTION_MENU;
        }
        // An existing DeviceSettingFragment is found by its class name and kept only when its o()
        // returns true; that fragment then receives b(...) in place of the current fragment.
        DeviceSettingFragment dsf = (DeviceSettingFragment) fragmentManager
                .a(DeviceSettingFragment.class.getName());
        if (dsf == null || !dsf.o()) {
            dsf = null;
        }

        Fragment currentFragment = fragmentManager.a(currentFragmentTag);
        if(currentFragment != null) {
            if(dsf != null) {
                fragmentTransaction.b(dsf);
            }
            else {
                fragmentTransaction.b(currentFragment);
            }
        }
        // The new fragment is tagged with its own class name, which is the name the lookup above
        // uses when the next option opens.
        fragmentTransaction.a(2131361895, fragment, fragment.getClass().getName());
        fragmentTransaction.a(session_tag).c();
        optionModeRestoreMinicon = isPagerShown();
    }

    // fragment event
    public void onEventReceived(int event, Object param) {
        // Event codes sent by fragments. Event 1 also does the work that onCreate and onResume
        // skip while initial setup is not done: it starts the service, binds it and runs
        // onResumeSetup. popOptionStack acts only when currentStack is 4. Unknown codes are
        // ignored.
        switch (event) {
            case 0:
                showEulaFragment();
                break;
            case 1:
                popOptionStack();
                startAudioService();
                bindAudioService();
                onResumeSetup();
                break;
            case 2:
                finish();
                break;
            case 7:
                enterMainMode();
                break;
            case 9:
                finishGuide();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for a null or empty action, and otherwise only for an exact match.
     */
    private boolean isIntentAction(final Intent intent, final String action) {
        final String currentAction = intent.getAction();
        if (TextUtils.isEmpty(currentAction))
            return false;
        if (currentAction.equals(action))
            return true;
        return false;
    }

    /**
     * handleActionActivity tests this action first and sends the user to source select when it
     * matches.
     */
    private boolean isLauncherOnIntent(final Intent intent) {
        return isIntentAction(intent, "com.draratro.songpal.action.LAUNCHER.ON");
    }

    private boolean isLaunchIntent(final Intent intent) {
        return isIntentAction(intent,  "com.draratro.songpal.action.LAUNCH");
    }

    private boolean isInterruptIntent(final Intent intent) {
        return isIntentAction(intent,  "com.draratro.songpal.action.INTERRUPT");
    }

    /**
     * Packs the four function fields every caller needs; each caller then adds
     * FUNC_CHANGE_DISP_TYPE itself.
     */
    private Bundle createFunctionBundle(final FunctionItem funcItem) {
        final Bundle arg = new Bundle();
        arg.putInt("com.draratro.songpal.FUNC_CHANGE_SOURCE_TYPE", funcItem.getSourceType());
        arg.putString("com.draratro.songpal.FUNC_CHANGE_SOURCE_NAME", funcItem.getName(this));
        arg.putBoolean("com.draratro.songpal.FUNC_EX_INPUT_TYPE", funcItem.isExternalInput());
        arg.putBoolean("com.draratro.songpal.FUNC_ENABLE_OPERATION", funcItem.isOperationEnabled());
        return arg;
    }

    /**
     * Sends only the source type. A null item is reported under the "unknown" tag with no source
     * type, so notifyFunctionChanged reads its default of 255.
     */
    private void changeFunctionSource(final FunctionItem funcItem) {
        Logger.trace();
        final Bundle bundle = new Bundle();
        if (funcItem != null) {
            bundle.putInt("com.draratro.songpal.FUNC_CHANGE_SOURCE_TYPE", funcItem.getSourceType());
            final String functionTag = FragmentNameResolver.toSourceId(funcItem);
            notifyFunctionChanged(functionTag, bundle);
        } else {
            notifyFunctionChanged("service:com.draratro:songpal:unknown", bundle);
        }
    }

    /**
     * Does nothing unless the PlayerPagerHost exists. Both branches get the name from
     * fragmentNameResolver.getDisplayName(functionTag), because getFunctionDisplayName delegates
     * to it. Example: a source type of 0 with a non-null state takes the else branch and still
     * passes 0 to updateFunction.
     */
    private void notifyFunctionChanged(final String functionTag, final Bundle args) {
        final int sourceType = args.getInt("com.draratro.songpal.FUNC_CHANGE_SOURCE_TYPE", 255);
        final PlayerPagerHost playerPagerHost = (PlayerPagerHost) i_()
                .a(PlayerPagerHost.class.getName());
        if (playerPagerHost != null) {
            final FunctionController ctrlInstance = getFunctionController();
            final FunctionState fcInstance = ctrlInstance.getFunctionState();
            if (fcInstance != null && sourceType > 0) {
                String deviceName = fragmentNameResolver.getDisplayName(functionTag);
                playerPagerHost.updateFunction(functionTag, sourceType, deviceName);
            } else {
                String deviceName = getFunctionDisplayName(functionTag);
                playerPagerHost.updateFunction(functionTag, sourceType, deviceName);
            }
        }
    }

    /**
     * The DeviceHost volume, value and selection calls all pass straight to menuPresenter.
     */
    @Override
    public void setDeviceVolume(String tag, Integer volume) {
        menuPresenter.setValue(tag, volume);
    }

    @Override
    public void changeDeviceValue(String tag, Integer value) {
        menuPresenter.changeValue(tag, value);
    }

    @Override
    public void setDeviceSelection(final String functionTag, final String deviceTag) {
        menuPresenter.setSelection(functionTag, deviceTag);
    }

    /**
     * Adds the PlaybackFragment's own isReady() to the test in isFunctionFragmentVisible, so a
     * true result here implies a true result there.
     */
    @Deprecated
    private boolean isFunctionFragmentReady() {
        final PlaybackFragment fragment = (PlaybackFragment) i_().a(FUNCTION_FRAGMENT_TAG);
        return ( fragment !=null && fragment.o() && fragment.isReady());
    }

    /**
     * True when the startup PlaybackFragment exists and its o() returns true; onResumeSetup uses
     * this to keep the drawer disabled during startup.
     */
    private boolean isFunctionFragmentVisible() {
        final PlaybackFragment fragment = (PlaybackFragment) i_().a(FUNCTION_FRAGMENT_TAG);
        return ( fragment !=null && fragment.o());
    }

    /**
     * Stack 3 is the function stack; it changes the back handling, the home icon and what
     * showFragment unwinds first.
     */
    private boolean isInFunctionStack() {
        return currentStack == 3;
    }

    /**
     * True only when the function state is active and ready, currentStack is 1 and startUpHold is
     * set, which is the state initFragments leaves on a first run. A missing controller or state
     * gives false.
     */
    final boolean isStartupPending() {
        try {
            final FunctionState fs = getFunctionController().getFunctionState();
            if ( !fs.isInactive() && currentStack == 1 &&
                 fs.isReady() && startUpHold) {
                return true;
            }
        } catch (final NullPointerException e) {
            // do nothing
        }
        return false;
    }

    /**
     * In stack 3 this applies fm.a(...) with the name from the last entry's e() before showing
     * source select; applyCurrentFunction repeats the same step.
     */
    final void goToSourceSelect() {
        if(currentStack == 3){
            final int count = i_().d();
            if (count > 0) {
                final q fm = i_();
                final r Entry = fm.b(count - 1);
                Entry.e();
                fm.a(Entry.e(), 1);
           }
        }
        showSourceSelectFragment();
    }

    /**
     * Tests run in a fixed order and the first match wins; a tag matching none of them, including
     * the initial "", yields 1. A plain function tag yields -1, which every caller treats as
     * nothing to report.
     */
    private int getFunctionStackType(final String currentFragmentTag) {
        int type = 1;
        if(fragmentNameResolver.isSelectTag(currentFragmentTag)) {
            type = 1;
        }
        else if(fragmentNameResolver.isFunctionStackTag(currentFragmentTag)) {
            type = 3;
        }
        else if(fragmentNameResolver.isSettingTag(currentFragmentTag)) {
            type = 2;
        }
        else if(fragmentNameResolver.isOptionTag(currentFragmentTag)) {
            type = 4;
        }
        else if(fragmentNameResolver.isFunctionTag(currentFragmentTag)) {
            type = -1;
        }
        return type;
    }

    /**
     * Replaces the intent with a plain MAIN intent so that a later handleActionActivity pass, or a
     * saved instance state, does not handle the same launch or interrupt action again.
     */
    private void resetIntent() {
        final Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setIntent(intent);
    }

    /**
     * Uses an explicit component, so only AudioCompService in this package is started.
     */
    private void startAudioService() {
        ComponentName comp = new ComponentName("com.draratro.songpal", AudioCompService.class.getName());
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(comp);
        startService(serviceIntent);
    }

    /**
     * Runs only on a fresh start, after onCreate has set currentFragmentTag to "", so showFragment
     * does not return early on the first source select. showFragment commits its own transaction,
     * and the pager is added in a separate one.
     */
    private void initFragments() {
        final ae fragmentTransaction = i_().a();

        SourceSelectFragment sourcefragment = new SourceSelectFragment();
        showFragment(sourcefragment, "service:com.draratro:songpal:sourceselect",
                "service:com.draratro:songpal:sourceselect", true);

        PlayerPagerHost pager = new PlayerPagerHost();
        fragmentTransaction.b(2131361896, pager, PlayerPagerHost.class.getName());

        fragmentTransaction.c();
        i_().b();

        // With both first-run preferences done, the normal screen shows directly; otherwise the
        // content view is hidden and the startup PlaybackFragment is added above it with
        // currentStack set to 1.
        if (AppPrefs.isInitialSetupDone(getApplicationContext())
                && AppPrefs.isStartupGuideDone(getApplicationContext())) {
            startUpHold = false;
        } else {
            startUpHold = true;
            findViewById(2131361895).setVisibility(View.INVISIBLE);

            final ae fTransaction = i_().a();
            fTransaction.b(sourcefragment);
            fTransaction.b(pager);
            final PlaybackFragment fragment = new PlaybackFragment();
            fTransaction.a(2131361897, fragment, FUNCTION_FRAGMENT_TAG);
            fTransaction.a(ACTION_STARTUP);
            fTransaction.c();
            currentStack = 1;
        }
        i_().b();
    }

    /**
     * Runs on every resume once initial setup is done, and also for event 1. handleActionActivity
     * runs here only when the service is already ready; otherwise onServiceBound runs it after
     * binding while the activity is resumed.
     */
    private void onResumeSetup() {
        final IntentFilter stackIntentFilter = new IntentFilter();
        // These three actions match the INTERRUPT and LAUNCH filters used for sticky-broadcast
        // lookups elsewhere, plus the function notify action.
        stackIntentFilter.addAction("com.draratro.songpal.control.CurrentDeviceController.ACTION_FUNCTION_NOTIFY");
        stackIntentFilter.addAction("com.draratro.songpal.action.INTERRUPT");
        stackIntentFilter.addAction("com.draratro.songpal.action.LAUNCH");
        /* Register stack receiver */
        registerReceiver(stackReceiver, stackIntentFilter);

        if(currentStack != 2){
            b_().a(true);
            b_().c(true);
        }

        if( isServiceReady()) {
            handleActionActivity();
        }

        drawerFragment.refreshMenu();

        updateActionBarState();

        // For any select tag the power bar ends up hidden, whichever branch runs.
        if(fragmentNameResolver.isSelectTag(currentFragmentTag)) {
            if(currentFragmentTag.equals("service:com.draratro:songpal:deviceselect")) {
                setPowerBarVisible(false);
            }
            else {
                setPowerBarVisible(false);
            }
        }

        // The drawer stays locked while the startup PlaybackFragment is visible. The guide is
        // offered here only at stack 0, so a first run at stack 1 gets it later from
        // enterMainMode.
        if (isFunctionFragmentVisible() || isFunctionFragmentReady() ){
            setDrawerEnabled(false);
        } else {
            setDrawerEnabled(true);
            if((currentStack == 0) && !AppPrefs.isDrawerGuideShown(getApplicationContext())) {
                showDrawerGuideFragment();
            }
        }
    }

    /**
     * Drawer dialogs are dismissed before the drawer's k() call. Not guarded for a null
     * drawerFragment or menuDrawer; closeDrawerIfOpen checks menuDrawer first.
     */
    public void closeDrawerMenu() {
        drawerFragment.dismissDialogs();
        menuDrawer.k();
    }

    /**
     * Shows the EULA with EULA_MODE set to true and locks the drawer; the fragment reports back
     * through onEventReceived codes 0 to 2.
     */
    private void showEulaFragment() {
        final ae fragmentTransaction = i_().a();

        EulaFragment eula = new EulaFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.draratro.songpal.functions.appsettings.EULA_MODE", true);
        eula.g(args);

        fragmentTransaction
                .a(2131361897, eula, ACTION_EULA);
        fragmentTransaction.a(ACTION_STACK_EULA).c();
        setDrawerEnabled(false);
    }

    /**
     * Passes true for popBackStack, so when in stack 3 showFragment first unwinds before
     * replacing.
     */
    final void showSourceSelectFragment() {
        final SourceSelectFragment sourcefragment = new SourceSelectFragment();
        showFragment(sourcefragment, "service:com.draratro:songpal:sourceselect",
                "service:com.draratro:songpal:sourceselect", true);
    }

    /**
     * Central replace step for the main content view. It may first complete a pending startup,
     * unwinds when in the function stack, clears menu entries, then replaces and updates the tags,
     * stack states, action bar and power bar. Menu clearing happens even when the method returns
     * early for a repeated tag.
     */
    private void showFragment(final Fragment fragment, final String name,
            final String originalName, final boolean popBackStack) {
        final q fragmentManager = i_();
        final ae fragmentTransaction = fragmentManager.a();

        // A startup fragment that is visible but not ready counts as finished once
        // isStartupPending is true, so showing any fragment ends the first-run hold.
        if (isFunctionFragmentVisible() && !isFunctionFragmentReady()){
            try {
                if (isStartupPending()){
                    AppPrefs.setStartupFinished(getApplicationContext(), true);
                    enterMainMode();
                    startUpHold = false;
                }
            } catch (NullPointerException e) {
                // no operation
            }
        }

        if (popBackStack && isInFunctionStack()) {
            fragmentManager.a(fragmentManager.b(0).a(), 1);
        }

        clearMenuEntries();
        closeOptionsMenu();

        // Asking for the current tag again replaces nothing unless it is an option or setting tag
        // and the current fragment is not a SingleInstanceFragment. Example: a function tag
        // requested twice returns here after the menu is cleared.
        if (currentFragmentTag.equals(name)) {
            try {
                if(getCurrentFragment() instanceof SingleInstanceFragment) {
                    return;
                }
                if(!fragmentNameResolver.isOptionTag(currentFragmentTag) &&
                   !fragmentNameResolver.isSettingTag(currentFragmentTag)) {
                    return;
                }
            } catch (NullPointerException e) {
                Logger.debug(TAG, "CurrentFragment is Null", e);
            }
        }

        fragmentTransaction.b(2131361895, fragment, name);
        fragmentTransaction.c();

        // The old tag must be captured before the assignment below, because updateDeviceSelection
        // needs both old and new values.
        final String oldFragmentTag = currentFragmentTag;
        currentFragmentTag = name;
        currentOrgFragmentTag = originalName;
        if (!oldFragmentTag.equals(currentFragmentTag)) {
            c_();
        }
        updateDeviceSelection(oldFragmentTag, currentFragmentTag);
        updateActionBarState();

        // Only function tags can show the power bar, and only when the fragment's
        // FUNCTION_DISP_TYPE from fragment.i() is 1, which is also the default. Example: a tag
        // shown through changeFunction with disp type 2 hides the bar.
        if(fragmentNameResolver.isFunctionTag(name) ) {
            final Bundle args = fragment.i();
            int dispType = (args != null) ?
                    args.getInt("com.draratro.songpal.FUNCTION_DISP_TYPE", 1)
                    : 1;
            if(dispType == 1){
                setPowerBarVisible(true);
            }
            else {
                setPowerBarVisible(false);
            }
        }
        else {
            setPowerBarVisible(false);
        }
    }

    /**
     * Handles menu id 2131362104. A sticky INTERRUPT or LAUNCH broadcast carrying an invalid
     * function sends the user to source select and returns false. In stack 3 the last entry is
     * unwound and true is returned. Otherwise the controller's current function is switched to,
     * and true is returned only if a switch happened.
     */
    final boolean applyCurrentFunction() {
        boolean flag;
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.songpal.action.INTERRUPT");
        filter.addAction("com.draratro.songpal.action.LAUNCH");

        // registerReceiver with a null receiver returns the current sticky broadcast matching the
        // filter, or null, and registers nothing.
        final Intent intent = registerReceiver(null, filter);
        if(intent != null){
            final FunctionExtra fExtra = (FunctionExtra)intent
                    .getSerializableExtra("com.draratro.songpal.control.CurrentDeviceController.EXTRA_FUNCTION");
            if (!getFunctionController().isValidFunction(fExtra)) {
                goToSourceSelect();
                return false;
            }
        }

        if(currentStack == 3){
            final int count = i_().d();
            if (count > 0) {
                final q fm = i_();

                final r Entry = fm.b(count - 1);
                Entry.e();
                fm.a(Entry.e(), 1);
           }
           flag = true;
        } else {
            final FunctionItem item = getFunctionController().getCurrentFunction();
            if(item != null){
                final Bundle arg;

                final String session_tag;
                // No source type: fall back to Bluetooth audio.
                if (item.getSourceType() == 0) {
                    arg = new Bundle();
                    arg.putInt("com.draratro.songpal.FUNC_CHANGE_SOURCE_TYPE", 17);
                    arg.putString("com.draratro.songpal.FUNC_CHANGE_SOURCE_NAME",
                            getString(2131558499));
                    arg.putInt("com.draratro.songpal.FUNC_CHANGE_DISP_TYPE", 1);
                    session_tag = "service:com.draratro:songpal:btaudio";
                } else {
                    arg = createFunctionBundle(item);
                    arg.putInt("com.draratro.songpal.FUNC_CHANGE_DISP_TYPE", 1);
                    arg.putBoolean("com.draratro.songpal.FUNC_ENABLE_OPERATION",
                            item.isOperationEnabled());
                    session_tag = FragmentNameResolver.toSourceId(item);
                }
                // prepareFunctionChange runs even when the tag matches and no switch follows.
                getFunctionController().prepareFunctionChange();
                if (currentFragmentTag != null
                        && session_tag != null
                        && currentFragmentTag.equals(session_tag)) {
                    flag = false;
                } else {
                    switchFunction(session_tag, arg);
                    flag = true;
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public void switchFunction(final String functionTag, final Bundle args) {
        changeFunction(functionTag, args, true);
    }

    /**
     * Maps a function tag to a fragment class and shows it. FUNC_CHANGE_DISP_TYPE defaults to 3
     * when absent, and every value except 2 becomes FUNCTION_DISP_TYPE 1. Example: a bundle
     * without the key gives 3, then 1, so the power bar shows. The caller's Bundle is modified and
     * handed to the fragment.
     */
    public void changeFunction(final String functionTag,
            final Bundle args, final boolean popBackStack) {
        int dispType = args.getInt("com.draratro.songpal.FUNC_CHANGE_DISP_TYPE", 3);

        if( functionTag == "service:com.draratro:songpal:play" ||
            functionTag == "service:com.draratro:songpal:startactivity" ) {
            return;
        }

        // Leaving a function goes back to source select and hides the power bar regardless of the
        // arguments.
        if(functionTag == "service:com.draratro:songpal:sourceselect") {
            // exit function
            showSourceSelectFragment();
            setPowerBarVisible(false);
        }
        else {
            String key = functionTag;
            // Any tag containing the devicesettings string is looked up and shown under the bare
            // devicesettings key, while the full tag becomes the session name and
            // currentOrgFragmentTag.
            if(functionTag.contains("service:com.draratro:songpal:devicesettings")) {
                key = "service:com.draratro:songpal:devicesettings";
            }
            // A key with no known class name does nothing. The fragment built from the class name
            // must be a SongpalFragment, or the cast below throws.
            if (fragmentNameResolver.getFragmentClassName(key) != null) {
                final String sessionName = functionTag;
                final Fragment fragment = Fragment.a(this, fragmentNameResolver.getFragmentClassName(key));
                ((SongpalFragment)fragment).setSessionName(sessionName);
                if (dispType == 1) {
                    args.putInt("com.draratro.songpal.FUNCTION_DISP_TYPE", 1);
                } else if (dispType == 2) {
                    args.putInt("com.draratro.songpal.FUNCTION_DISP_TYPE", 2);
                } else {
                    args.putInt("com.draratro.songpal.FUNCTION_DISP_TYPE", 1);
                }
                fragment.g(args);

                showFragment(fragment, key, sessionName, popBackStack);
            }
        }
    }
    /**
     * Update changed device selection icon
     *
     * @param oldTag
     *            : Previous function tag.
     * @param newTag
     *            : Current function tag.
     */
    private void updateDeviceSelection(final String oldTag, final String newTag) {
        // Reports stack changes to the device state notifier: the first argument is 1 with the
        // stack being left and 2 with the stack being entered, the same pairing saveDeviceState
        // and sendDeviceStateUpdate use. Moving between two function tags reports nothing;
        // entering a function from elsewhere reports only the stack left. Example: from a setting
        // tag (2) to an option tag (4) sends (1, 2) then (2, 4).
        try {
            if (fragmentNameResolver.isFunctionTag(newTag)) {
                if (!fragmentNameResolver.isFunctionTag(oldTag)) {
                    final int oldStack = getFunctionStackType(oldTag);
                    getDeviceStateNotifier().setStackState(1, oldStack);
                }
            } else {
                final int newStack = getFunctionStackType(newTag);
                final int oldStack = getFunctionStackType(oldTag);
                if (oldStack != -1) {
                    getDeviceStateNotifier().setStackState(1, oldStack);
                }
                if (newStack != -1) {
                    getDeviceStateNotifier().setStackState(2, newStack);
                }
            }

        } catch (NullPointerException e) {
            // state holder not available yet; nothing to update
        }
    }

    /**
     * Reports only moves into or out of stack 3, where entering wins when both apply, and returns
     * whether a report was sent.
     */
    private boolean updateStackState(final int oldStack, final int currentStack) {
        if (currentStack == 3) {
            getDeviceStateNotifier().setStackState(2, 3);
            return true;
        } else if (oldStack == 3) {
            getDeviceStateNotifier().setStackState(1, 3);
            return true;
        }
        return false;
    }

    /**
     * Sets the subtitle, prefixed with the main device name in group mode.
     *
     * @param subTitle subtitle text
     */
    private void setSubtitle(final String subTitle) {
        // In group mode the subtitle is prefixed with the name of device 0 in parentheses.
        // Example: device "Living" and subtitle "Radio" give "(Living)Radio"; an empty device name
        // leaves "Radio".
        final TextView subTitleText = (TextView) b_().a().findViewById(2131361893);
        String title = subTitle;
        final FunctionController ctrlInstance = getFunctionController();
        if (ctrlInstance.isGroupMode()) {
            final String functionName = ctrlInstance.getDeviceName(
                    getApplicationContext(), 0);
            if (!TextUtils.isEmpty(functionName)) {
                title = String.format("(%s)%s", functionName, title);
            }
        }
        subTitleText.setText(title);
    }

    /**
     * Sets the title text and its size.
     *
     * @param title title text
     * @param needMarquee true to use the smaller text size
     */
    private void setTitleText(final String title, final boolean needMarquee) {
        // The needMarquee flag only selects between two dimension resources for the size;
        // hideTitle passes true and showTitle passes false.
        final TextView titleText = (TextView) b_().a().findViewById(2131361892);
        if (needMarquee) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(2131165227));

        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(2131165226));

        }
        titleText.setText(title);
    }

    @Override
    public void showTitle(final String title) {
        setTitleText(title, false);
        final TextView subTitleText = (TextView) b_().a().findViewById(2131361893);
        subTitleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle(final String title) {
        setTitleText(title, true);
        final TextView subTitleText = (TextView) b_().a().findViewById(2131361893);
        subTitleText.setVisibility(View.GONE);
    }

    /**
     * Each step below returns once it handles the key, so moving a step changes which screen gets
     * the back key first. While the startup PlaybackFragment has o() true, back either finishes
     * the activity or is dropped, and never reaches the later steps.
     */
    @Override
    public void onBackPressed() {
        if (menuDrawer.b()) {
            closeDrawerMenu();
            return;
        }

        // Order is important to handle back key.
        final PlaybackFragment fragment = (PlaybackFragment)
                i_().a(FUNCTION_FRAGMENT_TAG);
        if(fragment != null && fragment.o()) {
            if(fragment.shouldFinishOnBack()){
                finish();
            }
            return;
        }

        final DrawerGuideFragment dfragment = (DrawerGuideFragment)
                i_().a("DRAWER_GUIDE");
        if(dfragment != null && dfragment.o()) {
            if(!dfragment.onBackKeyPressed() ) {
                super.onBackPressed();
            }
            return;
        }

        // With a non-zero i_().d() count, a DeviceSettingFragment whose p() is false gets the key
        // first. The loop then calls super.onBackPressed only when the entry at the last index has
        // a non-empty name from e().
        if (i_().d() != 0) {
            final DeviceSettingFragment settingsFragment = (DeviceSettingFragment) i_()
                    .a(DeviceSettingFragment.class.getName());
            if (settingsFragment != null && !settingsFragment.p()) {
                if(!settingsFragment.handleBackPressed()) {
                    super.onBackPressed();
                }
                return;
            }

            for (int i = 0; i < i_().d(); i++) {
                final String senderName = i_().b(i).e();
                if (!TextUtils.isEmpty(senderName)
                        && senderName.equals((String) senderName)) {
                    if (i == i_().d() - 1) {
                        super.onBackPressed();
                        return;
                    }
                }
            } // for i

        } // if stack count !=0

        if (getCurrentFragment() != null && getCurrentFragment() instanceof MenuSource
                && getCurrentFragment().handleBackPressed()) {
            return;
        }
        // Default back behaviour applies only on select tags other than deviceselect; every other
        // screen returns to source select.
        if (fragmentNameResolver.isSelectTag(currentFragmentTag)
                && !currentFragmentTag.equals("service:com.draratro:songpal:deviceselect")) {
            super.onBackPressed();
        } else {
            showFragment(new SourceSelectFragment(), "service:com.draratro:songpal:sourceselect",
                    "service:com.draratro:songpal:sourceselect", true);
        }
    }

    /**
     * The source-select icon (true) shows only on select tags other than deviceselect and never in
     * stack 3. Example: a select tag in stack 3 first sets true and is then overridden to false.
     */
    final void updateActionBarState() {
        if (!fragmentNameResolver.isSelectTag(currentFragmentTag)) {
            setHomeIcon(false);
        } else {
            if(currentFragmentTag.equals("service:com.draratro:songpal:deviceselect")) {
                setHomeIcon(false);
            }
            else {
                setHomeIcon(true);
            }
        }
        // Show "Back" icon for function stack.
        if (currentStack == 3) {
            setHomeIcon(false);
        }
    }

    /**
     * Set the home icon.
     *
     * @param state
     *            true source select icon to display, false back icon to display
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setHomeIcon(final boolean state) {
        // Finds the home icon as the first child of android.R.id.home's parent, or by id
        // 2131361859 when that view is absent or on API levels before HONEYCOMB. True sets
        // drawable 2130837817; false reads theme attribute 2130771993 and, if it resolves to 0,
        // tries homeAsUpIndicator on HONEYCOMB and above. A missing view only logs the
        // NullPointerException.
        try {
            ImageView view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final View homeView = findViewById(android.R.id.home);
                if (homeView == null) {
                    view = (ImageView) findViewById(2131361859);
                } else {
                    view = (ImageView) ((ViewGroup) homeView.getParent()).getChildAt(0);
                }
            } else {
                view = (ImageView) findViewById(2131361859);
            }
            final int res;
            if (state) {
                res = 2130837817;
            } else {
                final int[] attrs = new int[] {
                    2130771993
                };
                TypedArray ta = obtainStyledAttributes(attrs);
                int backResId = ta.getResourceId(0, 0);
                ta.recycle();
                if (backResId == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        final int[] attrs2 = new int[] {
                            android.R.attr.homeAsUpIndicator
                        };
                        ta = obtainStyledAttributes(attrs2);
                        backResId = ta.getResourceId(0, 0);
                        ta.recycle();
                    } else {
                        final int[] attrs3 = new int[] {
                            2130771993
                        };
                        ta = obtainStyledAttributes(attrs3);
                        backResId = ta.getResourceId(0, 0);
                        ta.recycle();
                    }
                }
                res = backResId;
            }
            view.setImageResource(res);
        } catch (final NullPointerException e) {
            // view is null , do nothing
            e.printStackTrace();
        }
    }

    /**
     * True when the state has any of modes 0 to 4 and the controller reports a connection; a
     * missing controller or state gives false.
     */
    final boolean hasActiveFunction() {
        try {
            final FunctionState fs = getFunctionController().getFunctionState();
            if (fs.hasMode(0) ||
                fs.hasMode(3) ||
                fs.hasMode(2) ||
                fs.hasMode(1) ||
                fs.hasMode(4)) {
                if( getFunctionController().isConnected() ) {
                    return true;
                }
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setDrawerEnabled(final boolean active) {
        // menuDrawer gets touch mode 0 when disabled and 1 when enabled; onCreate starts it at 0
        // before anything enables it.
        if(!active) {
            menuDrawer.setTouchMode(0);
        } else {
            menuDrawer.setTouchMode(1);
        }
        menuDrawer.setEnabled(active);
    }

    /**
     * Sends the entered-stack report (2) for the current tag, skipping plain function tags (-1).
     */
    private void sendDeviceStateUpdate() {
        try {
            final int state = getFunctionStackType(currentFragmentTag);
            if (state != -1) {
                getDeviceStateNotifier().setStackState(
                        2,
                        state);
            }
        } catch (NullPointerException e) {
            // do nothing
        }
    }

    /**
     * Sends the left-stack report (1) for the current tag; onPause calls it unless the activity is
     * finishing or only rotating.
     */
    private void saveDeviceState() {
        try {
            final int oldState = getFunctionStackType(currentFragmentTag);
            if (oldState != -1) {
                getDeviceStateNotifier().setStackState(
                        1,
                        oldState);
            }
        } catch (NullPointerException e) {
            // do nothing
        }
    }

    public boolean isFunctionOrDeviceSelect(final String tag) {
        return (fragmentNameResolver.isFunctionTag(tag) || fragmentNameResolver.isSelectTag(tag));
    }

    /**
     * Like showFunctionFragmentWithExtras, but passes false for popBackStack, so the function
     * stack is not unwound first. A content id adds the DLNA title and id to the arguments.
     */
    private void showFunctionFragment(FunctionItem fItem) {
        final Bundle arg = createFunctionBundle(fItem);

        String id = fItem.getContentId();
        if(!TextUtils.isEmpty(id)){
            arg.putString(DlnaCdsStore.TITLE,fItem.getName(getApplicationContext()));
            arg.putString(DlnaCdsStore.ID, id);
        }
        arg.putInt("com.draratro.songpal.FUNC_CHANGE_DISP_TYPE", 1);
        changeFunction(FragmentNameResolver.toSourceId(fItem), arg, false);

    }

    /**
     * True when factor 0 is set and the controller is not in group mode; handleSourceChange calls
     * it only after factor 0 is already known, so there it depends on group mode alone.
     */
    private boolean isPowerOn(final FunctionState fs) {
        try {
            final FunctionController ctrlInstance = getFunctionController();
            if (fs.hasFactor(0)
                    && !ctrlInstance.isGroupMode()) {
                return true;
            }
        } catch (NullPointerException e) {
            // state not available
        }

        return false;
    }

    /**
     * Returns false only when command state 0 equals 0; any other value or a missing state gives
     * true.
     */
    private boolean isNotPlayingMode(final FunctionState fs) {
        try {
            if (fs.getCommandState(0) == 0) {
                return false;
            } else {
                return true;
            }
        } catch (NullPointerException e) {
            // state not available
        }
        return true;
    }

    /**
     * Decides whether onCreateOptionsMenu inflates the source menu. The first factor present
     * decides: 0 by power state, then 3 by command state, then 2 or 5 always true. Example:
     * factors 0 and 2 together in group mode give false, because factor 0 is checked first.
     */
    private boolean handleSourceChange(final FunctionState fs) {
        if (fs.hasFactor(0)) {
            return isPowerOn(fs);
        }
        if (fs.hasFactor(3)) {
            return isNotPlayingMode(fs);
        }
        if (fs.hasFactor(2)
                || fs.hasFactor(5)) {
            return true;
        }
        return false;
    }

    /**
     * Handles ids 500 to 499 plus the list size, as assigned in addOptionMenuItems; any id in that
     * range counts as handled, even for types with no action. Example: with three options, id 501
     * selects index 1 and id 503 falls through to onOptionsItemSelected.
     */
    private boolean handleOptionMenuItem(final MenuItem menuItem) {
        try {
            final MusicList musicList = getFunctionController().getOptionList();
            if (musicList != null) {
                final ArrayList<MusicItem> list = musicList.getItems();
                if (list != null) {
                    final int size = list.size();
                    if (menuItem.getItemId() >= 500 && menuItem.getItemId() < 500 + size) {
                        final MusicItem musicItem = list.get(menuItem.getItemId() - 500);
                        switch (musicItem.getType()) {
                            case 0:
                            case 6:
                            case 8:
                            case 16:
                            case 22:
                            case 33:
                                showOptionFragment(musicItem);
                                break;
                            case 1:
                            case 17:
                                removeMenuEntry(musicItem);
                                break;
                            case 2:
                            case 18:
                                // Only states 0 and 1 toggle; any other state stays as it is, but
                                // the entry update is still sent.
                                if (musicItem.getState() == 0) {
                                    musicItem.setState(1);
                                    menuItem.setChecked(false);
                                } else if (musicItem.getState() == 1) {
                                    musicItem.setState(0);
                                    menuItem.setChecked(true);
                                }
                                updateMenuEntry(musicItem);
                                break;
                            case 4:
                            case 20:
                                addMenuEntry(musicItem);
                                break;
                            case 5:
                            case 21:
                                deleteMenuEntry(musicItem);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                }
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The fragment is shown only while the service is bound, but onFunctionApplied is called for
     * any non-null item.
     */
    private void handleFunctionChange(final FunctionItem kind) {
        if (kind != null) {
            if (isServiceBound()) {
                showFunctionFragmentWithExtras(kind);
            }
            getFunctionController().onFunctionApplied();
        }
    }

    /**
     * Uses switchFunction, so unlike showFunctionFragment the function stack is unwound before the
     * function fragment appears.
     */
    private void showFunctionFragmentWithExtras(final FunctionItem item) {
        final Bundle arg = createFunctionBundle(item);
        /* Add presets list */
        final String id = item.getContentId();
        if (!TextUtils.isEmpty(id)) {
            arg.putString(DlnaCdsStore.TITLE, item.getName(getApplicationContext()));
            arg.putString(DlnaCdsStore.ID, id);
        }
        arg.putInt("com.draratro.songpal.FUNC_CHANGE_DISP_TYPE", 1);
        String tag = FragmentNameResolver.toSourceId(item);
        switchFunction(tag, arg);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Option items are matched first; their ids start at 500, above the fixed ids 2 and 3 in
        // the switch below.
        if (handleOptionMenuItem(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case 2:
                final ae transNotification = i_().a();
                transNotification.a(new SettingsFragment(), null);
                transNotification.a((String)null);
                transNotification.c();
                return true;

            case 3:
                final ae transACS = i_().a();
                transACS.a(new SettingsDetailFragment(), null);
                transACS.a((String)null);
                transACS.c();
                return true;

            case android.R.id.home:
            case 2131361818:
                return handleHomeAction();

            // Refresh falls through to the shared return true after the switch.
            case 2131361846:
                getFunctionController().refresh();
                break;

            case 2131362104:
                return applyCurrentFunction();

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Stack 3 always goes back. On a non-select tag, drawer states 0 and 1 go back and any other
     * state closes the drawer. On a select tag, menuDrawer.i() runs after an optional back press
     * for the startup fragment. Always reports the item as handled.
     */
    private boolean handleHomeAction(){
        if (currentStack == 3){
            onBackPressed();
        } else if (!fragmentNameResolver.isSelectTag(currentFragmentTag)) {
            if (menuDrawer.getDrawerState() == 0
                    || menuDrawer.getDrawerState() == 1) {
                onBackPressed();
            } else {
                closeDrawerMenu();
            }
        } else {
            if (isFunctionFragmentVisible()) {
                onBackPressed();
            }
            menuDrawer.i();
        }
        return true;
    }

    /**
     * Check if option should be shown.
     *
     * @return true if option should be shown
     */
    private boolean shouldShowOptionMenu() {
        // Hidden while the startup fragment is visible or the function state is missing or
        // inactive; the conditions are checked in order, so a null controller or state returns
        // false without throwing.
        boolean ret = false;
        // Ignore menu create while the startup fragment is shown
        if (!isFunctionFragmentVisible()
                && getFunctionController() != null
                && getFunctionController().getFunctionState() != null
                && !getFunctionController().getFunctionState().isInactive()) {
            ret = true;
        }
        return ret;
    }

    private boolean isTopLevelFragment() {
        return !(fragmentNameResolver.isOptionTag(currentFragmentTag) ||
                 fragmentNameResolver.isFunctionStackTag(currentFragmentTag) ||
                 fragmentNameResolver.isSettingTag(currentFragmentTag) ||
                 isInFunctionStack());
    }

    /**
     * Show Source Option Menu
     *
     * @return true if option should be shown
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true whenever the state allows a menu, even if neither the source menu nor the
        // option items get added. Option items appear only on top-level screens, not in option,
        // setting or function-stack views.
        if(!shouldShowOptionMenu() ) {
            return false;
        }
        if( handleSourceChange(getFunctionController().getFunctionState())){
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(2131689476, menu);
        }

        if (isTopLevelFragment()) {
            addOptionMenuItems(menu);
        }
        return true;
    }

    @Override
    public MenuList getFunctionListener() {
        return null;
    }

    public MenuEntry createFunctionList() {
        return MenuEntry.create("FunctionList",
                "FunctionList", 0, "");
    }

    @Override
    public void showSourceSelectPage() {
        showSourceSelectFragment();
    }

    @Override
    public android.support.v7.a.a getActionBarCompat() {
        return b_();
    }

    @Override
    public ServiceAccessor getServiceAccessor() {
        return obtainServiceAccessor();
    }

    @Override
    public void setPowerBarVisible(boolean visible) {
        // Without the PlayerPagerHost, visibility requests are dropped.
        PlayerPagerHost host = (PlayerPagerHost)i_()
        .a(PlayerPagerHost.class.getName());

        if(host != null){
            host.setPowerBarVisible(visible);
        }
    }

    private void showPowerOffNotification(boolean show){
        // Posts only when powerNotification.isAvailable() is true; a hide request before any show
        // does nothing.
        if (show) {
            if (powerNotification == null) {
                powerNotification = new PowerNotification(getApplicationContext());
            }
            if (powerNotification.isAvailable()) {
                final NotificationItem noticeItem = powerNotification
                        .createItem("Power OFF", null, 3);
                noticeItem.setSubText("ZONE POWER OFF");
                noticeItem.setText(getString(2131558440));
                noticeItem.setPriority(0);
                powerNotification.post(noticeItem);
                powerNotification.show();
            }
        } else {
            if(powerNotification != null) {
                powerNotification.hide();
            }
        }
    }

    @Override
    public void disconnectAllDevices() {
        // Removes from the controller each device whose state is inactive; active devices are left
        // in place.
        removeConnectedDevices();
    }

    private boolean isPagerShown() {
        final PlayerPagerHost pagerfragment = (PlayerPagerHost)i_()
                .a(PlayerPagerHost.class.getName());
        if(pagerfragment != null){
            return pagerfragment.isPagerShown();
        }
        return false;
    }

    private void removeConnectedDevices(){
        for (FunctionState deviceItem : (ArrayList<FunctionState>) getDeviceManager().getDevices()) {
            if(deviceItem.isInactive()){
                getFunctionController().removeDevice(deviceItem);
            }
        }
    }

    @Override
    public void closeDrawerIfOpen() {
        // Closes the drawer whenever menuDrawer exists, without checking the drawer state first;
        // the null check covers calls after onDestroy.
        if (menuDrawer != null) {
            closeDrawerMenu();
        }
    }

    private void popOptionStack(){
        // Applies i_().c() only while currentStack is 4; event 1 calls this before starting the
        // service.
        if (currentStack == 4) {
            i_().c();
        }
    }

    /**
     * Runs from onResumeSetup or onServiceBound once the service is available: it attaches the
     * listeners, sets the subtitle, finishes a pending startup and then routes the current intent.
     * Any NullPointerException inside the try skips the remaining steps silently. The steps after
     * the try always run, and resetIntent there keeps the same intent from being handled on the
     * next resume.
     */
    private void handleActionActivity() {
        FunctionItem restoreItem = null;

        Logger.debug(TAG,"onActionActivity");
        try {
            menuPresenter.start();

            functionChangeListener = new FunctionChangeListener(this);
            getFunctionNotifier().addListener(functionChangeListener);

            getFunctionController().addServiceListener(serviceListener);
            final MusicList optionList = getFunctionController().getOptionList();
            if (optionList != null) {
                optionList.addListener(functionStateListener);
            }

            // When in stack 3 or during startup, the fragment under currentFragmentTag goes
            // through a(), b(fragment) and d() of i_().
            if (isInFunctionStack() || isFunctionFragmentVisible()) {
                final q fragmentManager = i_();
                final Fragment fragment = fragmentManager
                        .a(currentFragmentTag);
                if (fragment != null) {
                    fragmentManager
                            .a()
                            .b(fragment)
                            .d();
                }
            }
            final FunctionState fs = getFunctionController().getFunctionState();
            if (fs.isInactive()) {
                setSubtitle(getString(2131558479));
            } else {
                setSubtitle(fs.getDeviceName());
            }

            if (isStartupPending()) {
                AppPrefs.setStartupFinished(getApplicationContext(), true);
                enterMainMode();
                startUpHold = false;
            }

            final Intent intent = getIntent();
            // Launcher-on and a MAIN intent seen by onNewIntent both lead to source select; the
            // flag is cleared so only one resume consumes it.
            if (isLauncherOnIntent(intent) || returnedFromNewIntent) {
                goToSourceSelect();
                returnedFromNewIntent = false;
            } else if (isInterruptIntent(intent) || isLaunchIntent(intent)){

                // If the intent has no extras, no function extra is read and no function change
                // happens for this intent.
                final Bundle extras = intent.getExtras();
                FunctionExtra fExtra = null;
                /* Get incoming intent */
                try {
                    fExtra = (extras == null) ? null : (FunctionExtra) extras
                            .get("com.draratro.songpal.control.CurrentDeviceController.EXTRA_FUNCTION");
                    if (fExtra != null) {
                        restoreItem = fExtra.getFunctionItem();
                    }
                } catch (final ClassCastException e) {
                    Logger.debug(TAG, "EXTRA_FUNCTION Bundle Function Cast Error ");
                }

                // An extra whose device id differs from the current function's device re-applies
                // the controller's current function instead. A valid extra on the same device is
                // applied and reported to the pager; otherwise source select opens.
                if (restoreItem != null) {
                    final FunctionItem item = getFunctionController().getCurrentFunction();
                    if (item != null && restoreItem.getDeviceId() != item.getDeviceId()) {
                        handleFunctionChange(getFunctionController().getCurrentFunction());
                     } else if (getFunctionController().isValidFunction(fExtra)) {
                         handleFunctionChange(fExtra.getFunctionItem());
                         changeFunctionSource(fExtra.getFunctionItem());
                     } else {
                         goToSourceSelect();
                     }
                }
            } else {
                // With no launch intent and a function tag showing, an inactive state goes to
                // source select. Otherwise a sticky INTERRUPT or LAUNCH broadcast is handed to
                // uiHandler as message 19 when the service is bound, and without one the restored
                // function is shown when the controller has it.
                if (fragmentNameResolver.isFunctionTag(currentFragmentTag)) {
                    if (fs.isInactive()) {
                        goToSourceSelect();
                    } else {
                        final IntentFilter filter = new IntentFilter();
                        filter.addAction("com.draratro.songpal.action.INTERRUPT");
                        filter.addAction("com.draratro.songpal.action.LAUNCH");
                        final Intent existingIntent = registerReceiver(null, filter);

                        if(existingIntent != null){
                            final FunctionExtra fExtra = (FunctionExtra)existingIntent
                                    .getSerializableExtra("com.draratro.songpal.control.CurrentDeviceController.EXTRA_FUNCTION");
                            if (isServiceBound()) {
                                uiHandler.obtainMessage(19, fExtra).sendToTarget();
                            }
                        } else {
                            final FunctionItem rFunction = getFunctionController().getRestoredFunction();
                            if ( currentFragmentTag == null && rFunction != null) {
                                showFunctionFragment(rFunction);
                            } else if (rFunction != null) {
                                showFunctionFragment(rFunction);
                            }
                        }
                    }
                } else {
                    sendDeviceStateUpdate();
                }
            }
        } catch (final NullPointerException e) {
            // ignored
        }
        resetIntent();

        c_();
        // A null current function here reports the "unknown" tag with source type 255 through
        // changeFunctionSource.
        changeFunctionSource(getFunctionController().getCurrentFunction() );

        if (!fragmentNameResolver.isFunctionTag(currentFragmentTag)) {
            setPowerBarVisible(false);
        }
    }

    @Override
    public void onServiceStateRestored(Bundle stateBundle) {
    }

    /**
     * When not resumed, nothing is handled here; onResumeSetup runs handleActionActivity later
     * when isServiceReady() is true.
     */
    @Override
    public void onServiceBound(AudioCompService service) {
        super.onServiceBound(service);
        Logger.trace(TAG, "OnServiceConnected");
        if(isActivityResumed()){
            handleActionActivity();
        }
    }

    /**
     * Logger is initialised before super.onCreate so that it is ready for logging from this point
     * on. The service starts here only after initial setup; first runs start it through event 1.
     * Fresh starts build the fragments, and restarts restore the container visibility and intent
     * from the saved state.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        Logger.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        if (AppPrefs.isInitialSetupDone(getApplicationContext())) {
            startAudioService();
        }
        menuPresenter = new MenuPresenter(this);
        uiHandler = new UiHandler(this);
        fragmentLifecycleCallbacks = new FragmentLifecycleCallbacks(this);
        fragmentNameResolver = new FragmentNameResolver();
        currentFragmentTag = "";
        currentOrgFragmentTag = "";
        serviceListener = new ServiceListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        menuDrawer = MenuDrawer.a(this, 1, net.simonvt.menudrawer.u.LEFT);
        menuDrawer.setContentView(2130903067);
        menuDrawer.setMenuView(2130903096);
        menuDrawer.setTouchMode(0);

        int menuSize;
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE and uses a fixed dimension;
        // otherwise the drawer is the screen width minus a margin. Example: a 1080 px width and a
        // 120 px margin give a 960 px drawer.
        if (getResources().getConfiguration().orientation == 2) {
            menuSize = getResources().getDimensionPixelSize(2131165269);
        } else {
            final WindowManager windowManager = (WindowManager) getSystemService("window");
            final Display display = windowManager.getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            float width;
            // Display.getSize exists from API 13; older levels read the deprecated getWidth.
            if (Build.VERSION.SDK_INT >= 13) {
                final Point point = new Point();
                display.getSize(point);
                width = point.x;
            } else {
                width = display.getWidth();
            }
            menuSize = (int) (width - getResources().getDimensionPixelSize(2131165271));
        }
        menuDrawer.setMenuSize(menuSize);
        menuDrawer.setDropShadowSize(getResources().getDimensionPixelSize(2131165270));
        menuDrawer.setDropShadow(2130837541);
        menuDrawer.setBackgroundColor(getResources().getColor(2131296289));
        menuDrawer.setOnDrawerStateChangeListener(new DrawerStateListener(this));

        // Must run after setContentView on the drawer, because the drawer fragment is looked up by
        // view id.
        drawerFragment = (AudioCompDrawerFragment) i_().a(2131361946);
        drawerFragment.refreshMenu();

        if (savedInstanceState == null) {
            initFragments();
        } else {
            final int stack = savedInstanceState.getInt("CURRENT_STACK");
            final View container = findViewById(2131361895);
            // Only stacks 0 and 3 keep the content view visible, the same rule
            // onRestoreInstanceState applies.
            if (stack != 0 && stack != 3) {
                container.setVisibility(View.INVISIBLE);
            } else {
                container.setVisibility(View.VISIBLE);
            }
            final Intent savedIntent = (Intent) savedInstanceState.getParcelable("CURRENT_INTENT");
            if (savedIntent == null) {
                resetIntent();
            } else {
                setIntent(savedIntent);
            }
        }
        b_().a(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected  void onPause() {
        // Drops pending uiHandler messages so that a queued message 19 cannot run while paused.
        // The two branches mirror onResume: both unregister the lifecycle callbacks, and only
        // after initial setup are the receiver and the listeners removed.
        Logger.debug(TAG, "onPause");
        uiHandler.removeCallbacksAndMessages(null);

        // Add log
        final AudioCompApplication appInstance =
                (AudioCompApplication)getApplicationContext();
        if (appInstance != null) {
            Logger.debug(TAG, "addStopLog");
            appInstance.logStop();
        }

        // Before initial setup is done, onResumeSetup never ran. There is then no receiver or
        // service listener to remove here, only the lifecycle callbacks registered in onResume.
        if (!AppPrefs.isInitialSetupDone(getApplicationContext())) {
            i_().b(fragmentLifecycleCallbacks);
            super.onPause();
        } else {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the catch then also skips the listener removal and saveDeviceState
                // below.
                unregisterReceiver(stackReceiver);

                if (isServiceBound()) {
                    getFunctionController().removeServiceListener(serviceListener);
                    final MusicList optionList = getFunctionController().getOptionList();
                    if (optionList != null) {
                        optionList.removeListener(functionStateListener);
                    }
                    getFunctionNotifier().removeListener(functionChangeListener);
                    menuPresenter.stop();
                }

                // Rotation recreates the activity and restores the saved stack, so the left-stack
                // report is skipped for orientation changes and when finishing.
                if(!isFinishing() && (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
                    saveDeviceState();
                }
            }
            catch(IllegalArgumentException e) {
                e.printStackTrace();
            }

            i_().b(fragmentLifecycleCallbacks);

            super.onPause();
        }
    }

    /**
     * Releases the presenter, the notification and the resolver, then clears the references;
     * closeDrawerIfOpen and refreshDrawerFragment check for null, while other methods would throw
     * if called afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        menuPresenter.release();
        if (powerNotification != null) {
            powerNotification.release();
        }
        fragmentNameResolver.release();
        drawerFragment = null;
        menuDrawer = null;
        uiHandler = null;
        powerNotification = null;
        fragmentNameResolver = null;
    }

    /**
     * Intents relaunched from history and intents without an action are ignored. LAUNCHER.ON and
     * LAUNCH replace the stored intent for handleActionActivity, MAIN only sets
     * returnedFromNewIntent, and any other action, INTERRUPT included, leaves getIntent()
     * unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent");
        final String action = intent.getAction();
        Logger.debug(TAG, String.format("onNewIntent action=%s", action));
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                && !TextUtils.isEmpty(action)) {
            if (action.equals("com.draratro.songpal.action.LAUNCHER.ON")) {
                setIntent(intent);
            } else if (action.equals(Intent.ACTION_MAIN)) {
                returnedFromNewIntent = true;
            } else if (action.equals("com.draratro.songpal.action.LAUNCH")) {
                setIntent(intent);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected  void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Android calls this after onCreate and before onResume, so the restored tag and stack are
        // in place before onResumeSetup reads them.
        super.onRestoreInstanceState(savedInstanceState);
        currentFragmentTag = savedInstanceState.getString("CURRENT_FRAGMENT_TAG");
        currentOrgFragmentTag = savedInstanceState.getString("CURRENT_ORG_FRAGMENT_TAG");
        currentStack = savedInstanceState.getInt("CURRENT_STACK");
        optionModeRestoreMinicon = savedInstanceState.getBoolean("OPTION_MODE_RESTORE_MINICON", false);
        startUpHold = savedInstanceState.getBoolean("START_UP_HOLD", false);

        Logger.debug(TAG, "onRestoreInstanceState");

        if (currentStack != 0 && currentStack != 3) {
            findViewById(2131361895).setVisibility(
                    View.INVISIBLE);
        } else {
            findViewById(2131361895).setVisibility(
                    View.VISIBLE);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Lifecycle callbacks are registered on every resume, but the receiver, service hooks and
        // routing wait for initial setup, matching the split in onPause.
        super.onResume();
        Logger.debug(TAG, "onResume");

        // Add log
        final AudioCompApplication appInstance =
                (AudioCompApplication)getApplicationContext();
        if (appInstance != null) {
            Logger.debug(TAG, "addStartLog");
            appInstance.logStart();
        }

        i_().a(fragmentLifecycleCallbacks);

        if (AppPrefs.isInitialSetupDone(getApplicationContext())) {
            onResumeSetup();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected  void onSaveInstanceState(final Bundle outState) {
        // Keys must match those read in onRestoreInstanceState and onCreate; the intent is saved
        // so that a pending launch survives recreation until resetIntent clears it.
        super.onSaveInstanceState(outState);
        outState.putString("CURRENT_FRAGMENT_TAG", currentFragmentTag);
        outState.putString("CURRENT_ORG_FRAGMENT_TAG",
                currentOrgFragmentTag);
        outState.putInt("CURRENT_STACK", currentStack);
        outState.putBoolean("OPTION_MODE_RESTORE_MINICON", optionModeRestoreMinicon);
        outState.putBoolean("START_UP_HOLD", startUpHold);
        outState.putParcelable("CURRENT_INTENT", getIntent());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        // Only a current fragment that is a SongpalFragment is told the user is leaving.
        super.onUserLeaveHint();

        final MenuSource currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof SongpalFragment) {
            ((SongpalFragment) currentFragment).onUserLeave();
        }
    }

    @Override
    public MenuSource getCurrentFragment() {
        // Returns the fragment registered under currentFragmentTag; with the initial "" tag or an
        // unknown tag the lookup may give null, which callers check.
        return (MenuSource) i_().a(currentFragmentTag);
    }

    public String getFunctionDisplayName(String functionTag) {
        return fragmentNameResolver.getDisplayName(functionTag);
    }
}
