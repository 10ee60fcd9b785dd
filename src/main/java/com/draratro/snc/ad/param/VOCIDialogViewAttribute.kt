package com.draratro.snc.ad.param

/**
 * As a data class, equals, hashCode and copy cover all five fields, and copy shares the same color
 * objects.
 */
data class VOCIDialogViewAttribute(
    /**
     * Attribute value with maximum dialog size.
     */
    var maximumDialogSize: VOCIDialogSize,
    /**
     * Attribute value with dialog orientation.
     */
    val orientation: Int,
    /**
     * Attribute value with background color.
     */
    var backgroundColor: VOCIColor?,
    /**
     * Whether touches outside the dialog are handled.
     */
    val isTouchOutside: Boolean,
    /**
     * Attribute value with indicator color.
     */
    var indicatorColor: VOCIColor?
)
