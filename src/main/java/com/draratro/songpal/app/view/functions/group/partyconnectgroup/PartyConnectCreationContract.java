package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.foundation.Device;

import java.util.List;

/**
 * Same Presenter methods as BtMcCreationContract.Presenter; the View shows group names, a count
 * and steps instead of a title.
 */
public interface PartyConnectCreationContract {

    interface Presenter extends BasePresenter {
        boolean isCreating();

        void startCreation();

        void stopCreation();

        void requestCreate();

        Bundle getStateBundle();
    }

    interface View extends BaseView<Presenter> {
        void showGroupNames(List<String> groupName);

        void setProgressVisible(boolean visible);

        void showCount(int num);

        void showStep(int i);

        void showCreated();

        /**
         * partyType is an int here, while the BtMc creation view's showTitle takes a String.
         */
        void showError(int partyType, String error);

        void showConfirmation();

        void hideProgress();

        void showDeviceState(Device connectedDevice, boolean needShowMessage);
    }
}
