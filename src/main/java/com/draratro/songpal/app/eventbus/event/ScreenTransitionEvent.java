/*
 * Event asking for a move to a screen, carrying the target screen id, an argument bundle, an
 * optional function source and an optional bitmap. The screen id is either given directly or
 * derived from the source's type. Constructors without a source leave it null, and only the bitmap
 * constructor sets a bitmap, so getBitmap is null otherwise.
 */
package com.draratro.songpal.app.eventbus.event;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;

public class ScreenTransitionEvent {
    /**
     * One bundle shared by every event built from a screen id alone, so getBundle is non-null
     * there; anything written into it is seen by all such events.
     */
    private static final Bundle EMPTY_BUNDLE = new Bundle();

    public ScreenTransitionEvent(FunctionSource source, Bundle bundle) {
        // Derives the screen from the source's type, so a null source throws here.
        this.screenId = ScreenId.fromSourceType(source.getType());
        this.bundle = bundle;
        this.source = source;
    }

    public ScreenTransitionEvent(FunctionSource source, Bundle bundle, Bitmap bitmap) {
        this(source, bundle);
        this.bitmap = bitmap;
    }

    public ScreenTransitionEvent(ScreenId screenId, FunctionSource source, Bundle bundle) {
        this.screenId = screenId;
        this.bundle = bundle;
        this.source = source;
    }

    public ScreenTransitionEvent(ScreenId screenId, Bundle bundle) {
        this.screenId = screenId;
        this.bundle = bundle;
        this.source = null;
    }

    public ScreenTransitionEvent(ScreenId screenId) {
        this.screenId = screenId;
        this.bundle = EMPTY_BUNDLE;
        this.source = null;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ScreenId getScreenId() {
        return screenId;
    }

    public FunctionSource getFunctionSource() {
        return source;
    }

    private final ScreenId screenId;
    private final Bundle bundle;
    private final FunctionSource source;
    private Bitmap bitmap;
}
