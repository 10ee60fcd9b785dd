package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;

public abstract class BaseStateSender {

    private final Mc mc;

    public BaseStateSender(Mc mc) {
        this.mc = mc;
    }


    /**
     * Send command to the device.
     *
     * @param set command to send
     * @return true if the command was sent
     */
    public boolean sendCommandToDevice(PayloadMc1 set) {
        SpLog.debug(getLogTag(), "in sendCommandToDevice");

        // Once disposed, every send returns false without touching mc.
        if (disposed) {
            SpLog.error(getLogTag(), "Already disposed.");
            return false;
        }

        // Interruption and I/O failure both end in false, so the caller cannot tell them apart.
        try {
            mc.send(set);
            return true;
        } catch (InterruptedException e) {
            SpLog.warn(getLogTag(), "send command was cancelled", e);
            return false;
        } catch (IOException e) {
            SpLog.warn(getLogTag(), "send command was failed", e);
            return false;
        }
    }

    public void dispose() {
        disposed = true;
    }

    /**
     * Called for every sender when its device state is disposed (StateSenderHolderMc.sendAllStates
     * from DeviceState.dispose). An MC/TS1 device reports its state itself in notifications, so
     * these senders send nothing then: each is released, and sends nothing afterwards.
     */
    public void start() {
        dispose();
    }

    public void reset() {
        dispose();
    }

    public void sendState() {
        dispose();
    }

    protected abstract String getLogTag();

    private boolean disposed = false;

    protected Mc getMc() {
        return mc;
    }

    protected boolean isDisposed(){
        return disposed;
    }
}
