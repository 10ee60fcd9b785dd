/*
 * Builds an alert dialog from an inflated layout whose text view shows a formatted message string
 * with a second string filled into it, plus one close button. Each build logs screen entry with
 * this fragment passed as the LoggableScreen, and getScreen supplies the screen constant for that
 * contract. A close click dismisses the fragment and then logs the close button as clicked.
 */
package com.draratro.songpal.app.view.questionnaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;

/**
 *  Dialog announcing how the questionnaire can be displayed again
 */
public class QuestionnaireRedisplayAnnounceDialog extends DialogFragment implements LoggableScreen{
    /**
     * Built from getName(), so it holds the fully qualified class name.
     */
    public static final String TAG = QuestionnaireRedisplayAnnounceDialog.class.getName();

    public QuestionnaireRedisplayAnnounceDialog() {
    }

    /**
     * Takes no arguments, so the fragment carries no arguments bundle.
     */
    public static QuestionnaireRedisplayAnnounceDialog newInstance() {
        return new QuestionnaireRedisplayAnnounceDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // When getActivity() returns null, the superclass dialog is returned without this layout, the close
        // button or the screen-entered log.
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because builder.setView attaches the view to the dialog
        // itself.
        final View view = layoutInflater.inflate(R.layout.questionnaire_redisplay_announce_dialog, null);

        // The argument string goes into the message's format placeholder through getString(int,
        // Object...).
        String text = getString(R.string.questionnaire_redisplay_announce_message,
                getString(R.string.questionnaire_redisplay_announce_arg));

        ((TextView) view.findViewById(R.id.questionnaire_redisplay_announce_text)).setText(text);
        builder.setView(view);

        builder.setPositiveButton(R.string.close, (dialog, which) -> onPositiveClick(dialog, which)
        );
        final Dialog dialog = builder.create();
        // Requested after create() but before the dialog is shown, so no title area is reserved
        // when its content is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs on every build, so a dialog recreated by the fragment manager logs screen entry
        // again.
        LoggerWrapper.logScreenEntered(this);

        return dialog;
    }

    private void onPositiveClick(DialogInterface dialog, int id) {
        // dismiss dialog
        dismiss();
        // The click is logged after dismiss(), whatever that call does to the dialog.
        LoggerWrapper.logUiPartClicked(AlUiPart.QUESTIONNAIRE_HOW_TO_DISPLAY_DIALOG_CLOSE);
    }

    /*
     *  LoggableScreen
     */
    @Override
    public AlScreen getScreen() {
        return AlScreen.QUESTIONNAIRE_HOW_TO_DISPLAY_DIALOG;
    }

    /**
     * Only delegates to the superclass, so dismissal adds no behaviour of its own.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
