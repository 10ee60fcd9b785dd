package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.ScreenActivity;

import java.util.List;

/**
 * Contract class for Additional Alexa Features feature using MVP pattern.
 * Defines the View and Presenter interfaces for the Additional Alexa Features screen.
 */
public class AdditionalAlexaFeaturesContract {
    /**
     * View interface for Additional Alexa Features screen.
     */
    interface View extends BaseView<Presenter> {
        void updateVoiceCommandGuides(List<String> lines);

        void showErrorDialog();
    }

    /**
     * Presenter interface for Additional Alexa Features screen.
     */
    interface Presenter extends BasePresenter {
        void terminate();

        void skip();

        void launchAlexaApp(Context context, FragmentManager fragmentManager);

        void launchConciergeGuide(ScreenActivity screenActivity);

        boolean isMrmAvailable();

        void loadVoiceCommandGuide();
    }
}
