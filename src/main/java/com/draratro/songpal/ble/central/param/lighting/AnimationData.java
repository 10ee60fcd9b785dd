/*
 * Splits one byte into two four-bit codes: the high bits pick the animation and the low bits the
 * color id, so 0x35 gives 3 and 5.
 */
package com.draratro.songpal.ble.central.param.lighting;

public class AnimationData {
    private final Animation animation;
    private final ColorId colorId;
    public AnimationData(byte value) {
        this.animation = Animation.fromValue((value & 0xf0) >> 4);
        this.colorId = ColorId.fromValue(value & 0xF);
    }

    public Animation getAnimation() {
        return animation;
    }

    public ColorId getColorId() {
        return colorId;
    }
}
