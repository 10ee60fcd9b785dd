/*
 * Debug screen that lists nine actions and passes each tap, by row position, to a
 * DebugNonSdkController, on Android 13 (TIRAMISU) and later only. In onCreateView the fragment
 * reads the paired Bluetooth devices and creates the controller. Every onResume then opens a
 * dialog of those devices by name. The address of the chosen device goes to the controller.
 * Android calls onCreateView before onResume, so both fields are set when the dialog is built.
 */
package com.draratro.songpal.app.debug

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.draratro.songpal.R
import com.draratro.songpal.app.eventbus.bus.BusProvider
import com.draratro.songpal.app.permission.PermissionUtil
import com.draratro.songpal.app.util.ResourcePresenter
import com.draratro.songpal.app.view.SongPalToolbar
import com.draratro.songpal.app.view.adapter.SettingsAdapter
import com.draratro.songpal.app.view.adapter.SettingsItem
import com.draratro.songpal.util.SpLog

class CheckNonSdkFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): CheckNonSdkFragment {
            return CheckNonSdkFragment()
        }
    }

    private val logTag = "DEBUG_NON_SDK"

    private var listView: ListView? = null
    private var controller: DebugNonSdkController? = null
    /**
     * Filled once in onCreateView and read by the chooser dialog. It is empty, not null, when
     * BLUETOOTH_CONNECT is missing.
     */
    private var bondedDevices: Set<BluetoothDevice>? = null
    /**
     * Rebuilt each time the dialog opens, in the set's iteration order; the item handler looks
     * names up in it by the tapped index.
     */
    private var deviceNames: Array<CharSequence>? = null
    /**
     * Written only when a dialog item matches a device; the same address is also handed to the
     * controller.
     */
    private var selectedAddress: String? = null

    private fun showDeviceChooser() {
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.hb)
        // With no paired devices, the dialog shows a message instead of a list.
        if (bondedDevices != null && bondedDevices!!.isNotEmpty()) {
            val nameList = ArrayList<CharSequence>()

            // 名前の取得にはBLUETOOTH_CONNECTが必要のため
            if (PermissionUtil.isBluetoothConnectGranted()) {
                bondedDevices!!.forEach {
                    nameList.add(it.name)
                }
            }
            // If the permission was revoked after loading, nameList stays empty and the dialog
            // shows no items.
            deviceNames = nameList.toTypedArray()
            dialog.setItems(deviceNames) { di, i ->
                // 重複する名前は考慮していない
                val device = bondedDevices!!.find {
                    it.name == deviceNames!![i]
                }
                // No match leaves both the stored address and the controller's address unchanged,
                // but the dialog still closes.
                if (device != null) {
                    val address = device.address
                    selectedAddress = address
                    controller?.setDeviceAddress(address)
                }
                di.dismiss()
            }
        } else {
            // ペア済みの機器が無い
            dialog.setMessage(R.string.gb)
        }
        dialog.create().show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.b1, container, false)

        // Below Android 13 the list gets no adapter or click listener. The devices and controller
        // below are still set up, so the chooser dialog still appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SongPalToolbar.setActivityTitleRes(activity, R.string.u1)

            listView = view.findViewById(R.id.D7)

            // リストの準備
            setupSettingsList()

            // リストのクリック処理
            listView!!.setOnItemClickListener { parent, itemView, position, id ->
                onSettingItemClicked(parent, itemView, position, id)
            }
        }

        // ペア済みの機器を取得
        bondedDevices = loadBondedDevices()
        controller = DebugNonSdkController(requireActivity())

        return view
    }

    override fun onDestroyView() {
        BusProvider.getBus().unregister(this)
        super.onDestroyView()
    }

    /**
     * The order of these nine rows must match the positions in onSettingItemClicked. For example,
     * the third row added is position 2, which calls reconnectA2dp. Inserting a row in the middle
     * shifts every action after it.
     */
    private fun setupSettingsList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val items = ArrayList<SettingsItem>()
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.Z5)).build()
            )
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.a6)).build()
            )
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.S5)).build()
            )
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.T5)).build()
            )
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.V5)).build()
            )
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.U5)).build()
            )
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.W5)).build()
            )
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.X5)).build()
            )
            items.add(
                SettingsItem.Builder(SettingsItem.Type.INFO).setTitlePresenter(ResourcePresenter(R.string.Y5)).build()
            )
            listView?.adapter = SettingsAdapter(requireActivity(), items)
        }
    }

    private fun onSettingItemClicked(
        parent: AdapterView<*>,
        itemView: View?,
        position: Int,
        id: Long
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Positions outside 0 to 8 match no branch and do nothing; the safe call also skips
            // everything if the controller is null.
            when (position) {
                0 -> {
                    controller?.showStorageVolumeStates(true)
                }

                1 -> {
                    controller?.showStorageVolumeUuids(true)
                }

                2 -> {
                    controller?.reconnectA2dp(true)
                }

                3 -> {
                    controller?.readCodecStatus(true)
                }

                4 -> {
                    controller?.applyCodecConfig(true)
                }

                5 -> {
                    controller?.buildCodecConfig(true)
                }

                6 -> {
                    controller?.showCodecsLocalCapabilities(true)
                }

                7 -> {
                    controller?.showCodecsSelectableCapabilities(true)
                }

                // This is the only action called without the boolean argument.
                8 -> {
                    controller?.refreshBluetoothGatt()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to this screen asks for a device again.
        showDeviceChooser()
    }

    /**
     * ペア済みの Bluetooth デバイスをロード
     * @return Set<BluetoothDevice>
     */
    fun loadBondedDevices(): Set<BluetoothDevice> {
        // Called from onCreateView, so the fragment must already be attached for requireActivity
        // to succeed.
        val bluetoothManager =
            requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        // Reading the paired devices needs BLUETOOTH_CONNECT too (Android 12 and later throw
        // without it); without the permission the set is empty.
        val bondedDevices =
            if (PermissionUtil.isBluetoothConnectGranted()) bluetoothAdapter.bondedDevices else emptySet<BluetoothDevice>()

        // 名前とアドレスの取得にはBLUETOOTH_CONNECTが必要
        if (PermissionUtil.isBluetoothConnectGranted()) {
            bondedDevices.forEach {
                val name = it.name
                val addr = it.address
                SpLog.debug(logTag, "name=$name, address=$addr")
            }
        }
        return bondedDevices
    }
}
