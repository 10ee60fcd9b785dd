package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.ScreenActivity;

import java.util.List;

/**
 * Contract class for Additional Alexa Features feature using MVP pattern.
 * Defines the View and Presenter interfaces for the Additional Alexa Features screen.
 */
public class AdditionalAlexaFeaturesContract {

    /**
     * View interface for Additional Alexa Features screen.
     */
    interface View extends BaseView<Presenter> {
        /**
         * Display the list of features
         * @param features List of feature names to display
         */
        void showFeatures(List<String> features);
        
        /**
         * Show empty state
         */
        void showEmptyState();
    }

    /**
     * Presenter interface for Additional Alexa Features screen.
     */
    interface Presenter extends BasePresenter {
        /**
         * Plain query. The view can read it without changing any state.
         */
        boolean isFeatureEnabled();
        
        /**
         * The enable, learn-more and skip clicks are separate handlers, so each one can be routed
         * independently.
         */
        void onEnableClicked();
        
        void onLearnMoreClicked();
        
        void onSkipClicked();
        
        /**
         * Set the activity for the presenter to use
         *
         * @param activity ScreenActivity instance
         */
        void bindActivity(ScreenActivity activity);

        /**
         * Needs a Context and FragmentManager from the caller, so call it only while the hosting
         * view is attached.
         */
        void startSetup( Context context , FragmentManager fragmentManager);
    }
}
