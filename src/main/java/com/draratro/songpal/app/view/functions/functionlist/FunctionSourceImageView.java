/*
 * Shows one dashboard panel's icon in one of three inflated ImageViews, and hides the other two.
 * setDashboardPanel picks the slot from the panel class, the panel type and whether the icon URI
 * names a resource. Resource icons are set directly. URL icons come from a static bitmap cache
 * shared by all instances, or are downloaded through NetworkImageLoader. currentImageUrl holds the
 * URL this view now expects, so a download that finishes after the view moved to another panel is
 * cached but not shown.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.AppShortcutDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.app.util.imageloadder.NetworkImageLoader;
import com.draratro.songpal.util.TextUtils;

import java.util.WeakHashMap;

public class FunctionSourceImageView extends FrameLayout {

    /**
     * Download callbacks are posted through this handler so that cache writes and view updates
     * happen on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView type1Image;
    private ImageView type2Image;
    private ImageView type3Image;
    private String currentImageUrl;
    /**
     * The keys are held weakly by WeakHashMap, so an entry can disappear once no other strong
     * reference to its URL string remains.
     */
    private static WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();

    public FunctionSourceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void loadIcon(String iconUrl, final PanelIconType iconType) {
        final NetworkImageLoader imageLoader = NetworkImageLoader.getInstance();
        //noinspection UnnecessaryLocalVariable
        final String imageiconUrl = iconUrl;
        ImageRequest imageRequest = new ImageRequest(imageiconUrl, iconType);
        imageLoader.startDownload(imageRequest, new NetworkImageLoader.ImageDownloadCallback() {
            @Override
            public void onBitmapLoaded(final NetworkImageLoader.ImageDownloadRequest request,
                                       final Bitmap bitmap) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is cached even when it arrives too late to be shown, so the
                        // next bind to that URL finds it.
                        bitmapCache.put(request.url, bitmap);
                        // Drops results for a URL this view no longer expects, for example after
                        // it was rebound to another panel.
                        if (!TextUtils.equals(currentImageUrl, request.url)) {
                            return;
                        }
                        if (!(request instanceof ImageRequest)) {
                            return;
                        }

                        ImageRequest imageRequest = (ImageRequest) request;
                        switch (imageRequest.iconType) {
                            case TYPE1:
                                type1Image.setImageBitmap(bitmap);
                                break;
                            case TYPE2:
                                type2Image.setImageBitmap(bitmap);
                                break;
                            case TYPE3:
                                type3Image.setImageBitmap(bitmap);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(NetworkImageLoader.ImageDownloadRequest request, int errorType) {

            }

            @Override
            public void onCancelled(NetworkImageLoader.ImageDownloadRequest request) {

            }
        }, false);
    }

    private void initViews() {
        inflate(getContext(), R.layout.U1, this);
        type1Image = findViewById(R.id.se);
        type2Image = findViewById(R.id.te);
        type3Image = findViewById(R.id.ue);
    }

    /**
     * Input-source panel types with a resource icon use the TYPE3 slot. All other types with a
     * resource icon use TYPE1.
     */
    private boolean isAudioSource(DashboardPanelType panelType) {
        switch (panelType) {
            case AUDIO_IN:
            case USB_DAC:
            case OPTICAL:
            case GAME:
            case SAT_CATV:
            case VIDEO:
            case HDMI:
            case HDMI1:
            case HDMI2:
            case HDMI3:
            case HDMI4:
            case COAXIAL:
            case SOURCE:
            case ANALOG:
            case MEDIA_BOX:
                return true;

            default:
                return false;
        }
    }

    private void setImageAsType1(DashboardPanel panel) {
        type2Image.setVisibility(View.GONE);
        type3Image.setVisibility(View.GONE);
        type1Image.setVisibility(View.VISIBLE);

        // A result of 0 is treated as not a resource, and then the slot's current image is kept.
        int imageResId = ResourceUriUtil.parseResourceId(panel.getIconUri());
        if (imageResId != 0) {
            type1Image.setImageResource(imageResId);
            currentImageUrl = null;
        }

        int resId = panel.getIconResourceId();
        int bgColor = panel.getBackgroundResourceId();
        // A drawable resource takes priority for the background. Otherwise getBackgroundResourceId
        // is passed straight to setBackgroundColor as a color value.
        if (resId != 0) {
            setBackgroundResource(resId);
        } else {
            setBackgroundColor(bgColor);
        }
    }

    private void setImageAsType2(DashboardPanel panel) {
        type3Image.setVisibility(View.GONE);
        type1Image.setVisibility(View.GONE);
        type2Image.setVisibility(View.VISIBLE);

        // A ready drawable is shown first, and a URI below may replace it with a cached or
        // downloaded bitmap.
        if (panel.getIcon() != null) {
            type2Image.setImageDrawable(panel.getIcon());
        }

        if (panel.getIconUri() != null) {
            currentImageUrl = panel.getIconUri().toString();
            Bitmap bmp = bitmapCache.get(currentImageUrl);
            if (bmp != null) {
                type2Image.setImageBitmap(bmp);
            } else {
                // Clears the previous panel's bitmap so it does not show while the download runs.
                type2Image.setImageBitmap(null);
                loadIcon(currentImageUrl, PanelIconType.TYPE2);
            }
        } else {
            currentImageUrl = null;
        }

        // TYPE2 panels always get this fixed background color, whatever the panel specifies.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.q));
    }

    private void setImageAsType3(DashboardPanel panel) {
        type2Image.setVisibility(View.GONE);
        type1Image.setVisibility(View.GONE);
        type3Image.setVisibility(View.VISIBLE);

        int imageResId = ResourceUriUtil.parseResourceId(panel.getIconUri());
        // A URI that does not name a resource is treated as a URL. The method returns early and
        // leaves the background unchanged.
        if (imageResId == 0) {
            currentImageUrl = panel.getIconUri().toString();
            Bitmap bmp = bitmapCache.get(currentImageUrl);
            if (bmp != null) {
                type3Image.setImageBitmap(bmp);
            } else {
                type3Image.setImageBitmap(null);
                loadIcon(currentImageUrl, PanelIconType.TYPE3);
            }
            return;
        } else {
            type3Image.setImageResource(imageResId);
            currentImageUrl = null;
        }

        int resId = panel.getIconResourceId();
        int bgColor = panel.getBackgroundResourceId();
        if (resId != 0) {
            setBackgroundResource(resId);
        } else {
            setBackgroundColor(bgColor);
        }
        currentImageUrl = null;
    }

    public void setDashboardPanel(DashboardPanel panel) {
        // Routing examples: a Spotify shortcut goes to TYPE1 and any other shortcut to TYPE2. A
        // resource icon on an HDMI panel goes to TYPE3, and one on another panel type to TYPE1. A
        // DLNA panel without a resource icon goes to TYPE2. Any other panel leaves the view
        // unchanged.
        if (panel instanceof AppShortcutDashboardPanel) {
            if (panel.getPanelType() == DashboardPanelType.APP_SHORTCUT_SPOTIFY) {
                setImageAsType1(panel);
            } else {
                setImageAsType2(panel);
            }
            return;
        }

        if (ResourceUriUtil.parseResourceId(panel.getIconUri()) != 0) {
            if (isAudioSource(panel.getPanelType())) {
                setImageAsType3(panel);
            } else {
                setImageAsType1(panel);
            }
        } else if (panel instanceof DlnaDashboardPanel) {
            setImageAsType2(panel);
        }
    }


    /**
     * Carries the target slot with the URL so the callback knows which ImageView to fill.
     */
    private class ImageRequest extends NetworkImageLoader.ImageDownloadRequest {
        final PanelIconType iconType;

        public ImageRequest(String url, PanelIconType iconType) {
            super(url);
            this.iconType = iconType;
        }
    }

    private enum PanelIconType {
        TYPE1, TYPE2, TYPE3
    }
}
