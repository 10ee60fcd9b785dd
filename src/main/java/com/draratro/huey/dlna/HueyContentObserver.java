/*
 * Turns every content change into an empty message on the handler it was built with; that handler
 * also serves as the observer's own dispatch handler.
 */
package com.draratro.huey.dlna;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

public class HueyContentObserver extends ContentObserver {

    private Handler mHandler;

    public HueyContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }
}
