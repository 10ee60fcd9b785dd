package com.draratro.songpal.app.view.functions.alexa;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;

/**
 * Contract interface for Alexa Initial Setup Language Selection feature.
 */
public interface AlexaInitialSetupLanguageSelectionContract {
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
        /**
         * The view supplies the Login with Amazon RequestContext because it belongs to the hosting
         * screen. The presenter borrows it rather than owning it.
         */
        RequestContext getRequestContext();

        void showGenericError();

        void showErrorForCode(int code);

        void showProgress();

        void hideProgress();
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Returns the setup data collected across the initial setup screens, so the chosen
         * language can be carried into later steps.
         */
        AlexaController.CandidateData getCandidateData();

        void setLanguage(int languageIndex);

        void terminate();

        boolean isRegistered();

        void goBack();
    }
}
