/*
 * Radio-style checkable item: toggling can check it but never uncheck it, and it reports
 * RadioButton as its class. Bound attributes may set the value it reports when selected, and
 * layout updates map visibility values onto the Android View constants.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.content.Context
import android.view.View
import android.widget.RadioButton
import com.draratro.snc.ad.plugin.sncadvoci.R
import com.draratro.snc.ad.plugin.sncadvoci.action.AdVersion
import com.draratro.snc.ad.plugin.sncadvoci.action.LayoutUpdateListener
import com.draratro.snc.ad.plugin.sncadvoci.action.ToggleTarget

/**
 * A radio-button style item that can only be checked by toggling, not unchecked.
 */
class RadioItemView(context: Context, version: AdVersion) :
    CheckableButtonView(context, version), LayoutUpdateListener, ToggleTarget {

    /**
     * Value reported when this item is selected.
     */
    var selectedValue: String? = null

    override val classJavaName: String
        get() = RadioButton::class.java.name

    override fun getAccessibilityClassName(): CharSequence = RadioButton::class.java.name

    override val defaultCheckImageResource: Int
        get() = R.drawable.radio_button_checked

    override val defaultUncheckedImageResource: Int
        get() = R.drawable.radio_button_unchecked

    override fun bindAttributes(attributes: ElementAttributes) {
        super.bindAttributes(attributes)
        // A null attribute leaves any earlier selectedValue unchanged.
        attributes.selectedValue?.let { selectedValue = it }
    }

    override fun updateEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    override fun toggle() {
        // Toggling an already checked item does nothing, so it stays checked.
        if (!isChecked) {
            super.toggle()
        }
    }

    override fun onLayoutUpdate(value: ViewType.Visibility) {
        // Any other Visibility value returns early and keeps the current visibility.
        visibility = when (value) {
            ViewType.Visibility.VISIBLE -> View.VISIBLE
            ViewType.Visibility.INVISIBLE -> View.INVISIBLE
            ViewType.Visibility.GONE -> View.GONE
            else -> return
        }
    }
}
