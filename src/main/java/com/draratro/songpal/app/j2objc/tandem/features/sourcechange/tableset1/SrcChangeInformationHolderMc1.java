/*
 * Keeps the device's current source function up to date in two ways. Refresh asks the device
 * synchronously, through McSyncApiWrapper, for the source change function type. Update reacts to
 * pushed NtfySrcChangeParam notifications. Both convert the FunctionType to a SrcFuncType, replace
 * the held SrcChangeInformation with a new instance, pass it to updateInformation and log it. Both
 * do this inside the same lock, so the two ways never interleave.
 */
package com.draratro.songpal.app.j2objc.tandem.features.sourcechange.tableset1;

import com.draratro.songpal.app.j2objc.actionlog.McLogger;
import com.draratro.songpal.app.j2objc.information.SrcChangeInformation;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeInformationHolder;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.NtfySrcChangeParam;
import com.draratro.songpal.util.ThreadAbstraction;

import javax.annotation.Nonnull;

public class SrcChangeInformationHolderMc1 extends SrcChangeInformationHolder {
    @Nonnull private final McSyncApiWrapper api;
    /**
     * Guards refresh and update, so that for each change the field assignment, the
     * updateInformation call and the log entry happen as one step.
     */
    @Nonnull private final Object lock = new Object();
    @Nonnull private SrcChangeInformation information = new SrcChangeInformation();
    @Nonnull private final McLogger logger;


    public SrcChangeInformationHolderMc1(@Nonnull Mc mc,
                                         @Nonnull ThreadAbstraction thread,
                                         @Nonnull McLogger logger) {
        super(new SrcChangeInformation(), thread);
        api = McSyncApiWrapper.create(mc);
        this.logger = logger;
    }

    @Override
    public void refresh() {
        FunctionType functionType = api.getSrcChangeFunctionType();
        // A null or UNKNOWN type leaves the current information in place, with no update and no
        // log entry.
        if (functionType == null || functionType == FunctionType.UNKNOWN) {
            return;
        }
        // The device query above runs before the lock is taken, so only the state change itself is
        // serialized.
        synchronized (lock) {
            SrcFuncType srcFuncType = SrcFuncType.fromFunctionType(functionType);
            information = new SrcChangeInformation(srcFuncType);
            updateInformation(information);
            logger.logSourceFunction(srcFuncType);
        }
    }

    @Override
    public void update(@Nonnull PayloadMc1 payload) {
        // Payloads of any other type are ignored without taking the lock.
        if (!(payload instanceof NtfySrcChangeParam)) {
            return;
        }
        synchronized (lock) {

            SrcFuncType srcFuncType = SrcFuncType.fromFunctionType(((NtfySrcChangeParam) payload).getFunctionType());
            information = new SrcChangeInformation(srcFuncType);
            updateInformation(information);
            logger.logSourceFunction(srcFuncType);
        }
    }
}
