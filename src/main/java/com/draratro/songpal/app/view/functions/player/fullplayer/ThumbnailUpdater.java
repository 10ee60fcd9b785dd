/*
 * Keeps an image view and a companion view in step with the thumbnail state of a player model. The
 * model's observer callback may arrive on any thread, so each update is re-posted to the main
 * looper before applyThumbnail touches any view. startUpdating also applies the current state at
 * once, on the caller's thread. Views are held weakly, so a view that is gone just skips its part.
 * Instances come only from the Builder, and startUpdating and stopUpdating add and remove the one
 * observer.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.ThumbnailInfo;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * Observe {@link PlayerModel} and update {@link ImageView}.
 */
public class ThumbnailUpdater {

    /**
     * Weak so this updater does not keep the views alive; either reference may read as null by the
     * time an update runs.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final WeakReference<View> viewRef;
    private final PlayerModel playerModel;
    private final boolean showPlaceholder;

    /**
     * Bound to the main looper, so the posted runnables run on the UI thread whatever thread
     * notified the observer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Observer observer = new Observer() {
        @Override
        public void update(final Observable o, final Object arg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Notifications whose argument is not a ThumbnailInfo, including a null
                    // argument, are dropped here.
                    if (!(arg instanceof ThumbnailInfo)) {
                        return;
                    }

                    ThumbnailInfo thumbnailInfo = (ThumbnailInfo) arg;
                    applyThumbnail(thumbnailInfo);
                }
            });
        }
    };

    private ThumbnailUpdater(Builder builder) {
        imageViewRef = new WeakReference<>(builder.imageView);
        viewRef = new WeakReference<>(builder.view);
        playerModel = builder.playerModel;
        showPlaceholder = builder.showPlaceholder;
    }

    private void applyThumbnail(ThumbnailInfo thumbnailInfo) {
        ImageView imageView = imageViewRef.get();
        View view = viewRef.get();

        // The companion view is shown only during BITMAP_FETCHING and hidden again on success or
        // failure. GRACENOTE_FETCHING changes only the image, and only when placeholders were
        // requested. Statuses not listed leave both views unchanged.
        switch (thumbnailInfo.getStatus()) {
            case GRACENOTE_FETCHING:
                if (showPlaceholder && imageView != null) {
                    imageView.setImageResource(R.drawable.r1);
                }
                break;

            case BITMAP_FETCHING:
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                break;

            case BITMAP_SUCCESS:
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }

                if (imageView != null) {
                    imageView.setImageBitmap(thumbnailInfo.getBitmap());
                }
                break;

            case BITMAP_FAILED:
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }

                if (imageView != null) {
                    imageView.setImageResource(R.drawable.v2);
                }
                break;
        }
    }

    /**
     * Must be called on the main thread, since the current state is applied directly rather than
     * posted. playerModel must have been set on the builder, or this throws a
     * NullPointerException.
     */
    public void startUpdating() {
        playerModel.addObserver(observer);
        applyThumbnail(playerModel.getThumbnailInfo());
    }

    /**
     * Runnables already posted to the handler still run, so one more update may land after this
     * returns.
     */
    public void stopUpdating() {
        playerModel.deleteObserver(observer);
    }

    /**
     * Fields left unset stay null or false. A null view or image view is skipped on every update,
     * and placeholders stay off unless setShowPlaceholder(true) is called.
     */
    public static class Builder {
        private View view;
        private ImageView imageView;
        private PlayerModel playerModel;
        private boolean showPlaceholder;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setPlayerModel(PlayerModel playerModel) {
            this.playerModel = playerModel;
            return this;
        }

        /**
         * @param showPlaceholder True to show pre-defined placeholder image.
         */
        public Builder setShowPlaceholder(boolean showPlaceholder) {
            this.showPlaceholder = showPlaceholder;
            return this;
        }

        public ThumbnailUpdater build() {
            return new ThumbnailUpdater(this);
        }
    }
}
