package com.draratro.snc.ad.param

import com.draratro.snc.ad.common.AdSize
import org.json.JSONObject

class WindowInfoParams {
    /** Window ID */
    var windowId: String? = null

    /** Window title */
    var windowTitle: String? = null

    /** Window Url */
    var windowUrl: String? = null

    /** Window width */
    var width: Int = 0

    /** Window height */
    var height: Int = 0

    /** Window size, built lazily from width and height */
    private var adSize: AdSize? = null

    /** Function list */
    var funcs: List<Func>? = null

    /**
     * The AdSize is built from width and height on the first call and then cached, so later
     * changes to width or height never reach it.
     */
    fun getAdSize(): AdSize {
        if (adSize == null) {
            adSize = AdSize()
                .setWidth(width)
                .setHeight(height)
        }
        return adSize as AdSize
    }


    class Func {
        /** Function name */
        var name: String? = null

        /** Function type */
        var type: String? = null

        /** Index */
        var index: Int = 0

        /** target */
        var target: String? = null

        /** Function parameters */
        var params: JSONObject? = null

        /** label */
        var label: String? = null

        /** url */
        var url: String? = null
    }

}
