package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.ScreenActivity;

/**
 * Contract interface for the Initial Setup Complete feature.
 */
public interface AlexaInitialSetupCompletedContract {
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        int getFirstVoiceCommandIndex();

        void terminate();

        void goBack();

        void launchAlexaApp(Context context, FragmentManager fragmentManager);

        boolean isMaster();

        void launchConcierge(ScreenActivity activity);

        boolean isDisplayAllowed();

        void next();

        boolean isOptionAvailable();
    }
}
