/*
 * Color value built either from an RGB string with a transparency percentage or from a packed ARGB
 * int; both paths store rgb, transparency and a derived string of # followed by alpha and the rgb
 * digits.
 */
package com.draratro.snc.ad.param

class VOCIColor {
    private var transparency: Int = 0
    private var argb: String = ""
    private var rgb: String = ""

    fun getArgb() = argb
    fun getRgb() = rgb
    fun getTransparency() = transparency

    companion object {
        private fun buildArgb(rgb: String, transparency: Int): String {
            // Alpha is the opacity share of 255 in zero-padded hex; for example, transparency 20
            // gives 80*255/100=204, which is cc.
            val hexArgb = ((100 - transparency) * 255 / 100).toString(16).let { hex -> if (hex.length == 1) "0$hex" else hex }
            return "#$hexArgb${rgb.replace("#", "")}"
        }

        fun fromRgb(color: String, transparency: Int): VOCIColor {
            return VOCIColor().also {
                it.rgb = color
                it.transparency = transparency
                it.argb = buildArgb(color, transparency)
            }
        }

        fun fromArgb(argb: Int): VOCIColor {
            val r = argb shr 16 and 0xFF
            val g = argb shr 8 and 0xFF
            val b = argb and 0xFF
            val rgb = "#" + r.toString(16).padHex() + g.toString(16).padHex() + b.toString(16).padHex()
            // Alpha 0xFF gives transparency 0; alpha 0x80 (128) gives (1-0.502)*100, which
            // truncates to 49.
            val transparency = ((1 - (argb shr 24 and 0xFF).div(255.0f)) * 100).toInt()
            return VOCIColor().also {
                it.rgb = rgb
                it.transparency = transparency
                it.argb = buildArgb(rgb, transparency)
            }
        }

        /**
         * Pads one-digit hex to two digits.
         */
        private fun String.padHex() = if (length == 1) "0$this" else this
    }
}
