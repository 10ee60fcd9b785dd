/*
 * Sends a power-off request to the device over the Mc connection. It builds a SetPowerParam for
 * FunctionType.POWER_OFF and hands it to BaseStateSender's send path.
 */
package com.draratro.songpal.app.j2objc.tandem.features.poweroff.tableset1;

import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.PowerOffStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.power.SetPowerParam;
import com.draratro.songpal.util.SpLog;

public class PowerOffStateSenderMc1
        extends BaseStateSender
        implements PowerOffStateSender {
    private static final String logTag = PowerOffStateSenderMc1.class.getSimpleName();

    public PowerOffStateSenderMc1(final Mc mc) {
        super(mc);
    }

    @Override
    public void sendPowerOff() {
        SpLog.debug(logTag, "in sendPowerOff");
        // A false result is only logged as a cancellation. Nothing is retried, and since the
        // method returns void, the caller never learns of the failure.
        boolean finalResult = sendCommandToDevice(new SetPowerParam.Factory().build(FunctionType.POWER_OFF));
        if (!finalResult) {
            SpLog.warn(logTag, "PowerOff command was cancelled.");
        }
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
}
