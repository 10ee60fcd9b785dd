package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.ScreenActivity;

import java.util.List;

/**
 * Contract interface for Alexa Things to Try feature.
 */
public interface AlexaThingToTryContract {
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {

        /**
         * Show the things to try list
         */
        void showThingsToTry(List<String> thingList);

        /**
         * Show loading state
         */
        void showLoading();
    }
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Start the things to try screen
         */
        void startThingsToTry(Context context, FragmentManager fragmentManager);

        /**
         * Set the Activity instance to use for UI operations
         * 
         * @param activity ScreenActivity instance
         */
        void bindActivity(ScreenActivity activity);

        /**
         * Set the things to try data
         * 
         * @param thingsToTryList List of things to try
         */
        void setThingsToTry(List<String> thingsToTryList);

        /**
         * Separate from canShowMore: a non-empty list may still have no further page to show.
         */
        boolean hasThingsToTry();

        /**
         * Lets the view decide whether to offer a next step through the list.
         */
        boolean canShowMore();

        /**
         * Handle next button click
         */
        void onNextClicked();
        
        /**
         * Handle previous button click
         */
        void onPreviousClicked();
        
        /**
         * Ends the screen, unlike onNextClicked and onPreviousClicked, which move within the list.
         */
        void onDoneClicked();
    }
}
