/*
 * Shows a single-button alert about changing the output. The dialog cannot be cancelled, and it
 * forwards only the positive press to the listener given through setOnClickListener.
 */
package com.draratro.songpal.app.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.draratro.songpal.R

class UsbDacChangeOutPutConfirmDialogFragment : DialogFragment(){
    interface OnClickListener {
        fun onConfirm()
    }
    private var listener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.usb_dac_change_output_confirm_message)
        builder.setPositiveButton(R.string.dialog_positive_button
        )
        { _, _ ->
            dismiss()
            // The listener lives only in this field, so it must be set on each new instance before
            // the user presses the button.
            listener?.onConfirm()
        }

        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // DialogFragment reapplies its own cancelable flag to the dialog, so this setting is what
        // keeps back presses from closing it.
        isCancelable = false
        return dialog
    }
}
