package com.draratro.snc.ad.loader;

import com.draratro.snc.ad.VOCIDialogStateObserver;
import com.draratro.snc.ad.exception.VOCIError;
import com.draratro.snc.ad.param.VOCIDialogLoadParam;
import com.draratro.snc.ad.sender.VOCIEventListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Results come only through the Kotlin function callbacks, not a return value. onLoad takes no
 * argument, while onLoadFinish receives the VOCIError describing what went wrong.
 */
public interface IVOCIDialogViewLoader {

    /**
     * Load DialogView
     *
     * @param param        Parameters for DialogView loading
     * @param dialogEvent  DialogEvent notification
     * @param dialogState  Dialog state notification
     * @param onLoad       Output callback when DialogView is successfully loaded
     * @param onLoadFinish Output callback when DialogView fails to load
     */
    void loadDialogView(
            VOCIDialogLoadParam param,
            VOCIEventListener dialogEvent,
            VOCIDialogStateObserver dialogState,
            Function0<Unit> onLoad,
            Function1<? super VOCIError, Unit> onLoadFinish);
}
