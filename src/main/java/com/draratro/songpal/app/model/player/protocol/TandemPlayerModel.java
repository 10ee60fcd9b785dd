package com.draratro.songpal.app.model.player.protocol;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

public class TandemPlayerModel extends DefaultPlayerModel {

    /**
     * Holds -1 until setFunctionId is called.
     */
    private int functionId = -1;

    private int subFunctionId;

    public TandemPlayerModel(DeviceModel device, ChangeListener eventNotifier) {
        super(device, eventNotifier);
    }


    @Override
    public void setCurrentSource(FunctionSource source) {
        super.setCurrentSource(source);
        // Keeps the device player model's source model in step with this model's current source.
        device.getPlayerModel().getSourceModel().setCurrentSource(source);
    }

    public synchronized TdmFunction getCurrentFunction() {

        Tandem tandem = device.getDevice().getTandem();
        // Whether the sub function ID has to match as well
        boolean isSubFunctionId = tandem != null
                && (tandem.getCapability().protocolVersion >= 0x5000 || this.subFunctionId != 255);

        // The first match in the device's function order wins, and null is returned when none
        // matches.
        for (TdmFunction tdmFunction : device.getFunctions().getTdmFunctions()) {
            if (functionId != tdmFunction.getTypeCode()) {
                continue;
            }
            if (!isSubFunctionId || this.subFunctionId == tdmFunction.getFunctionId()) {
                return tdmFunction;
            }
        }

        return null;
    }

    public synchronized int getFunctionId() {
        return functionId;
    }

    public synchronized int getSubFunctionId() {
        return subFunctionId;
    }

    public synchronized void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public synchronized void setSubFunctionId(int subFunctionId) {
        this.subFunctionId = subFunctionId;
    }
}
