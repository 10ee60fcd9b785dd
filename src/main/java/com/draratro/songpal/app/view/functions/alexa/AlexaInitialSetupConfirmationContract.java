package com.draratro.songpal.app.view.functions.alexa;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;

/**
 * Contract interface for Alexa Initial Setup Confirmation feature.
 */
public interface AlexaInitialSetupConfirmationContract {
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
        void showError();
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        void getSupportedLanguages();

        void terminate();

        void goBack();

        boolean isMaster();
    }
}
