/*
 * Provides the same volume controls inside a regular fragment view: a seek bar, step-down and
 * step-up buttons and a mute toggle. On attach it registers with a hosting
 * TobVolumePresenterOwner, passing true for showDeviceName, and it receives its presenter through
 * setPresenter. User gestures become presenter calls, and device state returns through setVolume,
 * setVolumeRange and setMuted. Unlike the dialog, disableMuteButton here keeps the button visible
 * but inert. The binding lives from onCreateView to onDestroyView, so every callback checks it for
 * null.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.presenter.volume.VolCtrlContract;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.databinding.VolumeControlFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class TobVolumeControlFunctionFragment extends Fragment implements OutOfBackStack, VolCtrlContract.View {

    /**
     * Valid only between onCreateView and onDestroyView; callbacks outside that window return
     * early.
     */
    private VolumeControlFragmentBinding binding;
    /**
     * The original thumb, saved at inflation so setVolumeRange can restore it after a disabled
     * range hid it.
     */
    private Drawable defaultThumb;
    /**
     * Set by setPresenter; input handlers check it for null before calling it.
     */
    private VolCtrlContract.Presenter presenter;

    public static TobVolumeControlFunctionFragment newInstance(DeviceId theDeviceId) {
        TobVolumeControlFunctionFragment fragment = new TobVolumeControlFunctionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Passes true for showDeviceName, whereas TobSingleVolumeControlDialogFragment passes
        // false.
        if (context instanceof TobVolumePresenterOwner) {
            ((TobVolumePresenterOwner)context).attachView(this, true);
        }
    }

    @Override
    public void setPresenter(VolCtrlContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is added to an activity that exists and is not finishing.
        return getActivity() != null &&
                !getActivity().isFinishing() &&
                isAdded();
    }

    @Override
    public void setVolume(int volume) {
        if (binding == null) {
            return;
        }
        // The device volume becomes slider progress through VolumeValue; the seek bar listener
        // converts back with fromProgress.
        VolumeValue value = new VolumeValue(volume);
        binding.volumeControlArea.volumeSeekBar.setProgress(value.toProgress());
    }

    @Override
    public void setVolumeRange(int max, int min, boolean enable) {
        if (binding == null) {
            return;
        }
        // An enabled range restores the default thumb if it was swapped out, and attaches the
        // slider and touch-filter listeners.
        if (enable) {
            if (defaultThumb != null && binding.volumeControlArea.volumeSeekBar.getThumb() != defaultThumb) {
                binding.volumeControlArea.volumeSeekBar.setThumb(defaultThumb);
            }
            binding.volumeControlArea.volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
            binding.volumeControlArea.volumeSeekBar.setOnTouchListener(thumbTouchListener);
        } else {
            // A disabled range hides the thumb and consumes every touch, so the slider cannot be
            // dragged.
            binding.volumeControlArea.volumeSeekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
            binding.volumeControlArea.volumeSeekBar.setOnTouchListener((v, event) -> true);
        }
        // The slider length is the width of the range. For example, max 100 and min 10 give 90
        // before VolumeValue converts it.
        VolumeValue value = new VolumeValue(max-min);
        binding.volumeControlArea.volumeSeekBar.setMax(value.toProgress());
    }

    @Override
    public void setMuted(boolean muted) {
        if (binding == null) {
            return;
        }
        // The checked state and the accessibility description are kept in step, so screen readers
        // report the mute state.
        if (muted) {
            binding.volumeControlArea.checkableButton.setChecked(true);
            binding.volumeControlArea.checkableButton.setContentDescription(
                    binding.volumeControlArea.checkableButton.getResources().getString(R.string.mute_button_description_muted));
        } else {
            binding.volumeControlArea.checkableButton.setChecked(false);
            binding.volumeControlArea.checkableButton.setContentDescription(
                    binding.volumeControlArea.checkableButton.getResources().getString(R.string.mute_button_description_unmuted));
        }
    }

    @Override
    public void disableMuteButton() {
        // Leaves the button on screen but unusable and out of the accessibility tree, unlike the
        // GONE state set by initMuteButton.
        if (binding != null) {
            binding.volumeControlArea.checkableButton.setEnabled(false);
            binding.volumeControlArea.checkableButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            binding.volumeControlArea.checkableButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void enableMuteButton() {
        // Makes the button visible, tappable and reachable by accessibility services.
        if (binding != null) {
            binding.volumeControlArea.checkableButton.setEnabled(true);
            binding.volumeControlArea.checkableButton.setVisibility(View.VISIBLE);
            binding.volumeControlArea.checkableButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    private final View.OnTouchListener thumbTouchListener = new View.OnTouchListener() {
        // Recomputed on every ACTION_DOWN and then reused for the rest of the gesture.
        boolean touchInside = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (binding == null
                    || binding.volumeControlArea.volumeSeekBar.getThumb() == null) {
                // The event is consumed when there is no binding or thumb to test against.
                return true;
            }
            Rect bounds = new Rect(binding.volumeControlArea.volumeSeekBar.getThumb().getBounds());
            final float marginDp = 24;
            // Widens the hit area by 24 dp on each side. At density 2.0 that is 48 px, so a thumb
            // from x 200 to 240 accepts x 152 to 288. The int Rect fields truncate any fraction.
            float margin = marginDp * binding.volumeControlArea.volumeSeekBar.getContext().getResources().getDisplayMetrics().density;
            bounds.left -= margin;
            bounds.top -= margin;
            bounds.right += margin;
            bounds.bottom += margin;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (bounds.contains((int) event.getX(), (int) event.getY())) {
                        touchInside = true;
                    } else {
                        touchInside = false;
                    }
                    // false passes the down event on to the seek bar; true consumes it.
                    return !touchInside;
                default:
                    // Later events in the gesture use the stored result from its ACTION_DOWN.
                    return !touchInside;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags reach the presenter; progress set by setVolume arrives with fromUser
            // false and is not echoed back.
            if (fromUser && presenter != null) {
                VolumeValue volume = VolumeValue.fromProgress(progress);
                presenter.changeVolume(volume.value);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (presenter != null) {
                // Marks the start of a drag before the changeVolume calls.
                presenter.startSeekBarTracking();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Logged under the full-player slider part even without a presenter; the final
            // position is then committed.
            LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_VOLUME_SLIDER, AlEventName.SELECTED_UI_PLAYER);
            if (presenter != null) {
                VolumeValue volume = VolumeValue.fromProgress(seekBar.getProgress());
                presenter.commitVolume(volume.value);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container without attaching, since the fragment framework adds the
        // returned root itself.
        binding = VolumeControlFragmentBinding.inflate(inflater, container, false);
        // Captured before setVolumeRange can replace the thumb.
        defaultThumb = binding.volumeControlArea.volumeSeekBar.getThumb();
        View rootView = binding.getRoot();

        // Must run after the binding exists; it starts the mute button hidden until
        // enableMuteButton or disableMuteButton shows it.
        initMuteButton();

        binding.volumeControlArea.checkableButton.setOnClickListener(this::onMuteClicked);
        // secondButton steps the volume down and thirdButton steps it up. Touch listeners give the
        // presenter both the press and the release.
        binding.volumeControlArea.secondButton.setOnTouchListener(this::onVolumeDownTouch);
        binding.volumeControlArea.thirdButton.setOnTouchListener(this::onVolumeUpTouch);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Presenter lifecycle calls bracket the fragment's own: resume after super.onResume, pause
        // before super.onPause.
        if (presenter != null) {
            presenter.onViewResumed();
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onViewPaused();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter learns of the teardown before the binding is dropped, so later
            // callbacks hit the null checks.
            presenter.onViewDestroyed();
        }
        binding = null;
        super.onDestroyView();
    }

    private void initMuteButton() {
        if (binding == null) {
            return;
        }

        // Initial mute button state: disabled, ignored by accessibility, GONE and activated.
        binding.volumeControlArea.checkableButton.setEnabled(false);
        binding.volumeControlArea.checkableButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        binding.volumeControlArea.checkableButton.setVisibility(View.GONE);
        binding.volumeControlArea.checkableButton.setActivated(true);
    }

    private void onMuteClicked(View view) {
        if (presenter != null) {
            // Forwards the tap only; setMuted updates the button.
            presenter.toggleMute();
        }
    }

    private boolean onVolumeDownTouch(View view, MotionEvent motionEvent) {
        if (presenter == null) {
            return false;
        }
        // A press starts the volume-down action. Release and cancel both stop it, and only a
        // release is logged as a full-player click.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                presenter.startVolumeDown();
                break;
            case MotionEvent.ACTION_UP:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_VOLUME_DOWN, AlEventName.SELECTED_UI_PLAYER);
                presenter.stopVolumeDown();
                break;
            case MotionEvent.ACTION_CANCEL:
                presenter.stopVolumeDown();
                break;
        }
        // false lets the button keep its normal touch handling, such as its pressed state.
        return false;
    }

    private boolean onVolumeUpTouch(View view, MotionEvent motionEvent) {
        if (presenter == null) {
            return false;
        }
        // Mirrors onVolumeDownTouch with the volume-up presenter calls and log part.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                presenter.startVolumeUp();
                break;
            case MotionEvent.ACTION_UP:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_VOLUME_UP, AlEventName.SELECTED_UI_PLAYER);
                presenter.stopVolumeUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                presenter.stopVolumeUp();
                break;
        }
        return false;
    }
}
