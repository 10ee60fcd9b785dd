/*
 * Base Handler that holds its target only through a weak reference, so queued messages do not keep
 * the target reachable. Subclasses implement onHandleMessage, which runs only while the target has
 * not been collected.
 */
package com.draratro.songpal.app.util;

import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * valueを弱参照で保持するHandler.<br>
 * 使用例：onHandleMessage(VideoPlayFragment fragment, Message msg)
 *
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private String nullObjMessage = "handle obj is null";
    private WeakReference<T> reference;

    /**
     * The target arrives strongly referenced through a local variable, so it cannot be collected
     * while the message is being handled.
     */
    protected abstract void onHandleMessage(@NonNull T target, Message msg);

    public WeakReferenceHandler(@NonNull T target) {
        reference = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = reference.get();
        // 弱参照のため、GC済みの場合は何もしない
        if (target != null) {
            onHandleMessage(target, msg);
        }
    }
}
