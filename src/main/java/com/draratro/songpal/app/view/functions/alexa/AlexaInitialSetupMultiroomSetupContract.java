package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;

/**
 * Contract interface for Alexa Initial Setup Multiroom Setup feature.
 */
public interface AlexaInitialSetupMultiroomSetupContract {
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        void terminate();

        void finish();

        void launchAlexaApp(Context context, FragmentManager fragmentManager);
    }
}
