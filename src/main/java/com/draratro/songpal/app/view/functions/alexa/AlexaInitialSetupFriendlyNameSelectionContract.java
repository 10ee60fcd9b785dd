package com.draratro.songpal.app.view.functions.alexa;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;

/**
 * Contract interface for Alexa Initial Setup Device Name Entry feature.
 */
public interface AlexaInitialSetupFriendlyNameSelectionContract {
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Get the candidate data
         *
         * @return CandidateData containing set up parameters
         */
        AlexaController.CandidateData getCandidateData();

        void startAuthorization(String friendlyName);

        void terminate();

        void back();

        void updateFriendlyName(String friendlyName);

        void setInitialSetupMode(boolean isInitialSetupMode);
    }
    
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
        /**
         * The view supplies the Login with Amazon RequestContext because that context belongs to
         * the hosting screen. The presenter uses the view's context rather than creating its own.
         */
        RequestContext getRequestContext();

        void hideProgress();

        void showError(int errorId);

        void showProgress();
    }
}
