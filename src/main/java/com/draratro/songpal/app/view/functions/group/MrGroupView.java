/*
 * Contract a group screen implements so the code driving it can show empty, group, device and
 * progress states, report the start and failure of a group operation by its type, finish the
 * screen, and set the RecyclerView adapter or update and select a device row by index.
 */
package com.draratro.songpal.app.view.functions.group;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.MrGroup;

interface MrGroupView {

    void showEmpty();

    void showGroup(MrGroup group);

    void showDevice(Device device);

    void showProgress();

    void hideProgress();

    void showGroupInfo(MrGroup group);

    void setLoading(boolean isLoading);

    void showOperationStart(MrGroupPresenter.GroupOperationType groupOperationType);

    void showOperationError(MrGroupPresenter.GroupOperationType groupOperationType);

    void finishView();

    void setAdapter(@NonNull RecyclerView.Adapter adapter);

    void updateDeviceItem(@NonNull final SelectSpeakerAdapter.DeviceItem deviceItem, final int index);

    void selectDeviceItem(@NonNull final SelectSpeakerAdapter.DeviceItem deviceItem, final int index);
}
