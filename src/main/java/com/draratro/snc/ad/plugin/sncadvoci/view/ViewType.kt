package com.draratro.snc.ad.plugin.sncadvoci.view

import org.json.JSONObject

/**
 * The kinds of element of an advoci layout, each named in the layout's JSON by its key.
 */
enum class ViewType(val key: String) {
    VERTICAL_CONTAINER("VerticalContainer"),
    HORIZONTAL_CONTAINER("HorizontalContainer"),
    OVERLAY_CONTAINER("OverlayContainer"),
    SCROLL("Scroll"),
    SPACE("Space"),
    LABEL("Label"),
    IMAGE("Image"),
    WEB_VIEW("WebView"),
    CHECK_BOX("CheckBox"),
    CHECK_BOX_GROUP("CheckBoxGroup"),
    RADIO_BUTTON("RadioButton"),
    RADIO_BUTTON_GROUP("RadioButtonGroup");

    /**
     * The values of a Visibility or State action's parameter and of a label's text styles.
     */
    enum class Visibility(val value: String) {
        VISIBLE("Visible"),
        INVISIBLE("Invisible"),
        GONE("Gone"),
        ENABLE("Enable"),
        BOLD("Bold"),
        ITALIC("Italic"),
        UNDERLINE("Underline");

        fun value(): String = value
    }

    /**
     * The attributes of an element, each under its key in the element's JSON object.
     */
    enum class AttributeKey(val key: String) {
        TAG("Tag"),
        QID("Qid"),
        WIDTH("Width"),
        HEIGHT("Height"),
        SIZE("Size"),
        TRANSPARENCY("Transparency"),
        CHILD("Child"),
        CHILDREN("Children");

        /** The value under this key, or null when the object has none. */
        fun read(attributes: JSONObject): Any? = attributes.opt(key)
    }
}
