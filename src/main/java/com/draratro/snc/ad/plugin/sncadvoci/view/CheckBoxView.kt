/*
 * Presents a check box form element whose state drives answer values and event handlers.
 * bindAttributes copies the question id and checked and unchecked values from the element
 * attributes. It registers a change listener that fires the CHECKED or UNCHECKED handlers in
 * actions and then notifies the optional internal listener. It applies the initial checked state
 * last. The answer property turns the checked state into one of the two values, and setActive, the
 * answer setter and bindAttributes all change the state through isChecked.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.content.Context
import android.view.View
import android.widget.CheckBox
import com.draratro.snc.ad.plugin.sncadvoci.R
import com.draratro.snc.ad.plugin.sncadvoci.action.AdVersion
import com.draratro.snc.ad.plugin.sncadvoci.action.AnswerHolder
import com.draratro.snc.ad.plugin.sncadvoci.action.AnswerItem
import com.draratro.snc.ad.plugin.sncadvoci.action.Displayable
import com.draratro.snc.ad.plugin.sncadvoci.action.LayoutUpdateListener
import com.draratro.snc.ad.plugin.sncadvoci.action.Selectable
import com.draratro.snc.ad.plugin.sncadvoci.action.Switchable
import com.draratro.snc.ad.plugin.sncadvoci.action.ToggleTarget
import com.draratro.snc.ad.plugin.sncadvoci.action.ViewEventHandler
import org.json.JSONException

internal class CheckBoxView(context: Context, version: AdVersion) : CheckableButtonView(context, version), AdTag, Enableable, LayoutUpdateListener, ToggleTarget, AnswerHolder, Switchable, Displayable, Selectable {

    companion object

    override var qid: String? = null

    override val actions: ArrayList<ViewEventHandler> = arrayListOf()

    var checkedValue: String = ""

    internal var uncheckedValue: String = ""

    /**
     * Holds at most one internal listener, kept apart from the base class listener slot used in
     * bindAttributes; a later set replaces an earlier one.
     */
    private var onCheckedChangeListener: CheckBoxView.OnCheckedChangeListener? = null

    private val checkedImageResource = R.drawable.selector_checked_color

    private val uncheckedImageResource = R.drawable.selector_unchecked_color

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: CheckBoxView, checked: Boolean)
    }

    /**
     * Adapts a function to [OnCheckedChangeListener].
     */
    private class ListenerAdapter(private val listener: (CheckBoxView, Boolean) -> Unit) : OnCheckedChangeListener {
        override fun onCheckedChanged(checkBox: CheckBoxView, checked: Boolean) {
            listener(checkBox, checked)
        }
    }

    @Throws(JSONException::class)
    override fun bindAttributes(attributes: ElementAttributes) {
        super.bindAttributes(attributes)
        qid = attributes.qid
        // The state is read when the change happens, so each change runs only the handlers that
        // match the new state, in list order, before the internal listener hears of it.
        setOnCheckedChangeListener { _, _ ->
            if (isItemSelected()) {
                actions.asSequence().filter { it.eventType == ViewEventHandler.ViewEventType.CHECKED }.forEach { it.fire() }
            } else {
                actions.asSequence().filter { it.eventType == ViewEventHandler.ViewEventType.UNCHECKED }.forEach { it.fire() }
            }
            onCheckedChangeListener?.onCheckedChanged(this, isItemSelected())
        }

        // init value
        attributes.checkedValue?.let { this.checkedValue = it }
        attributes.uncheckedValue?.let { this.uncheckedValue = it }

        // Defaults apply only when both values are empty. If only checkedValue is given, say
        // "Yes", uncheckedValue stays empty and an unchecked box answers with an empty value.
        if (checkedValue.isEmpty() && uncheckedValue.isEmpty()) {
            this.checkedValue = "Checked"
            this.uncheckedValue = "Unchecked"
        }

        // Applied after the listener and values are in place, so the state matches the initial
        // value from the attributes.
        isChecked = attributes.isInitialValue
    }

    override fun isDisplayed(): Boolean {
        return visibility == View.VISIBLE
    }

    override fun isItemSelected(): Boolean {
        return isChecked
    }

    override fun onLayoutUpdate(visibility: ViewType.Visibility) {
        when (visibility) {
            ViewType.Visibility.VISIBLE -> setVisibility(View.VISIBLE)
            ViewType.Visibility.INVISIBLE -> setVisibility(View.INVISIBLE)
            ViewType.Visibility.GONE -> setVisibility(View.GONE)
        }
    }

    override fun getAccessibilityClassName(): CharSequence {
        return CheckBox::class.java.name
    }

    override var answer: AnswerItem
        get() {
            // With the defaults, a checked box answers "Checked" and an unchecked one answers
            // "Unchecked".
            val value = if (isChecked) checkedValue else uncheckedValue
            return CheckBoxAnswerData(originalTag, qid, textView.text.toString(), value, isChecked)
        }
        set(data) {
            // Ignores answers meant for another element or for another kind of view.
            if (data.tag != originalTag || data.viewType != ViewType.CHECK_BOX) return
            // Only the first default choice counts. An empty list gives null, so the box becomes
            // unchecked.
            isChecked = data.defaultChoices.firstOrNull() == checkedValue
        }

    override fun setActive(active: Boolean) {
        isChecked = active
    }

    override fun setItemEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    /**
     * Wraps the function in ListenerAdapter.
     */
    internal fun setInternalOnCheckedChangeListener(listener: (CheckBoxView, Boolean) -> Unit) = setInternalOnCheckedChangeListener(ListenerAdapter(listener))

    private fun setInternalOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        onCheckedChangeListener = listener
    }

    internal override fun getClassJavaName() = CheckBox::class.java.name

    override fun getDefaultCheckImageResource() = checkedImageResource

    override fun getDefaultUncheckedImageResource() = uncheckedImageResource

}
