/*
 * Shows a lighting control screen for the setting tree item held by SettingsProvider: a rotary
 * dial sets the level and a centre button switches the light on or off, for both Tandem and Scalar
 * items. State is read from the item's children into fields (on, currentValue, range, step,
 * angle). Touch gestures on the brightness icon change those fields, and updateView redraws from
 * them on the main thread. Changes go back to the item through applyItemValues, throttled by
 * scheduleUpdate. The fragment observes the tree item so outside changes re-read state, but stops
 * observing while a finger is down so a gesture is not overwritten.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.devicesetting.ScalarTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.LightingcontrolLayoutBinding;
import com.draratro.songpal.util.SpLog;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LightingControlFragment extends Fragment implements KeyConsumer {

    /**
     * Dial position in degrees, kept between 0 and 360 by rotateDialBy; 0 maps to minValue and 360
     * to maxValue.
     */
    private float angle;
    /**
     * Touch-space centre of the dial, filled in after the first layout; until then both stay 0.
     */
    private float centerX;
    private float centerY;
    /**
     * Angle of the previous touch point, so each move event rotates by only the change since the
     * last event.
     */
    private float lastTouchAngle;

    private Handler handler;
    private LightingcontrolLayoutBinding binding;
    private KeyProvider keyProvider;

    private float dialInnerRadius;
    private float dialOuterRadius;
    private float buttonRadius;
    /**
     * Defaults apply only until readItemState finds a range in the tree item.
     */
    private int minValue = 0;
    private int maxValue = 32;
    private int step;
    private int currentValue;
    /**
     * Value before the latest change; handleMove compares it with currentValue to decide whether
     * an update must be sent.
     */
    private int previousValue;
    /**
     * When true, the minimum level is labelled "off" instead of "min" in the status text.
     */
    private boolean off = false;
    private boolean on;
    private TreeItem<? extends TreeItem, ? extends Presenter> treeItem;
    /**
     * Set while a delayed apply is queued, so further changes are merged into that one apply
     * instead of posting more.
     */
    private boolean updatePending;

    /**
     * Which zone of the dial a touch falls in, decided by its distance from the centre in tapIs.
     */
    private enum TapArea {
        BUTTON,        // ボタン
        DIAL,        // ダイヤル
        OUTSIDE      // 外部
    }

    private void setupKeyAndBack() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }

        // The callback is bound to the view lifecycle, so it is removed with the view and not
        // added twice across view recreations.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(),
                new androidx.activity.OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Moves SettingsProvider to the parent item before the screen is left.
                        LightingControlFragment.this.consumeKey();
                        // The callback disables itself before re-dispatching; otherwise
                        // onBackPressed would call this same callback again in a loop, instead of
                        // reaching the next handler or the default back action.
                        this.setEnabled(false);
                        LightingControlFragment.this.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                        this.setEnabled(true);
                    }
                });
    }

    // 角度計算補助
    private float computeTouchAngle(float touchX, float touchY) {
        float dx = touchX - centerX;
        float dy = touchY - centerY;
        // Measures the angle from the downward screen axis, growing toward +x. Below the centre is
        // 0 and right of it is 90. On screen, where y points down, the angle grows
        // counterclockwise, which is why rotateToEvent negates the change.
        return (float) (Math.atan2(dx, dy) * 180 / Math.PI);
    }

    private void setupLayoutListener() {
        if (this.binding == null) {
            return;
        }
        this.binding.modeIcon.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // One-shot listener: it removes itself so the values are read only once
                        // per registration.
                        LightingControlFragment.this.binding.modeIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // The centre comes from the brightness icon, whose touches are measured,
                        // using integer halving before the cast: a width of 301 gives 150.
                        LightingControlFragment.this.centerX = (float) (LightingControlFragment.this.binding.brightnessIcon.getWidth() / 2);
                        LightingControlFragment.this.centerY = (float) (LightingControlFragment.this.binding.brightnessIcon.getHeight() / 2);
                        // Radii are pixel sizes from resources; tapIs compares touch distances
                        // against them.
                        LightingControlFragment.this.dialInnerRadius = (float) LightingControlFragment.this.getResources().getDimension(R.dimen.lighting_dial_inner_radius);
                        LightingControlFragment.this.dialOuterRadius = (float) LightingControlFragment.this.getResources().getDimension(R.dimen.lighting_dial_outer_radius);
                        LightingControlFragment.this.buttonRadius = (float) LightingControlFragment.this.getResources().getDimension(R.dimen.lighting_button_radius);
                    }
                }
        );
    }

    private String getOffText() {
        return this.getResources().getString(R.string.lighting_setting_off);
    }

    private String getOnText() {
        return this.getResources().getString(R.string.lighting_setting_on);
    }

    private void setupTouchListener() {
        if (this.binding == null) {
            return;
        }

        // A new listener is made on each resume, so any press state from an earlier gesture is
        // discarded.
        this.binding.brightnessIcon.setOnTouchListener(new OnDialTouchListener());
    }

    private void initView() {
        // State must be read before updateView so the first redraw shows the item's values rather
        // than the defaults.
        readItemState();
        setupTouchListener();
        setupLayoutListener();
        updateView();
    }

    private boolean isOnText(String text) {
        // Scalar items report the boolean state as text, so on/off is decided by comparing with
        // the localized "on" string.
        return text.equals(this.getOnText());
    }

    private void readItemState() {
        if (this.treeItem instanceof TandemTreeItem) {

            // An item without children leaves every field as it was.
            if (this.treeItem.hasChildren()) {
                TandemTreeItem tandemTreeItem = (TandemTreeItem) this.treeItem;

                for (TandemTreeItem child : tandemTreeItem.getChildren()) {
                    // Any child without a Tandem presenter stops reading at once, so the range,
                    // step and lowest-intensity fields keep their earlier values.
                    if (!(child.getValuePresenter() instanceof TandemSettingPresenter)) {
                        SpLog.debug("LightingControlFragment","child.getCurrentValue(): " + child.getValuePresenter());
                        return;
                    }
                    TandemSettingPresenter childPresenter = (TandemSettingPresenter) child.getValuePresenter();
                    switch (child.getSettingItem().getElement().displayingType) {
                        case BOOLEAN_TYPE:
                            this.on = childPresenter.getBooleanValue();
                            break;
                        case UBYTE_TYPE:
                            // previousValue is reset with currentValue so a fresh read does not
                            // count as a pending change.
                            this.previousValue = this.currentValue = childPresenter.getIntValue();
                            break;
                    }
                }

                // The lowest-intensity kind only selects the label for the minimum level; OFF
                // shows "off", every other kind shows "min".
                switch (tandemTreeItem.getSettingItem().getElement().lowestIntensityType) {
                    case OFF:
                        this.off = true;
                        break;
                    case MIN:
                        this.off = false;
                        break;
                    default:
                        this.off = false;
                        break;
                }
                this.minValue = tandemTreeItem.getSettingItem().getElement().minValue;
                this.maxValue = tandemTreeItem.getSettingItem().getElement().maxValue;
                this.step = tandemTreeItem.getSettingItem().getElement().stepValue;
                // Integer arithmetic before the float store: min 0, max 32, value 8 gives 8*360/32
                // = 90; value 5 gives 1800/32 = 56. It needs maxValue to differ from minValue.
                this.angle = (currentValue - minValue) * 360 / (maxValue - minValue);
            }
        } else if (this.treeItem instanceof ScalarTreeItem) {
            List<ScalarTreeItem> children = ((ScalarTreeItem) this.treeItem).getChildren();
            if (children != null) {
                for (ScalarTreeItem child : children) {
                    SettingItem item = child.getSettingItem();
                    switch (item.getType()) {
                        case BOOLEAN:
                            // The help key carries the current text, which is matched against the
                            // localized "on" string.
                            on = isOnText(item.getHelpKey());
                            break;

                        case INTEGER:
                            // The integer child's help key holds the current level as decimal
                            // text.
                            previousValue = currentValue = Integer.parseInt(item.getHelpKey());
                            List<TwoFacePresenter> presenters = child.getPresenters();
                            if (presenters != null && presenters.size() >= 1) {
                                // The choices listed by the presenters define the range and step;
                                // see applyScalarRange.
                                applyScalarRange(presenters);
                            } else {
                                // Without presenters the range is unknown, so reading stops before
                                // the lowest-intensity type is set.
                                return;
                            }
                            break;
                    }
                }
            } else {
                return;
            }

            SettingItem item = ((ScalarTreeItem) this.treeItem).getSettingItem();
            // The parent's label is turned into a lowest-intensity type and stored back on the
            // item before it is read below.
            item.setLowestIntensity(SettingItem.LowestIntensityType.fromValue(item.getLabel()));

            switch (item.getLowestIntensity()) {
                case OFF:
                    this.off = true;
                    break;
                case MIN:
                    this.off = false;
                    break;
                default:
                    this.off = false;
                    break;
            }
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Posting to the main looper lets observer callbacks and timers redraw without touching
        // views from another thread; the runnable always runs later, even when called from the
        // main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void applyItemValues() {
        if (this.treeItem instanceof TandemTreeItem) {
            if (this.treeItem.hasChildren()) {
                TandemTreeItem tandemTreeItem = (TandemTreeItem) this.treeItem;

                if (tandemTreeItem.getSettingItem() != null) {
                    // The jog dial gets the combined value and on state first; each child
                    // presenter is then set to match.
                    tandemTreeItem.updateJogDial(currentValue, on);
                    for (TandemTreeItem child : tandemTreeItem.getChildren()) {
                        if (child.getValuePresenter() instanceof TandemSettingPresenter) {

                            switch (child.getSettingItem().getElement().displayingType) {
                                case BOOLEAN_TYPE:
                                    TandemSettingPresenter pre = new TandemSettingPresenter(null, on);
                                    child.applyPresenter(pre);
                                    break;
                                case UBYTE_TYPE:
                                    TandemSettingPresenter presenter = new TandemSettingPresenter(null, currentValue, TandemSettingPresenter.ValuePattern.UBYTE);
                                    child.applyPresenter(presenter);
                                    break;
                            }
                        }
                    }
                    // After the children, a presenter is applied to the parent item itself.
                    TandemSettingPresenter pre = new TandemSettingPresenter("",true);
                    tandemTreeItem.applyPresenter(pre);
                }
            }
        } else if (this.treeItem instanceof ScalarTreeItem) {
            List<ScalarTreeItem> children = ((ScalarTreeItem) this.treeItem).getChildren();
            if (children != null) {
                // Values are copied once so every child is compared against the same snapshot.
                boolean turn = this.on;
                int value = this.currentValue;

                for (ScalarTreeItem child : children) {
                    SettingItem item = child.getSettingItem();
                    switch (item.getType()) {

                        case BOOLEAN:
                            // A child is written only when its current text differs, so unchanged
                            // settings are not sent again.
                            if (this.isOnText(item.getHelpKey()) != turn) {
                                String presenter = turn ? this.getOnText() : this.getOffText();
                                child.applyPresenter(new TwoFacePresenter(presenter, presenter));
                            }
                            break;

                        case INTEGER:
                            // Same rule for the level: the decimal text is applied only when it
                            // differs from the child's help key.
                            if (value != Integer.parseInt(item.getHelpKey())) {
                                child.applyPresenter(new TwoFacePresenter(String.valueOf(value), String.valueOf(value)));
                            }
                            break;
                    }
                }
            }
        }
    }

    private void scheduleUpdate() {
        // While an apply is queued, later changes only update the fields. The queued runnable
        // reads them when it runs, so the latest value is the one applied.
        if (updatePending) {
            return;
        }
        updatePending = true;
        // The 200 ms delay rate-limits sends while the dial is turned; the handler is made on the
        // main thread in onCreateView.
        handler.postDelayed(updateRunnable, 200);
    }

    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            applyItemValues();
            // Cleared only after applying, so a change made during the apply schedules a new one.
            updatePending = false; // 次の更新を受け付ける
        }
    };

    private class OnDialTouchListener implements View.OnTouchListener {
        /**
         * tapArea follows the finger on each event; pressArea records where the press started, or
         * OUTSIDE once cancelled.
         */
        private LightingControlFragment.TapArea tapArea = LightingControlFragment.TapArea.OUTSIDE;  // 初期値を OUTSIDE に
        private LightingControlFragment.TapArea pressArea = null;  // 押下中の領域

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 押下開始が OUTSIDE 以外の時のみ判定更新する
            if (this.pressArea == null || !pressArea.equals(LightingControlFragment.TapArea.OUTSIDE)) {
                // Once a press is cancelled (pressArea OUTSIDE), the area is not re-checked until
                // the finger lifts.
                tapIs(event);
            }

            // ACTION_CANCEL and multi-touch actions fall through, so state changes only on down,
            // move and up.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleDown(v, event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    handleMove(v, event);
                    break;

                case MotionEvent.ACTION_UP:
                    handleUp(v, event);
                    break;
            }

            // Calling performClick keeps click and accessibility handling on the view; returning
            // true keeps receiving the rest of the gesture.
            v.performClick();
            return true;
        }

        private void handleDown(View v, MotionEvent event) {
            // Outside updates are paused for the gesture so an observer refresh cannot reset the
            // dial under the finger; handleUp registers the observer again.
            treeItem.deleteObserver(treeObserver);
            switch (this.tapArea) {
                case BUTTON:
                    // Icon 表示
                    if (binding != null) {
                        binding.powerIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                case DIAL: {
                    // アイコン表示
                    if (binding != null) {
                        binding.colorIcon.setVisibility(View.VISIBLE);
                    }
                    float x = event.getX();
                    float y = event.getY();
                    // Stores the start angle; later moves rotate by the difference from it.
                    lastTouchAngle = computeTouchAngle(x, y);
                    break;
                }
                case OUTSIDE:
                default:
                    clearPress();
                    break;
            }
        }

        private void handleMove(View v, MotionEvent event) {
            // pressArea is set by tapIs on the first event of the gesture, so it is non-null here.
            if (pressArea.equals(LightingControlFragment.TapArea.OUTSIDE)) {
                return;
            } else if (pressArea.equals(LightingControlFragment.TapArea.DIAL)) {
                // 回転処理
                boolean previousOn = on;
                // rotateDialBy already sets on from the value. The check below then turns it on
                // for any value above 0, which matters when minValue is negative.
                rotateToEvent(event);
                if (currentValue > 0) {
                    on = true;
                }
                // Only real changes queue an update; moves within one step send nothing.
                if (previousValue != currentValue || previousOn != on) {
                    scheduleUpdate();
                }
                return;
            }

            // Reached only for a press that began on the button: leaving the button cancels it so
            // lifting does not toggle power.
            switch (this.tapArea) {
                case BUTTON:
                    if (!pressArea.equals(LightingControlFragment.TapArea.BUTTON)) {
                        clearPress();
                    }
                    break;
                case DIAL: {
                    clearPress();
                    break;
                }
                case OUTSIDE:
                    clearPress();
                    break;
            }
        }

        private void handleUp(View v, MotionEvent event) {
            // Re-registered before the null check so the observer is restored even for gestures
            // with no recorded press.
            treeItem.addObserver(treeObserver);
            if (this.pressArea == null) {
                return;
            }

            // Only a button press can toggle on release; dial changes were already scheduled
            // during the moves.
            switch (this.tapArea) {
                case BUTTON:
                    if (this.pressArea.equals(LightingControlFragment.TapArea.BUTTON)) {
                        // トグルボタンOn/Off
                        on = !on;
                        // Turning on at the minimum level moves the value up, so the light is not
                        // left on at the lowest level.
                        snapToStep();
                        scheduleUpdate();
                    }
                    break;
            }
            hideAndClear();
        }

        private void clearPress() {
            // 両アイコンを非表示
            if (binding != null) {
                binding.powerIcon.setVisibility(View.INVISIBLE);
                binding.colorIcon.setVisibility(View.INVISIBLE);
            }
            pressArea = LightingControlFragment.TapArea.OUTSIDE;
        }

        private void rotateToEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            float newAngle = computeTouchAngle(x, y);
            // Wraps the change into -180..180 so crossing the 0/360 seam counts as a small turn:
            // from 170 to -170 gives -340, which becomes 20.
            float delta = newAngle - lastTouchAngle;
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            // Negated so clockwise finger motion on screen raises the level.
            rotateDialBy(-delta);
            lastTouchAngle = newAngle;
        }

        private void tapIs(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            double distance = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
            // The distance is truncated to whole pixels before comparing.
            int radius = (int) distance;

            // Bounds are exclusive. With button 40, inner 60 and outer 120, a distance of 50 falls
            // in the gap and counts as OUTSIDE, while 90 is DIAL.
            if (radius < buttonRadius) {
                this.tapArea = LightingControlFragment.TapArea.BUTTON;
            } else if (dialInnerRadius < radius && radius < dialOuterRadius) {
                this.tapArea = LightingControlFragment.TapArea.DIAL;
            } else {
                this.tapArea = LightingControlFragment.TapArea.OUTSIDE;
            }

            // Only the first classification of a gesture becomes the press area; hideAndClear
            // resets it to null for the next gesture.
            if (pressArea == null) {
                pressArea = this.tapArea;
            }
        }

        private void hideAndClear() {
            // 両アイコンを非表示
            if (binding != null) {
                binding.powerIcon.setVisibility(View.INVISIBLE);
                binding.colorIcon.setVisibility(View.INVISIBLE);
            }
            // null, unlike OUTSIDE, lets the next gesture classify its press area again.
            pressArea = null;
        }
    }

    private void applyScalarRange(List<? extends Presenter> presenters) {
        // Presenter texts must be integers listed in ascending order: the first is the minimum and
        // the last the maximum.
        minValue = Integer.parseInt(presenters.get(0).getText());
        maxValue = Integer.parseInt(presenters.get(presenters.size() - 1).getText());
        // Evenly spaced choices: texts 0 to 10 (11 entries) give (10-0)/10 = 1. A single presenter
        // would divide by zero here.
        step = ((maxValue - minValue) / (presenters.size() - 1));
        // Same integer mapping as in readItemState; it needs maxValue to differ from minValue.
        angle = (currentValue - minValue) * 360 / (maxValue - minValue);
    }

    // ON 時に最小値なら 1 ステップ分の値に進める
    private void snapToStep() {
        if (this.on && currentValue == minValue) {
            previousValue = currentValue;
            // Sets the level to the step size itself, not minValue + step: with min 0, max 32 and
            // step 2, the value becomes 2 and the angle 22.
            currentValue = step;
            angle = (currentValue - minValue) * 360 / (maxValue - minValue);
        }
        updateView();
    }

    // タッチの角度に対応するよう回転
    private void rotateDialBy(float angleDelta) {
        angle = this.angle + angleDelta;

        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }

        previousValue = currentValue;
        // Floors to a whole step: min 0, max 32, step 1 and angle 100 give 100/360*32 = 8.89, so
        // index 8 and value 8. An angle of 360 gives value 32.
        int rawIndex = (int) Math.floor(angle / 360 * (maxValue - minValue) / step);
        currentValue = rawIndex * step + minValue;
        // The light counts as on whenever the level is above the minimum, so turning down to the
        // minimum switches it off.
        on = currentValue > minValue;

        // modeIconの見た目回転
        if (binding != null) {
            float currentRotation = this.binding.modeIcon.getRotation();
            // The icon turns by the raw change, added to its current rotation.
            this.binding.modeIcon.setRotation(currentRotation + angleDelta);
        }
        updateView();
    }

    private final Observer treeObserver = new Observer() {
        @Override
        public void update(final Observable o, final Object arg) {
            // The notifying item replaces the held one, then state is re-read and redrawn.
            treeItem = (TreeItem) o;
            readItemState();
            updateView();
        }
    };

    private void updateView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Posted work can arrive after pause or view destruction, so it is dropped when
                // the fragment is not resumed or the binding is gone.
                if (!isResumed() || LightingControlFragment.this.binding == null) {
                    return;
                }

                if (LightingControlFragment.this.on) {
                    LightingControlFragment.this.binding.effectIcon.setImageResource(R.drawable.lighting_button_on);
                    LightingControlFragment.this.binding.statusText.setTextColor(ContextCompat.getColor(SongPal.getAppContext(), R.color.lighting_text_on));
                } else {
                    LightingControlFragment.this.binding.effectIcon.setImageResource(R.drawable.lighting_button_off);
                    LightingControlFragment.this.binding.statusText.setTextColor(ContextCompat.getColor(SongPal.getAppContext(), R.color.lighting_text_off));
                }

                // Max is checked first, so the max label wins if the range is a single value.
                if (LightingControlFragment.this.currentValue == LightingControlFragment.this.maxValue) {
                    LightingControlFragment.this.binding.statusText.setText(LightingControlFragment.this.getResources().getString(R.string.lighting_level_max));
                } else if (LightingControlFragment.this.currentValue == LightingControlFragment.this.minValue) {
                    if (LightingControlFragment.this.off) {
                        LightingControlFragment.this.binding.statusText.setText(LightingControlFragment.this.getResources().getString(R.string.lighting_level_off));
                    } else {
                        LightingControlFragment.this.binding.statusText.setText(LightingControlFragment.this.getResources().getString(R.string.lighting_level_min));
                    }
                } else {
                    LightingControlFragment.this.binding.statusText.setText(String.valueOf(LightingControlFragment.this.currentValue));
                }

                // The indicator draws from the same angle and on state used by the dial logic, and
                // is redrawn at once.
                LightingControlFragment.this.binding.lightingIndicator.setState(LightingControlFragment.this.angle, LightingControlFragment.this.on);
                LightingControlFragment.this.binding.lightingIndicator.invalidate();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Created on the main thread, so scheduled applies run there.
        handler = new Handler();
        treeItem = SettingsProvider.getInstance().getTreeItem();
        if (treeItem != null) {
            // Observation starts before the view exists; the observer's redraw skips until the
            // fragment is resumed.
            treeItem.addObserver(treeObserver);
        }

        this.binding = LightingcontrolLayoutBinding.inflateAttached(inflater, container, false);
        setupKeyAndBack();
        // Expects SettingsProvider to hold an item; the title is read without a null check.
        String title = treeItem.getTitlePresenter().getText();
        SongPalToolbar.setActivityTitleText(this.getActivity(), title);
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        // A queued apply is dropped, so a change made less than 200 ms before leaving is not sent.
        handler.removeCallbacks(updateRunnable);
        if (treeItem != null) {
            treeItem.deleteObserver(treeObserver);
        }
        // Cleared so listeners and posted redraws that run later skip their view work.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // A root item has no parent to return to.
        if (treeItem == null || treeItem.getParent() == null) {
            return false;
        } else {
            this.treeItem.deleteObserver(treeObserver);
            // Moves SettingsProvider to the parent so the previous screen shows that level.
            SettingsProvider.getInstance().setTreeItem(treeItem.getParent());
        }
        // Returns false in every case, so the key or back press is still handled elsewhere.
        return false;
    }

    @Override
    public void onDetach() {
        this.keyProvider = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        setHasOptionsMenu(true);
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        // State is re-read on every resume, and a new touch listener and a new layout listener are
        // registered each time.
        initView();
        super.onResume();

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement KeyProvider leaves keyProvider null, and key registration
        // is skipped.
        if (context instanceof KeyProvider) {
            this.keyProvider = (KeyProvider) context;
        }
    }
}
