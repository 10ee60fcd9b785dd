/*
 * Turns a JSON layout description into an Android view tree. Each JSON object maps a type key to
 * that view's attributes, and the key picks a ViewType that inflates the view using layoutVersion.
 * Container and scroll types take their children out of the attributes, inflate themselves, build
 * each child by recursion, then attach the results. layoutVersion and browserOpenerDelegate are
 * read during the build, so they must be set before createView is called.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import android.content.Context
import android.view.View
import com.draratro.snc.ad.plugin.sncadvoci.view.BrowserOpenerDelegate
import com.draratro.snc.ad.plugin.sncadvoci.view.HorizontalContainer
import com.draratro.snc.ad.plugin.sncadvoci.view.ItemRow
import com.draratro.snc.ad.plugin.sncadvoci.view.OverlayContainer
import com.draratro.snc.ad.plugin.sncadvoci.view.ScrollView2
import com.draratro.snc.ad.plugin.sncadvoci.view.SizeSpecifiable
import com.draratro.snc.ad.plugin.sncadvoci.view.ViewType
import com.draratro.snc.ad.plugin.sncadvoci.view.WebView2
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a view tree from a JSON layout
 *
 */
internal open class LayoutViewFactory {

    /**
     * Passed to every inflate call, so changing it between builds changes how later layouts are
     * inflated.
     */
    var layoutVersion: AdVersion = AdVersion.LESS_THAN_VERSION_1_3_0

    var viewCallback: QuestionState? = null

    /**
     * Handed to each WebView2 built; if it is still null at build time, the web view receives
     * null.
     */
    var browserOpenerDelegate: BrowserOpenerDelegate? = null

    // Only the first key of the layout object is used
    private fun buildView(context: Context, layoutObject: JSONObject): View? {
        // An object with no keys skips the loop and yields null. A key that matches no typeKey
        // leaves viewType null, so the final inflate is skipped and null is returned.
        layoutObject.keys().forEach { key ->
            val viewType = ViewType::values.invoke().find { it.typeKey == key }
            // getJSONObject throws JSONException if the value under the key is not an object.
            val view = layoutObject.getJSONObject(key)
            val children: JSONArray?
            when (viewType) {
                ViewType.VERTICAL_CONTAINER -> {
                    // Children are read, then removed, so inflate sees only the container's own
                    // attributes; an absent or non-array value leaves the container empty. The
                    // removal changes the caller's JSON, so building the same object again gives
                    // containers with no children.
                    children = ViewType.AttributeKey.CHILDREN.valueFrom(view) as? JSONArray
                    view.remove(ViewType.AttributeKey.CHILDREN.keyName)
                    // The cast throws ClassCastException if the inflated view is not an ItemRow.
                    val verticalContainer = viewType.inflate(context, view, layoutVersion) as ItemRow
                    children?.also { array ->
                        ArrayList<View>().also { list ->
                            for (index in 0 until array.length()) {
                                // The cast to JSONObject throws if an entry is not an object; a
                                // child that builds to null is left out of the list.
                                buildView(context, array[index] as JSONObject)?.apply {
                                    if (this is SizeSpecifiable) {
                                        // Each child of a vertical container gets width -1 on its
                                        // size and height -1 on its ratio; the horizontal branch
                                        // sets the opposite pair.
                                        specifiedSize?.setWidth(-1)
                                        specifiedRatio?.setHeight(-1f)
                                    }
                                    list.add(this)
                                }
                            }
                            // All children are attached in one call after they are built, in JSON
                            // array order.
                            verticalContainer.addChildren(list)
                        }
                    }

                    return verticalContainer
                }
                ViewType.HORIZONTAL_CONTAINER -> {
                    children = ViewType.AttributeKey.CHILDREN.valueFrom(view) as? JSONArray
                    view.remove(ViewType.AttributeKey.CHILDREN.keyName)
                    val horizontalContainer = viewType.inflate(context, view, layoutVersion) as HorizontalContainer
                    children?.also { array ->
                        ArrayList<View>().also { list ->
                            for (index in 0 until array.length()) {
                                buildView(context, array[index] as JSONObject)?.let {
                                    it.apply {
                                        if (it is SizeSpecifiable) {
                                            // Horizontal children get height -1 on the size and
                                            // width -1 on the ratio instead.
                                            it.specifiedSize?.setHeight(-1)
                                            it.specifiedRatio?.setWidth(-1f)
                                        }
                                    }
                                    list.add(it)
                                }
                            }
                            horizontalContainer.addChildren(list)
                        }
                    }

                    return horizontalContainer
                }
                ViewType.OVERLAY_CONTAINER -> {
                    children = ViewType.AttributeKey.CHILDREN.valueFrom(view) as? JSONArray
                    view.remove(ViewType.AttributeKey.CHILDREN.keyName)
                    val overlayContainer = viewType.inflate(context, view, layoutVersion) as OverlayContainer
                    children?.also { array ->
                        ArrayList<View>().also { list ->
                            for (index in 0 until array.length()) {
                                buildView(context, array[index] as JSONObject)?.apply {
                                    if (this is SizeSpecifiable) {
                                        // Overlay children get the same resets as children of a
                                        // vertical container.
                                        specifiedSize?.setWidth(-1)
                                        specifiedRatio?.setHeight(-1f)
                                    }
                                    list.add(this)
                                }
                            }
                            overlayContainer.addChildren(list)
                        }
                    }

                    return overlayContainer
                }
                ViewType.SCROLL -> {
                    // A scroll view takes one child object; a CHILD value that is not a
                    // JSONObject, null included, makes this cast throw.
                    val child = ViewType.AttributeKey.CHILD.valueFrom(view) as JSONObject
                    view.remove(ViewType.AttributeKey.CHILD.keyName)
                    val scrollView = viewType.inflate(context, view, layoutVersion) as ScrollView2
                    // If the child builds to null, the scroll view is returned without a child.
                    buildView(context, child)?.apply {
                        if (this is SizeSpecifiable) {
                            specifiedSize?.setWidth(-1)
                            specifiedRatio?.setHeight(-1f)
                        }
                        scrollView.setChild(this)
                    }
                    return scrollView
                }
                ViewType.WEB_VIEW -> {
                    // A web view has no children; its only extra step is receiving the delegate.
                    val webView = viewType.inflate(context, view, layoutVersion) as WebView2
                    webView.setBrowserOpenerDelegate(browserOpenerDelegate)
                    return webView
                }
                else -> {}
            }

            // Every other known type is inflated straight from its attributes, with no recursion.
            return viewType?.inflate(context, view, layoutVersion)
        }

        return null
    }

    /**
     * [Method for building ViewTree from JSON] *
     * Recursively builds the subviews of containers and scroll views
     */
    open fun createView(context: Context, layoutObject: JSONObject): View? {
        // The result depends on layoutVersion and browserOpenerDelegate as they are set at the
        // time of this call.
        return buildView(context, layoutObject)
    }
}
