/*
 * Shows a read-only list of group members, each row with an image, a name and an optional position
 * label. Each of the four factory methods fills three parallel lists (image resource ids, names
 * and position string ids), a title, and flags into the fragment arguments. onCreateDialog reads
 * them back, chooses a layout by the MR flag, and binds the lists through the inner Adapter. The
 * image list sets the row count and the names list must be at least as long. The positions list
 * may be shorter, and rows past its end hide their label.
 */
package com.draratro.songpal.app.view.overview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.app.model.group.BtMcGroupUtils;
import com.draratro.songpal.app.model.group.WiFiMcGroupUtils;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceImageView;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.overview.info.Card;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;

public class GroupItemsDialog extends DialogFragment {

    /**
     * Both fields are assigned in onCreateDialog and are null before it runs.
     */
    private Adapter adapter;
    private ListView listView;

    // Prefers the capability of a registered speaker, else falls back to the registry's record.
    private static Capability resolveCapability(
            final DeviceId deviceId,
            final DeviceRegistry deviceRegistry) {
        final SpeakerDevice spkDevice = deviceRegistry.getDevice(deviceId);
        if (spkDevice != null) {
            return spkDevice.getCapability();
        }
        return deviceRegistry.getCapability(deviceId);
    }

    /**
     * The title is the master's name, later wrapped in the ph format string through
     * additional_title.
     */
    public static GroupItemsDialog newInstanceForBtGroupInfo(final BtMcGroupInfo btMcGroupInfo) {
        final GroupItemsDialog dialog = new GroupItemsDialog();

        final Bundle args = new Bundle();
        args.putString("title", btMcGroupInfo.getMasterInfo().getName());
        // A nonzero additional_title tells onCreateDialog to format the title with this resource.
        args.putInt("additional_title", R.string.ph);
        final ArrayList<Integer> images = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Integer> positions = new ArrayList<>();
        BtMcGroupUtils.fillDisplayInfo(btMcGroupInfo, images, names, positions);
        args.putIntegerArrayList("images", images);
        args.putStringArrayList("names", names);
        args.putIntegerArrayList("positions", positions);

        args.putBoolean("isMRGroup", false);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * No additional_title is stored, so getInt returns 0 and the group name is shown as-is.
     */
    public static GroupItemsDialog newInstanceForWiFiGroup(
            final Card speaker,
            final McGroup group,
            final DeviceRegistry deviceRegistry) {
        final GroupItemsDialog dialog = new GroupItemsDialog();

        final Bundle args = new Bundle();
        args.putString("title", group.getName());
        final ArrayList<Integer> images = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Integer> positions = new ArrayList<>();
        WiFiMcGroupUtils.collectGroupInfo(speaker, group, deviceRegistry, images, names, positions);
        args.putIntegerArrayList("images", images);
        args.putStringArrayList("names", names);
        args.putIntegerArrayList("positions", positions);
        dialog.setArguments(args);
        // The value is false, which is also what getBoolean returns for a missing key, so putting
        // it after setArguments changes nothing.
        args.putBoolean("isMRGroup", false);
        return dialog;
    }

    public static GroupItemsDialog newInstanceForBtGroup(
            final Card speaker,
            final BtMcGroup group,
            final DeviceRegistry deviceRegistry) {
        final GroupItemsDialog dialog = new GroupItemsDialog();

        final Bundle args = new Bundle();
        // The title is the master name, wrapped in the same ph format string as the BtMcGroupInfo
        // variant.
        args.putString("title", group.getMasterName());
        args.putInt("additional_title", R.string.ph);
        final ArrayList<Integer> images = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Integer> positions = new ArrayList<>();
        BtMcGroupUtils.fillGroupDisplayInfo(group, deviceRegistry, images, names, positions);
        args.putIntegerArrayList("images", images);
        args.putStringArrayList("names", names);
        args.putIntegerArrayList("positions", positions);
        args.putBoolean("isMRGroup", false);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The leader is added first and is the only entry with a position label (s5), so with two
     * slaves there are 3 images, 3 names and 1 position, and only row 0 shows a label.
     */
    public static GroupItemsDialog newInstanceForMrGroup(
            final String name,
            final Card leader,
            final MrGroup mrGroup,
            final DeviceRegistry deviceRegistry) {
        final GroupItemsDialog dialog = new GroupItemsDialog();

        final Bundle args = new Bundle();
        args.putString("title", name);

        final ArrayList<Integer> images = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Integer> positions = new ArrayList<>();
        images.add(DeviceInfoUtil.getCapabilityImageResId(leader.getCapability()));
        names.add(DeviceUtil.getCapabilityName(leader.getCapability()));
        positions.add(R.string.s5);

        // Slaves add only an image and a name, which keeps positions shorter than the other lists.
        for (final DeviceId deviceId : mrGroup.slaveIds) {
            final Capability capability = resolveCapability(deviceId, deviceRegistry);
            images.add(DeviceInfoUtil.getCapabilityImageResId(capability));
            names.add(DeviceUtil.getCapabilityName(capability));
        }

        args.putIntegerArrayList("images", images);
        args.putStringArrayList("names", names);
        args.putIntegerArrayList("positions", positions);
        // Selects the r2 layout in onCreateDialog instead of q2.
        args.putBoolean("isMRGroup", true);
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // A missing key reads as 0, meaning plain title; otherwise the raw title is passed as the
        // format argument, so "Room" with the ph resource yields that resource's text filled with
        // "Room".
        final int addtionalTitle = args.getInt("additional_title");
        final String title = addtionalTitle == 0 ? args.getString("title") :
                getString(addtionalTitle,  args.getString("title"));
        final ArrayList<Integer> images = args.getIntegerArrayList("images");
        final ArrayList<String> names = args.getStringArrayList("names");
        final ArrayList<Integer> positions = args.getIntegerArrayList("positions");
        final boolean isMRGroup = args.getBoolean("isMRGroup");

        // The adapter reads the Bundle's lists directly and copies nothing.
        adapter = new Adapter(getActivity(), images, names, positions);

        final View view;
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        if (isMRGroup) {
            // Inflated with no parent because the dialog supplies the container; this is why
            // InflateParams is suppressed.
            view = inflater.inflate(R.layout.r2, null);
        } else {
            view = inflater.inflate(R.layout.q2, null);
        }
        // Both layouts must contain a b8 ListView, or the setAdapter call below fails.
        listView = view.findViewById(R.id.b8);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The only button just closes the dialog; nothing is reported back.
                        dialog.dismiss();
                    }
                });
        builder.setView(view);

        listView.setAdapter(adapter);

        return builder.create();
    }

    /**
     * Rows are display-only, and their count comes from the image list.
     */
    private class Adapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Integer> images;
        private ArrayList<String> names;
        private ArrayList<Integer> positions;

        Adapter(final Context context, final ArrayList<Integer> images, final ArrayList<String> names, final ArrayList<Integer> positions) {
            inflater = LayoutInflater.from(context);
            this.images = images;
            this.names = names;
            this.positions = positions;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes every row non-clickable and non-selectable.
            return false;
        }

        @Override
        public int getCount() {
            // names.get in getView assumes names has at least this many entries.
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing here reads items, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row keeps its previous state, which is why the label visibility below is
            // set on both branches.
            ViewGroup itemView = (ViewGroup) view;
            if (itemView == null) {
                itemView = (ViewGroup) inflater.inflate(R.layout.h2, parent, false);
            }

            final TextView textView = itemView.findViewById(R.id.K3);
            textView.setText(names.get(position));

            // When there is no positions list, the label is left as the layout or the recycled row
            // had it.
            if (positions != null) {
                final TextView positionTextView = itemView.findViewById(R.id.O3);
                // With one position entry, row 0 shows its label and rows 1 and later hide theirs.
                if (positions.size() > position) {
                    positionTextView.setVisibility(View.VISIBLE);
                    positionTextView.setText(getText(positions.get(position)));
                } else {
                    positionTextView.setVisibility(View.GONE);
                }
            }

            final DeviceImageView imageView = itemView.findViewById(R.id.H3);
            imageView.showMrImage(images.get(position), false, true);
            // Forced visible on every bind, whatever the layout default.
            imageView.setVisibility(View.VISIBLE);
            return itemView;
        }
    }
}
