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
         * Set up the friendly name with the provided name
         *
         * @param friendlyName The friendly name to use for the Alexa device
         */
        void setFriendlyName(String friendlyName);
        
        /**
         * Set flag indicating whether to use the default name
         *
         * @param useDefaultName True to use default name, false to use specified name
         */
        void setUseDefaultName(boolean useDefaultName);
        
        /**
         * Get the candidate data
         *
         * @return CandidateData containing set up parameters
         */
        AlexaController.CandidateData getCandidateData();
        
        /**
         * Handle user input of device name
         *
         * @param deviceName The device name entered by the user
         */
        void onNameEntered(String deviceName);
        
        /**
         * Handle next button click
         */
        void onNextClicked();
        
        /**
         * Handle back button click
         */
        void onBackClicked();
    }
    
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {

        /**
         * Show the device name input view
         */
        void showNameInput();

        /**
         * Show an error for the name input form
         * @param errorCode Error code for the input
         */
        void showNameError(int errorCode);
        
        /**
         * Called by the presenter, so the keyboard can be closed before the name is checked or the
         * flow moves on.
         */
        void hideKeyboard();

        /**
         * The view supplies the Login with Amazon RequestContext because that context belongs to
         * the hosting screen. The presenter uses the view's context rather than creating its own.
         */
        RequestContext getRequestContext();
    }
}
