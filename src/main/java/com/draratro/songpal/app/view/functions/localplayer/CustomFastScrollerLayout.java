/*
 * A vertical fast-scroll track that sits beside a ListView or RecyclerView: it shows a draggable
 * handle while the list scrolls and fades it out two seconds after the last scroll event. A caller
 * attaches a list with attachListView or attachRecyclerView, which inflates the given layout into
 * this view and finds the handle inside it. For a RecyclerView the class registers its own scroll
 * listener; for a ListView the host must forward AbsListView scroll callbacks to onScroll and
 * onScrollStateChanged. List offsets are mapped to a handle Y, and touches on the track map the
 * handle Y back to an adapter position. An attach method must run before size changes or touches
 * arrive, since both of those paths read the handle.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomFastScrollerLayout extends LinearLayout {

    private RecyclerView recyclerView;

    private ListView listView;

    private View handleView;

    /**
     * Height of this track in pixels, taken from onSizeChanged; handle positions range from 0 to
     * viewHeight minus the handle height.
     */
    private int viewHeight;

    private boolean initialized = false;

    /**
     * When false, touches fall through, show() does nothing and the handle is not repositioned.
     */
    private boolean fastScrollEnabled = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any non-idle state shows the track and cancels a pending hide; returning to idle
            // schedules the hide for 2000 ms later.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                show();
                handler.removeCallbacks(hideRunnable);
            } else {
                handler.postDelayed(hideRunnable, 2000);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateHandlePosition();
            // Restarting the timer on every scroll step means the track hides 2 s after the last
            // movement, not the first.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 2000);
        }
    };

    /**
     * A Handler built with no Looper binds to the constructing thread's looper, here the thread
     * that inflates the view, so the hide runs there.
     */
    private final Handler handler = new Handler();

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public CustomFastScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        if (initialized) return;
        initialized = true;
        setOrientation(HORIZONTAL);
        // Children are not clipped to this layout's bounds.
        setClipChildren(false);
    }

    public void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
    }

    // AbsListView の OnScrollListener
    public void onScroll (
            AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {

        // This class does not implement AbsListView.OnScrollListener or register itself, so a
        // ListView host must call this from its own listener.
        updateHandlePosition();
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 2000);
    }

    // AbsListView の OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            show();
            handler.removeCallbacks(hideRunnable);
        } else {
            handler.postDelayed(hideRunnable, 2000);
        }
    }

    /**
     * Hides the list's own scrollbar but adds no listener; scroll updates depend on the host
     * forwarding callbacks.
     */
    public void attachListView(int customLayoutRes, int handleResId, ListView listView) {
        this.listView = listView;
        this.listView.setVerticalScrollBarEnabled(false);
        initViews(customLayoutRes, handleResId);
    }

    public void attachRecyclerView(int customLayoutRes, int handleResId, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(scrollListener);
        initViews(customLayoutRes, handleResId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
        removeAllViews();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        updateHandlePosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach views beneath the track.
        if (!fastScrollEnabled) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Deselecting lets scroll callbacks move the handle again.
                handleView.setSelected(false);
                return true;
            case MotionEvent.ACTION_DOWN:
                show();
                // While selected, updateHandlePosition skips its work, so scrolls caused by
                // dragging don't pull the handle away from the finger.
                handleView.setSelected(true);
                scrollToTouchY(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollToTouchY(event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Limits value to [min, max], e.g. clamp(0, 900, 950) is 900 and clamp(0, 900, -10) is 0.
     */
    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    private void hide() {
            // Only alpha changes, so the track stays visible to the layout and still takes
            // touches.
            setAlpha(0f);
    }

    private void scrollToTouchY(float y) {
        // Centres the handle on the finger, e.g. y 300 with a 60 px handle gives 270; the height
        // is halved with integer division.
        setHandlePosition(y - handleView.getHeight() / 2);
        setListPosition(y - handleView.getHeight() / 2);
    }

    private void initViews(int customLayoutRes, int handleResId) {
        LayoutInflater.from(getContext())
                .inflate(customLayoutRes, this, true);
        handleView = this.findViewById(handleResId);
        // The track starts transparent until a scroll or touch shows it.
        hide();
    }

    private void show() {
        if (!fastScrollEnabled) return;
            setAlpha(1f);
            setVisibility(VISIBLE);
    }

    private void updateHandlePosition() {
        if (!handleView.isSelected() && fastScrollEnabled) {
            int handleHeight = handleView.getHeight();
            if (recyclerView != null) {
                int offset = recyclerView.computeVerticalScrollOffset();
                int range = recyclerView.computeVerticalScrollRange();

                // Example: offset 1950, range 5000, view 1000, handle 100 gives 1950 / 3900 = 0.5,
                // so the handle sits at 900 × 0.5 = 450.
                float proportion = (float) offset / ((float) range - viewHeight - handleHeight);
                setHandlePosition((viewHeight - handleHeight) * proportion);
            } else if (listView != null && listView.getChildAt(0) != null) {
                // Assumes every row has the first visible row's height, e.g. 100 px rows, first
                // position 20 and child y −30 give offset 2030.
                float offset = listView.getChildAt(0).getHeight() * listView.getFirstVisiblePosition()
                        - listView.getChildAt(0).getY();
                float range = (float) listView.getChildAt(0).getHeight() * listView.getCount();

                float proportion = offset / (range - viewHeight - handleHeight);
                setHandlePosition((viewHeight - handleHeight) * proportion);
            }
        }
    }

    private void setHandlePosition(double y) {
        // Truncates to int, then keeps the handle inside the track.
        handleView.setY(clamp(0, viewHeight - handleView.getHeight(), (int)y));
    }

    private void setListPosition(float y) {
        float proportion;
        // Snaps to the first item at the top, and to the last when the handle's bottom is within 5
        // px of the track end.
        if (handleView.getY() == 0) {
            proportion = 0f;
        } else if (handleView.getY() + handleView.getHeight() >= viewHeight - 5) {
            proportion = 1f;
        } else {
            // Example: y 450, view 1000, handle 100 gives 0.5; with 200 items the target is
            // position 100.
            proportion = y / ((float) viewHeight - handleView.getHeight());
        }
        if(recyclerView != null) {
            int adapterItemCount = recyclerView.getAdapter().getItemCount();
            // The cast requires a LinearLayoutManager; the target row is placed at the top with
            // zero offset.
            int targetPos = clamp(0, adapterItemCount - 1, (int)(proportion * (float)adapterItemCount));
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(targetPos, 0);
        }else if(listView != null){
            int adapterItemCount = listView.getCount();
            int targetPos = clamp(0, adapterItemCount - 1, (int)(proportion * (float)adapterItemCount));
            listView.setSelection(targetPos);
        }
    }
}
