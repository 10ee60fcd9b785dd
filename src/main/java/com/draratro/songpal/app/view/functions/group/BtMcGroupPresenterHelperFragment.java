/*
 * Keeps the presenter and the item awaiting confirmation alive across configuration changes:
 * setRetainInstance(true) preserves this UI-less fragment, so a rebuilt BtMcCreationFragment can
 * fetch both from it by tag.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

public class BtMcGroupPresenterHelperFragment extends Fragment {

    private BtMcGroupCreationPresenter mPresenter;
    private SelectSpeakerAdapter.DeviceItem mSelectedItem;

    public BtMcGroupCreationPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setPresenter(BtMcGroupCreationPresenter presenter) {
        mPresenter = presenter;
    }

    public void setSelectedItem(SelectSpeakerAdapter.DeviceItem selectedItem) {
        mSelectedItem = selectedItem;
    }

    public SelectSpeakerAdapter.DeviceItem getSelectedItem() {
        return mSelectedItem;
    }
}
