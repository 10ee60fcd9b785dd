/*
 * A group device that has every MultiGroupDevice field plus a position string bounded from 1 to
 * 32.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class MultiChannelGroupDevice extends MultiGroupDevice {
	private String position;
	public void setPosition(String position) {
		this.position = position;
	}

    @Restriction(maxValue=32, minValue=1)
	public String getPosition() {
		return position;
	}

}
