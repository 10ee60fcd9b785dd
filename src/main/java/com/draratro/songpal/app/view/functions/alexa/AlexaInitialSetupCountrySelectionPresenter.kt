/*
 * Backs the country selection step: it registers on the event bus when constructed and takes the
 * device's controller from the service-connection event. It then answers the fragment's queries
 * and passes cancel and next to the screen transition listener. getSupportedCountries returns the
 * controller's cached list, or asks the device for it and blocks until an answer or a timeout.
 * controller is lateinit, so getSupportedCountries throws if it is called before a connection
 * event has supplied a device model.
 */
package com.draratro.songpal.app.view.functions.alexa

import com.draratro.songpal.app.FoundationService
import com.draratro.songpal.app.controller.alexa.AlexaController
import com.draratro.songpal.app.eventbus.bus.BusProvider
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent
import com.draratro.songpal.app.model.device.DeviceModel
import com.draratro.songpal.foundation.j2objc.device.DeviceId
import com.draratro.songpal.util.SpLog
import com.squareup.otto.Subscribe

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AlexaInitialSetupCountrySelectionPresenter(val view: AlexaInitialSetupCountrySelectionContract.View, val deviceId: DeviceId, val listener: AlexaInitialSetupActivity.ScreenTransitionListener) : AlexaInitialSetupCountrySelectionContract.Presenter {
    private lateinit var controller: AlexaController

    init {
        // Registration happens at construction, so every instance must reach onDestroy to be
        // unregistered from the bus.
        BusProvider.getBus().register(this)
    }

    override fun onDestroy() {
        BusProvider.getBus().unregister(this)
    }

    override fun start() {
    }

    override fun onCancel() {
        this.listener.onBack()
    }

    override fun next() {
        // Next always passes null, whatever country was chosen.
        this.listener.onNext(null)
    }

    @Subscribe
    fun onSongPalServicesBound(event: SongPalServicesConnectionEvent) {
        val foundationService: FoundationService? = event.getFoundationService()
        if (foundationService != null) {
            val deviceModel: DeviceModel? = foundationService.getDeviceModel(this.deviceId)
            if (deviceModel == null) {
                this.listener.onFinish()
            } else {
                this.controller = deviceModel.getControllers().getAlexaController()
            }
        }
    }

    /**
     * Used by the fragment to treat the extra entry, whose value is empty, as "no country chosen".
     */
    override fun isValueEmpty(position: Int, valueList: List<String>): Boolean {
        // position must be a valid index into valueList, otherwise get throws.
        return valueList.get(position).length == 0
    }

    override fun getSupportedCountries(): AlexaController.CandidateData? {
        val tag: String = TAG
        SpLog.debug(tag, "getSupportedCountries: " + this.controller.getSupportedCountriesData())
        val supportedCountriesData: AlexaController.CandidateData? = this.controller.getSupportedCountriesData()
        if (supportedCountriesData == null) {
            // Requests the list from the device and waits up to 2 seconds for it to arrive.
            val countDownLatch = CountDownLatch(1)
            this.controller.getSupportedCountries(object : AlexaController.GetCandidatesByTargetCallback {
                // Failure also counts the latch down, so the caller stops waiting and reads back
                // the controller's data after the error has already been shown.
                override fun onFailure() {
                    this@AlexaInitialSetupCountrySelectionPresenter.view.showError()
                    countDownLatch.countDown()
                }

                override fun onSuccess(list: List<String>) {
                    countDownLatch.countDown()
                }
            })
            try {
                // The await returns true on either success or failure, so after a failure the
                // returned data may still be null. If neither callback arrives within 2000 ms, the
                // result is null and the fragment shows no dialog.
                val await: Boolean = countDownLatch.await(2000, TimeUnit.MILLISECONDS)
                return if (await) {
                    this.controller.getSupportedCountriesData()
                } else {
                    SpLog.error(tag, "Timeout occurred.")
                    null
                }
            } catch (e: InterruptedException) {
                SpLog.error(TAG, "Thread interrupt occurred.")
                return null
            }
        }
        return supportedCountriesData
    }

    companion object {
        private val TAG: String = AlexaInitialSetupCountrySelectionPresenter::class.java.getSimpleName()
    }
}
