/*
 * Shows a dialog that cannot be cancelled, where the user chooses between the PURE_DIRECT and OS
 * output modes in a radio-style list, and reports the choice when OK is pressed. createFragment
 * puts the current mode and a request key into the arguments. onCreateDialog reads them back,
 * together with any selection a previous row tap saved into the same arguments. The adapter checks
 * the row whose mode equals its selectedMode, which the row click listener updates before
 * redrawing. onClick compares the choice with the starting mode and tells the listener found in
 * onAttach whether it changed.
 */
package com.draratro.songpal.app.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.draratro.songpal.R
import com.draratro.songpal.localplayer.playbackservice.Const.UsbPlayerMode
import com.draratro.songpal.util.SpLog
import com.draratro.songpal.util.TextUtils

class UsbDacSourceOutputDialogFragment : DialogFragment(), DialogInterface.OnClickListener {
    private val instanceTag = UsbDacSourceOutputDialogFragment::class.simpleName
    interface UsbDacSourceOutputDialogFragmentListener {
        fun onOutputSelected(hasChanged: Boolean, mode: UsbPlayerMode)
    }

    private var requestKey: String? = null
    private var listView: ListView? = null
    private var messageView: TextView? = null
    private var listener: UsbDacSourceOutputDialogFragmentListener? = null
    /**
     * These defaults remain when the arguments hold no usable mode; then currentMode stays NONE,
     * and OK reports hasChanged=true with PURE_DIRECT.
     */
    private var selectedMode = UsbPlayerMode.PURE_DIRECT
    private var currentMode = UsbPlayerMode.NONE

    companion object {
        private val logTag = UsbDacSourceOutputDialogFragment::class.java.simpleName
        @JvmField
        val fragmentClassName: String = UsbDacSourceOutputDialogFragment::class.java.name
        private const val currentModeKey = "key_current_mode"
        private const val selectedModeKey = "key_selected_mode"
        private const val requestKeyArg = "key_request_key"
        @JvmStatic
        fun createFragment(currentMode: UsbPlayerMode, requestKey: String): UsbDacSourceOutputDialogFragment {
            SpLog.debug(logTag, "UsbDacSourceOutputDialogFragment [ currentMode : $currentMode")
            val arguments = Bundle()
            // The enum is stored as Serializable and read back with an is-check in onCreateDialog.
            arguments.putSerializable(currentModeKey, currentMode)
            arguments.putString(requestKeyArg, requestKey)
            val fragment = UsbDacSourceOutputDialogFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateDialog(bnudle: Bundle?): Dialog {
        val nonCastedOutputModeValue = arguments?.getSerializable(currentModeKey)
        // Anything that is not a UsbPlayerMode becomes null, and NONE is ignored too, so only a
        // real mode replaces the defaults.
        val outputModeValue = if (nonCastedOutputModeValue is UsbPlayerMode) nonCastedOutputModeValue else null

        if (outputModeValue != null && outputModeValue != UsbPlayerMode.NONE) {
            this.currentMode = outputModeValue
            this.selectedMode = outputModeValue
        }

        // Only the row click listener writes this key; the arguments are kept across fragment
        // recreation, so a pending choice overrides the current mode when the dialog is rebuilt.
        val nonCastedSelectedModeValue = arguments?.getSerializable(selectedModeKey)
        val selectedModeValue = if (nonCastedSelectedModeValue is UsbPlayerMode) nonCastedSelectedModeValue else null
        if (selectedModeValue != null && selectedModeValue != UsbPlayerMode.NONE) {
            this.selectedMode = selectedModeValue
        }

        // A null request key suppresses every callback in onClick.
        this.requestKey = arguments?.getString(requestKeyArg)

        val activity = requireActivity()
        val dialogBuilder : AlertDialog.Builder = AlertDialog.Builder(activity)

        val items: MutableList<ListItem> = mutableListOf()
        // The order of these items must match the position-to-mode mapping in the click listener:
        // index 0 is PURE_DIRECT and index 1 is OS.
        items.add(ListItem(UsbPlayerMode.PURE_DIRECT, getString(R.string.usb_dac_output_pure_direct_title), getString(R.string.usb_dac_output_pure_direct_description)))
        items.add(ListItem(UsbPlayerMode.OS, getString(R.string.usb_dac_output_os_title), getString(R.string.usb_dac_output_os_description)))

        // set up dialog
        View.inflate(context, R.layout.usb_dac_source_output_dialog, null)?.also{
            listView = it.findViewById(R.id.usb_dac_source_output_list)
            messageView = it.findViewById(R.id.usb_dac_source_output_message)
            // The adapter starts from selectedMode after the restore above, so a restored choice
            // shows as checked.
            val adapter = UsbDacSourceOutputListAdapter(requireActivity(), items, selectedMode)

            messageView?.setText(R.string.usb_dac_output_message)
            // attach adapter to list
            listView?.adapter = adapter
            val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                selectedMode = when(position) {
                    0 -> UsbPlayerMode.PURE_DIRECT
                    1 -> UsbPlayerMode.OS
                    else -> UsbPlayerMode.NONE
                }
                // If the fragment has no arguments bundle, the choice is not saved and is lost
                // when the dialog is recreated.
                arguments?.putSerializable(selectedModeKey,
                    selectedMode
                )
                adapter.setSelectedMode(selectedMode)
                // Rebinding the visible rows unchecks the old row and checks the newly selected
                // one.
                adapter.notifyDataSetChanged()
            }
            listView?.onItemClickListener = itemClickListener

            dialogBuilder.setView(it)
        }

        // There is only a positive button; passing this fragment sends its press to onClick below.
        dialogBuilder.setPositiveButton(R.string.dialog_positive_button, this)

        val dialog = dialogBuilder.create()

        // cannot dismiss dialog except press on button
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The fragment-level flag is needed because DialogFragment reapplies it to the dialog,
        // overriding the two calls above.
        isCancelable = false

        return dialog
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        SpLog.debug(instanceTag, "onClick: which=$which")
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Example: opened with OS, the user taps PURE_DIRECT and presses OK, so
                // onOutputSelected(true, PURE_DIRECT) is called; tapping OS again before OK gives
                // (false, OS).
                if (currentMode == selectedMode) {
                    if (requestKey != null) {
                        listener?.onOutputSelected(false, selectedMode)
                    }
                } else {
                    if (requestKey != null) {
                        listener?.onOutputSelected(true, selectedMode)
                    }
                }
            }
            else -> {
                return
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the interface takes priority over the host context; if
        // neither implements it, listener stays null and OK reports nothing.
        listener = if (parentFragment != null && parentFragment is UsbDacSourceOutputDialogFragmentListener) {
            parentFragment as? UsbDacSourceOutputDialogFragmentListener
        } else {
            context as? UsbDacSourceOutputDialogFragmentListener
        }
    }

    /**
     * description may be null; bindItem then shows empty text.
     */
    class ListItem(val mode: UsbPlayerMode, val title: String, val description: String?)

    /**
     * The adapter keeps mItems by reference and starts with current checked.
     */
    class UsbDacSourceOutputListAdapter(context: Context, mItems: MutableList<ListItem>, current: UsbPlayerMode): BaseAdapter() {
        private val inflater: LayoutInflater
        private val items: MutableList<ListItem>
        private var selectedMode: UsbPlayerMode

        class ViewHolder(convertView: View) {
            var titleView : TextView? = null
            var descriptionView: TextView? = null
            var radioButton: RadioButton? = null

            init {
                titleView = convertView.findViewById(R.id.usb_dac_source_output_item_title)
                descriptionView = convertView.findViewById(R.id.usb_dac_source_output_item_description)
                radioButton = convertView.findViewById(R.id.usb_dac_source_output_item_radio)
            }
        }

        init {
            inflater = LayoutInflater.from(context)
            items = mItems
            selectedMode = current
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): ListItem {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            val data = items[position]
            val view: View
            val viewHolder: ViewHolder

            // A new row view is inflated only when none is recycled; its ViewHolder is stored in
            // the tag so later binds skip findViewById.
            if (convertView == null) {
                view = inflater.inflate(R.layout.usb_dac_source_output_list_item, viewGroup, false)
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }

            bindItem(data, viewHolder)
            return view
        }

        private fun bindItem(data: ListItem, holder: ViewHolder) {
            // The checked state is set on every bind because a recycled view still carries the
            // previous row's state.
            holder.radioButton?.isChecked = (data.mode == selectedMode)
            holder.titleView?.setText(data.title)
            if (TextUtils.isEmpty(data.description)) {
                holder.descriptionView?.setText("")
            } else {
                holder.descriptionView?.setText(data.description)
            }
        }

        /**
         * This only updates the field; the caller must call notifyDataSetChanged to redraw the
         * rows.
         */
        fun setSelectedMode(selected: UsbPlayerMode) {
            selectedMode = selected
        }
    }
}
