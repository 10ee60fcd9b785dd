/*
 * Shows a country picker for a device setup step and reports the user's choice back through the
 * presenter. Tapping the caption opens a single-choice dialog built from the presenter's supported
 * countries plus one extra entry whose value is empty. The chosen position is kept in
 * currentIndex, saved across recreation, and used to set the caption text and the state of the
 * next button. Cancel and next go to the presenter. Screen entry and exit are logged against a
 * per-device log built from the UUID argument, or a general logger if none was built. The fragment
 * needs newInstance's arguments and setPresenter before its view is created.
 */
package com.draratro.songpal.app.view.functions.alexa

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.draratro.songpal.R
import com.draratro.songpal.app.actionlog.LoggerWrapper
import com.draratro.songpal.app.actionlog.RemoteDeviceLog
import com.draratro.songpal.app.actionlog.util.AlUtils
import com.draratro.songpal.app.controller.alexa.AlexaController
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen
import com.draratro.songpal.app.util.AccessibilityUtil
import com.draratro.songpal.app.util.ScrollViewUtil
import com.draratro.songpal.app.view.functions.alexa.util.StringUtils
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment
import com.draratro.songpal.databinding.AlexaInitialSetupCountrySelectionLayoutBinding
import com.draratro.songpal.foundation.j2objc.device.DeviceId

import java.util.UUID

class AlexaInitialSetupCountrySelectionFragment : Fragment(), AlexaInitialSetupCountrySelectionContract.View, LoggableScreen {

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    private var binding: AlexaInitialSetupCountrySelectionLayoutBinding? = null
    private lateinit var presenter: AlexaInitialSetupCountrySelectionContract.Presenter

    /**
     * Built once per fragment instance and kept when the view is recreated; a null result is not
     * cached, so the next call asks the presenter again.
     */
    private var candidateData: AlexaController.CandidateData? = null
    /**
     * -1 means nothing chosen: the dialog opens with no item checked and updateSelectedCountry
     * leaves the caption as it is.
     */
    private var currentIndex: Int = -1
    private var remoteDeviceLog: RemoteDeviceLog? = null

    override fun getScreen(): AlScreen {
        return AlScreen.ALEXASETUP_COUNTRY_SELECT
    }

    override fun showError() {
        val builder = ErrorDialogFragment.Builder()
        builder.setMessage(getString(R.string.P4))
        // When the fragment has no fragment manager, the error dialog is silently skipped.
        val supportFragmentManager: FragmentManager? = getFragmentManager()
        if (supportFragmentManager != null) {
            builder.build().show(supportFragmentManager, null)
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        this.binding = AlexaInitialSetupCountrySelectionLayoutBinding.inflate(layoutInflater, viewGroup, false)
        val root = getBinding().getRoot()
        getBinding().captionTextView.setOnClickListener { view -> onCountryFieldClick(view) }
        getBinding().button.setOnClickListener { view -> onCancelClick(view) }
        getBinding().secondButton.setOnClickListener { view -> onNextClick(view) }
        getBinding().subtitleTextView.setText(StringUtils.underline(getString(R.string.q)))
        getBinding().subtitleTextView.setOnClickListener { view -> onLearnMoreClick(view) }
        // A fragment created without newInstance's arguments fails this cast and throws.
        val id = getArguments()?.getSerializable(KEY_DEVICE_ID_UUID) as UUID
        this.remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(DeviceId.of(id))
        return root
    }

    /**
     * presenter is lateinit, so destroying the fragment before setPresenter has run throws here.
     */
    override fun onDestroy() {
        this.presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        this.binding = null
        super.onDestroyView()
    }

    /**
     * Called with the presenter's isValueEmpty result. With three countries plus the extra entry
     * at index 3, picking index 3 gives true: the explanatory text and the link show and next is
     * disabled, while any other index hides them and enables next.
     */
    override fun setLoadingState(loading: Boolean) {
        getBinding().textView.setVisibility(if (loading) View.VISIBLE else View.GONE)
        getBinding().subtitleTextView.setVisibility(if (loading) View.VISIBLE else View.GONE)
        getBinding().secondButton.setEnabled(!loading)
    }

    override fun setPresenter(presenter: AlexaInitialSetupCountrySelectionContract.Presenter) {
        this.presenter = presenter
    }

    override fun showCountryDialog() {
        val data = getCandidateData()
        if (data != null) {
            val context = getContext()
            if (context != null) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.z)
                // The dialog's positions match the indexes in titles and values, so which can be
                // stored directly as currentIndex.
                builder.setSingleChoiceItems(data.titles.toTypedArray() as Array<CharSequence?>, this.currentIndex, DialogInterface.OnClickListener { dialog, which -> onCountrySelected(data, dialog, which) })
                builder.create()
                builder.show()
            }
        }
    }

    private fun getBinding(): AlexaInitialSetupCountrySelectionLayoutBinding {
        return this.binding!!
    }

    // Loads the supported countries once and appends an extra entry whose value is empty.
    private fun getCandidateData(): AlexaController.CandidateData? {
        if (this.candidateData == null) {
            // The first call can block the calling thread for up to two seconds while the
            // presenter waits for the device, and here that happens during onViewCreated or a
            // caption tap.
            val supportedCountries: AlexaController.CandidateData? = this.presenter.getSupportedCountries()?.clone()
            this.candidateData = if (supportedCountries != null) {
                addCountryEntry(supportedCountries, getString(R.string.A), "")
            } else {
                null
            }
        }
        return this.candidateData
    }

    /**
     * Changes the given object in place and returns it, so titles and values stay the same length.
     */
    private fun addCountryEntry(candidateData: AlexaController.CandidateData, title: String, value: String): AlexaController.CandidateData {
        candidateData.titles.add(title)
        candidateData.values.add(value)
        return candidateData
    }

    private fun onCountryFieldClick(view: View) {
        showCountryDialog()
    }

    private fun onCancelClick(view: View) {
        this.presenter.onCancel()
    }

    private fun onNextClick(view: View) {
        this.presenter.next()
    }

    private fun onLearnMoreClick(view: View) {
        openAvailabilityPage()
    }

    private fun openAvailabilityPage() {
        startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://www.amazon.com/alexa-availability")))
    }

    private fun onCountrySelected(candidateData: AlexaController.CandidateData, dialogInterface: DialogInterface, which: Int) {
        this.currentIndex = which
        updateSelectedCountry(candidateData)
        dialogInterface.dismiss()
    }

    /**
     * Does nothing for null data. With index -1 the caption and button state stay as they are, but
     * the separator and accessibility description are still refreshed.
     */
    private fun updateSelectedCountry(candidateData: AlexaController.CandidateData?) {
        if (candidateData != null) {
            if (this.currentIndex != -1) {
                getBinding().captionTextView.setText(candidateData.titles.get(this.currentIndex))
                setLoadingState(this.presenter.isValueEmpty(this.currentIndex, candidateData.values))
            }
            ScrollViewUtil.hideWhenNotScrollable(getBinding().separatorView, getBinding().scrollView)
            val context = getContext()
            if (context != null && AccessibilityUtil.isTalkBackEnabled(context)) {
                val captionTextView = getBinding().captionTextView
                val text: CharSequence = getBinding().captionTextView.getText()
                // An empty caption would be read out as nothing, so TalkBack gets a fallback
                // string instead.
                captionTextView.setContentDescription(if (text.length == 0) getString(R.string.Wh) else text)
            }
        }
    }

    /**
     * Only the index is saved; the country list is rebuilt from the presenter, and the index is
     * applied to that rebuilt list.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putInt(KEY_CURRENT_INDEX, this.currentIndex)
    }

    /**
     * Logs against the per-device log when one was built, otherwise through the general logger;
     * onStop mirrors this choice.
     */
    override fun onStart() {
        super.onStart()
        val remoteDeviceLog: RemoteDeviceLog? = this.remoteDeviceLog
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this)
            return
        }
        LoggerWrapper.logScreenEntered(this)
    }

    override fun onStop() {
        val remoteDeviceLog: RemoteDeviceLog? = this.remoteDeviceLog
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this)
        } else {
            LoggerWrapper.logScreenLeft(this)
        }
        super.onStop()
    }

    /**
     * The saved index is restored before updateSelectedCountry so that the caption and button
     * state show the choice after recreation.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        if (bundle != null) {
            this.currentIndex = bundle.getInt(KEY_CURRENT_INDEX)
        }
        updateSelectedCountry(getCandidateData())
    }

    companion object {
        private const val KEY_DEVICE_ID_UUID = "key_device_id_uuid"
        private const val KEY_CURRENT_INDEX = "key_current_index"

        @JvmStatic
        fun newInstance(id: DeviceId): AlexaInitialSetupCountrySelectionFragment {
            val alexaInitialSetupCountrySelectionFragment = AlexaInitialSetupCountrySelectionFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_DEVICE_ID_UUID, id.uuid)
            alexaInitialSetupCountrySelectionFragment.setArguments(bundle)
            return alexaInitialSetupCountrySelectionFragment
        }
    }
}
