/*
 * Bundles what a dialog load needs: target id, host view group, a changeable mode, view
 * attributes, client info and network parameters.
 */
package com.draratro.snc.ad.param

import android.view.ViewGroup

import com.draratro.snc.ad.common.VOCIID

class VOCIDialogLoadParam (val targetID: VOCIID,
                           val view: ViewGroup,
                           var mode: Int,
                           val viewAttribute: VOCIDialogViewAttribute,
                           val clientInfo: VOCIClientInformation,
                           val networkParam: VOCINetworkParam)
