/*
 * Runs a multi-screen Alexa setup flow in one container. The activity picks an ordered list of
 * screens from the launch intent's transition type and, for initial setup, from the device's Alexa
 * support flags. transitionIndex points into that list: presenters call onNext to advance, and
 * onBack, the toolbar and the system back key all go through handleBackKey to step back or finish.
 * No screen can be resolved until the services-bound bus event supplies the AlexaController. Every
 * displayed fragment gets a new presenter tied to the shared transition listener.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.AlexaInitialSetupLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * As a KeyProvider it lets registered KeyConsumer objects see each back key before the activity
 * navigates.
 */
public class AlexaInitialSetupActivity extends ScreenActivity implements KeyProvider {

    private static final String TAG = AlexaInitialSetupActivity.class.getSimpleName();

    /**
     * Define screen UIs.
     */
    private enum Screen {
        CONFIRMATION_BEFORE_SETUP,
        COUNTRY_SELECTION,
        LANGUAGE_SELECTION,
        FRIENDLY_NAME_SELECTION,
        /**
         * Reached inside initial setup. Back is ignored here, and its toolbar hides the navigation
         * icon.
         */
        FROM_SETUP_THINGS_TO_TRY,
        /**
         * Opened directly from settings as a single-screen flow, with the navigation icon shown.
         */
        FROM_SETTING_THINGS_TO_TRY,
        COMPLETED,
        /**
         * Has no fixed fragment: getDisplayedFragment chooses additional features, preferred
         * speaker or multiroom setup here, depending on device support.
         */
        COMPLETED_NEXT,
        PREFERRED_SPEAKER,
        MULTIROOM_SETUP
    }

    /**
     * Define the transition type.
     */
    public enum TransitionType {
        /**
         * Read from the launch intent as alexa_transition_type. Only INITIAL_SETUP maps to more
         * than one screen, and only INITIAL_SETUP starts and finishes initial setup on the
         * controller.
         */
        INITIAL_SETUP,
        SETTING_THINGS_TO_TRY,
        SETTING_PREFERRED_SPEAKER,
        SETTING_MULTIROOM_SETUP
    }

    /*
     * Screen for initial setup
     */
    private static final List<Screen> initialSetupScreens;
    static {
        // Chosen when isAlexaMasterSupported is false. It has friendly name and things-to-try
        // steps but no country selection.
        initialSetupScreens =
                Arrays.asList(
                        Screen.CONFIRMATION_BEFORE_SETUP,
                        Screen.LANGUAGE_SELECTION,
                        Screen.FRIENDLY_NAME_SELECTION,
                        Screen.FROM_SETUP_THINGS_TO_TRY,
                        Screen.COMPLETED,
                        Screen.COMPLETED_NEXT);
    }

    /*
     * Screen for country setup
     */
    private static final List<Screen> countrySetupScreens;
    static {
        // Chosen when isAlexaMasterSupported is true and isAlexaMrmSupported is false. The flow
        // ends at COMPLETED.
        countrySetupScreens =
                Arrays.asList(
                        Screen.CONFIRMATION_BEFORE_SETUP,
                        Screen.COUNTRY_SELECTION,
                        Screen.LANGUAGE_SELECTION,
                        Screen.COMPLETED);
    }

    /*
     * Screen for full setup
     */
    private static final List<Screen> fullSetupScreens;
    static {
        // Chosen when both flags are true. It is the country list followed by MULTIROOM_SETUP.
        fullSetupScreens =
                Arrays.asList(
                        Screen.CONFIRMATION_BEFORE_SETUP,
                        Screen.COUNTRY_SELECTION,
                        Screen.LANGUAGE_SELECTION,
                        Screen.COMPLETED,
                        Screen.MULTIROOM_SETUP);
    }

    /*
     * Screen for setting thing to try
     */
    private static final List<Screen> settingThingsToTryScreens =
            Collections.singletonList(Screen.FROM_SETTING_THINGS_TO_TRY);

    /*
     * Screens for preferred speaker setup
     */
    private static final List<Screen> preferredSpeakerScreens =
            Collections.singletonList(Screen.PREFERRED_SPEAKER);

    /*
     * Screens for multiroom setup
     */
    private static final List<Screen> multiroomScreens =
            Collections.singletonList(Screen.MULTIROOM_SETUP);

    /**
     * Guarded by synchronizing on the set itself in add, remove and handleBackKey. HashSet
     * iteration order is unspecified, so with several consumers the one asked first is not fixed.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();
    /**
     * Stays null until onSongPalServicesBound finds the device model. While it is null,
     * getScreenList returns null and no screen can be resolved.
     */
    private AlexaController alexaController;

    @Override
    public void removeKeyConsumer(KeyConsumer keyConsumer) {
        synchronized (keyConsumers) {
            keyConsumers.remove(keyConsumer);
        }
    }

    @Override
    public void addKeyConsumer(KeyConsumer keyConsumer) {
        synchronized (keyConsumers) {
            keyConsumers.add(keyConsumer);
        }
    }

    /**
     * Checks run in this order: key consumers first, then the initial-setup screens where back is
     * ignored, then a step back in the list or finish.
     */
    private void handleBackKey() {
        SpLog.debug(TAG, "handleBackKey");

        synchronized (keyConsumers) {
            for (KeyConsumer consumer : keyConsumers) {
                if (consumer.consumeKey()) {
                    return;
                }
            }
        }

        // During initial setup, back does nothing on the setup things-to-try screen. It also does
        // nothing on COMPLETED when master is supported, which covers the country and full lists.
        if (isInitialSetup()) {
            if (getCurrentScreen() == Screen.FROM_SETUP_THINGS_TO_TRY ||
                    (getCurrentScreen() == Screen.COMPLETED &&
                            alexaController.isAlexaMasterSupported())) {
                return;
            }
        }

        final FragmentManager fm = getSupportFragmentManager();
        // The index is lowered before the checks. For example, at index 2 of the country list
        // (LANGUAGE_SELECTION) it becomes 1, and COUNTRY_SELECTION is resolved next.
        transitionIndex--;

        // Finishes when the back stack is empty or the index falls to -1, as when back is pressed
        // on the first screen at index 0.
        if (fm.getBackStackEntryCount() > 0 && transitionIndex > -1) {
            final Screen toScreen = getCurrentScreen();

            if (toScreen == null) {
                return;
            }
            // Passes null things only to attach a new presenter and toolbar state for the screen
            // being returned to. popBackStackImmediate then brings back the fragment with that
            // tag.
            getDisplayedFragment(null, toScreen);
            fm.popBackStackImmediate();
        } else {
            finish();
        }
    }

    /**
     * Data binding object.
     */
    private AlexaInitialSetupLayoutBinding binding;
    /**
     * Listener for event delivery between presenter of each screen and activity
     */
    private ScreenTransitionListener screenTransitionListener = new ScreenTransitionListener() {

        @Override
        public void onFinish() {
            SpLog.debug(TAG, "onFinish");

            finish();
        }

        @Override
        public void onNext(List<String> things) {
            SpLog.debug(TAG, "onNext");

            // The index must move before replaceFragment, because replaceFragment reads the target
            // screen from it.
            transitionIndex++;
            // things carries the values handed forward by the current presenter. It is only used
            // by the friendly name, setup things-to-try and completed factories when they create a
            // new fragment.
            AlexaInitialSetupActivity.this.replaceFragment(things);
        }

        @Override
        public void onBack() {
            SpLog.debug(TAG, "onBack");

            AlexaInitialSetupActivity.this.handleBackKey();
        }
    };

    /**
     * Device ID of the target device.
     */
    private DeviceId deviceId;
    /**
     *  Current transition type.
     */
    private TransitionType transitionType;
    /**
     * Current device model.
     */
    private DeviceModel deviceModel;
    /*
     * Current transition index.
     * If this value is "-1", it means no screen is originally selected.
     */
    private int transitionIndex;

    /**
     * Contract for presenters: onNext moves forward, onBack behaves like the back key and onFinish
     * closes the whole flow.
     */
    public interface ScreenTransitionListener {
        void onFinish();
        void onNext(List<String> things);
        void onBack();
    }

    @Override
    public void onBackPressed() {
        SpLog.debug(TAG, "onBackPressed");

        handleBackKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpLog.debug(TAG, "onCreate");

        // Finishes at once if the application cannot acquire its service reference, first removing
        // fragments that are outside the back stack.
        if (!((SongPal)getApplication()).acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }

        // Setting content view
        binding = AlexaInitialSetupLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A missing or non-UUID extra leaves deviceId null, and getDisplayedFragment then shows
        // nothing.
        Serializable deviceUUIDSerializable = getIntent().getSerializableExtra("target_device_id_uuid");
        if (deviceUUIDSerializable instanceof UUID) {
            deviceId = DeviceId.of((UUID) deviceUUIDSerializable);
        }

        // A fresh start reads the type from the intent and leaves transitionIndex at its default
        // of 0, the first screen. A recreation restores both values from the saved bundle.
        if (savedInstanceState == null) {
            transitionType = (TransitionType) getIntent().getSerializableExtra("alexa_transition_type");
        }
        else {
            transitionType = (TransitionType) savedInstanceState.getSerializable("alexa_transition_type");
            transitionIndex = savedInstanceState.getInt("alexa_transition_index");
        }

        // Subscribe the bus
        BusProvider.getBus().register(this);

        setupToolbar();

        if (savedInstanceState == null) {
            // replaceFragment needs alexaController. If the services-bound event has not been
            // delivered by this point, getCurrentScreen returns null and no first screen is added
            // here.
            replaceFragment(null);
        }
        else {
            // After recreation the fragment manager restores the fragments itself. Here a new
            // presenter and the toolbar state are attached to the fragment found by tag.
            final Screen toScreen = getCurrentScreen();

            if (toScreen == null) {
                return;
            }
            SpLog.debug(TAG, String.format("onCreate : toFragment[%s], tag[%s]", toScreen, toScreen.name()));
            getDisplayedFragment(null, toScreen);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        SpLog.debug(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        SpLog.debug(TAG, "onResume");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        SpLog.debug(TAG, "onSaveInstanceState");

        // Together with the support flags read again after services bind, the type and index are
        // enough to find the current screen after recreation.
        outState.putSerializable("alexa_transition_type", transitionType);
        outState.putInt("alexa_transition_index", transitionIndex);
    }

    /**
     * Comes from the Otto bus once services are connected. It resolves the device model for
     * deviceId and its AlexaController, and during initial setup it tells the controller that
     * setup has started. A null foundation service or an unknown device leaves the controller
     * null.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        playbackService = event.getPlaybackService();
        FoundationService foundationService = event.getFoundationService();
        if (foundationService != null) {
            this.deviceModel = foundationService.getDeviceModel(this.deviceId);
            if (deviceModel != null) {
                alexaController = deviceModel.getControllers().getAlexaController();

                if (isInitialSetup()) {
                    alexaController.startInitialSetup();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        SpLog.debug(TAG, "onDestroy");

        ((SongPal) getApplication()).releaseServiceRef();

        // Pairs with startInitialSetup in onSongPalServicesBound and is skipped when no controller
        // was obtained.
        if (isInitialSetup() && alexaController != null) {
            alexaController.finishInitialSetup();
        }

        if (deviceModel != null) {
            // Clears the device's isAlexaOobeSetup flag when this flow ends, if the flag is set.
            if (deviceModel.isAlexaOobeSetup()) {
                deviceModel.setAlexaOobeSetup(false);
            }
        }

        // Unsubscribe the bus
        try {
            // Registration happens only after the service check in onCreate, so an activity
            // finished on that path arrives here unregistered.
            BusProvider.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            SpLog.error(TAG, "Activity is finished before registration to BusProvider");
        }

        // Cleared so that later setToolbarTitle and setupToolbar calls return early.
        binding = null;

        super.onDestroy();
    }

    private void setupToolbar() {
        if (binding == null) {
            return;
        }

        SongPalToolbar toolbar = binding.toolbar.songPalToolbar;

        // Toolbar navigation taps take the same path as the system back key.
        toolbar.setOnNavigationClickListener(new SongPalToolbar.OnNavigationClickListener() {
            @Override
            public void onNavigationClick() {
                AlexaInitialSetupActivity.this.handleBackKey();
            }
        });

        setSupportActionBar(toolbar);
        // The action bar's own up button is off, so the only navigation control is
        // SongPalToolbar's icon, which setToolbarTitle shows or hides per screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


    void setToolbarTitle(final int titleResId, final boolean isNavigation) {
        if (binding == null) {
            return;
        }

        // Posted with runOnUiThread, so callers on any thread can change the toolbar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SongPalToolbar toolbar = binding.toolbar.songPalToolbar;
                toolbar.setTitle(titleResId);

                if (isNavigation) {
                    toolbar.showNavigationIcon();
                } else {
                    toolbar.hideNavigationIcon();
                }
            }
        });
    }

    private boolean isInitialSetup() {
        return transitionType == TransitionType.INITIAL_SETUP;
    }

    /**
     * Asks the device's SYSTEM service whether it supports the given API name and version. Returns
     * false when there is no device model or no Scalar.
     */
    private boolean isApiSupported(final String api,final String version) {
        if (deviceModel == null) {
            return false;
        }

        final Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            return false;
        }
        final ApiInfo apiInfo = new ApiInfo(api, version);
        return scalar.getServiceHolders().get(Service.SYSTEM).supportsApi(apiInfo);
    }

    /*
     *  Replace fragment by current screen.
     */
    private void replaceFragment(final List<String> things) {
        SpLog.debug(TAG, "replaceFragment");

        // Returns early while the controller is missing or the index is out of range.
        final Screen toScreen = getCurrentScreen();
        if (toScreen == null) {
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment toFragment = getDisplayedFragment(things, toScreen);

        // Null when deviceId is missing, or at COMPLETED_NEXT when no controller is available.
        if (toFragment == null) {
            return;
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The back stack entry and the fragment tag both use the screen name. getDisplayedFragment
        // finds fragments by that tag later.
        transaction.addToBackStack(toScreen.name());
        transaction.replace(R.id.alexa_setup_container, toFragment, toScreen.name());
        transaction.commit();
    }

    /*
     *  Get or create the fragment for the given screen and attach its presenter.
     */
    private Fragment getDisplayedFragment(final List<String> things, final Screen toScreen) {
        SpLog.debug(TAG, "getDisplayedFragment");

        // Every screen factory needs the device id, so nothing is created without it.
        if (deviceId == null) {
            return null;
        }

        // An existing fragment with this tag is reused, for example after recreation or when
        // stepping back. The newInstance arguments therefore apply only the first time a screen is
        // shown.
        Fragment foundFragment = getSupportFragmentManager().findFragmentByTag(toScreen.name());

        Fragment displayedFragment = null;
        switch (toScreen) {
            case PREFERRED_SPEAKER: {
                displayedFragment = showPreferredSpeaker(foundFragment);
                break;
            }
            case MULTIROOM_SETUP: {
                displayedFragment = showMultiroomSetup(foundFragment);
                break;
            }
            case CONFIRMATION_BEFORE_SETUP: {
                AlexaInitialSetupConfirmationFragment fragment = (foundFragment == null)
                        ? AlexaInitialSetupConfirmationFragment.newInstance(deviceId)
                        : (AlexaInitialSetupConfirmationFragment) foundFragment;

                // A new presenter is attached on every call, including to reused fragments.
                fragment.setPresenter(new AlexaInitialSetupConfirmationPresenter(fragment, deviceId, screenTransitionListener));
                setToolbarTitle(R.string.alexa_setup_title, false);

                displayedFragment = fragment;
                break;
            }
            case COUNTRY_SELECTION: {
                AlexaInitialSetupCountrySelectionFragment fragment = (foundFragment == null)
                        ? AlexaInitialSetupCountrySelectionFragment.newInstance(deviceId)
                        : (AlexaInitialSetupCountrySelectionFragment) foundFragment;

                fragment.setPresenter(new AlexaInitialSetupCountrySelectionPresenter(fragment, deviceId, screenTransitionListener));
                setToolbarTitle(R.string.alexa_setup_title, true);

                displayedFragment = fragment;
                break;
            }
            case LANGUAGE_SELECTION: {
                AlexaInitialSetupLanguageSelectionFragment fragment = (foundFragment == null)
                        ? AlexaInitialSetupLanguageSelectionFragment.newInstance(deviceId)
                        : (AlexaInitialSetupLanguageSelectionFragment) foundFragment;

                fragment.setPresenter(new AlexaInitialSetupLanguageSelectionPresenter(fragment, deviceId, screenTransitionListener));
                setToolbarTitle(R.string.alexa_setup_title, true);

                displayedFragment = fragment;
                break;
            }
            case FRIENDLY_NAME_SELECTION: {
                // things is copied into a new list and is read only when no fragment with this tag
                // exists yet.
                AlexaInitialSetupFriendlyNameSelectionFragment fragment = (foundFragment == null)
                        ? AlexaInitialSetupFriendlyNameSelectionFragment.createInstance(new ArrayList<>(things), deviceId)
                        : (AlexaInitialSetupFriendlyNameSelectionFragment) foundFragment;

                fragment.setPresenter(new AlexaInitialSetupFriendlyNameSelectionPresenter(fragment ,deviceId, screenTransitionListener));
                setToolbarTitle(R.string.alexa_setup_title, true);

                displayedFragment = fragment;
                break;
            }
            case FROM_SETUP_THINGS_TO_TRY: {
                AlexaInitialSetupThingsToTryFragment fragment = (foundFragment == null)
                        ? AlexaInitialSetupThingsToTryFragment.newInstance(new ArrayList<>(things), deviceId)
                        : (AlexaInitialSetupThingsToTryFragment) foundFragment;

                fragment.setPresenter(new AlexaThingToTryPresenter(fragment, deviceId, screenTransitionListener));
                setToolbarTitle(R.string.alexa_things_to_try_title, false);

                displayedFragment = fragment;
                break;
            }
            case FROM_SETTING_THINGS_TO_TRY: {
                AlexaSettingThingsToTryFragment fragment = (foundFragment == null)
                        ? AlexaSettingThingsToTryFragment.newInstance(null)
                        : (AlexaSettingThingsToTryFragment) foundFragment;

                fragment.setPresenter(new AlexaThingToTryPresenter(fragment, deviceId, screenTransitionListener));
                setToolbarTitle(R.string.alexa_things_to_try_title, true);

                displayedFragment = fragment;
                break;
            }
            case COMPLETED: {
                AlexaInitialSetupCompletedFragment fragment = (foundFragment == null)
                        ? AlexaInitialSetupCompletedFragment.newInstance(new ArrayList<>(things), deviceId)
                        : (AlexaInitialSetupCompletedFragment) foundFragment;

                fragment.setPresenter(new AlexaInitialSetupCompletedPresenter(fragment, deviceId, screenTransitionListener));
                setToolbarTitle(R.string.alexa_things_to_try_title, false);

                displayedFragment = fragment;
                break;
            }
            case COMPLETED_NEXT: {
                // The additional features screen is shown when getVoiceCommandGuide 1.1 is
                // supported. Otherwise, a device without master support gets preferred speaker,
                // one with master and multiroom support gets multiroom setup, and one with master
                // support only gets preferred speaker.
                if (isApiSupported("getVoiceCommandGuide", "1.1")) {
                    AdditionalAlexaFeaturesFragment fragment = (foundFragment == null)
                            ? AdditionalAlexaFeaturesFragment.newInstance(deviceId)
                            : (AdditionalAlexaFeaturesFragment) foundFragment;

                    fragment.setPresenter(new AdditionalAlexaFeaturesPresenter(fragment, deviceId, screenTransitionListener));

                    displayedFragment = fragment;
                } else if (alexaController == null) {
                    displayedFragment = null;
                } else if (!alexaController.isAlexaMasterSupported()) {
                    displayedFragment = showPreferredSpeaker(foundFragment);
                } else if (alexaController.isAlexaMrmSupported()) {
                    displayedFragment = showMultiroomSetup(foundFragment);
                } else {
                    displayedFragment = showPreferredSpeaker(foundFragment);
                }
                break;
            }
        }

        return displayedFragment;
    }

    /**
     * Used by both the MULTIROOM_SETUP screen and the COMPLETED_NEXT branch. The initial-setup
     * flag is passed into a new fragment and hides the back icon during setup.
     */
    private AlexaInitialSetupMultiroomSetupFragment showMultiroomSetup(Fragment foundFragment) {
        AlexaInitialSetupMultiroomSetupFragment fragment = (foundFragment == null)
                ? AlexaInitialSetupMultiroomSetupFragment.newInstance(isInitialSetup(), deviceId)
                : (AlexaInitialSetupMultiroomSetupFragment) foundFragment;

        fragment.setPresenter(new AlexaInitialSetupMultiroomSetupPresenter(fragment, deviceId, screenTransitionListener));

        if (isInitialSetup()) {
            setToolbarTitle(R.string.alexa_multiroom_setup_title, false);
        } else {
            setToolbarTitle(R.string.alexa_multiroom_setup_title, true);
        }
        return fragment;
    }

    /**
     * Like showMultiroomSetup, but the presenter is built without the fragment and is attached
     * through setAlexaPresenter.
     */
    private AlexaInitialSetupPreferredSpeakerFragment showPreferredSpeaker(Fragment foundFragment) {
        AlexaInitialSetupPreferredSpeakerFragment fragment = (foundFragment == null)
                ? AlexaInitialSetupPreferredSpeakerFragment.newInstance(isInitialSetup(), deviceId)
                : (AlexaInitialSetupPreferredSpeakerFragment) foundFragment;

        fragment.setAlexaPresenter(new AlexaInitialSetupPreferredSpeakerPresenter(deviceId, screenTransitionListener));

        if (isInitialSetup()) {
            setToolbarTitle(R.string.alexa_preferred_speaker_title, false);
        } else {
            setToolbarTitle(R.string.alexa_preferred_speaker_title, true);
        }
        return fragment;
    }

    /**
     * Resolves the index against the current list. Returns null when the list is unknown or the
     * index is out of range, for example -1 after stepping back from the first screen, or 4 in the
     * four-entry country list.
     */
    private Screen getCurrentScreen() {
        SpLog.debug(TAG, "getCurrentScreen");

        final List<Screen> screenList = getScreenList();

        if (screenList == null) {
            return null;
        }

        if (transitionIndex < 0 || screenList.size() - 1 < transitionIndex) {
            return null;
        }

        return screenList.get(transitionIndex);
    }

    /**
     * The initial-setup list is chosen again on each call from the controller's support flags, so
     * the same index can mean different screens. For example, index 1 is COUNTRY_SELECTION with
     * master support and LANGUAGE_SELECTION without it.
     */
    private List<Screen> getScreenList() {
        if (alexaController == null) {
            return null;
        }
        switch (transitionType) {
            case INITIAL_SETUP: {
                if (alexaController.isAlexaMasterSupported()) {
                    if (alexaController.isAlexaMrmSupported()) {
                        return fullSetupScreens;
                    }
                    return countrySetupScreens;
                }
                return initialSetupScreens;
            }
            case SETTING_THINGS_TO_TRY:
                return settingThingsToTryScreens;
            case SETTING_PREFERRED_SPEAKER:
                return preferredSpeakerScreens;
            case SETTING_MULTIROOM_SETUP:
                return multiroomScreens;
        }
        return null;
    }
}
