/*
 * Shows a track's jacket image in two stacked frames, each holding one ImageView, and slides
 * between them when the track changes. activeLayer records which pair is on screen. A value of 2
 * means firstImage is current, and 1 means secondImage is. setJacketBitmap either replaces the
 * current image in place or, for NEXT and PREV, calls one of two animation routines chosen by the
 * player type. The outgoing animation's listener loads the new image into the hidden pair and
 * flips activeLayer when the animation starts. It hides the old frame when the animation ends. The
 * binding is created in onFinishInflate and dropped on detach, and every method returns early or
 * returns null while it is null.
 */
package com.draratro.songpal.app.view.functions.localplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draratro.songpal.R;
import com.draratro.songpal.databinding.LpImgSwitcherBinding;

public class LPImageSwitcher extends FrameLayout {

    /**
     * Stays null until onFinishInflate and again after detach, so every path checks it first.
     */
    private LpImgSwitcherBinding binding;

    /**
     * Takes only 1 or 2. It starts at 2, which makes firstImage the visible jacket before any
     * change.
     */
    private int activeLayer;

    /**
     * Stays null until setPlayerType is called; a null value takes the mini-player path in
     * setJacketBitmap.
     */
    private PlayerType playerType;

    public LPImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the layout's children to this view; the binding to them is made later, in
        // onFinishInflate.
        inflate(context, R.layout.w3, this);
        activeLayer = 2;
    }

    /**
     * DEFAULT replaces the image without animation, NEXT animates in one direction, and every
     * other value, including PREV, animates in the other.
     */
    public enum TrackChangePosition {
        PREV,
        DEFAULT,
        NEXT
    }

    public enum PlayerType {
        MINIPLAYER,
        FULLPLAYER
    }

    /**
     * Animates both frames and both images, using four animations instead of the mini player's
     * two. Only the frame-level outgoing animation has a listener, so that single callback drives
     * the layer swap.
     */
    private void animateFullPlayerChange(TrackChangePosition position, Bitmap bitmap) {

        if (binding == null) return;

        Animation off2Incoming = null;
        Animation off2Outgoing = null;
        Animation img2Outgoing = null;
        Animation img2Incoming = null;

        // Only NEXT gets the first set; PREV, the only other value that reaches here, gets the
        // mirrored set.
        if (position == TrackChangePosition.NEXT) {
            off2Incoming = AnimationUtils.loadAnimation(getContext(), R.anim.e);
            off2Outgoing = AnimationUtils.loadAnimation(getContext(), R.anim.g);

            img2Incoming = AnimationUtils.loadAnimation(getContext(), R.anim.a);
            img2Outgoing = AnimationUtils.loadAnimation(getContext(), R.anim.c);
        } else {
            off2Incoming = AnimationUtils.loadAnimation(getContext(), R.anim.f);
            off2Outgoing = AnimationUtils.loadAnimation(getContext(), R.anim.h);

            img2Incoming = AnimationUtils.loadAnimation(getContext(), R.anim.b);
            img2Outgoing = AnimationUtils.loadAnimation(getContext(), R.anim.d);
        }

        img2Outgoing.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The animation can also start after onDetachedFromWindow has dropped the binding.
                if (binding == null) return;
                // Switches on the layer value before the toggle below. For example, with
                // activeLayer 2, firstImage is showing, so the new bitmap goes into the hidden
                // secondImage.
                switch (activeLayer) {
                    case 1:

                        if (bitmap != null) {
                            binding.firstImage.setImageBitmap(bitmap);
                        } else {
                            binding.firstImage.setImageResource(R.drawable.v2);
                        }

                        // For NEXT, the frame that is leaving is kept above the arriving one; for
                        // PREV, the arriving frame is raised instead.
                        if (position == TrackChangePosition.NEXT) {
                            binding.secondFrame.bringToFront();
                        } else {
                            binding.firstFrame.bringToFront();
                        }

                        // The arriving frame must be visible before its incoming animation can be
                        // seen; onAnimationEnd of an earlier change may have made it INVISIBLE.
                        binding.firstFrame.setVisibility(View.VISIBLE);
                        break;

                    case 2:

                        if (bitmap != null) {
                            binding.secondImage.setImageBitmap(bitmap);
                        } else {
                            binding.secondImage.setImageResource(R.drawable.v2);
                        }

                        if (position == TrackChangePosition.NEXT) {
                            binding.firstFrame.bringToFront();
                        } else {
                            binding.secondFrame.bringToFront();
                        }

                        binding.secondFrame.setVisibility(View.VISIBLE);
                        break;
                }

                // Runs after the switch, so getCurrentJacket returns the image just loaded while
                // the animation is still running.
                toggleActiveLayer();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation can end after onDetachedFromWindow has dropped the binding.
                if (binding == null) return;
                // Reads the toggled value: if the start moved activeLayer from 1 to 2, the
                // outgoing frame is secondFrame, which is hidden here.
                if (activeLayer == 2) {
                    binding.secondFrame.setVisibility(View.INVISIBLE);
                } else {
                    binding.firstFrame.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // With activeLayer 2, firstFrame is leaving, so it gets the outgoing animation that
        // carries the listener; the else branch mirrors this for secondFrame.
        if (activeLayer == 2) {
            binding.firstFrame.startAnimation(img2Outgoing);
            binding.secondFrame.startAnimation(img2Incoming);

            binding.firstImage.startAnimation(off2Outgoing);
            binding.secondImage.startAnimation(off2Incoming);
        } else {
            binding.secondFrame.startAnimation(img2Outgoing);
            binding.firstFrame.startAnimation(img2Incoming);

            binding.firstImage.startAnimation(off2Incoming);
            binding.secondImage.startAnimation(off2Outgoing);
        }
    }

    /**
     * Follows the same layer-swap protocol as the full-player routine, but only the two frames are
     * animated.
     */
    private void animateMiniPlayerChange(TrackChangePosition position, Bitmap bitmap) {

        if (binding == null) return;

        Animation incoming = null;
        Animation outgoing = null;

        if (position == TrackChangePosition.NEXT) {
            incoming = AnimationUtils.loadAnimation(getContext(), R.anim.i);
            outgoing = AnimationUtils.loadAnimation(getContext(), R.anim.j);
        } else {
            incoming = AnimationUtils.loadAnimation(getContext(), R.anim.k);
            outgoing = AnimationUtils.loadAnimation(getContext(), R.anim.l);
        }

        // As in the full player, only the outgoing animation drives image loading, stacking order,
        // the activeLayer toggle and the hiding of the old frame.
        outgoing.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (binding == null) return;
                switch (activeLayer) {
                    case 1:
                        if (bitmap != null) {
                            binding.firstImage.setImageBitmap(bitmap);
                        } else {
                            binding.firstImage.setImageResource(R.drawable.v2);
                        }

                        if (position == TrackChangePosition.NEXT) {
                            binding.secondFrame.bringToFront();
                        } else {
                            binding.firstFrame.bringToFront();
                        }

                        binding.firstFrame.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        if (bitmap != null) {
                            binding.secondImage.setImageBitmap(bitmap);
                        } else {
                            binding.secondImage.setImageResource(R.drawable.v2);
                        }

                        if (position == TrackChangePosition.NEXT) {
                            binding.firstFrame.bringToFront();
                        } else {
                            binding.secondFrame.bringToFront();
                        }

                        binding.secondFrame.setVisibility(View.VISIBLE);

                        break;
                }

                toggleActiveLayer();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (binding == null) return;
                if (activeLayer == 2) {
                    binding.secondFrame.setVisibility(View.INVISIBLE);
                } else {
                    binding.firstFrame.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The frame currently showing, firstFrame when activeLayer is 2, takes the outgoing
        // animation.
        if (activeLayer == 2) {
            binding.firstFrame.startAnimation(outgoing);
            binding.secondFrame.startAnimation(incoming);
        } else {
            binding.secondFrame.startAnimation(outgoing);
            binding.firstFrame.startAnimation(incoming);
        }
    }

    /**
     * Shortcut for an in-place jacket update with no transition.
     */
    public void setDefaultJacketBitmap(Bitmap bitmap) {
        setJacketBitmap(TrackChangePosition.DEFAULT, bitmap);
    }

    /**
     * A null bitmap falls back to drawable v2 on every path, animated or not.
     */
    public void setJacketBitmap(TrackChangePosition position, Bitmap bitmap) {

        if (binding == null) {
            return;
        }

        // Any non-DEFAULT position animates, and a playerType other than FULLPLAYER, including
        // null, uses the mini-player animation.
        if (position != TrackChangePosition.DEFAULT) {
            if (playerType == PlayerType.FULLPLAYER) {
                animateFullPlayerChange(position, bitmap);
            } else {
                animateMiniPlayerChange(position, bitmap);
            }

            return;
        }

        // For DEFAULT, only the visible image is changed; the hidden layer keeps its old content.
        ImageView imageView = getCurrentJacket();
        if (imageView != null) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.v2);
            }
        }
    }

    public ImageView getCurrentJacket() {

        if (binding == null) {
            return null;
        }

        // The mapping is fixed: layer 2 shows firstImage, and layer 1 shows secondImage.
        return activeLayer == 2 ? binding.firstImage : binding.secondImage;
    }

    /**
     * Returns null when there is no binding, no drawable, or a drawable that is not a
     * BitmapDrawable, such as one set from a resource id that does not decode to one.
     */
    public Bitmap getCurrentJacketBitmap() {
        Drawable imgDrawable = getCurrentJacketDrawable();
        return (imgDrawable instanceof BitmapDrawable ? ((BitmapDrawable) imgDrawable).getBitmap() : null);
    }

    public Drawable getCurrentJacketDrawable() {
        ImageView imageView = getCurrentJacket();
        return (imageView != null ? imageView.getDrawable() : null);
    }

    /**
     * Any value other than 1 becomes 1, but only 1 and 2 are ever stored.
     */
    private void toggleActiveLayer() {
        activeLayer = activeLayer == 1 ? 2 : 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, every public method returns early or returns null until onFinishInflate
        // binds again.
        binding = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds to the children that the constructor's inflate added.
        binding = LpImgSwitcherBinding.bind(this);
    }

    /**
     * Call this before the first animated change; otherwise the mini-player animation is used.
     */
    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }
}
