/*
 * Lives as a child of McSurroundCreationFragment and reaches the presenter through that parent on
 * each use; hosted anywhere else, every presenter call is skipped. On resume it registers itself
 * with the presenter through attachNameView, and the presenter can then call showGroupInfo and
 * showNameTooLongError. Views bound in onCreateView are released in onDestroyView, after which
 * both callbacks return early on the null field.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.foundation.Device;

/**
 * The naming step of the surround group creation: the main speaker and the two rear speakers over
 * the name field. Each edit of the name goes to the presenter, which enables OK for a non-empty
 * name.
 */
public class McSurroundNameFragment extends Fragment implements McSurroundView.StepNameView {

    @BindView(2131297520)
    TextView mMasterName;
    @BindView(2131297519)
    ImageView mMasterImage;
    @BindView(2131297518)
    ImageView mLeftSpeaker;
    @BindView(2131297517)
    TextView mLeftSpeakerName;
    @BindView(2131297522)
    ImageView mRightSpeaker;
    @BindView(2131297521)
    TextView mRightSpeakerName;
    @BindView(R.id.edt_groupname)
    EditText mGroupName;

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    static McSurroundNameFragment newInstance() {
        return new McSurroundNameFragment();
    }

    @Nullable
    private McSurroundPresenter getPresenter() {
        // Looked up on every call rather than cached; null when the parent is not a
        // McSurroundCreationFragment.
        if (getParentFragment() instanceof McSurroundCreationFragment) {
            return ((McSurroundCreationFragment) getParentFragment()).getPresenter();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.group_surround_name_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The watcher also fires for setText in showGroupInfo, not only for typing.
        mGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final McSurroundPresenter presenter = getPresenter();
                if (presenter != null) {
                    // Sends the whole current text, e.g. deleting the last character of "Den"
                    // sends "De".
                    presenter.setGroupName(s.toString());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final McSurroundPresenter presenter = getPresenter();
        if (presenter != null) {
            // Runs on every resume, so the presenter gets this view again each time the step comes
            // back to the front.
            presenter.attachNameView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The bound fields become null here; later presenter callbacks hit the null checks.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void showGroupInfo(Device masterDevice, Device leftDevice, Device rightDevice, String groupName) {
        // Called after the view is gone, the fields are null, so nothing is shown.
        if (mGroupName == null) {
            return;
        }
        mMasterImage.setImageResource(DeviceInfoUtil.getDeviceImageResId(masterDevice));
        mMasterName.setText(masterDevice.getCapability().getDisplayName());
        mLeftSpeaker.setImageResource(DeviceInfoUtil.getDeviceImageResId(leftDevice));
        mLeftSpeakerName.setText(leftDevice.getCapability().getDisplayName());
        mRightSpeaker.setImageResource(DeviceInfoUtil.getDeviceImageResId(rightDevice));
        mRightSpeakerName.setText(rightDevice.getCapability().getDisplayName());
        // Skips setText when the field already shows the name; setting it again would fire the
        // watcher, send the same name back to the presenter and move the caret while the user
        // types.
        if (!groupName.equals(mGroupName.getText().toString())) {
            mGroupName.setText(groupName);
            // Caret after the last character, e.g. at 6 for a 6-character name.
            mGroupName.setSelection(groupName.length());
        }
    }

    @Override
    public void showNameTooLongError() {
        if (mGroupName != null) {
            // The error shows on the field itself and is cleared once a key changes the text.
            mGroupName.setError(getString(R.string.group_name_too_long));
        }
    }
}
