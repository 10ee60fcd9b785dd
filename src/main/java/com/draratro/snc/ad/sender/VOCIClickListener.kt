/*
 * Shows an ad dialog on click and turns the dialog's events into progress flags on the ad request.
 * handleClick copies the request's mode into loadParam, then asks the loader factory to load the
 * dialog with this object as the event listener. Load success or failure reaches vociListener five
 * seconds later. Header events OR a progress flag into the request's mode and copy it back to
 * loadParam before passing the event to nextListener; finish and error events are passed on
 * unchanged.
 */
package com.draratro.snc.ad.sender

import android.view.View
import com.draratro.snc.ad.VOCIDialogStateObserver
import com.draratro.snc.ad.common.AdProperty
import com.draratro.snc.ad.common.SNCAdUtil
import com.draratro.snc.ad.exception.VOCIError
import com.draratro.snc.ad.loader.ISNCAdListener
import com.draratro.snc.ad.loader.IVOCIListener
import com.draratro.snc.ad.loader.adnetwork.VOCIDialogViewLoaderFactory
import com.draratro.snc.ad.param.SNCAdResponseParams
import com.draratro.snc.ad.param.VOCIDialogLoadParam

class VOCIClickListener(view: View,
              listener: ISNCAdListener?,
              private val vociListener: IVOCIListener?,
              clickBeaconUrl: String,
              var loadParam: VOCIDialogLoadParam,
              private var nextListener: VOCIEventListener?,
              private var stateObserver: VOCIDialogStateObserver?,
              private var responseParam: SNCAdResponseParams
            ): AbstractClickListener(view, listener), VOCIEventListener {

    val clickBeacon = Beacon(clickBeaconUrl)

    override fun handleClick() {
        // If the request is null, loadParam keeps whatever mode it already had.
        responseParam.samResponseParams.request?.run {
            loadParam.setMode(mode())
        }
        // If the factory returns null, nothing is loaded and vociListener is never called.
        VOCIDialogViewLoaderFactory.create()?.run {
            loadDialogView(loadParam, this@VOCIClickListener, stateObserver, {
                // Both outcomes are posted with the same 5000 ms delay, so the caller hears the
                // result five seconds after the loader reports it.
                SNCAdUtil.postDelayed({
                    vociListener?.onLoadSuccess()
                }, 5000L)
            }, {
                SNCAdUtil.postDelayed({
                    vociListener?.onLoadFailure(it)
                }, 5000L)
            })
        }
    }

    override fun onHeadersReceived(event: VOCIEvent, headersMap: Map<String, List<String>>?) {
        // Any event other than these four maps to 0, so the OR below leaves the mode unchanged for
        // it.
        val progressType = when (event) {
            VOCIEvent.ON_DIALOG_COMPLETE -> AdProperty.ProgressType.COMPLETE.value
            VOCIEvent.DIALOG_WILL_DISAPPEAR -> AdProperty.ProgressType.READ.value
            VOCIEvent.DIALOG_DID_DISAPPEAR -> AdProperty.ProgressType.TEMPORARY_HIDE.value
            VOCIEvent.ON_OPEN_URL -> AdProperty.ProgressType.PERMANENT_HIDE.value
            else -> 0
        }
        // Add the progress flag to the request and copy the result to the load param
        responseParam.samResponseParams.request?.run {
            setMode(progressType or mode())
            loadParam.setMode(mode())
        }
        // The event is forwarded only after the mode is updated, so nextListener sees the new
        // flags.
        nextListener?.onHeadersReceived(event, headersMap)
    }

    override fun onFinish(event: VOCIEvent) {
        nextListener?.onFinish(event)
    }

    override fun onError(event: VOCIEvent, error: VOCIError) {
        nextListener?.onError(event, error)
    }
}
