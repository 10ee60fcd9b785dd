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
        /**
         * Show the confirmation state UI
         */
        void showConfirmation();
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Handle confirm button click
         */
        void onConfirmClicked();

        /**
         * Lets the view read the confirmation state from the presenter instead of tracking confirm
         * clicks itself. This keeps the state in one place.
         */
        boolean isConfirmed();
        
        /**
         * Handle cancel button click
         */
        void onCancelClicked();
        
        /**
         * Handle back button pressed
         */
        void onBackPressed();
    }
}
