/*
 * Shows a one-off notice screen with a "don't show again" checkbox and OK and cancel buttons,
 * whose views are bound through ButterKnife in onCreateView and released again in k(). Both
 * buttons take the same path through saveAndDismiss: the checkbox is read first, a ticked box is
 * stored through AlexaInitialSetupPreference, and only then does u().c() run. Entering and leaving
 * the screen are reported to LoggerWrapper under the screen value returned by getScreen.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.AlScreen;
import com.draratro.songpal.app.actionlog.LoggableScreen;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.storage.AlexaInitialSetupPreference;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.util.SpLog;

/**
 * Notification shown when the Alexa initial setup is disabled.
 */
public class AlexaInitialSetupDisabledNotificationFragment extends Fragment implements LoggableScreen {
    private static final String TAG = AlexaInitialSetupDisabledNotificationFragment.class.getSimpleName();
    /**
     * Holds the binding made in onCreateView until k() releases it, and is nulled afterwards so
     * the release happens at most once per binding.
     */
    private Unbinder unbinder;

    /**
     * Filled in by the generated binding class, and read only when a button is pressed.
     */
    @BindView(R.id.initial_setup_check)
    CheckBox mDisplayCheckBox;

    static AlexaInitialSetupDisabledNotificationFragment newInstance() {
        SpLog.debug(TAG, "newInstance");
        return new AlexaInitialSetupDisabledNotificationFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        // The binding must come after inflation, because ButterKnife looks up the checkbox and
        // button ids inside this view.
        final View view = View.inflate(p(), 2131492902, null);
        unbinder = ButterKnife.bind(this, view);
        final SongPalToolbar spToolbar = (SongPalToolbar) r().findViewById(R.id.spToolbar);
        // The title is set only when the host activity actually contains the toolbar, so a host
        // without one still gets the view.
        if (spToolbar != null) {
            SongPalToolbar.setToolbarTitle(r(), 2131755185);
            spToolbar.refresh();
        }

        return view;
    }

    @Override
    public void k() {
        SpLog.debug(TAG, "onDestroyView");
        // A second unbind on the same binding throws IllegalStateException, so the reference is
        // cleared after the first one and a repeat call does nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        super.k();
    }

    @Override
    public void i() {
        super.i();
        LoggerWrapper.logScreenEntered(this);
    }

    @Override
    public void j() {
        super.j();
        LoggerWrapper.logScreenLeft(this);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_NW_DISCONNECTED;
    }

    @OnClick(R.id.ok)
    public void onOkClick() {
        SpLog.debug(TAG, "onOkClick");
        saveAndDismiss();
    }

    @OnClick(R.id.cancel)
    public void onCancelClick() {
        SpLog.debug(TAG, "onCancelClick");
        saveAndDismiss();
    }

    private void saveCheckBoxStatus() {
        SpLog.debug(TAG, "saveCheckBoxStatus");
        // An unchecked box writes nothing, so an earlier "don't show again" choice stays in place.
        if(mDisplayCheckBox.isChecked()){
            AlexaInitialSetupPreference.setDoNotShowAgain();
        }
    }

    private void saveAndDismiss() {
        // The preference is written before the call on the next line, so it is stored whatever
        // that call leads to.
        saveCheckBoxStatus();
        u().c();
    }

}
