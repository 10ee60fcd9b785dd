/*
 * Builds the consent dialog from its arguments. newInstance stores the screen type, message and
 * country code in a Bundle, and onCreateDialog reads them back to show the message in a padded
 * TextView with clickable links, plus agree and disagree buttons. Each answer is first posted on
 * the bus and then handed to whichever Listener is found at that moment. The dialog therefore
 * holds no listener reference that could go stale when fragments are recreated.
 */
package com.draratro.songpal.app.view.eulapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.EulaPpPpUsageDialogClickedEvent;

/**
 * Asks the user to agree to the licence agreement, the privacy policy or the use of data (the
 * screen type tells which), showing the text or the address of the terms. Agree, disagree and
 * cancel go to the Listener (the target fragment, else the parent fragment, else the activity)
 * and, as EulaPpPpUsageDialogClickedEvent with the text, to the bus.
 */
public class EulaPpPpUsageDialogFragment extends DialogFragment {

    public static final String className = EulaPpPpUsageDialogFragment.class.getName();

    /**
     * Keys of the argument Bundle written by newInstance.
     */
    private static final String KEY_SCREEN_TYPE = "screen_type";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_COUNTRY_CODE = "country_code";

    /** Which agreement the dialog asks for. */
    public enum ScreenType {
        PP_USAGE_ON_WELCOME,
        PP_USAGE_ON_ABOUT_THIS_APP,
        PP_USAGE_ECIA_OOBE,
        PP_USAGE_ECIA_SETTING,
        RECONFIRM_EULA,
        RECONFIRM_PP,
        RECONFIRM_PP_USAGE,
        RECONFIRM_PP_ECIA,
        RECONFIRM_PP_USAGE_ECIA
    }

    /** Receives the answer of the dialog. */
    public interface Listener {
        void onConfirmed(@NonNull ScreenType screenType);

        void onDeclined(@NonNull ScreenType screenType);

        void onCancelled(@NonNull ScreenType screenType);
    }

    /**
     * @param message     the text of the terms, or the address of the terms page
     * @param countryCode the country whose terms are asked for
     */
    public static EulaPpPpUsageDialogFragment newInstance(@NonNull ScreenType screenType,
            @Nullable String message, @Nullable String countryCode) {
        // Values kept in the arguments Bundle survive fragment recreation, unlike constructor
        // fields, so the getters below read them back through requireArguments.
        final Bundle args = new Bundle();
        args.putSerializable(KEY_SCREEN_TYPE, screenType);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_COUNTRY_CODE, countryCode);
        final EulaPpPpUsageDialogFragment fragment = new EulaPpPpUsageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    private ScreenType getScreenType() {
        // requireArguments throws if the fragment was made without arguments; the cast relies on
        // newInstance having stored a ScreenType under this key.
        return (ScreenType) requireArguments().getSerializable(KEY_SCREEN_TYPE);
    }

    @Nullable
    private String getMessage() {
        return requireArguments().getString(KEY_MESSAGE);
    }

    @Nullable
    private Listener getListener() {
        // The lookup order is target fragment, then parent fragment, then activity, and the first
        // one that implements Listener wins; null means only the bus hears the answer.
        final Fragment target = getTargetFragment();
        if (target instanceof Listener) {
            return (Listener) target;
        }
        if (getParentFragment() instanceof Listener) {
            return (Listener) getParentFragment();
        }
        if (getActivity() instanceof Listener) {
            return (Listener) getActivity();
        }
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final ScreenType screenType = getScreenType();
        final TextView messageView = new TextView(requireContext());
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px on each side.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText(getMessage());
        // Linkify turns web addresses in the message into links and LinkMovementMethod makes them
        // clickable, so an address passed as the message can be opened from the dialog.
        Linkify.addLinks(messageView, Linkify.WEB_URLS);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(requireActivity())
                .setView(messageView)
                .setPositiveButton(R.string.agree_button, (dialog, which) -> {
                    // The bus event is posted before the listener call, so bus subscribers see the
                    // answer first.
                    post(screenType, EulaPpPpUsageDialogClickedEvent.ButtonType.CONFIRM);
                    final Listener listener = getListener();
                    if (listener != null) {
                        listener.onConfirmed(screenType);
                    }
                })
                .setNegativeButton(R.string.disagree_button, (dialog, which) -> {
                    post(screenType, EulaPpPpUsageDialogClickedEvent.ButtonType.DECLINE);
                    final Listener listener = getListener();
                    if (listener != null) {
                        listener.onDeclined(screenType);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        final ScreenType screenType = getScreenType();
        post(screenType, EulaPpPpUsageDialogClickedEvent.ButtonType.CANCEL);
        final Listener listener = getListener();
        if (listener != null) {
            listener.onCancelled(screenType);
        }
    }

    private void post(ScreenType screenType, EulaPpPpUsageDialogClickedEvent.ButtonType buttonType) {
        // Every event carries the message as it was shown, which may be null.
        BusProvider.getBus().post(new EulaPpPpUsageDialogClickedEvent(screenType, buttonType, getMessage()));
    }
}
