/*
 * Shows a privacy-policy usage page for one device during first-time setup and records whether the
 * user agrees or disagrees. On each resume it checks in the background whether the page URL can be
 * reached, and enables the two buttons only when it can. The device model arrives later through an
 * event-bus handler; until then, button taps do nothing. After the choice is registered, control
 * moves to a device-name screen or a completion screen. A registration error shows a
 * non-cancellable OK dialog, and confirming that dialog also moves the flow on.
 */
package com.draratro.songpal.app.view.oobe

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draratro.songpal.R
import com.draratro.songpal.app.controller.oobe.OobeController
import com.draratro.songpal.app.eventbus.bus.BusProvider
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent
import com.draratro.songpal.app.missions.scalar.v2.RegisterEciaStatus
import com.draratro.songpal.app.model.device.DeviceModel
import com.draratro.songpal.app.storage.AppSettingsPreference
import com.draratro.songpal.app.util.DeviceUtil
import com.draratro.songpal.app.util.EciaUtil
import com.draratro.songpal.app.util.SnackBarUtil
import com.draratro.songpal.app.util.UrlAccessibilityCheckTask
import com.draratro.songpal.app.view.OkDialogFragment
import com.draratro.songpal.app.view.SongPalToolbar
import com.draratro.songpal.app.view.eulapp.EulaPpPpUsageDialogFragment
import com.draratro.songpal.app.view.functions.functionlist.ProgressDialogFragment
import com.draratro.songpal.databinding.FragmentEciaPrivacyPolicyUsageBinding
import com.draratro.songpal.foundation.j2objc.device.DeviceId
import com.draratro.songpal.util.SpLog
import com.squareup.otto.Subscribe
import java.util.UUID

class EciaPpUsageFragment : OobeBaseFragment(), OkDialogFragment.Callback {
    /**
     * Set only by readArguments from the bundle built in newInstance. The fragment must carry
     * those arguments before onSongPalServicesBound or navigateNext reads this.
     */
    private lateinit var _deviceId: DeviceId
    // PP の Domain
    private lateinit var ppDomain: String
    /**
     * Null until onSongPalServicesBound stores the model; registerEcia returns without action
     * while it is null.
     */
    private var deviceModel: DeviceModel? = null
    // ProgressDialogFragment
    private lateinit var progress: ProgressDialogFragment
    
    /**
     * Non-null only between onCreateView and onDestroyView; results that arrive later must check
     * it before touching views.
     */
    private var _binding: FragmentEciaPrivacyPolicyUsageBinding? = null

    private val binding: FragmentEciaPrivacyPolicyUsageBinding get() = _binding!!

    /**
     * Dismisses only a dialog that is showing, so onPause and the several result callbacks can all
     * call this when nothing is shown.
     */
    private fun hideProgressDialog() {
        val dialog = progress.dialog
        if (dialog != null && dialog.isShowing) {
            progress.dismiss()
        }
    }

    /**
     * Inflates the layout, underlines the usage link, and wires the link and both buttons. It
     * creates the progress dialog before anything can show it, reads the arguments, and only then
     * registers on the bus.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEciaPrivacyPolicyUsageBinding.inflate(inflater, container, false)
        val view = binding.root
        
        // 文字列をランタイムで設定
        binding.firstTextView.text = getString(R.string.r7)
        // アンダーラインを追加
        binding.secondTextView.paintFlags = binding.secondTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        
        // ボタンタップ時の処理も設定
        binding.secondTextView.setOnClickListener { onUsageLinkClicked(it) }
        binding.firstButton.setOnClickListener { onAgreeClicked(it) }
        binding.secondButton.setOnClickListener { onDisagreeClicked(it) }
        
        // ProgressDialog を初期化
        progress = ProgressDialogFragment()
        
        // ツールバーを設定
        SongPalToolbar.setActivityTitleText(activity, getString(R.string.W9, getString(R.string.P1)))
        
        // Runs before bus registration so that _deviceId is set before onSongPalServicesBound can
        // read it.
        readArguments()
        
        // event bus を register
        BusProvider.getBus().register(this)
        
        return view
    }

    /**
     * Unregisters to match the register in onCreateView, so bus events stop reaching a fragment
     * without a view.
     */
    override fun onDestroyView() {
        // event bus を unregister
        BusProvider.getBus().unregister(this)
        _binding = null
        super.onDestroyView()
    }

    /**
     * Starts a fresh reachability check on every resume, except while the usage dialog is present.
     * That dialog is found by the same tag showPpUsageDialog uses when it shows it.
     */
    override fun onResume() {
        super.onResume()
        // EULA/PP/PPUSE Dialog Fragment を開いているかを確認する
        val manager = parentFragmentManager
        val dialog = manager.findFragmentByTag(EulaPpPpUsageDialogFragment.className)
        if (dialog == null) {
            // EULA/PP/PPUSE ダイアログを表示していない場合のみ、PP の USE 画面の表示を読み込む
            loadPpUsageContent()
        }
    }

    /**
     * Hides the progress dialog; the next onResume shows it again with a new check.
     */
    override fun onPause() {
        // ProgressDialog を非表示にする
        hideProgressDialog()
        super.onPause()
    }

    /**
     * Only the two ECIA error types lead onward, so a failed registration still continues the flow
     * once the user confirms. Other types are ignored, and so is any call while detached from an
     * activity.
     */
    override fun onConfirmed(type: OkDialogFragment.Type) {
        if (null == activity) {
            return
        }
        when (type) {
            OkDialogFragment.Type.ECIA_NW_ERR, OkDialogFragment.Type.ECIA_COMMUNICATION_ERR -> {
                navigateNext()
            }
            else -> {
            }
        }
    }

    /**
     * PrivacyPolicyUsagePage を読み込む
     */
    private fun loadPpUsageContent() {
        // Appends the "#sec2" anchor to the built URL, the same way showPpUsageDialog does. It
        // shows progress here, and applyAccessibilityResult hides it.
        SpLog.debug(TAG, "loadPpUsageContent: url=$ppDomain")
        // ECIA PPのURL: #sec2
        val targetUrl: String = EciaUtil.buildEciaUrl(ppDomain) + "#sec2"
        // ProgressDialog を表示する
        showProgressDialog()
        // Domainがアクセスできるかを事前チェック
        val task = UrlAccessibilityCheckTask()
        // The result is passed through onUrlAccessibilityResult, which posts to the main thread
        // before any view is touched.
        task.checkInBackground(targetUrl) { result: UrlAccessibilityCheckTask.Result ->
            // 結果に応じて UI を更新
            onUrlAccessibilityResult(result)
        }
    }

    /**
     * PrivacyPolicy URL アクセス可否結果を受け取り、UI を更新する
     *
     * @param result 結果
     */
    private fun onUrlAccessibilityResult(result: UrlAccessibilityCheckTask.Result) {
        postToMainThread { applyAccessibilityResult(result) }
    }

    /**
     * Returns early if the view was destroyed while the check ran, because binding would throw on
     * a null _binding.
     */
    private fun applyAccessibilityResult(result: UrlAccessibilityCheckTask.Result) {
        if (_binding == null) return
        // ProgressDialog を非表示にする
        hideProgressDialog()
        when (result) {
            UrlAccessibilityCheckTask.Result.ACCESSIBLE -> {
                binding.firstButton.isEnabled = true
                binding.secondButton.isEnabled = true
            }

            // Both error results disable both buttons, so neither choice can be made until a later
            // resume's check succeeds.
            UrlAccessibilityCheckTask.Result.ACCESS_ERROR -> {
                binding.firstButton.isEnabled = false
                binding.secondButton.isEnabled = false
                showCommunicationErrorSnackBar()
            }

            UrlAccessibilityCheckTask.Result.NETWORK_ERROR -> {
                binding.firstButton.isEnabled = false
                binding.secondButton.isEnabled = false
                showNetworkErrorSnackBar()
            }
        }
    }

    /**
     * プライバシーポリシーの使用同意リンクがクリックされた時の処理
     */
    private fun onUsageLinkClicked(v: View?) {
        showPpUsageDialog()
    }

    /**
     * Agree registers true and disagree (below) registers false; both go through the same path.
     */
    private fun onAgreeClicked(v: View?) {
        registerEcia(true)
    }

    private fun onDisagreeClicked(v: View?) {
        registerEcia(false)
    }

    /**
     * 引数を読み込む
     */
    private fun readArguments() {
        // With no arguments this returns and leaves _deviceId and ppDomain unset.
        // loadPpUsageContent in onResume reads ppDomain.
        val arguments = arguments
        if (null == arguments) {
            return
        }
        // 対象デバイスの UUID を受け取る
        val uuid = arguments.getSerializable(KEY_TARGET_DEVICE_UUID) as UUID
        _deviceId = DeviceId.of(uuid)

        // Throws if the bundle holds no string under the domain key.
        ppDomain = arguments.getString(KEY_ECIA_PP_DOMAIN)!!
    }

    /**
     * ECIAの同意/非同意状態を登録する。
     * deviceModel が未取得の場合は何もしない。
     */
    private fun registerEcia(status: Boolean) {
        // No progress dialog is shown and nothing is sent while the model is missing, so a tap at
        // that point has no visible effect.
        val targetDeviceModel = deviceModel ?: return
        // ProgressDialog を表示する
        showProgressDialog()
        // Every callback branch posts to the main thread before hiding progress. On success the
        // flow always navigates, whatever the firmware answer is. The firmware query runs only
        // when the device's scalar reports the support flag tested below.
        EciaUtil.registerEciaStatus(targetDeviceModel,
                ppDomain,
                status,
                object : RegisterEciaStatus.Callback {
                    override fun onSuccess() {
                        val msModel = deviceModel
                        val msDevice = msModel?.device
                        val scalar = msDevice?.scalar
                        if (scalar != null && scalar.isSony360RaSupported()) {
                            val controller = OobeController(deviceModel)
                            controller.askFwUpdateAvailable(true, object : OobeController.AskFwUpdateAvailableCallback {
                                override fun onResult(result: Boolean) {
                                    postToMainThread {
                                        // ProgressDialog を非表示にする
                                        hideProgressDialog()
                                        // 次の画面に遷移する
                                        navigateNext()
                                    }
                                }

                                override fun onError() {
                                    postToMainThread {
                                        // ProgressDialog を非表示にする
                                        hideProgressDialog()
                                        // 次の画面に遷移する
                                        navigateNext()
                                    }
                                }
                            })
                        } else {
                            postToMainThread {
                                // ProgressDialog を非表示にする
                                hideProgressDialog()
                                // 次の画面に遷移する
                                navigateNext()
                            }
                        }
                    }

                    // NETWORK_ERROR shows the network dialog; any other reason, null included,
                    // shows the communication dialog.
                    override fun onError(reason: RegisterEciaStatus.ErrorReason?) {
                        postToMainThread {
                            // ProgressDialog を非表示にする
                            hideProgressDialog()
                            if (RegisterEciaStatus.ErrorReason.NETWORK_ERROR == reason) {
                                showNetworkErrorDialog()
                            } else {
                                showCommunicationErrorDialog()
                            }
                        }
                    }
                })
    }

    /**
     * アクセシビリティ確認/登録向けの通信エラー表示（スナックバー）
     */
    private fun showCommunicationErrorSnackBar() {
        // Needs the fragment's root view to anchor the snackbar, and returns without it. The
        // message is formatted with the P1 string as its argument.
        val view = view ?: return
        val message = getString(R.string.V6, getString(R.string.P1))
        SnackBarUtil.makeShortMultilineTextSnackBar(view, message).show()
    }

    /**
     *
     * ECIA API 通信時の失敗ダイアログ表示
     */
    private fun showCommunicationErrorDialog() {
        // Skips showing anything while the fragment is being removed or is detached. Without a
        // fragment manager it falls back to the snackbar.
        if (isRemoving || null == activity) {
            return
        }
        val manager = fragmentManager
        if (manager == null) {
            showCommunicationErrorSnackBar()
            return
        }
        val dialog = OkDialogFragment.Builder(R.string.m4)
                .setType(OkDialogFragment.Type.ECIA_COMMUNICATION_ERR)
                .makeNotCancellable()
                .build()
        // The type set above is one that onConfirmed treats as a reason to navigate onward.
        dialog.setTargetFragment(this, 0)
        dialog.show(parentFragmentManager, null)
    }

    /**
     * ProgressDialog を表示する
     */
    private fun showProgressDialog() {
        // Made non-cancellable so the user cannot dismiss it during the check or registration. It
        // is shown under the class-name tag only when a fragment manager exists.
        progress.isCancelable = false
        val manager = fragmentManager
        if (manager != null) {
            progress.show(manager, ProgressDialogFragment::class.java.name)
        }
    }

    /**
     * アクセシビリティ確認/登録向けのネットワークエラー表示（スナックバー）
     */
    private fun showNetworkErrorSnackBar() {
        val view = view ?: return
        SnackBarUtil.makeShortMultilineSnackBar(view, R.string.f7).show()
    }

    /**
     * ネットワークエラーを表示する
     */
    private fun showNetworkErrorDialog() {
        // Same guards and snackbar fallback as showCommunicationErrorDialog, using the ECIA_NW_ERR
        // type that onConfirmed also accepts.
        if (isRemoving || null == activity) {
            return
        }
        val manager = fragmentManager
        if (manager == null) {
            showNetworkErrorSnackBar()
            return
        }
        val dialog = OkDialogFragment.Builder(R.string.u4)
                .setType(OkDialogFragment.Type.ECIA_NW_ERR)
                .makeNotCancellable()
                .build()
        dialog.setTargetFragment(this, 0)
        dialog.show(parentFragmentManager, null)
    }

    /**
     * 次の画面に遷移する
     */
    private fun navigateNext() {
        // Devices that support misc settings go to name editing, seeded with their model name; all
        // others go straight to completion.
        if (OobeController(deviceModel).isDeviceMiscSettingsSupported) {
            pushFragmentWithTag(
                DeviceNameEditFragment.newInstance(_deviceId, DeviceUtil.getModelName(deviceModel)), null
            )
        } else {
            pushFragmentWithTag(OobeCompletionFragment.newInstance(_deviceId), null)
        }
    }

    /**
     * プライバシーポリシーの使用に同意するダイアログを表示する
     */
    private fun showPpUsageDialog() {
        // Shown under className; onResume looks for that tag to skip its reachability check while
        // this dialog is open.
        val targetUrl = EciaUtil.buildEciaUrl(ppDomain) + "#sec2"
        val countryCode = AppSettingsPreference.getSelectedCountryCode()
        val dialog = EulaPpPpUsageDialogFragment.newInstance(
            EulaPpPpUsageDialogFragment.ScreenType.PP_USAGE_ECIA_OOBE,
            targetUrl, countryCode
        )
        val manager = fragmentManager
        if (manager != null) {
            dialog.show(manager, EulaPpPpUsageDialogFragment.className)
        }
    }

    /**
     * ServiceとServiceへのbindが完了した通知
     *
     * @param data SongPalServicesConnectionEvent
     */
    @Subscribe
    fun onSongPalServicesBound(data: SongPalServicesConnectionEvent) {
        // Ignores events while the fragment is being removed or when no service is present. Each
        // accepted event replaces deviceModel with the model looked up for _deviceId.
        if (isRemoving) {
            return
        }
        val service = data.foundationService ?: return
        deviceModel = service.getDeviceModel(_deviceId)
    }

    /**
     * The two keys are shared by buildArguments and readArguments and must match on both sides.
     */
    companion object {
        private val TAG = EciaPpUsageFragment::class.java.simpleName
        private val CLASS_NAME = EciaPpUsageFragment::class.java.name

        // Intent のキー
        // 対象のデバイス
        private const val KEY_TARGET_DEVICE_UUID = "key_target_device_uuid"

        // PP の Domain
        private const val KEY_ECIA_PP_DOMAIN = "key_ecia_pp_domain"

        val className: String
            get() = CLASS_NAME

        /**
         * パラメータのセットのみを行う
         *
         * @param deviceId 対象のデバイス ID
         * @param domain PP の Domain
         * @return EciaPpUsageFragment
         */
        fun newInstance(deviceId: DeviceId, domain: String): EciaPpUsageFragment {
            // The only place shown that sets the arguments readArguments depends on.
            val fragment = EciaPpUsageFragment()
            fragment.arguments = fragment.buildArguments(deviceId, domain)
            return fragment
        }
    }

    /**
     * Bundle を取得する
     *
     * @param targetDeviceId 対象のデバイス ID
     * @param ppDomain PP の Domain
     * @return Bundle
     */
    private fun buildArguments(targetDeviceId: DeviceId, ppDomain: String): Bundle {
        // Stores the raw UUID; readArguments rebuilds the DeviceId from it with DeviceId.of.
        val args = Bundle()
        args.putSerializable(KEY_TARGET_DEVICE_UUID, targetDeviceId.uuid)
        args.putString(KEY_ECIA_PP_DOMAIN, ppDomain)
        return args
    }
}
