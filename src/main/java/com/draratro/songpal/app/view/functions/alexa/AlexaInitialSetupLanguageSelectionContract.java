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
         * Show language selection UI
         */
        void showLanguageList();
        
        /**
         * Highlight the selected language in the list
         * 
         * @param position Position of the selected language
         */
        void highlightLanguage(int position);
        
        /**
         * Display loading indicator
         */
        void showLoading();
        
        /**
         * Hide loading indicator
         */
        void hideLoading();

        /**
         * The view supplies the Login with Amazon RequestContext because it belongs to the hosting
         * screen. The presenter borrows it rather than owning it.
         */
        RequestContext getRequestContext();

    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Handle language selection
         * 
         * @param position Position of the selected language in the list
         */
        void selectLanguage(int position);

        /**
         * Returns the setup data collected across the initial setup screens, so the chosen
         * language can be carried into later steps.
         */
        AlexaController.CandidateData getCandidateData();
        /**
         * Check if a language has been selected
         * 
         * @return true if a language is selected, false otherwise
         */
        boolean isLanguageSelected();
        
        /**
         * Handle next button click
         */
        void onNextClicked();
        
        /**
         * Handle back button click
         */
        void onBackClicked();
    }
}
