/*
 * Immutable pair of client identifiers, with value equality.
 */
package com.draratro.snc.ad.param

data class VOCIClientInformation (val uniqueId: String, val entityId: String)
