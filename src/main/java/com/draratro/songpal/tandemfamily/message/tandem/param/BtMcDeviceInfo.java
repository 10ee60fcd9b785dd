/*
 * Mutable holder for one device's id, name, color and channel, filled in through setters. Every
 * field starts null until it is set.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

import com.draratro.songpal.util.modelinfo.ModelColor;

/**
 * Tandem bluetooth MC device information.
 */
public class BtMcDeviceInfo {

    /**
     * Boxed, so an unset id stays null rather than 0. Unboxing it while null throws
     * NullPointerException.
     */
    private Integer id;
    private String name;
    private ModelColor color;
    private BtMcDeviceChannel channel;

    public BtMcDeviceChannel getChannel() {
        return channel;
    }

    public ModelColor getColor() {
        return color;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setChannel(final BtMcDeviceChannel channel) {
        this.channel = channel;
    }

    public void setColor(final ModelColor color) {
        this.color = color;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Unset fields print as "null"; a fresh instance gives "null: color = null, channel =
        // null".
        return name + ": color = " + color + ", channel = " + channel;
    }
}
