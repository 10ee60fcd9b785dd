/*
 * Pairs the Alexa Things to Try view with its presenter, which the view is tied to through
 * BaseView. The view shows voice command guides as a list of strings, or an error. The presenter
 * also launches the Alexa app or a concierge screen.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.ScreenActivity;

import java.util.List;

/**
 * Contract interface for Alexa Things to Try feature.
 */
public interface AlexaThingToTryContract {
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
        void updateVoiceCommandGuides(List<String> voiceCommandGuides);

        void showError();
    }
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        void destroy();

        void finish();

        void launchAlexaApp(Context context, FragmentManager fragmentManager);

        boolean isMasterDevice();

        void showConcierge(ScreenActivity context);

        void loadVoiceCommandGuide();

        boolean isAlexaReady();

        /**
         * Takes voice commands in the same List<String> form the view shows.
         */
        void handleVoiceCommands(List<String> voiceCommands);
    }
}
