package com.draratro.snc.ad.plugin.sncadvoci.view

import android.content.Context
import android.view.View
import com.draratro.snc.ad.plugin.sncadvoci.log.Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Label views of a section, grouped by the index of the child they belong to.
 */
class SectionLayout private constructor(private val children: Map<Int, List<View>>) {

    /**
     * Returns the views placed at the given child index, or null if there are none.
     */
    fun getViewsAt(index: Int) = children[index]

    companion object {

        /**
         * Builds a section from its JSON description, or returns null if the description is invalid.
         */
        fun createSection(context: Context, source: JSONArray, maxChildrenCount: Int): SectionLayout? {

            val children = mutableMapOf<Int, List<View>>()
            val len = source.length()
            for (i in 0 until len) {
                // Any entry that is not an object rejects the whole section; an empty array yields
                // an empty section, not null.
                val obj = source.optJSONObject(i) ?: return null
                // Only an integer value is accepted, so a string or fractional index such as "1"
                // or 1.5 rejects the section.
                val index = (obj.opt("Children-Index") as? Int) ?: return null
                // For example, with maxChildrenCount 3 only indexes up to 2 are allowed.
                if (index >= maxChildrenCount) {
                    return null
                }

                val type = ViewType.LABEL
                val attr = obj.optJSONObject(type.jsonKey) ?: return null

                if (!isAttributesValid(attr)) {
                    return null
                }

                // The spacer is added by array position i, not by index, so the first array entry
                // never gets one whatever its index.
                val label = (type.createView(context, attr) as ADLabel)
                if (!children.containsKey(index)) {
                    children[index] =
                        if (i > 0) {
                            /* Every label after the first is preceded by a spacer */
                            val spaceAttr = JSONObject().apply {
                                put(ViewType.AttributeKey.SIZE.key, 16)
                            }
                            listOf(ViewType.SPACE.createView(context, spaceAttr), label)
                        } else {
                            listOf(label)
                        }
                } else {
                    // A repeated index invalidates the whole section rather than merging labels.
                    return null
                }
            }

            return SectionLayout(children)
        }

        /**
         * Verify validity of all attributes
         */
        private fun isAttributesValid(attributes: JSONObject): Boolean {
            val supportedAttributes = ViewType.LABEL.getAttributeKeys()
            attributes.keys().forEach { key ->
                if (!(supportedAttributes.isNotEmpty() && supportedAttributes.any { it.key == key })) {
                    Logger.log("\"$key\" is an attribute that is not supported by Label in Section.")
                    return false
                }
                // An explicit JSON null is rejected even for a supported key.
                if (attributes.get(key) == JSONObject.NULL) {
                    Logger.log("\"$key\" attribute in the Section is Null.")
                    return false
                }
            }
            return true
        }
    }
}
