/*
 * Lives as a child of McStereoCreationFragment and reaches the presenter through that parent on
 * each use. When the fragment is hosted anywhere else, every presenter call is skipped. On resume
 * it hands itself to the presenter through showGroupName, and the presenter can call back through
 * showNameConfirmation and showNameTooLong. Views bound in onCreateView are released in
 * onDestroyView; both show methods then return early because the fields are null.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;
import butterknife.Unbinder;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.foundation.Device;

/**
 * The naming step of the stereo pair creation: the left and the right speaker over the name
 * field. Each edit of the name goes to the presenter, which enables OK for a non-empty name.
 */
public class McStereoNameFragment extends Fragment implements McStereoView.StepGroupNameView {

    @BindView(R.id.ibtn_left)
    ImageView mLeftButton;
    @BindView(R.id.ibtn_right)
    ImageView mRightButton;
    @BindView(R.id.speaker_L_img)
    ImageView mLeftSpeaker;
    @BindView(R.id.speaker_R_img)
    ImageView mRightSpeaker;
    @BindView(R.id.speaker_L_text)
    TextView mLeftSpeakerName;
    @BindView(R.id.speaker_R_text)
    TextView mRightSpeakerName;
    @BindView(R.id.edt_groupname)
    EditText mGroupName;

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    static McStereoNameFragment newInstance() {
        return new McStereoNameFragment();
    }

    @Nullable
    private McStereoPresenter getPresenter() {
        // Looked up on every call rather than cached; null when the parent is not a
        // McStereoCreationFragment.
        if (getParentFragment() instanceof McStereoCreationFragment) {
            return ((McStereoCreationFragment) getParentFragment()).getPresenter();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.group_stereo_name_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The watcher also fires for setText in showNameConfirmation, not only for typing.
        mGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final McStereoPresenter presenter = getPresenter();
                if (presenter != null) {
                    // Sends the whole current text, not the change, e.g. typing "b" after "Ka"
                    // sends "Kab".
                    presenter.setGroupName(s.toString());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final McStereoPresenter presenter = getPresenter();
        if (presenter != null) {
            // Runs on every resume, so the presenter gets this view again each time the step comes
            // back to the front.
            presenter.showGroupName(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The bound fields become null here; later presenter callbacks hit the null checks.
        unbinder.unbind();
        super.onDestroyView();
    }

    /** Done on the keyboard closes it; the name is already with the presenter. */
    @OnEditorAction(R.id.edt_groupname)
    boolean onKeyChanged(EditText editText, int actionId, KeyEvent event) {
        // Only Done is consumed; any other action returns false so the editor's default handling
        // runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void showNameConfirmation(Device leftDevice, Device rightDevice, String groupName) {
        // Called after the view is gone, the fields are null, so nothing is shown.
        if (mGroupName == null) {
            return;
        }
        mLeftSpeaker.setImageResource(DeviceInfoUtil.getDeviceImageResId(leftDevice));
        mLeftSpeakerName.setText(leftDevice.getCapability().getDisplayName());
        mRightSpeaker.setImageResource(DeviceInfoUtil.getDeviceImageResId(rightDevice));
        mRightSpeakerName.setText(rightDevice.getCapability().getDisplayName());
        // Skips setText when the field already shows the name; setting it again would fire the
        // watcher, echo the same name to the presenter and move the caret while the user types.
        if (!groupName.equals(mGroupName.getText().toString())) {
            mGroupName.setText(groupName);
            // Caret after the last character, e.g. at 5 for a 5-character name.
            mGroupName.setSelection(groupName.length());
        }
    }

    @Override
    public void showNameTooLong() {
        if (mGroupName != null) {
            // The error shows on the field itself and is cleared once a key changes the text.
            mGroupName.setError(getString(R.string.group_name_too_long));
        }
    }
}
