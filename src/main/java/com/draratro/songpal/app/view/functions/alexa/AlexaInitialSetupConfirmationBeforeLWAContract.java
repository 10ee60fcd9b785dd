/*
 * Declares the MVP pair for the confirmation screen shown before Login with Amazon: the presenter
 * starts authorization, goes back and shuts down, while the view shows errors, toggles progress
 * and supplies the sign-in request context.
 */
package com.draratro.songpal.app.view.functions.alexa;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;

/**
 * Contract(MVP) of AlexaInitialSetupConfirmation before LoginWithAmazon
 */
public interface AlexaInitialSetupConfirmationBeforeLWAContract {

    interface Presenter extends BasePresenter {
        void startAuthorization(final String deviceName);

        void goBack();

        void terminate();
    }

    interface View extends BaseView<Presenter> {
        void showError(final int errorNo);

        void showProgress();

        void hideProgress();

        RequestContext getRequestContext();
    }
}
