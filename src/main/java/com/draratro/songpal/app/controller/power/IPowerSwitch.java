/*
 * Contract for turning a device, or its current zone, on or off.
 */
package com.draratro.songpal.app.controller.power;

public interface IPowerSwitch {

    public void setPower(final boolean enabled);

}
