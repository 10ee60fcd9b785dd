/*
 * Drives a hold-to-repeat volume up/down control with an optional mute button. While a volume
 * button is held, a java.util.Timer ticks every 500 ms on its own thread. Each tick reads the
 * current volume from the volume holder and asks the state sender to step it. At the sender's max
 * or min it sends nothing and shows that limit in the view instead. On resume, observers on the
 * volume and mute holders are registered on the UI thread and push each change into the view while
 * it is active; pause and destroy remove them again. Mute works only when a
 * MuteCtrlInformationHolder was supplied, and once onViewDestroyed sets the disposed flag, button
 * presses and timer ticks send nothing.
 */
package com.draratro.songpal.app.j2objc.presenter.volume;

import com.draratro.songpal.app.j2objc.information.MuteInformation;
import com.draratro.songpal.app.j2objc.information.VolInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.NullMuteCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteCyclicalStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteDirectCtrlStateSenderMc1;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Presenter for the 'Volume up down control' UI
 */
public class VolUpDownCtrlPresenter implements VolCtrlContract.Presenter {

    private static final String LOG_TAG = VolUpDownCtrlPresenter.class.getSimpleName();

    // for timer..
    private Timer scheduler;

    private final VolCtrlContract.View view;
    /**
     * Each timer tick reads the current volume from this holder. The value changes only when the
     * holder publishes an update on the UI thread, so a tick that runs before the device's reply
     * arrives sends the same starting volume again.
     */
    private final VolUpDownCtrlInformationHolder volInformationHolder;
    private final VolUpDownStateSender volStateSender;

    private ThreadAbstraction threadAbstraction;
    private InformationObserver<MuteInformation> muteInformationObserver;
    private InformationObserver<VolInformation> volInformationObserver;
    /**
     * Null means no mute control. onViewResumed, toggleMute, updateInitialView and onViewDestroyed all
     * branch on it.
     */
    private MuteCtrlInformationHolder muteInformationHolder;
    private MuteCtrlStateSender muteStateSender;
    /**
     * Read only in updateInitialView, and only when there is no mute holder: true disables the
     * mute button, false leaves the button as it is.
     */
    private final boolean muteEnabled;

    /**
     * Set by onViewDestroyed(). Checked by the mute button and by each timer tick, which runs on the Timer
     * thread.
     */
    private boolean disposed = false;
    /**
     * create vol-up-down and mute
     */
    private VolUpDownCtrlPresenter(VolCtrlContract.View view,
                                 VolUpDownCtrlInformationHolder volInformationHolder,
                                 VolUpDownStateSender volStateSender,
                                 MuteCtrlInformationHolder muteInformationHolder,
                                 MuteCtrlStateSender muteStateSender,
                                 ThreadAbstraction threadAbstraction,
                                 boolean muteEnabled) {
        this.view = view;
        this.volInformationHolder = volInformationHolder;
        this.volStateSender = volStateSender;
        this.muteInformationHolder = muteInformationHolder;
        this.muteStateSender = muteStateSender;
        this.threadAbstraction = threadAbstraction;
        this.muteEnabled = muteEnabled;
    }

    /**
     * create vol-up-down only
     */
    private VolUpDownCtrlPresenter(VolCtrlContract.View view,
                                   VolUpDownCtrlInformationHolder volInformationHolder,
                                   VolUpDownStateSender volStateSender,
                                   ThreadAbstraction threadAbstraction,
                                   boolean muteEnabled) {
        // Mute-less variant: the null holder makes toggleMute and the mute branches return early,
        // and the NullMuteCtrlStateSender matches neither sender type that toggleMute acts on.
        this(view,
                volInformationHolder,
                volStateSender,
                null,
                new NullMuteCtrlStateSender(),
                threadAbstraction,
                muteEnabled);
    }

    public static VolUpDownCtrlPresenter create(VolCtrlContract.View view,
                                                VolUpDownCtrlInformationHolder volInformationHolder,
                                                VolUpDownStateSender volStateSender,
                                                ThreadAbstraction threadAbstraction,
                                                boolean muteEnabled) {
        // muteEnabled here only decides whether the view's mute button is explicitly disabled,
        // since this presenter never gets a mute holder.
        return new VolUpDownCtrlPresenter(view,
                                      volInformationHolder,
                                      volStateSender,
                                      threadAbstraction,
                                      muteEnabled);
    }

    public static VolUpDownCtrlPresenter createWithMuteControl(VolCtrlContract.View view,
                                                               VolUpDownCtrlInformationHolder volInformationHolder,
                                                               VolUpDownStateSender volStateSender,
                                                               MuteCtrlInformationHolder muteInformationHolder,
                                                               MuteCtrlStateSender muteStateSender,
                                                               ThreadAbstraction threadAbstraction) {
        // muteEnabled is passed as false, but it has no effect here: the non-null mute holder
        // makes updateInitialView take the enableMuteButton branch first.
        return new VolUpDownCtrlPresenter(view,
                                      volInformationHolder,
                                      volStateSender,
                                      muteInformationHolder,
                                      muteStateSender,
                                      threadAbstraction,
                                      false);
    }

    @Override
    public void onViewResumed() {
        // The observers are only posted to the UI thread, so they may be added after this method
        // returns. The direct reads below fill the view with the holders' current values right
        // away instead of waiting for the next change.
        updateInitialView();
        registerMuteObserverAsync();
        registerVolObserverAsync();

        if (muteInformationHolder != null) {
            MuteInformation muteInformation = muteInformationHolder.getInformation();
            updateMuteView(muteInformation.getMuted());
        }
        VolInformation volInformation = volInformationHolder.getInformation();
        updateVolumeView(volInformation.getVolume());
    }

    @Override
    public void onViewPaused() {
        // The timer is stopped synchronously, so no tick starts after pause. Observer removal is
        // posted instead, because InformationHolder.removeObserver throws IllegalStateException
        // off the UI thread.
        stopScheduler();
        threadAbstraction.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unregisterObservers();
            }
        });
    }

    /**
     * The seek-bar callbacks do nothing here. Volume changes only through the up/down hold timer.
     */
    @Override
    public void startSeekBarTracking() {
        // Nothing to do
    }

    @Override
    public void changeVolume(int progress) {
        // Nothing to do
    }

    @Override
    public void commitVolume(int progress) {
        // Nothing to do
    }

    @Override
    public void toggleMute() {
        if (disposed) {
            SpLog.debug(LOG_TAG, "skipped onPressMuteButton(), presenter is already disposed.");
            return;
        }

        if (muteInformationHolder == null) {
            SpLog.debug(LOG_TAG, "Skip onPressMuteButton(), MuteInformationHolder isn't initialized.");
            return;
        }

        // Direct control sends unmute when muted and mute when not. Cyclical control always
        // toggles. Any other sender type, including NullMuteCtrlStateSender, sends nothing.
        if (muteStateSender instanceof MuteDirectCtrlStateSenderMc1) {
            // The choice uses the holder's last published state. For example, if the holder says
            // muted, the sender gets unmute.
            MuteInformation muteInformation = muteInformationHolder.getInformation();
            if (muteInformation.getMuted()) {
                muteStateSender.unmute();
            } else {
                muteStateSender.mute();
            }
        } else if (muteStateSender instanceof MuteCyclicalStateSenderMc1) {
            muteStateSender.toggleMute();
        }
    }

    @Override
    public void startVolumeUp() {
        // If a timer is already running, for example while down is still held, this call is
        // ignored, so up and down never repeat at the same time.
        startVolUpScheduler();

    }

    @Override
    public void stopVolumeUp() {
        // stopScheduler cancels whichever timer is running, so stopVolumeUp would also end a down
        // repeat, and stopVolumeDown an up repeat.
        stopScheduler();

    }

    @Override
    public void startVolumeDown() {
        startVolDownScheduler();

    }

    @Override
    public void stopVolumeDown() {
        stopScheduler();

    }

    @Override
    public void onViewDestroyed() {
        // Unlike onViewPaused, observers are removed on the calling thread and the fields are nulled, so
        // a later onViewPaused has nothing to remove.
        stopScheduler();

        // InformationHolder.removeObserver asserts the UI thread, so once observers exist this
        // method must be called on the UI thread.
        if (volInformationObserver != null) {
            volInformationHolder.removeObserver(volInformationObserver);
            volInformationObserver = null;
        }

        // With the null sender in place, toggleMute's instanceof checks both fail, so no mute
        // command can go out even apart from the disposed flag.
        muteStateSender = new NullMuteCtrlStateSender();
        if (muteInformationHolder != null && muteInformationObserver != null) {
            muteInformationHolder.removeObserver(muteInformationObserver);
            // set null for cannot use for dispose state
            muteInformationObserver = null;
        }

        // The timer is already cancelled by stopScheduler. The flag still stops a tick that is
        // already running, and any later mute press.
        disposed = true;
    }

    /**
     * Starts at most one repeating timer. The first tick runs at once, so a single short press
     * still sends one step.
     */
    private void startVolUpScheduler() {
        if (scheduler != null) {
            SpLog.debug(LOG_TAG, "Skip startVolUpSendScheduler(), because already scheduled.");
            return;
        }

        // start hold
        scheduler = new Timer();
        // run() executes on the Timer's thread, not the UI thread. It calls the sender directly,
        // but posts any view change through threadAbstraction.
        TimerTask task = new TimerTask() {

            private void notifyLimitReached() {
                int maxVolume = volStateSender.getMaxVolume();
                // Runs on the UI thread through runOnUiThread. updateVolumeView still drops the
                // value when the view is no longer active.
                updateVolumeView(maxVolume);
            }

            @Override
            public void run() {
                if (disposed) {
                    SpLog.debug(LOG_TAG, "Skip sendVolumeDown(currentVolume), presenter is already disposed.");
                    return;
                }

                int currentVolume = volInformationHolder.getInformation().getVolume();
                // Example: with max 30, a current volume of 30 (or more) posts 30 to the view and
                // sends nothing; a current volume of 29 sends volumeUp(29).
                if (volStateSender.getMaxVolume() <= currentVolume) {
                    SpLog.debug(LOG_TAG, "Skip setVolume(volume), vol is already max. max=" + volStateSender.getMaxVolume() + ", current=" + currentVolume);
                    // limit reached. notify to view.
                    threadAbstraction.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyLimitReached();
                        }
                    });
                    return;
                }

                volStateSender.volumeUp(currentVolume);
            }
        };

        // Delay 0 ms, then every 500 ms. With fixed-rate scheduling, ticks delayed by a busy timer
        // thread are run back to back to catch up.
        scheduler.scheduleAtFixedRate(task, 0, 500);
    }

    private void startVolDownScheduler() {
        if (scheduler != null) {
            SpLog.debug(LOG_TAG, "Skip startVolUpSendScheduler(), because already scheduled.");
            return;
        }

        // start hold
        scheduler = new Timer();
        TimerTask task = new TimerTask() {

            private void notifyLimitReached() {
                int minVolume = volStateSender.getMinVolume();
                updateVolumeView(minVolume);
            }

            @Override
            public void run() {
                if (disposed) {
                    SpLog.debug(LOG_TAG, "Skip sendVolumeDown(currentVolume), presenter is already disposed.");
                    return;
                }

                int currentVolume = volInformationHolder.getInformation().getVolume();
                // The lower limit is whatever volStateSender.getMinVolume() returns. At or below it
                // the view shows that value instead of sending.
                if (currentVolume <= volStateSender.getMinVolume()) {
                    SpLog.debug(LOG_TAG, "Skip sendVolumeDown(currentVolume), vol is already min. min=" + volStateSender.getMinVolume() + ", current=" + currentVolume);
                    // limit reached. notify to view.
                    threadAbstraction.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyLimitReached();
                        }
                    });
                    return;
                }

                volStateSender.volumeDown(currentVolume);
            }
        };

        scheduler.scheduleAtFixedRate(task, 0, 500);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and the next start
     * creates a fresh Timer. Calling this with no timer running is harmless.
     */
    private void stopScheduler() {
        if (scheduler != null) {
            scheduler.cancel();
        }

        scheduler = null;
    }

    private void updateInitialView() {
        // Arguments go to the view as max first, then min, both taken from the sender.
        view.setVolumeRange(volStateSender.getMaxVolume(), volStateSender.getMinVolume(), false);

        // for mute
        if (muteInformationHolder != null) {
            view.enableMuteButton();
        } else if (muteEnabled) {
            view.disableMuteButton();
        }
    }

    private void unregisterObservers() {
        // Unlike onViewDestroyed, the fields are kept. A later onViewResumed replaces them with new observers.
        if (muteInformationHolder != null && muteInformationObserver != null) {
            muteInformationHolder.removeObserver(muteInformationObserver);
        }
        if (volInformationObserver != null) {
            volInformationHolder.removeObserver(volInformationObserver);
        }
    }


    // addObserver() must be called on the UI thread, so registration is posted through threadAbstraction.
    void registerMuteObserverAsync() {
        threadAbstraction.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerMuteObserver();
            }
        });
    }

    private void registerMuteObserver() {
        if (muteInformationHolder == null) {
            SpLog.debug(LOG_TAG, "Skip registering MuteInformation observer, MuteInformationHolder isn't initialized.");
            return;
        }
        // The observer is kept in a field because the holder stores only a WeakReference. Without
        // this strong reference the observer could be garbage-collected and silently stop
        // receiving updates.
        muteInformationObserver = new InformationObserver<MuteInformation>() {
            @Override
            public void onInformationChanged(MuteInformation information) {
                onMuteInformation(information);
            }
        };
        muteInformationHolder.addObserver(muteInformationObserver);
    }

    void registerVolObserverAsync() {
        threadAbstraction.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerVolObserver();
            }
        });
    }

    private void registerVolObserver() {
        // Kept in a field for the same weak-reference reason. Each resume replaces the previous
        // observer, which unregisterObservers has removed on pause.
        volInformationObserver = new InformationObserver<VolInformation>() {
            @Override
            public void onInformationChanged(VolInformation information) {
                onVolInformation(information);
            }
        };
        volInformationHolder.addObserver(volInformationObserver);
    }

    private void onVolInformation(VolInformation information) {
        synchronized (this){
            SpLog.debug(LOG_TAG, "observed VolInformation");
            updateVolumeView(information.getVolume());
        }

    }

    private void onMuteInformation(MuteInformation information) {
        synchronized (this){
            SpLog.debug(LOG_TAG, "observed MuteInformation");
            updateMuteView(information.getMuted());
        }
    }

    private void updateVolumeView(int volume) {
        // Updates that arrive while the view is inactive are dropped, not queued. The next
        // onViewResumed reads the current values again.
        if (!view.isActive()) {
            SpLog.debug(LOG_TAG, "skipped onUpdateVolumeValue(), view is not active.");
            return;
        }

        view.setVolume(volume);
    }

    private void updateMuteView(boolean enabled) {
        if (!view.isActive()) {
            SpLog.debug(LOG_TAG, "skipped updateMuteOnOff(), view is not active.");
            return;
        }

        view.setMuted(enabled);
    }
}
