/*
 * Debug screen that lists the .log files in the external log directory and lets the user share or
 * delete them. loadLogFiles rebuilds the adapter rows and logFilePaths together, so a row position
 * indexes the path of its file. A tap sends the file to another app through a FileProvider content
 * URI. A long press stores the path and opens a confirmation dialog; its callbacks on this
 * fragment either delete the file and reload the list, or just clear the stored path.
 */
package com.draratro.songpal.app.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.databinding.DebugTandemCommunicationLogListFragmentBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * TandemのCommunicationLogの一覧が確認するための画面。
 */
public class TandemCommunicationLogListFragment extends Fragment implements CommunicationLogDeleteConfirmDialog.DeleteConfirmDialogCallback {

    @Nullable
    private DebugTandemCommunicationLogListFragmentBinding binding;
    /**
     * Paths in the same order as the file rows. The list is empty when only the placeholder row is
     * shown, and the click handlers use that to ignore taps on the placeholder.
     */
    private List<String> logFilePaths = new ArrayList<>();
    /**
     * Set by a long press and read by the dialog callbacks; both callbacks reset it to null.
     */
    private String pendingDeletePath = null;

    /**
     * If the log directory is null, the adapter is left untouched. Only regular files whose names
     * end in ".log" (case-sensitive) are listed, in the order listFiles returns them, which is not
     * guaranteed to be sorted. A null listFiles result is treated like an empty directory. For
     * example, a.log, b.txt and c.log give rows a.log and c.log, with paths at indices 0 and 1.
     */
    private void loadLogFiles() {
        final List<SettingsItem> vms = new ArrayList<>();
        logFilePaths.clear();

        final String logDir = DebugFunctionUtil.getExternalLogDirectory(getContext());
        if (logDir != null) {
            final File[] files = new File(logDir).listFiles();
            if (files != null) {
                for (final File file : files) {
                    if (file.isFile() && file.getName().endsWith(".log")) {
                        vms.add(new SettingsItem.Builder(SettingsItem.Type.INFO)
                                .setTitlePresenter(new DirectPresenter(file.getName()))
                                .build());
                        logFilePaths.add(file.getPath());
                    }
                }
            }
            if (logFilePaths.isEmpty()) {
                vms.add(new SettingsItem.Builder(SettingsItem.Type.INFO)
                        .setTitlePresenter(new ResourcePresenter(R.string.debug_communication_log_empty))
                        .build());
            }
            if (binding != null) {
                binding.logList.setAdapter(new SettingsAdapter(getActivity(), vms));
            }
        }
    }

    private void onLogItemClick(@NonNull final AdapterView<?> parent, @NonNull final View view, final int position, final long id) {
        if (!logFilePaths.isEmpty()) {
            final String path = logFilePaths.get(position);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // getUriForFile needs the authority to match a FileProvider declared by the app and
            // the file to lie in one of its configured paths, or it throws
            // IllegalArgumentException. The grant flag lets the receiving app read the URI.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.draratro.songpal.fileprovider", new File(path)));
            intent.setType("text/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Starting the activity only when one resolves the intent avoids
            // ActivityNotFoundException when no app accepts the share.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Returning true marks the long press as handled. On the placeholder row the method returns
     * false and opens no dialog.
     */
    private boolean onLogItemLongClick(@NonNull final AdapterView<?> parent, @NonNull final View view, final int position, final long id) {
        if (logFilePaths.isEmpty()) { return false; }
        pendingDeletePath = logFilePaths.get(position);
        final CommunicationLogDeleteConfirmDialog dialog = new CommunicationLogDeleteConfirmDialog();
        // This fragment is set as the dialog's target and implements its callback interface, whose
        // two methods appear below.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), CommunicationLogDeleteConfirmDialog.class.getSimpleName());
        return true;
    }

    public static TandemCommunicationLogListFragment newInstance() {
        return new TandemCommunicationLogListFragment();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        binding = DebugTandemCommunicationLogListFragmentBinding.inflate(inflater, container, false);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.debug_tandem_communication_log);

        // The binding is already set here, so loadLogFiles can install the adapter before the
        // listeners are attached.
        loadLogFiles();

        if (binding != null) {
            binding.logList.setOnItemClickListener(this::onLogItemClick);
            binding.logList.setOnItemLongClickListener(this::onLogItemLongClick);
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    /**
     * A failed delete leaves the list and paths unchanged and shows no toast, but the stored path
     * is cleared either way. After a successful delete, reloading rebuilds logFilePaths so later
     * positions map to the remaining files.
     */
    @Override
    public void onDeleteConfirmed() {
        if (pendingDeletePath != null) {
            final File file = new File(pendingDeletePath);
            if (file.delete()) {
                loadLogFiles();
                Toast.makeText(getContext(), R.string.debug_communication_log_deleted, Toast.LENGTH_SHORT).show();
            }
            pendingDeletePath = null;
        }
    }

    @Override
    public void onDeleteCancelled() {
        pendingDeletePath = null;
    }
}
