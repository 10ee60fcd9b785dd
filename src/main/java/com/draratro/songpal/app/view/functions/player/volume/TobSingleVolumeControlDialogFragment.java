/*
 * Shows a dialog with a device image and name, a volume seek bar, step-down and step-up buttons
 * and a mute toggle, and acts as the view side of the volume-control contract. On attach it
 * registers with the hosting activity when that activity is a TobVolumePresenterOwner, and it
 * receives its presenter through setPresenter. User input goes out as presenter calls: slider
 * drags, presses and releases of the step buttons, and mute taps. Device state comes back through
 * setVolume, setVolumeRange and setMuted. The binding exists only from onCreateDialog to
 * onDestroyView, so each of these callbacks checks it for null first.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.presenter.volume.VolCtrlContract;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.databinding.VolumecontrolPlayervolumeBinding;
import com.draratro.songpal.foundation.j2objc.Capability;

public class TobSingleVolumeControlDialogFragment extends DialogFragment implements VolCtrlContract.View {

    /**
     * Set only through newInstance and not kept in the arguments Bundle. A dialog the framework
     * recreates through the no-arg constructor therefore has it null.
     */
    private Capability capability;
    /**
     * Non-null only from onCreateDialog until onDestroyView; presenter callbacks that arrive
     * outside that window are ignored.
     */
    private VolumecontrolPlayervolumeBinding binding;
    /**
     * The seek bar's own thumb, saved at inflation so setVolumeRange can put it back after a
     * disabled range swapped in a transparent one.
     */
    private Drawable defaultThumb;

    /**
     * Arrives through setPresenter and may still be null when input comes in, so every input
     * handler checks it.
     */
    private VolCtrlContract.Presenter presenter;

    /**
     * Use this factory rather than the constructor, because the capability reaches the fragment
     * only through here.
     */
    public static TobSingleVolumeControlDialogFragment newInstance(Capability capability) {
        TobSingleVolumeControlDialogFragment fragment = new TobSingleVolumeControlDialogFragment();
        fragment.setCapability(capability);
        return fragment;
    }

    private void setCapability(Capability capability) {
        this.capability = capability;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With no capability there is no device to show, so the dialog closes itself and does not
        // register with the presenter owner.
        if (capability == null) {
            dismiss();
            return;
        }
        // Passes false for showDeviceName, whereas TobVolumeControlFunctionFragment passes true.
        if (context instanceof TobVolumePresenterOwner) {
            ((TobVolumePresenterOwner)context).attachView(this, false);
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
        // The raw device volume becomes seek bar progress through VolumeValue; the seek bar
        // listener turns progress back into volume with fromProgress.
        VolumeValue value = new VolumeValue(volume);
        binding.seekBar.setProgress(value.toProgress());
    }

    @Override
    public void setVolumeRange(int max, int min, boolean enable) {
        if (binding == null) {
            return;
        }
        // When the range is enabled, the default thumb is restored if a disabled state had
        // replaced it, and the slider and touch-filter listeners are attached.
        if (enable) {
            if (defaultThumb != null && binding.seekBar.getThumb() != defaultThumb) {
                binding.seekBar.setThumb(defaultThumb);
            }
            binding.seekBar.setOnSeekBarChangeListener(seekBarListener);
            binding.seekBar.setOnTouchListener(thumbTouchListener);
        } else {
            // When the range is disabled, the thumb is made invisible and a listener that returns
            // true consumes every touch, so the user cannot move the slider.
            binding.seekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
            binding.seekBar.setOnTouchListener((v, event) -> true);
        }
        // The bar spans max minus min before VolumeValue converts it to progress units. For
        // example, max 50 and min 0 give a span of 50.
        VolumeValue value = new VolumeValue(max - min);
        binding.seekBar.setMax(value.toProgress());
    }

    @Override
    public void setMuted(boolean muted) {
        if (binding == null) {
            return;
        }
        // The checked state and the spoken description change together, so accessibility services
        // announce the current mute state.
        if (muted) {
            binding.checkableButton.setChecked(true);
            binding.checkableButton.setContentDescription(
                    binding.checkableButton.getResources().getString(R.string.mute_button_description_muted));
        } else {
            binding.checkableButton.setChecked(false);
            binding.checkableButton.setContentDescription(
                    binding.checkableButton.getResources().getString(R.string.mute_button_description_unmuted));
        }
    }

    @Override
    public void disableMuteButton() {
        // Nothing to do in this dialog.
    }

    @Override
    public void enableMuteButton() {
        // Undoes the hiding done in refreshDeviceInfo. disableMuteButton does nothing in this
        // dialog, so the button stays shown once enabled.
        if (binding != null) {
            binding.checkableButton.setEnabled(true);
            binding.checkableButton.setVisibility(View.VISIBLE);
            binding.checkableButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    private final View.OnTouchListener thumbTouchListener = new View.OnTouchListener() {
        // Decided on each ACTION_DOWN and reused for the rest of that gesture.
        boolean touchInside = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (binding == null
                    || binding.seekBar.getThumb() == null) {
                // With no binding or thumb there is nothing to hit-test, so the event is consumed.
                return true;
            }
            Rect bounds = new Rect(binding.seekBar.getThumb().getBounds());
            final float marginDp = 24;
            // Converts 24 dp to pixels, for example 72 px at density 3.0. A thumb spanning x 100
            // to 140 then accepts touches from x 28 to 212. Rect fields are int, so the compound
            // assignments below drop any fraction.
            float margin = marginDp * binding.seekBar.getContext().getResources().getDisplayMetrics().density;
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
                    // Returning false hands the event to the seek bar for dragging; returning true
                    // swallows it.
                    return !touchInside;
                default:
                    // Move, up and cancel events follow the decision made on the last ACTION_DOWN.
                    return !touchInside;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser check filters out progress set by setVolume, so values pushed by the
            // presenter are not sent back to it.
            if (fromUser && presenter != null) {
                VolumeValue volume = VolumeValue.fromProgress(progress);
                presenter.changeVolume(volume.value);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (presenter != null) {
                // Tells the presenter a drag has begun, ahead of the changeVolume calls that
                // follow.
                presenter.startSeekBarTracking();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The click is logged even when no presenter is set; after that, the final progress is
            // committed as the chosen volume.
            LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_VOLUME_SLIDER, AlEventName.SELECTED_UI_PLAYER);
            if (presenter != null) {
                VolumeValue volume = VolumeValue.fromProgress(seekBar.getProgress());
                presenter.commitVolume(volume.value);
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Without an activity there is nothing to inflate against, so a plain default dialog
            // is returned.
            return super.onCreateDialog(savedInstanceState);
        }
        // Inflated with no parent because AlertDialog supplies its own container, which is why the
        // InflateParams lint warning is suppressed.
        binding = VolumecontrolPlayervolumeBinding.inflateAttached(LayoutInflater.from(activity), null, false);
        // Read right after inflation, before setVolumeRange can replace the thumb, so it holds the
        // layout's own drawable.
        defaultThumb = binding.seekBar.getThumb();
        final View layout = binding.getRoot();

        refreshDeviceInfo();

        if (binding != null) {
            binding.checkableButton.setOnClickListener(this::onMuteClicked);
            // These are touch listeners rather than click listeners, so the presenter sees both
            // the press and the release of each button.
            binding.firstButton.setOnTouchListener(this::onVolumeDownTouch);
            binding.secondButton.setOnTouchListener(this::onVolumeUpTouch);
        }

        // The close button has no listener; AlertDialog dismisses itself when one of its buttons
        // is tapped.
        return new AlertDialog.Builder(activity, getTheme())
                .setTitle(R.string.volume_dialog_title)
                .setView(layout)
                .setNegativeButton(R.string.dialog_close, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter lifecycle follows the fragment: it is resumed after super.onResume and
        // paused before super.onPause.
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
            // The presenter is told first; then the binding is cleared so any later callbacks fall
            // into their null checks.
            presenter.onViewDestroyed();
        }
        binding = null;
        super.onDestroyView();
    }

    private void refreshDeviceInfo() {
        if (binding == null || capability == null) {
            return;
        }
        binding.imageView.setImageResource(DeviceInfoUtil.getCapabilityImageResId(capability));
        binding.titleView.setText(DeviceUtil.getCapabilityName(capability));
        binding.titleView.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.device_name_text));

        // The mute button starts hidden, disabled and out of the accessibility tree; only
        // enableMuteButton shows it again.
        binding.checkableButton.setEnabled(false);
        binding.checkableButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        binding.checkableButton.setVisibility(View.GONE);
        binding.checkableButton.setActivated(true);
    }

    private void onMuteClicked(View view) {
        if (presenter != null) {
            // Only forwards the tap; the button's checked state is set through setMuted.
            presenter.toggleMute();
        }
    }

    private boolean onVolumeDownTouch(View view, MotionEvent motionEvent) {
        if (presenter == null) {
            return false;
        }
        switch (motionEvent.getAction()) {
            // A press calls startVolumeDown. Release and cancel both call stopVolumeDown, so an
            // interrupted gesture also ends the press, but only a real release is logged as a
            // click.
            case MotionEvent.ACTION_DOWN:
                presenter.startVolumeDown();
                break;
            case MotionEvent.ACTION_UP:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_VOLUME_DOWN, AlEventName.SELECTED_UI_PLAYER);
                presenter.stopVolumeDown();
                break;
            case MotionEvent.ACTION_CANCEL:
                presenter.stopVolumeDown();
                break;
        }
        // Returning false leaves the event to the button's own handling, such as its pressed
        // state.
        return false;
    }

    private boolean onVolumeUpTouch(View view, MotionEvent motionEvent) {
        if (presenter == null) {
            return false;
        }
        switch (motionEvent.getAction()) {
            // Follows the same pattern as onVolumeDownTouch, using the volume-up presenter calls
            // and log part.
            case MotionEvent.ACTION_DOWN:
                presenter.startVolumeUp();
                break;
            case MotionEvent.ACTION_UP:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_VOLUME_UP, AlEventName.SELECTED_UI_PLAYER);
                presenter.stopVolumeUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                presenter.stopVolumeUp();
                break;
        }
        return false;
    }
}
