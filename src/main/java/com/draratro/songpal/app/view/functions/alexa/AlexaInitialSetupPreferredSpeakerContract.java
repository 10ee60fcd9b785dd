package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.ScreenActivity;

/**
 * Contract interface for Alexa Initial Setup Preferred Speaker feature.
 */
public interface AlexaInitialSetupPreferredSpeakerContract {
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView {
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        void terminate();

        void finish();

        void launchAlexaApp(Context context, FragmentManager fragmentManager);

        void showConcierge(ScreenActivity activity);
    }
}
