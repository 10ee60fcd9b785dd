/*
 * The fragment resolves a listener when attached, then on each onCreateDialog fills a string
 * adapter with one display name per candidate, in getCandidates() order, so a row position equals
 * the candidate's index in that list. Tapping a row reports its position and dismisses. The cancel
 * button reports a cancel and dismisses, and a cancel by other means reports one through onCancel.
 * onDetach clears the adapter and the listener, so any notification after that only logs a debug
 * line.
 */
package com.draratro.songpal.app.view.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.speechrecognition.KeywordCandidate;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;

/**
 * Lists keyword candidates by display name and reports the chosen position or a cancel to a
 * listener taken from the attached context or from getParentFragment().
 */
public class MatchedSpeechKeywordCandidateListDialogFragment extends DialogFragment {

    /**
     * getCandidates() is read once per onCreateDialog, and a null result would throw in the
     * enhanced for loop that walks it.
     */
    public interface KeywordCandidateDialogFragmentListener {
        ArrayList<KeywordCandidate> getCandidates();

        void onCandidateSelected(int position);

        void onCancelClicked();
    }

    /**
     * Uses the simple class name as the log tag for the null-listener messages.
     */
    private static String TAG = MatchedSpeechKeywordCandidateListDialogFragment.class.getSimpleName();

    /**
     * Holds each candidate's display name as a plain string and builds every row from the given
     * layout, which must contain views with android.R.id.title and android.R.id.summary.
     */
    private static class KeywordCandidateListAdapter extends ArrayAdapter<String> {
        private final int layoutResource;
        LayoutInflater inflater;
        public KeywordCandidateListAdapter(Context context, int layoutResource) {
            super(context, layoutResource);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutResource = layoutResource;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Row views are inflated only when no view is recycled, and the holder kept in the tag
            // lets later binds skip findViewById.
            if (view == null) {
                view = inflater.inflate(layoutResource, null);
                KeywordCandidateHolder holder = new KeywordCandidateHolder();
                holder.setTitle((TextView) view.findViewById(android.R.id.title));
                holder.setSummary((TextView) view.findViewById(android.R.id.summary));
                view.setTag(holder);
            }

            String candidate = getItem(position);
            KeywordCandidateHolder holder = (KeywordCandidateHolder) view.getTag();
            holder.getTitle().setText(candidate);
            // Set to GONE on every bind, not only on inflation, so recycled rows also never show a
            // summary.
            holder.getSummary().setVisibility(View.GONE);
            return view;
        }

        private static class KeywordCandidateHolder {
            private TextView titleView;

            void setTitle(TextView view) {
                titleView = view;
            }

            TextView getTitle() {
                return titleView;
            }

            private TextView summaryView;

            void setSummary(TextView view) {
                summaryView = view;
            }

            TextView getSummary() {
                return summaryView;
            }
        }
    }

    /**
     * Created in onCreateDialog and set to null in onDetach.
     */
    private KeywordCandidateListAdapter adapter;
    /**
     * Set only in onAttach and cleared in onDetach, so it stays null if neither the context nor
     * the parent fragment implements the interface.
     */
    private KeywordCandidateDialogFragmentListener listener;

    /**
     * Guarded because the listener may never have been found or may already have been cleared by
     * onDetach.
     */
    private void notifyCancel() {
        if (listener == null) {
            SpLog.debug(TAG, "Listener is null.");
            return;
        }
        listener.onCancelClicked();
    }

    private void notifySelected(int position) {
        if (listener == null) {
            SpLog.debug(TAG, "Listener is null.");
            return;
        }
        listener.onCandidateSelected(position);
    }

    private void loadCandidates() {
        // Cleared first so a repeated call, such as a second onCreateDialog, does not append
        // duplicate rows.
        adapter.clear();
        if (listener == null) {
            return;
        }

        for (KeywordCandidate candidate : listener.getCandidates()) {
            String title = candidate.getDisplayName();
            // An empty name still adds exactly one row, which keeps positions aligned; with three
            // candidates, tapping the third row reports position 2 even when the second name is
            // empty.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            adapter.add(title);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onAttach has already run by this point, so loadCandidates sees the resolved listener.
        adapter = new KeywordCandidateListAdapter(getActivity(), R.layout.keyword_candidate_list_item);
        loadCandidates();

        final AlertDialog.Builder builder =
            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.keyword_candidate_list_title);
        // The item click reports which, the tapped row's position in the adapter.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Notified before dismiss() so the listener hears of the choice while the fragment
                // is still attached.
                notifySelected(which);
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                notifyCancel();
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDetach() {
        adapter.clear();
        adapter = null;
        listener = null;
        super.onDetach();
    }

    /**
     * Called for a cancel such as back press, which does not go through the negative button's
     * listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context takes precedence. getParentFragment() is used only when the context is not a listener, and
        // if neither is, the listener stays null.
        if (context instanceof KeywordCandidateDialogFragmentListener) {
            listener = (KeywordCandidateDialogFragmentListener) context;
        } else if (getParentFragment() instanceof KeywordCandidateDialogFragmentListener) {
            listener = (KeywordCandidateDialogFragmentListener) getParentFragment();
        }

    }
}
