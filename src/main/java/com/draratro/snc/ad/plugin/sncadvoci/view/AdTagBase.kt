package com.draratro.snc.ad.plugin.sncadvoci.view

import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2

/**
 * An element of an advoci layout that can be found by the tag (and question id) the layout gives
 * it, with the size and ratio the layout specifies for it.
 */
interface AdTagBase {
    /** The tag string given in the layout, or null. */
    val originalTag: String?

    /** The size given in the layout, or null. */
    val specifiedSize: Size2?

    /** The ratio given in the layout, or null. */
    val specifiedRatio: Ratio?

    fun self(): AdTagBase = this

    /** This element when its tag is the one asked for; containers look in their children too. */
    fun findByTag(tag: String): AdTagBase? = if (tag == originalTag) this else null

    /** The element that asks the question [qid]; an element that asks none finds nothing. */
    fun findByQid(qid: String): AdTagBase? = null

    /** A detached copy of this element's tag, size and ratio. */
    fun copy(): AdTagBase = TagValue(originalTag, specifiedSize, specifiedRatio)

    /** The tag extended with [tag]. */
    fun withTag(tag: String): AdTagBase = TagValue((originalTag ?: "") + tag, specifiedSize, specifiedRatio)

    /** The tag with the `qid` extension added. */
    fun withQid(qid: String): AdTagBase = withTag("?qid=$qid")
}

/** The tag, size and ratio of an element, apart from its view. */
private class TagValue(
    override val originalTag: String?,
    override val specifiedSize: Size2?,
    override val specifiedRatio: Ratio?
) : AdTagBase
