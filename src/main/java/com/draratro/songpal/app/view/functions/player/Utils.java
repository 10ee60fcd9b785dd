/*
 * Static helpers for the player screens: they map a function source or screen id to an icon and a
 * label, decide whether a device offers a source, report orientation and tablet state, and paint
 * the activity's toolbar. getSourceViewData starts from getScreenViewData's per-screen defaults
 * and then overrides them with values from the source itself. Each toolbar method looks up the
 * view with id toolbar in the given activity and does nothing when it is absent. The
 * split-background methods paint a bitmap built by createSplitBitmap. resetToolbarColor and
 * clearToolbarBackground first cancel any animator held for that view in animatorMap.
 */
package com.draratro.songpal.app.view.functions.player;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Color resources for the band left of the split and the band right of it; resetToolbarColor
     * also uses the left color on its own.
     */
    private static final int leftBgColor = R.color.o;
    private static final int rightBgColor = R.color.p;
    private static final int overlayDrawableId = R.drawable.m1;
    /**
     * Animators keyed by the view they run on; every access here holds the map's own monitor.
     */
    private static final Map<View, Animator> animatorMap = new HashMap<>();

    /**
     * Resolved once when the class is initialised, so SongPal.getContext() must already return a
     * usable context the first time Utils is touched.
     */
    private static final int defaultBgColor = ContextCompat.getColor(SongPal.getContext(), R.color.z);

    /**
     * Cancels the animator stored for v, if there is one, while holding the lock on animatorMap; a
     * view with no entry is ignored.
     */
    private static void cancelAnimation(View v) {
        synchronized (animatorMap) {
            Animator animator = animatorMap.get(v);
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    /**
     * Paints a width by height ARGB bitmap in three vertical bands: the left color from x 0 to
     * borderWidth, then the overlay drawable stretched over overlayWidthDp converted to pixels,
     * then the right color up to width. Example: width 1080, borderWidth 540 and 4 dp at density
     * 2.75 give an 11 px overlay at x 540 to 551 and a right band from 551 to 1080. If the
     * drawable cannot be loaded, that gap is left transparent.
     */
    private static Bitmap createSplitBitmap(Context context, int width, int height, int borderWidth, int overlayDrawableId, int overlayWidthDp) {
        float density;
        // From Android 11 the density is worked out from densityDpi over the 160 dpi baseline, so
        // 440 dpi gives 2.75.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // NOTE: deprecatedの対応、Android11からデバイス設定があるためこの記載とする
            density = context.getResources().getConfiguration().densityDpi / 160.0f;
        }else {
            // Older versions read the density from the default display's metrics instead.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }

        // The cast truncates, so 4 dp at density 2.625 is 10.5 and becomes 10 px.
        int overlayWidthPixel = (int) (density * overlayWidthDp);

        // Bitmap.createBitmap throws when width or height is 0, so the toolbar must already be
        // laid out before the callers run.
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        Rect left = new Rect(0, 0, borderWidth, height);
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, leftBgColor));
        canvas.drawRect(left, paint);
        Drawable overlay = ContextCompat.getDrawable(context, overlayDrawableId);
        if (overlay != null) {
            overlay.setBounds(borderWidth, 0, borderWidth + overlayWidthPixel, height);
            overlay.draw(canvas);
        }
        // The right band starts after the overlay rather than at borderWidth, so the overlay is
        // not painted over.
        Rect right = new Rect(borderWidth + overlayWidthPixel, 0, width, height);
        paint.setColor(ContextCompat.getColor(context, rightBgColor));
        canvas.drawRect(right, paint);
        return background;
    }

    /**
     * Returns the first panel whose source has the same type and the same id as source. Panels
     * without a source are skipped. The method returns null when the list is empty, and also when
     * nothing matches.
     */
    public static DashboardPanel findDashboardPanel(FunctionSource source, List<? extends DashboardPanel> panelList) {
        if(panelList.isEmpty()) {
            SpLog.warn(TAG, "panels isEmpty");
            return null;
        }
        for(DashboardPanel panel: panelList) {
            final FunctionSource panelSource = panel.getFunctionSource();
            if (panelSource != null) {
                if (panelSource.getType() == source.getType()) {
                    if (panelSource.getId() == source.getId()) {
                        return panel;
                    }
                }
            }
        }
        return null;
    }

    public static SourceScreenViewData getSourceViewData(FunctionSource source, SourceScreenViewData.ImageSize imgSize) {
        // Defaults come from the screen id derived from the source type; the steps below only
        // replace them when the source carries its own data.
        final SourceScreenViewData viewData = Utils.getScreenViewData(ScreenId.fromSourceType(source.getType()), imgSize);

        // タイトルの切り替え
        if (!TextUtils.isEmpty(source.getTitle()) && source.getType() != FunctionSource.Type.GOOGLE_CAST) {
            // A non-empty source title replaces the default label, except for GOOGLE_CAST sources,
            // which keep the screen's label.
            viewData.label = source.getTitle();
        }

        // アイコンIDの切り替え
        final FunctionSource.IconIdInfo info = source.getIconIdInfo();
        // An UNKNOWN icon info keeps the default image; any other value supplies the play-home
        // icon.
        if (!info.equals(FunctionSource.IconIdInfo.UNKNOWN)) {
            viewData.imageRes = info.getPlayHomeIconResId();
        }

        return viewData;
    }

    /**
     * Returns a new view data with an image resource and a label for each screen id; labels are
     * read from the application context. BT_PHONE and TEL_INTERRUPT share one entry, and TUNER, TA
     * and ALARM share another. LOCAL_PLAYER, MEDIA_BOX and any unlisted id get an empty label.
     * imgSize only changes the result for ALEXA.
     */
    public static SourceScreenViewData getScreenViewData(ScreenId screenId, SourceScreenViewData.ImageSize imgSize) {
        final SourceScreenViewData viewData = new SourceScreenViewData();
        switch (screenId) {
            case AUDIO_IN:{
                viewData.imageRes = R.drawable.u1;
                viewData.label = SongPal.getContext().getString(R.string.zi);
                break;
            }
            case GAME:{
                viewData.imageRes = R.drawable.C1;
                // Uppercasing with Locale.ENGLISH makes the result independent of the device
                // locale; under a Turkish locale, for example, the letter i would map differently.
                viewData.label = SongPal.getContext().getString(R.string.Hi).toUpperCase(Locale.ENGLISH);
                break;
            }
            case SAT_CATV:{
                viewData.imageRes = R.drawable.H1;
                viewData.label = SongPal.getContext().getString(R.string.Pi);
                break;
            }
            case VIDEO:{
                viewData.imageRes = R.drawable.O1;
                viewData.label = SongPal.getContext().getString(R.string.bj);
                break;
            }
            case TV:{
                viewData.imageRes = R.drawable.L1;
                viewData.label = SongPal.getContext().getString(R.string.Vi);
                break;
            }
            // Input
            case HDMI:{
                viewData.imageRes = R.drawable.D1;
                viewData.label = SongPal.getContext().getString(R.string.Ii);
                break;
            }
            case COAXIAL:{
                viewData.imageRes = R.drawable.x1;
                viewData.label = SongPal.getContext().getString(R.string.Di);
                break;
            }
            case OPTICAL:{
                viewData.imageRes = R.drawable.G1;
                viewData.label = SongPal.getContext().getString(R.string.Mi);
                break;
            }
            case CD: {
                viewData.imageRes = R.drawable.A1;
                viewData.label = SongPal.getContext().getString(R.string.Ci);
                break;
            }
            case DISC: {
                viewData.imageRes = R.drawable.B1;
                viewData.label = SongPal.getContext().getString(R.string.Gi);
                break;
            }
            case USB_DAC:{
                viewData.imageRes = R.drawable.N1;
                viewData.label = SongPal.getContext().getString(R.string.Zi);
                break;
            }
            case ANALOG: {
                viewData.imageRes = R.drawable.t1;
                viewData.label = SongPal.getContext().getString(R.string.yi);
                break;
            }
            case SOURCE:{
                viewData.imageRes = R.drawable.S1;
                viewData.label = SongPal.getContext().getString(R.string.Qi);
                break;
            }
            case AIR_PLAY:{
                viewData.imageRes = R.drawable.s1;
                viewData.label = SongPal.getContext().getString(R.string.nb);
                break;
            }
            // BT
            case BT_AUDIO: {
                viewData.imageRes = R.drawable.v1;
                viewData.label = SongPal.getContext().getString(R.string.ob);
                break;
            }
            case BT_PHONE:
            case TEL_INTERRUPT: {
                viewData.imageRes = R.drawable.w1;
                viewData.label = SongPal.getContext().getString(R.string.Bi);
                break;
            }
            // Tuner
            case FM:{
                viewData.imageRes = R.drawable.K1;
                viewData.label = SongPal.getContext().getString(R.string.Yi);
                break;
            }
            case AM:{
                viewData.imageRes = R.drawable.J1;
                viewData.label = SongPal.getContext().getString(R.string.Xi);
                break;
            }
            case TUNER:
            case TA:
            case ALARM:{
                // These ids reuse the FM image but take a label of their own.
                viewData.imageRes = R.drawable.K1;
                viewData.label = SongPal.getContext().getString(R.string.Wi);
                break;
            }
            case SXM: {
                viewData.imageRes = R.drawable.I1;
                viewData.label = SongPal.getContext().getString(R.string.Si);
                break;
            }
            case DAB: {
                viewData.imageRes = R.drawable.y1;
                viewData.label = SongPal.getContext().getString(R.string.Fi);
                break;
            }
            case USB_A_INPUT:{
                viewData.imageRes = R.drawable.M1;
                viewData.label = SongPal.getContext().getString(R.string.aj);
                break;
            }
            case CAST_FOR_AUDIO:{
                viewData.imageRes = R.drawable.U1;
                viewData.label = SongPal.getContext().getString(R.string.dj);
                break;
            }
            case SPOTIFY:{
                viewData.imageRes = R.drawable.t2;
                viewData.label = SongPal.getContext().getString(R.string.Ri);
                break;
            }
            // Local Player
            case LOCAL_PLAYER:{
                viewData.imageRes = R.drawable.z1;
                viewData.label = "";
                break;
            }
            // Alexa
            case ALEXA:{
                // NORMAL selects one Alexa image; every other size selects the other.
                if (imgSize == SourceScreenViewData.ImageSize.NORMAL) {
                    viewData.imageRes = R.drawable.Q1;
                }else {
                    viewData.imageRes = R.drawable.R1;
                }
                viewData.label = SongPal.getContext().getString(R.string.Q);
                break;
            }
            // S-Cast
            case S_CAST:{
                viewData.imageRes = R.drawable.v2;
                viewData.label = SongPal.getContext().getString(R.string.sb);
                break;
            }
            case MEDIA_BOX:{
                viewData.imageRes = R.drawable.z0;
                viewData.label = "";
                break;
            }
            default:{
                // Unlisted screen ids fall back to the same image as LOCAL_PLAYER.
                viewData.imageRes = R.drawable.z1;
                viewData.label = "";
                break;
            }
        }
        return viewData;
    }

    /**
     * HOME_NETWORK is always supported. Every other source needs a UPnP description on the device,
     * and the answer then depends on its legacy type. PAS_FY14 allows only MUSIC_SERVICE, BDV_FY14
     * allows everything, and STR_FY14 allows USB and MUSIC_SERVICE. Any other type allows nothing.
     */
    private static boolean isSourceSupportedByDevice(Device device, FunctionSource.Type source) {
        // HOME_NETWORKの場合はデバイスに依存しない.
        if (source == FunctionSource.Type.HOME_NETWORK) {
            return true;
        }

        // device itself must not be null here; only a missing UPnP object or description is
        // treated as unsupported.
        if(device.getUpnp() == null || device.getUpnp().getDescription() == null) {
            return false;
        }

        switch (device.getUpnp().getDescription().getLegacyType()) {
            case PAS_FY14: {
                switch (source) {
                    case MUSIC_SERVICE:
                        return true;
                    default:
                        return false;
                }
            }

            case BDV_FY14:
                return true;

            case STR_FY14: {
                switch (source) {
                    case USB:
                    case MUSIC_SERVICE:
                        return true;
                    default:
                        return false;
                }
            }

            default:
                return false;
        }
    }

    /**
     * A USB source that is a Function is judged only by its protocol list, so protocols [UPNP]
     * give true and [UPNP, another] give false. Every other source goes through the legacy-type
     * table.
     */
    public static boolean isSourceAvailable(Device device, FunctionSource source) {
        if ((source instanceof Function) && (source.getType() == FunctionSource.Type.USB)) {
            return isUpnpOnly((Function) source);
        }

        return isSourceSupportedByDevice(device, source.getType());
    }

    public static boolean isTablet() {
        // The application context must be a SongPal instance, or this cast throws
        // ClassCastException.
        return ((SongPal) SongPal.getContext()).isTablet();
    }

    public static boolean isPortrait() {
        return SongPal.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Whether the mini players hide their previous button: as in the local player's mini players,
     * previous is shown only in landscape.
     */
    public static boolean isPrevButtonHidden() {
        // True for portrait and also for an undefined orientation, because only landscape shows
        // the button.
        return SongPal.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscapePhone() {
        Configuration configuration = SongPal.getContext().getResources().getConfiguration();

        // Landscape with a smallest width under 720 dp: a 411 dp phone rotated sideways gives
        // true, while an 800 dp tablet gives false.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                configuration.smallestScreenWidthDp < 720;
    }

    /**
     * Whether the function supports UPnP as its only protocol.
     * @param function function
     */
    private static boolean isUpnpOnly(Function function) {
        // A null protocol list counts as false; the set must contain UPNP and nothing else.
        return function.getProtocols() != null && function.getProtocols().contains(Function.Protocol.UPNP) && function.getProtocols().size() == 1;
    }

    /**
     * Replaces the toolbar background with the plain left-band color, after stopping any animator
     * stored for the toolbar.
     */
    public static void resetToolbarColor(Activity activity) {
        SongPalToolbar fixedToolbar = activity.findViewById(R.id.toolbar);
        if (fixedToolbar != null) {
            cancelAnimation(fixedToolbar);
            fixedToolbar.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), leftBgColor));
        }
    }

    /**
     * Splits the toolbar at its middle, so a width of 1080 puts the border at 540, with a 4 dp
     * overlay. Unlike the reset methods, it does not cancel a running animator.
     */
    public static void setToolbarBackgroundBitmap(Activity activity) {
        SongPalToolbar fixedToolbar = activity.findViewById(R.id.toolbar);
        if(fixedToolbar == null) {
            return;
        }

        int viewWidth = fixedToolbar.getWidth();
        int viewHeight = fixedToolbar.getHeight();
        Bitmap bitmap = createSplitBitmap(activity, viewWidth, viewHeight, viewWidth / 2, overlayDrawableId, 4);
        Drawable boundsBg = new BitmapDrawable(activity.getResources(), bitmap);
        fixedToolbar.setBackground(boundsBg);
    }

    /**
     * split is a dimension resource id, not a pixel count; getDimension returns pixels as a float,
     * which the cast truncates.
     */
    public static void setToolbarBackgroundWithInset(Activity activity, int split) {
        SongPalToolbar fixedToolbar = activity.findViewById(R.id.toolbar);
        if(fixedToolbar == null) {
            return;
        }

        int viewWidth = fixedToolbar.getWidth();
        int viewHeight = fixedToolbar.getHeight();
        int borderWidth = (int) activity.getResources().getDimension(split);
        Bitmap bitmap = createSplitBitmap(activity, viewWidth, viewHeight, borderWidth, overlayDrawableId, 4);
        Drawable boundsBg = new BitmapDrawable(activity.getResources(), bitmap);
        fixedToolbar.setBackground(boundsBg);
    }

    public static void clearToolbarBackground(Activity activity) {
        SongPalToolbar fixedToolbar = activity.findViewById(R.id.toolbar);
        if(fixedToolbar != null) {
            cancelAnimation(fixedToolbar);
            // Color 0 is fully transparent in ARGB, so whatever lies behind the toolbar shows
            // through.
            fixedToolbar.setBackgroundColor(0);
        }
    }
}
