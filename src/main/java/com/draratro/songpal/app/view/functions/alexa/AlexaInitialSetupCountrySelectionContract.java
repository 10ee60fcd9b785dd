package com.draratro.songpal.app.view.functions.alexa;

import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;

import java.util.List;

/**
 * Contract interface for Alexa Initial Setup Country Selection feature.
 */
public interface AlexaInitialSetupCountrySelectionContract {
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Handle country selection
         *
         * @param position Position of the selected country in the list
         * @param countries List of country items to select from
         */
        boolean selectCountry(int position, List<String> countries);
        
        /**
         * Get the candidate data
         *
         * @return CandidateData containing set up parameters
         */
        AlexaController.CandidateData getCandidateData();
        
        /**
         * Handle next button click
         */
        void onNextClicked();
        
        /**
         * Handle back button click
         */
        void onBackClicked();
        
        /**
         * Fills the country list. selectCountry takes a position into the list passed with it, so
         * the view should pass the same list it shows. Its boolean result is handed back to the
         * view.
         */
        void loadCountries();
    }
    
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
        /**
         * Display available countries
         */
        void showCountryList();
    }
}
