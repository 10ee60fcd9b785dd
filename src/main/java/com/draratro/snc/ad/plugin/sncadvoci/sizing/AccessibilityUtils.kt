/*
 * Context helpers that fetch the AccessibilityManager, or null, and report true only when
 * accessibility and touch exploration are both enabled.
 */
package com.draratro.snc.ad.plugin.sncadvoci.sizing

import android.content.Context
import android.view.accessibility.AccessibilityManager

internal fun Context.accessibilityManager(): AccessibilityManager? = getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager

internal fun Context.isAccessibilityTalkBackEnabled(): Boolean =
        accessibilityManager()?.run { isEnabled && isTouchExplorationEnabled } ?: false
