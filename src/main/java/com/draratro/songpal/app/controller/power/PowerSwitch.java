/*
 * Chooses one concrete power switch when constructed and forwards power and zone calls to it. A
 * device with a scalar system client gets the scalar switch, otherwise a device with a tandem
 * connection gets the tandem switch, otherwise there is no delegate. With no delegate, setPower
 * does nothing and getCurrentZone returns null.
 */
package com.draratro.songpal.app.controller.power;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;

public class PowerSwitch implements IPowerSwitch, Zoneable {

    private IPowerSwitch delegate;

    public PowerSwitch(DeviceModel deviceModel) {

        // The scalar check comes first, so a device that exposes both a scalar system client and a
        // tandem connection is always driven over scalar.
        if(deviceModel.getDevice().getScalar() != null && deviceModel.getDevice().getScalar().getSystemClient() != null){
            delegate = new ScalarPowerSwitch(deviceModel);
        }else if(deviceModel.getDevice().getTandem()!= null) {
            delegate = new TandemPowerSwitch(deviceModel.getDevice().getTandem());
        }

    }

    @Override
    public void setPower(boolean enabled) {

        if(delegate != null){
            delegate.setPower(enabled);
        }

    }

    @Override
    public void setCurrentZone(Zone zone){

        if(delegate != null && delegate instanceof Zoneable){
            ((Zoneable)delegate).setCurrentZone(zone);
        }

    }

    @Override
    public Zone getCurrentZone() {
        return (delegate instanceof Zoneable) ? ((Zoneable) delegate).getCurrentZone() : null;
    }

}
