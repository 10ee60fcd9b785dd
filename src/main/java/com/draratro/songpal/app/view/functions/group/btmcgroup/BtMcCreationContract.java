package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.foundation.Device;

/**
 * Pairs the creation-screen Presenter and View; BaseView binds the View to this Presenter type.
 */
public interface BtMcCreationContract {

    interface Presenter extends BasePresenter {
        boolean isCreating();

        void startCreation();

        void stopCreation();

        void requestCreate();

        Bundle getStateBundle();
    }

    interface View extends BaseView<Presenter> {
        /**
         * partyType is a String here but an int in showError.
         */
        void showTitle(String partyType);
        void setProgressVisible(boolean visible);
        void showSuccess();
        void showDeviceState(Device connectedDevice, boolean needShowMessage);
        void showError(int partyType, String error);
        void close();
        void hideProgress();
    }
}
