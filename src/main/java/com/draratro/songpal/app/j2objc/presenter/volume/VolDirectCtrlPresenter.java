/*
 * Drives a volume control view against a device. Volume is sent either stepwise while a button is
 * held, through a Timer, or from seek-bar drags, throttled to one send per 500 ms and completed on
 * release. Volume and mute reported by the holders are mirrored back into the view. Observers are
 * registered on resume and removed on pause or destroy through the ThreadAbstraction. During a
 * drag and for 1500 ms after release, reported volumes are recorded but not shown. Mute is
 * optional: without a mute holder, the mute paths do nothing.
 */
package com.draratro.songpal.app.j2objc.presenter.volume;

import com.draratro.songpal.app.j2objc.information.MuteInformation;
import com.draratro.songpal.app.j2objc.information.VolInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.NullMuteCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectCtrlInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteCyclicalStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteDirectCtrlStateSenderMc1;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.Timer;
import java.util.TimerTask;

public class VolDirectCtrlPresenter implements VolCtrlContract.Presenter {
    private static final String TAG = VolDirectCtrlPresenter.class.getSimpleName();

    private final VolDirectCtrlInformationHolder volHolder;
    private final VolDirectStateSender volSender;
    private final VolCtrlContract.View view;
    /**
     * Null when built through create; every mute path checks it before use.
     */
    private MuteCtrlInformationHolder muteHolder;
    private MuteCtrlStateSender muteSender;
    private ThreadAbstraction thread;
    /**
     * Only read by refreshViewState. When there is no mute holder, true disables the mute button
     * and false leaves the button as the view has it.
     */
    private final boolean forceMuteUi;
    /**
     * Non-null only while a button-hold repeat runs. The start methods use it as a guard, so a
     * second press cannot start a second Timer.
     */
    private Timer scheduler;

    // 前回seekBarをリリースした時間
    private long lastReleaseTime;

    // 前回seekBarをドラッグした時間
    private long dragStartTime;

    // 前回voldirectctrlした時間
    private long lastSeekSendTime;

    // mutex variables (start-------------)
    private int sentVolume;
    /**
     * sentVolume is the last volume sent or reported by the device, and seekBarVolume is the last
     * value the bar passed to changeVolume; commitVolume compares the two to decide whether a
     * final send is needed.
     */
    private int seekBarVolume;
    private boolean dragging;
    // (end-------------)

    private InformationObserver<MuteInformation> muteObserver;
    private InformationObserver<VolInformation> volObserver;

    /**
     * Set by onViewDestroyed; it blocks later sends and mute toggles but not view updates.
     */
    private boolean disposed = false;

    public static VolDirectCtrlPresenter create(VolCtrlContract.View view, VolDirectCtrlInformationHolder informationHolder, VolDirectStateSender stateSender, ThreadAbstraction thread, boolean forceMuteUi) {
        return new VolDirectCtrlPresenter(view, informationHolder, stateSender, thread, forceMuteUi);
    }

    public static VolDirectCtrlPresenter createWithMute(VolCtrlContract.View view, VolDirectCtrlInformationHolder volHolder, VolDirectStateSender volStateSender, MuteCtrlInformationHolder muteHolder, MuteCtrlStateSender muteSender, ThreadAbstraction thread) {
        return new VolDirectCtrlPresenter(view, volHolder, volStateSender, muteHolder, muteSender, thread, false);
    }

    private VolDirectCtrlPresenter(VolCtrlContract.View view, VolDirectCtrlInformationHolder  volHolder, VolDirectStateSender volSender, ThreadAbstraction thread, boolean forceMuteUi) {
        this(view, volHolder, volSender, null, new NullMuteCtrlStateSender(), thread, forceMuteUi);
    }

    private VolDirectCtrlPresenter(VolCtrlContract.View view, VolDirectCtrlInformationHolder  volHolder, VolDirectStateSender volSender, MuteCtrlInformationHolder muteHolder, MuteCtrlStateSender muteSender, ThreadAbstraction thread, boolean forceMuteUi) {
        this.view = view;
        this.volHolder = volHolder;
        this.volSender = volSender;
        this.muteHolder = muteHolder;
        this.muteSender = muteSender;
        this.thread = thread;
        this.forceMuteUi = forceMuteUi;
    }

    private void onMuteInformation(MuteInformation information) {
        synchronized (this) {
            SpLog.debug(TAG, "observed MuteInformation");
            updateMuteOnOff(information.getMuted());
        }
    }

    private void registerMuteObserver() {
        if (muteHolder == null) {
            SpLog.debug(TAG, "Skip registering MuteInformation observer, MuteInformationHolder isn't initialized.");
            return;
        }
        muteObserver = information -> onMuteInformation(information);
        muteHolder.addObserver(muteObserver);
    }

    private void onVolInformation(VolInformation volInformation) {
        synchronized (this) {
            SpLog.debug(TAG, "observed VolInformation");
            // While a drag or its release window is active, the report is not shown, but
            // sentVolume still takes it, so commitVolume compares against what the device last
            // reported.
            if (!isSeekBusy()) {
                updateVolumeView(volInformation.getVolume());
            }
            sentVolume = volInformation.getVolume();
        }
    }

    private void registerVolObserver() {
        volObserver = information -> onVolInformation(information);
        volHolder.addObserver(volObserver);
    }

    private void setMinVolume() {
        updateVolumeView(volSender.getMinVolume());
    }

    private void setMaxVolume() {
        updateVolumeView(volSender.getMaxVolume());
    }

    private void cancelScheduler() {
        if (scheduler != null) {
            scheduler.cancel();
        }
        scheduler = null;
    }

    private void decreaseVolume() {
        if (disposed) {
            SpLog.debug(TAG, "Skip setVolume(volume), presenter is already disposed.");
            return;
        }

        // The step is based on the holder's reported volume, not on the last value sent: if the
        // device has not reported yet, the next tick sends the same value again (holder at 10
        // sends 9 twice).
        int current = volHolder.getInformation().getVolume();
        if (current <= volSender.getMinVolume()) {
            SpLog.debug(TAG, "Skip setVolume(volume), vol is already min. min=" + volSender.getMinVolume() + ", current=" + current);
            // This method also runs on the Timer's own thread, so the view update is posted
            // through thread rather than made here; at min no command is sent.
            thread.post(() -> setMinVolume());
            return;
        }
        volSender.setVolume(current - 1);
    }

    private void increaseVolume() {
        if (disposed) {
            SpLog.debug(TAG, "Skip setVolume(volume), presenter is already disposed.");
            return;
        }
        int current = volHolder.getInformation().getVolume();
        if (volSender.getMaxVolume() <= current) {
            SpLog.debug(TAG, "Skip setVolume(volume), vol is already max. max=" + volSender.getMaxVolume() + ", current=" + current);
            thread.post(() -> setMaxVolume());
            return;
        }
        volSender.setVolume(current + 1);
    }

    private void refreshViewState() {
        view.setVolumeRange(volSender.getMaxVolume(), volSender.getMinVolume(), true);
        // With a mute holder the button is enabled. Without one, it is disabled only when
        // forceMuteUi is set and is otherwise left untouched.
        if (muteHolder != null) {
            view.enableMuteButton();
        } else {
            if (forceMuteUi) {
                view.disableMuteButton();
            }
        }
    }

    private void startVolDownScheduler() {
        if (scheduler != null) {
            SpLog.debug(TAG, "Skip startVolDownSendScheduler(), because already scheduled.");
            return;
        }

        // One step happens at once on press, and the Timer then repeats every 500 ms after a 500
        // ms delay, so holding for 1.2 s gives steps at 0, 500 and 1000 ms.
        decreaseVolume();
        scheduler = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
               decreaseVolume();
            }
        };
        scheduler.scheduleAtFixedRate(task, 500, 500);
    }

    private void startVolUpScheduler() {
        if (scheduler != null) {
            SpLog.debug(TAG, "Skip startVolUpSendScheduler(), because already scheduled.");
            return;
        }

        increaseVolume();
        scheduler = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                increaseVolume();
            }
        };
        scheduler.scheduleAtFixedRate(task, 500, 500);
    }

    private void updateMuteOnOff(boolean isMute) {
        // Both view updaters drop the value when the view is inactive and queue nothing for later,
        // which is why onViewResumed pushes the current state again.
        if (!view.isActive()) {
            SpLog.debug(TAG, "skipped updateMuteOnOff(), view is not active.");
            return;
        }
        view.setMuted(isMute);
    }

    private void updateVolumeView(int value) {
        if (!view.isActive()) {
            SpLog.debug(TAG, "skipped onUpdateVolumeValue(), view is not active.");
            return;
        }
        view.setVolume(value);
    }

    void scheduleMuteRegistration() {
        thread.post(() -> registerMuteObserver());
    }

    void scheduleVolRegistration() {
        thread.post(() -> registerVolObserver());
    }

    void sendVolume(int current) {
        if (disposed) {
            SpLog.debug(TAG, "Skipped sendVolumeBySeekBar(volume), presenter is already disposed.");
            return;
        }
        // Stamping lastSeekSendTime here lets changeVolume keep drag sends at least 500 ms apart.
        volSender.setVolume(current);
        sentVolume = current;
        lastSeekSendTime = System.currentTimeMillis();
    }

    @Override
    public void onViewDestroyed() {
        cancelScheduler();
        if (volObserver != null) {
            volHolder.removeObserver(volObserver);
            volObserver = null;
        }
        if (muteHolder != null && muteObserver != null) {
            muteHolder.removeObserver(muteObserver);
            muteObserver = null;
        }
        // The observer fields are nulled here, unlike in onViewPaused, so a later pause finds
        // nothing to remove.
        disposed = true;
    }

    @Override
    public void onViewResumed() {
        refreshViewState();
        // Registration runs later through thread, so the current mute and volume are pushed to the
        // view directly below rather than waiting for the next report.
        scheduleMuteRegistration();
        scheduleVolRegistration();
        if (muteHolder != null) {
            updateMuteOnOff(muteHolder.getInformation().getMuted());
        }
        // Seeds sentVolume with the holder's value, so commitVolume's comparison starts from what
        // the device last reported.
        sentVolume = volHolder.getInformation().getVolume();
        updateVolumeView(volHolder.getInformation().getVolume());
    }

    @Override
    public void onViewPaused() {
        cancelScheduler();
        // The observers are removed later through thread. The fields keep their references, and
        // onViewResumed registers new observers.
        thread.post(() -> unregisterObservers());
    }

    @Override
    public void startVolumeUp() {
        startVolUpScheduler();
    }

    @Override
    public void stopVolumeUp() {
        cancelScheduler();
    }

    @Override
    public void commitVolume(int current) {
        dragging = false;
        lastReleaseTime = System.currentTimeMillis();
        // A send happens only if the drag sends did not already carry the bar's final value. For
        // example, with max 50 a release at 50 was ignored by changeVolume, so sentVolume differs
        // from 50 and 50 is sent here.
        if (sentVolume != seekBarVolume) {
            sendVolume(current);
        }

        // After 1500 ms the release window in isSeekBusy has passed, so unless a new drag has
        // begun, the view is reset to the holder's volume, covering reports skipped during the
        // drag.
        thread.postDelayed(() -> refreshVolumeIfIdle(), 1500);
    }

    private void refreshVolumeIfIdle() {
        if (!isSeekBusy()) {
            thread.post(() -> refreshVolume());
        }
    }

    boolean isSeekBusy() {
        // lastReleaseTime starts at 0, so there is no busy period before the first release. A
        // release at t=10000 stays busy until t=11500.
        return dragging || (System.currentTimeMillis() - lastReleaseTime) < 1500;
    }

    private void refreshVolume() {
        updateVolumeView(volHolder.getInformation().getVolume());
    }

    @Override
    public void changeVolume(int current) {

        // Recorded before any check, so commitVolume sees the bar's final position even when this
        // call sends nothing.
        seekBarVolume = current;

        // Only values strictly between min and max are sent while dragging; with min 0 and max 50,
        // the values 0 and 50 are left to commitVolume.
        if (!(current > volSender.getMinVolume() && volSender.getMaxVolume() > current)) {
            // 音量がmaxもしくはminになっているときは、ドラッグ操作は無視する。
            SpLog.debug(TAG,"Ignore the dragging vol operation, vol is already reached max or min.");
            return;
        }

        // Sends are held off for 500 ms after the drag starts and then kept 500 ms apart. With a
        // drag starting at t=0, calls at 300 and 900 are skipped, and calls at 600 and 1100 are
        // sent.
        if (System.currentTimeMillis() - dragStartTime < 500
                || System.currentTimeMillis() - lastSeekSendTime < 500) {
            SpLog.debug(TAG,"Waiting for the seek bar operation interval.");
            return;
        }

        sendVolume(current);
    }

    private void unregisterObservers() {
        if (muteHolder != null && muteObserver != null) {
            muteHolder.removeObserver(muteObserver);
        }
        if (volObserver != null) {
            volHolder.removeObserver(volObserver);
        }
    }

    @Override
    public void startVolumeDown() {
        startVolDownScheduler();
    }

    @Override
    public void stopVolumeDown() {
        cancelScheduler();
    }

    @Override
    public void startSeekBarTracking() {
        // Setting dragging makes isSeekBusy true, so observer reports stop moving the bar until
        // release; dragStartTime starts changeVolume's 500 ms hold-off.
        dragging = true;
        dragStartTime = System.currentTimeMillis();
    }

    @Override
    public void toggleMute() {
        if (disposed) {
            SpLog.debug(TAG, "skipped onPressMuteButton(), presenter is already disposed.");
            return;
        }
        if (muteHolder == null) {
            SpLog.debug(TAG, "Skip onPressMuteButton(), MuteInformationHolder isn't initialized.");
            return;
        }
        // A direct sender needs the explicit opposite of the holder's mute state, while a cyclical
        // sender takes one toggle command; any other sender type gets no call.
        if (muteSender instanceof MuteDirectCtrlStateSenderMc1) {
            if (muteHolder.getInformation().getMuted()) {
                muteSender.unmute();
            } else {
                muteSender.mute();
            }
        } else if (muteSender instanceof MuteCyclicalStateSenderMc1){
            muteSender.toggleMute();
        }
    }
}
