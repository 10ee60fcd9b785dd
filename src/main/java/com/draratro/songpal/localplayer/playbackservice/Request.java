/*
 * Base for service commands: execute runs executeInBackground on the calling thread, then posts
 * the result to the service handler. There, onCancelled or onCompleted runs, chosen by the
 * cancelled flag.
 */
package com.draratro.songpal.localplayer.playbackservice;

abstract class Request<T extends Response> {
    private boolean cancelled;
    protected PlaybackService service;

    Request(PlaybackService service) {
        super();
        this.cancelled = false;
        this.service = service;
    }

    static boolean isCancelled(Request request) {
        return request.cancelled;
    }

    void execute() {
        T result = this.executeInBackground();
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the post runs, not when the result was computed.
                if(Request.isCancelled(Request.this)) {
                    Request.this.onCancelled(result);
                    return;
                }

                Request.this.onCompleted(result);
            }
        });
    }

    protected void onCompleted(T response) {
    }

    abstract protected T executeInBackground();

    protected void onCancelled(T response) {
    }
}
