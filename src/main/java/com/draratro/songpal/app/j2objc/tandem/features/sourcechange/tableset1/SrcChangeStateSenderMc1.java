/*
 * Sends source change commands to a device over the Mc connection through BaseStateSender. The
 * constructor converts the capability's supported FunctionType list into SrcFuncType values once,
 * and getSupportedSrcTypes returns that list. The sendSrcChange method checks each request against
 * the capability. It logs and drops unsupported types, and otherwise sends a SetSrcChangeParam
 * built from the type's FunctionType.
 */
package com.draratro.songpal.app.j2objc.tandem.features.sourcechange.tableset1;

import com.draratro.songpal.app.j2objc.devicecapability.SrcChangeCapability;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.SetSrcChangeParam;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class SrcChangeStateSenderMc1 extends BaseStateSender implements SrcChangeStateSender {


    private final SrcChangeCapability capability;
    private final List<SrcFuncType> supportedTypes;

    private static final String TAG = "SrcChangeStateSenderMc1";

    public SrcChangeStateSenderMc1(@Nonnull SrcChangeCapability capability, @Nonnull Mc mc) {
        super(mc);
        this.capability = capability;
        // This list is built once here. sendSrcChange checks the capability's list directly, not
        // this snapshot.
        supportedTypes = toSrcFuncTypes(capability.getSupportedFunctions());
    }

    /**
     * Maps each FunctionType in order through SrcFuncType.fromFunctionType into a new list, so the
     * result keeps the input's length and order. An empty input gives an empty list.
     */
    static List<SrcFuncType> toSrcFuncTypes(final List<FunctionType> functionTypes) {
        List<SrcFuncType> srcTypes = new ArrayList<>();
        for (FunctionType type : functionTypes) {
            srcTypes.add(SrcFuncType.fromFunctionType(type));
        }
        return srcTypes;
    }

    @Override
    public void sendSrcChange(@Nonnull SrcFuncType inSrcFunc) {
        SpLog.debug(TAG, "in sendSrcChange(srcFuncType = " + inSrcFunc.name() + ")");
        if (!capability.getSupportedFunctions().contains(inSrcFunc.getFunctionType())) {
            SpLog.error(TAG, inSrcFunc.name() + " type is not supported!!");
            return;
        }

        // A false result from sendCommandToDevice is only logged as a warning, and the caller is
        // not told that the change was cancelled.
        if (!sendCommandToDevice(new SetSrcChangeParam.Factory().create(inSrcFunc.getFunctionType()))) {
            SpLog.warn(TAG, "Changing Src Value was cancelled.");
        }
    }

    @Nonnull
    @Override
    public List<SrcFuncType> getSupportedSrcTypes() {
        return supportedTypes;
    }


    @Nonnull
    @Override
    protected String getLogTag() {
        return TAG ;
    }
}
