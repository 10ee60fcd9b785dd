/*
 * Shows a help dialog with a title and one confirm button, whose body is a WebView loaded from a
 * raw help resource. The host is stored in onAttach only if it implements the listener interface,
 * and it is cleared in onDetach. The confirm button and cancelling the dialog both report
 * onHelpConfirmed, and outside taps are ignored.
 */
package com.draratro.songpal.app.view.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.WebViewUtil;

public class SpeechRecognitionHelpDialogFragment extends DialogFragment {

    /**
     * Stays null when the host does not implement the interface, and again after detach, so each
     * callback checks it.
     */
    private SpeechRecognitionHelpDialogFragmentListener listener = null;

    public interface SpeechRecognitionHelpDialogFragmentListener {
        public void onHelpConfirmed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof SpeechRecognitionHelpDialogFragmentListener) {
            listener = (SpeechRecognitionHelpDialogFragmentListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new WebView is built each time the dialog is created, for example after a rotation.
        WebView mWebView = new WebView(getActivity());
        mWebView.setLongClickable(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setDrawingCacheEnabled(true);

        WebViewUtil.loadRawResource(getContext(), mWebView, R.raw.songpal_voice_help);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        Dialog dialog = dialogBuilder
                .setTitle(R.string.Aj)
                .setView(mWebView)
                .setPositiveButton(R.string.N1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if(listener == null) {
                                    return;
                                }
                                listener.onHelpConfirmed();
                            }
                        }).create();

        // Outside taps are ignored, so only the button or a back-press cancel reaches the
        // listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is reported the same way as the confirm button, so the host restarts
        // recognition either way.
        super.onCancel(dialog);
        if(listener == null) {
            return;
        }
        listener.onHelpConfirmed();
    }
}
