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
         * Returns the supported countries, asking the device for them when the controller has
         * none cached yet. Null when they cannot be had.
         */
        AlexaController.CandidateData getSupportedCountries();

        /**
         * Whether the entry at position in valueList has an empty value.
         *
         * @param position Position of the selected country in the list
         * @param valueList The values of the list the view shows
         */
        boolean isValueEmpty(int position, List<String> valueList);

        /**
         * Handle next button click
         */
        void next();

        /**
         * Handle cancel button click
         */
        void onCancel();

        /**
         * Releases the presenter's bus registration.
         */
        void onDestroy();
    }
    
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
        /**
         * Display available countries
         */
        void showCountryDialog();

        /**
         * Shows the note for a country without Alexa, and disables Next, while loading is true.
         */
        void setLoadingState(boolean loading);

        void showError();
    }
}
