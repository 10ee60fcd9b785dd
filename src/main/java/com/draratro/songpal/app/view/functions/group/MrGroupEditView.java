/*
 * Implemented by the group edit screen and called by MrGroupEditPresenter to show the speaker
 * list, the group or device header, progress, errors and outcomes, and to close the screen.
 */
package com.draratro.songpal.app.view.functions.group;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.MrGroup;

interface MrGroupEditView {
    void setAdapter(RecyclerView.Adapter adapter);

    void showDeleted();

    void showDeviceHeader(Device device);

    void showError();

    void showGroup(MrGroup mrGroup);

    void showNameInputDialog();

    /**
     * Paired with hideProgress using the same operation type, once per create, update or delete
     * request.
     */
    void showProgress(MrGroupEditPresenter.GroupOperationType operationType);

    void hideProgress(MrGroupEditPresenter.GroupOperationType operationType);

    void close();

    void onGroupCreated(MrGroup group);

    void setItemChecked(SelectSpeakerAdapter.DeviceItem item, int position);

    void setItemUnchecked(SelectSpeakerAdapter.DeviceItem item, int position);
}
