package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.ScreenActivity;

/**
 * Contract interface for the Initial Setup Complete feature.
 */
public interface AlexaInitialSetupCompletedContract {
    
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Set the ScreenActivity for the presenter
         * 
         * @param activity ScreenActivity instance
         */
        void bindActivity(ScreenActivity activity);
        
        /**
         * Get the completion message resource ID
         * @return Resource ID for the message
         */
        int getCompletionMessageId();

        /**
         * Speaker linking and account linking are reported separately.
         */
        boolean isSpeakerLinked();

        boolean isAccountLinked();

        /**
         * Kept apart from the two link checks, so implementations decide how those checks combine.
         */
        boolean canContinue();
        
        void onFinishClicked();
        
        void onDoneClicked();

        /**
         * Re-runs the step after a failure, without going back to earlier screens.
         */
        void onRetry();

        /**
         * Needs a Context and FragmentManager from the caller, so call it only while the view is
         * attached.
         */
        void startNextStep(Context context, FragmentManager fragmentManager);
    }
}
