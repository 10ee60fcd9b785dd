/*
 * Wraps any task as a Request. executeInBackground runs the task and returns an empty
 * GenericResponse, and onCompleted passes it to the optional listener. The task must be non-null;
 * an exception it throws leaves the method before any response is made.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class GenericRequest extends Request<GenericResponse> {

    private static final String TAG = "GenericRequest";

    interface IListener {
        void onResponse(Response response);
    }

    interface ITask {
        void run();
    }

    private final IListener listener;
    private final ITask task;

    GenericRequest(PlaybackService service, IListener listener, ITask task) {
        super(service);
        this.listener = listener;
        this.task = task;
    }

    @Override
    protected void onCompleted(GenericResponse response) {
        // The listener is optional; with null, completion is silent.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected GenericResponse executeInBackground() {
        SpLog.debug(TAG, "execute");
        task.run();
        SpLog.debug(TAG, "execute end");
        return new GenericResponse();
    }
}
