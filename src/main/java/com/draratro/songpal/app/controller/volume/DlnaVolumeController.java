/*
 * Sends volume levels to a UPnP rendering-control client by queuing them and draining the queue on
 * one worker thread at a time. setVolume and adjustVolume stop any continuous change and then
 * queue a single level. startContinuousChange records a direction and queues a start level. After
 * each send, while a direction is set, the worker queues the level one above or below the one just
 * sent. stopContinuousChange clears the direction, so the worker stops extending the queue and
 * exits once the queue is empty.
 */
package com.draratro.songpal.app.controller.volume;

import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.rcsv.RcsClient;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

class DlnaVolumeController implements VolumeControllable {
    private static final String logTag = DlnaVolumeController.class.getSimpleName();

    /**
     * Null means no continuous change. It is volatile because caller threads write it and the
     * worker reads it after every send.
     */
    private volatile Operation operation = null;

    /**
     * Bumped by each startContinuousChange; the worker compares it with its own snapshot to notice
     * that a new run began while it was sending.
     */
    private int changeCount = 0;

    private final RcsClient client;

    // Volume levels waiting to be sent to the renderer
    private ConcurrentLinkedQueue<Integer> pendingVolumes = new ConcurrentLinkedQueue<>();

    /**
     * Guards workerThread together with the worker's empty-queue check, so a level added by
     * enqueueVolume is either seen by the running worker or starts a new one.
     */
    private Object lock = new Object();

    private final VolumeModel volumeModel;

    /**
     * Null while no worker runs; only the worker clears it, when it finds the queue empty.
     */
    private Thread workerThread;

    /**
     * Inclusive bounds: 0 and 100 pass, -1 and 101 fail.
     */
    private boolean isInRange(int volume){
        return 0 <= volume && volume <= 100;
    }

    private void clearThread(){
        workerThread = null;
    }

    private void enqueueVolume(int v) {
        synchronized (lock){
            pendingVolumes.add(new Integer(v));
            if (workerThread == null) startWorker();
        }
    };

    private void startWorker() {
        workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Snapshot of the run counter; a later mismatch means startContinuousChange was
                // called meanwhile.
                int changeCountRef = changeCount;
                ConcurrentLinkedQueue<Integer> pendingVolumesRef = pendingVolumes;

                while (true) {
                    synchronized (lock) {
                        if (pendingVolumesRef.isEmpty()) {
                            clearThread();
                            return;
                        }
                    }

                    // Peek, not poll: the head stays queued while it is being sent, and is
                    // removed once the renderer has answered, whether it took the level or not.
                    Integer head = pendingVolumesRef.peek();
                    try {
                        // Sends head as the desired level for instance "0" on the "Master" channel
                        // and blocks this worker until the client returns.
                        if (!client.setVolume("0", "Master", head).isError()) {
                            pendingVolumesRef.poll();
                        } else {
                            // A refused level is dropped, as on an exception, not sent again
                            pendingVolumesRef.poll();
                        }
                    } catch (UpnpActionException e) {
                        // TODO handle this
                        pendingVolumesRef.poll();
                        SpLog.logException(logTag, e);
                    }

                    // Without a direction the worker just sends the next queued level, or exits
                    // when none is left.
                    if (operation == null) continue;

                    // A new continuous change was started meanwhile: skip this step
                    if (changeCountRef != changeCount) {
                        // Resyncs so the steps of the new run are extended. Example: Increment
                        // from 40 has queued 43, then Decrement from 60 is started; after 43 is
                        // sent no 44 is added, then 60 is sent and 59 queued.
                        changeCountRef = changeCount;
                        continue;
                    }

                    // Read once, because stopContinuousChange may null the field between the check
                    // and its use.
                    Operation operationRef = operation;
                    if (operationRef == null) continue;

                    // The next step derives from the level just sent: with Increment after 57, 58
                    // is queued.
                    Integer newTail = (operationRef == Operation.Increment) ? (head + 1) : (head - 1);
                    // Ends a run at the bounds: after 100 is sent with Increment, 101 is dropped,
                    // the queue drains and the worker exits.
                    if (isInRange(newTail))
                        pendingVolumesRef.add(newTail);
                }
            }
        });
        workerThread.start();
    }

    DlnaVolumeController(RcsClient client, VolumeModel volumeModel) {
        this.client = client;
        this.volumeModel = volumeModel;
    }

    @Override
    public void refreshState() {

    }

    /**
     * Skips the request when it equals the last queued level, e.g. with [30, 31] queued, 31 is
     * ignored and 32 is queued. The tail is found by walking the whole queue.
     */
    @Override
    public void setVolume(int level) {
        stopContinuousChange();

        if (pendingVolumes.size() > 0) {
            Integer tail = null;
            Iterator<Integer> iterator = pendingVolumes.iterator();
            while (iterator.hasNext()) {
                tail = iterator.next();
            }

            if (tail != null && level == tail.intValue()) {
                return;
            }
        }

        enqueueVolume(level);
    }

    @Override
    public void volumeUp() {
        adjustVolume(1);
    }

    @Override
    public void volumeDown() {
        adjustVolume(-1);
    }

    @Override
    public void adjustVolume(int diff) {
        stopContinuousChange();

        if (client == null) {
            return;
        }

        // Relative to the model's level, not to levels still queued: with a model level of 20,
        // adjustVolume(-1) queues 19.
        setVolume(volumeModel.getVolumeLevel() + diff);
    }

    @Override
    public void setMute(final boolean on) {
        stopContinuousChange();

        // Runs on a pooled thread, so the caller does not wait for the renderer; failures are only
        // logged.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DlnaVolumeController.this.client.setMute("0", "Master", on);
                } catch (UpnpActionException e) {
                    // TODO handle exception
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    @Override
    public void toggleMute() {
        setMute(!volumeModel.isMuted());
    }

    @Override
    public void startContinuousChange(Operation operation, int startVolume) {
        SpLog.debug(logTag, "startContinuousVolumeChange direction: " + operation + ", startVolue: " + startVolume);

        // An out-of-range start level leaves no direction set and queues nothing. The direction is
        // stored before the counter and the enqueue, so the worker sees it when it handles the
        // first level.
        stopContinuousChange();

        if (isInRange(startVolume)) {
            this.operation = operation;

            changeCount++;
            enqueueVolume(startVolume);
        }
    }

    /**
     * Only clears the direction: levels already queued are still sent.
     */
    @Override
    public void stopContinuousChange() {
        SpLog.debug(logTag, "stopContinuousVolumeChange()");
        operation = null; // Stop loop
    }

    @Override
    public boolean isContinuousChangeSupported() {
        return true;
    }
}
