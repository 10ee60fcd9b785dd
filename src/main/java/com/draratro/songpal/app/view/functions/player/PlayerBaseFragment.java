/*
 * Base fragment for player screens. It holds the player, volume, device and zone references, and
 * finds the target device id during onCreate. Its helpers turn player state enums (shuffle,
 * repeat, play mode, play status, tuner type) into string or drawable resource ids, each with a
 * fallback for values not listed. isActionSupported looks up an action in the device's player
 * model. showVolumeControl embeds a volume control child fragment for the same device id. Only
 * deviceId is assigned in this class, and the methods that read playerModel or deviceModel check
 * them for null first.
 */
package com.draratro.songpal.app.view.functions.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.controller.player.PlayerController;
import com.draratro.songpal.app.controller.volume.VolumeControllable;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.functions.player.volume.VolumeControlFunctionFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public class PlayerBaseFragment extends Fragment {

    protected PlayerController playerController;
    protected VolumeControllable volumeControllable;

    protected DeviceModel deviceModel;
    protected PlayerModel playerModel;
    protected VolumeModel volumeModel;

    protected ZoneModel zoneModel;
    protected Zone zone;

    /**
     * Stays null if neither the arguments nor the saved state hold a UUID under KEY_TARGET_UUID;
     * showVolumeControl passes it on as is.
     */
    protected DeviceId deviceId;

    protected String title;
    protected String subtitle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take precedence: a UUID stored there is used even when saved state also has
        // one.
        if (getArguments() != null) {
            final Serializable target = getArguments().getSerializable("KEY_TARGET_UUID");
            if (target instanceof UUID) {
                deviceId = DeviceId.of((UUID) target);
            }
        }
        // Saved state is read only as a fallback, and a value under that key that is not a UUID is
        // ignored.
        if (deviceId == null && savedInstanceState != null) {
            final Serializable saved = savedInstanceState.getSerializable("KEY_TARGET_UUID");
            if (saved instanceof UUID) {
                deviceId = DeviceId.of((UUID) saved);
            }
        }
    }

    /**
     * Shuffle ALL shares label Md with the RANDOM and SHUFFLE_ALL play modes, and ON shares Pd
     * with SHUFFLE_ON. A null argument throws NullPointerException from the switch.
     */
    protected int getShuffleModeLabel(final ShuffleMode shuffleMode) {
        switch (shuffleMode) {
            case OFF:
                return R.string.Od;
            case ON:
                return R.string.Pd;
            case FOLDER:
                return R.string.Nd;
            case ALL:
                return R.string.Md;
            default:
                return R.string.Od;
        }
    }

    /**
     * Returns 0, which is never a valid Android resource id, for any status not listed, so callers
     * can tell "no label" apart from a real string.
     */
    protected int getPlayStatusLabel(PlayStatus playStatus) {
        switch (playStatus) {
            case LOADING:
                return R.string.bh;
            case READING:
                return R.string.kh;
            case CHECKING:
                return R.string.Zg;
            case ERROR:
                return R.string.E4;
            // With no player model the generic no-media label fh is used; with one, only a
            // detected source of type CD or DISC switches to gh.
            case NO_MEDIA: {
                if (playerModel == null) {
                    return R.string.fh;
                }

                // Label gh is also what NOT_SUPPORTED_DISC returns, so disc sources show the same
                // text in both states.
                switch (playerModel.getDetectedFunctionSource().getType()) {
                    case CD:
                    case DISC: {
                        return R.string.gh;
                    }

                    default:
                        return R.string.fh;
                }
            }

            case NO_CONTENT:
                return R.string.v4;

            case NOT_AVAILABLE:
                return R.string.F4;

            case NOT_SUPPORTED_DISC:
                return R.string.gh;

            default:
                return 0;
        }
    }

    /**
     * FM and GENERIC_TUNER share one icon, and LW, MW, SW and AM share another. Any other tuner
     * type gets v2, the same drawable LPImageSwitcher shows when it has no jacket bitmap.
     */
    protected int getTunerIconRes(TunerBrowser.Type tunerType) {
        int imgRes;
        switch (tunerType) {
            case FM:
            case GENERIC_TUNER:
                imgRes = R.drawable.K1;
                break;
            case LW:
            case MW:
            case SW:
            case AM:
                imgRes = R.drawable.J1;
                break;
            case DAB:
                imgRes = R.drawable.y1;
                break;
            case SXM:
                imgRes = R.drawable.I1;
                break;
            default:
                imgRes = R.drawable.v2;
                break;

        }

        return imgRes;
    }

    /**
     * Returns false when the device model or its player model is missing, or when the action has
     * no entry. Otherwise it returns the stored flag, so an entry mapped to false also reports
     * false.
     */
    public boolean isActionSupported(final Action action) {
        if (deviceModel != null && deviceModel.getPlayerModel() != null) {
            final Map<Action, Boolean> actions = deviceModel.getPlayerModel().getAvailableActions();

            // containsKey is checked before get, so an action with no entry never reaches the
            // unboxing of a missing value.
            if (actions.containsKey(action)) {
                return actions.get(action);
            }
        }
        return false;
    }

    /**
     * The three shown states also set a content description, so each icon is announced by
     * accessibility services.
     */
    protected void updatePlayStatusIcon(final ImageView img, final PlayStatus playStatus) {
        switch (playStatus) {
            case PAUSED:
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.P3);
                img.setContentDescription(getString(R.string.kb));
                break;
            case PLAYING:
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.Q3);
                img.setContentDescription(getString(R.string.lb));
                break;
            case STOPPED:
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.R3);
                img.setContentDescription(getString(R.string.mb));
                break;
            // Any other status clears the image and uses INVISIBLE rather than GONE, so the view
            // keeps its space in the layout.
            default:
                img.setImageDrawable(null);
                img.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Replaces whatever is in container j0 of this fragment's child manager. commit() runs the
     * transaction later, and calling it after the state has been saved throws
     * IllegalStateException.
     */
    protected void showVolumeControl() {
        VolumeControlFunctionFragment fragment = VolumeControlFunctionFragment.newInstance(deviceId);
        FragmentTransaction pTransaction = getChildFragmentManager().beginTransaction();
        pTransaction.replace(R.id.j0, fragment, null);
        pTransaction.commit();
    }

    /**
     * Unlisted modes fall back to PLAY_NORMAL's icon E4. REPEAT_ON shares N4 with RepeatMode.ON,
     * and SHUFFLE_ON shares T4 with ShuffleMode.ON.
     */
    protected int getPlayModeIcon(RSPlayMode playMode) {
        int result;

        switch (playMode) {
            case PLAY_NORMAL:
                result = R.drawable.E4;
                break;
            case PLAY_FOLDER:
                result = R.drawable.D4;
                break;
            case REPEAT_ALL:
                result = R.drawable.C4;
                break;
            case REPEAT_FOLDER:
                result = R.drawable.F4;
                break;
            case REPEAT_TRACK:
                result = R.drawable.G4;
                break;
            // Two modes map to one icon here, and to label Md in getPlayModeLabel.
            case RANDOM:
            case SHUFFLE_ALL:
                result = R.drawable.H4;
                break;
            case REPEAT_ON:
                result = R.drawable.N4;
                break;
            case SHUFFLE_ON:
                result = R.drawable.T4;
                break;
            default:
                result = R.drawable.E4;
                break;
        }

        return result;
    }

    /**
     * The labels line up with the repeat and shuffle helpers. For example, REPEAT_TRACK gives Bc
     * like RepeatMode.TRACK, although the two icon helpers give G4 and P4. Unlisted modes fall
     * back to qb, the PLAY_NORMAL label.
     */
    protected int getPlayModeLabel(RSPlayMode playMode) {
        int result;

        switch (playMode) {
            case PLAY_NORMAL:
                result = R.string.qb;
                break;
            case PLAY_FOLDER:
                result = R.string.pb;
                break;
            case REPEAT_ALL:
                result = R.string.xc;
                break;
            case REPEAT_FOLDER:
                result = R.string.yc;
                break;
            case REPEAT_TRACK:
                result = R.string.Bc;
                break;
            case RANDOM:
            case SHUFFLE_ALL:
                result = R.string.Md;
                break;
            case REPEAT_ON:
                result = R.string.Ac;
                break;
            case SHUFFLE_ON:
                result = R.string.Pd;
                break;
            default:
                result = R.string.qb;
                break;
        }

        return result;
    }

    /**
     * Unlisted values fall back to M4, the same icon as OFF.
     */
    protected int getRepeatModeIcon(RepeatMode repeatMode) {

        int result;

        switch (repeatMode) {
            case ON:
                result = R.drawable.N4;
                break;
            case OFF:
                result = R.drawable.M4;
                break;
            case ALL:
                result = R.drawable.J4;
                break;
            case TRACK:
                result = R.drawable.P4;
                break;
            case FOLDER:
                result = R.drawable.K4;
                break;
            default:
                result = R.drawable.M4;
                break;
        }

        return result;
    }

    /**
     * Unlisted values fall back to zc, the OFF label, which keeps this helper consistent with
     * getRepeatModeIcon.
     */
    protected int getRepeatModeLabel(RepeatMode repeatMode) {

        int result;

        switch (repeatMode) {
            case ON:
                result = R.string.Ac;
                break;
            case OFF:
                result = R.string.zc;
                break;
            case ALL:
                result = R.string.xc;
                break;
            case TRACK:
                result = R.string.Bc;
                break;
            case FOLDER:
                result = R.string.yc;
                break;
            default:
                result = R.string.zc;
                break;
        }

        return result;
    }

    /**
     * Unlisted values fall back to S4, the OFF icon, matching the Od fallback in
     * getShuffleModeLabel.
     */
    protected int getShuffleModeIcon(ShuffleMode shuffleMode) {

        int result;

        switch (shuffleMode) {
            case OFF:
                result = R.drawable.S4;
                break;
            case ON:
                result = R.drawable.T4;
                break;
            case FOLDER:
                result = R.drawable.R4;
                break;
            case ALL:
                result = R.drawable.Q4;
                break;
            default:
                result = R.drawable.S4;
                break;
        }

        return result;
    }
}
