/*
 * A vertically scrolling grid that lays out fixed-size cells in numColumns columns, with optional
 * full-width header rows supplied through a wrapping adapter. Scroll state is scrollOffset, which
 * is 0 at the top and negative as content moves up, together with firstPosition and lastPosition,
 * which name the adapter range attached as children. layoutChildren reconciles that range with the
 * offset: it fills gaps down and up, parks off-screen children in recycledViews by position, then
 * positions every child in layoutChildViews. Touch input moves through the touch modes, and drags
 * call scrollListBy directly. Flings and programmatic scrolls run through FlingRunnable, which
 * turns OverScroller steps into scrollListBy deltas, and a DataSetObserver marks data as changed
 * and relays out.
 */
package com.draratro.songpal.app.view.ev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EdgeEffect;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.WrapperListAdapter;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Extends AdapterView rather than AbsListView, so measuring, recycling, scrolling and tap
 * detection are all implemented here. Selection is expressed only as scrolling: getSelectedView
 * returns null.
 */
public class AcGridView extends AdapterView<ListAdapter> {

    /**
     * Both come from ViewConfiguration scaled for the screen density. touchSlop is the half-width
     * of the square the pointer may move within before a drag starts. maxFlingVelocity caps the
     * velocity computed in velocityCheckRunnable.
     */
    private final float maxFlingVelocity;
    private final float touchSlop;

    /**
     * Fixed at construction from XML attributes. Every non-header cell is laid out exactly
     * itemHeight tall and columnWidth wide, except a last column that is clipped at the right
     * padding.
     */
    private final int itemHeight;
    private final int columnWidth;
    /**
     * Spacing and column count can change through the setters, which rebuild the layout from the
     * top.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    private int numColumns;

    /**
     * Created together in setOverScrollMode for any mode other than OVER_SCROLL_NEVER, and null
     * otherwise. Code that draws or releases them checks topEdgeEffect alone, because the two
     * always exist or are absent together.
     */
    private EdgeEffect topEdgeEffect;
    private EdgeEffect bottomEdgeEffect;
    private static final int TOUCH_MODE_REST = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_TAP = 2;
    private static final int TOUCH_MODE_SCROLL = 3;
    private static final int TOUCH_MODE_FLINGING = 4;
    /**
     * Entered when a drag reaches a scroll limit while edge effects are enabled; a move that
     * leaves the limit drops back to TOUCH_MODE_SCROLL.
     */
    private static final int TOUCH_MODE_OVERFULING = 5;
    private int touchMode = TOUCH_MODE_REST;
    /**
     * Pointer position at the last down event, used for the slop test in startDragIfPastSlop.
     */
    private int downX;
    private int downY;
    /**
     * Y of the previous move while dragging; each move scrolls by the difference from it.
     */
    private int lastMotionY;
    private int activePointerId;
    /**
     * Grid position under the down point from pointToPosition, or INVALID_POSITION. The matching
     * child is found as pressedItemPosition - firstPosition, and getChildAt returns null for an
     * out-of-range index.
     */
    private int pressedItemPosition;
    /**
     * Reused for hit tests in pointToPosition so that touch handling does not allocate a Rect per
     * event.
     */
    private Rect touchRect;
    /**
     * Obtained fresh on every down event; recycled on the next down or in startFling.
     */
    private VelocityTracker velocityTracker;
    /**
     * Pending delayed click posted on a tap; replaced on each new tap and removed on detach.
     */
    private Runnable pressedRunnable;
    private Runnable checkForTap;

    /**
     * Distance in pixels that the list top sits above its resting place: 0 at the top and negative
     * when scrolled. scrollListBy keeps it within [getLowerLimitOfListTop(), 0].
     */
    private int scrollOffset;
    /**
     * Adapter positions of the first and last attached child, so child index i shows position
     * firstPosition + i. lastPosition == firstPosition - 1 means nothing is attached, and the fill
     * loops rely on that when they start.
     */
    private int firstPosition;
    private int lastPosition;
    /**
     * itemCount mirrors adapter.getCount(). previousItemCount holds the count before the last
     * change that altered it, and layoutChildren compares the two to choose between rebuilding
     * downward and upward.
     */
    private int itemCount;
    private int previousItemCount;

    /**
     * Set by the observer and on attach; cleared only once layoutChildren has rebuilt the
     * children. While it is set, down events record no pressed position and taps perform no click.
     */
    private boolean dataChanged;
    private ListAdapter adapter;
    private AdapterDataSetObserver dataSetObserver;

    /**
     * A grid position whose scroll waits until header views have measured heights; onMeasure
     * applies and clears it.
     */
    private int pendingSelection = AdapterView.INVALID_POSITION;

    private View emptyView;

    /**
     * Extra margins kept between a row and the top or bottom edge when scrollToRowTop and
     * scrollToPositionSmoothly align a row.
     */
    private int scrollPaddingTop;
    private int scrollPaddingBottom;

    /**
     * Created lazily by startFling or smoothScrollBy, and dropped on detach.
     */
    private FlingRunnable flingRunnable;
    /**
     * Children removed by recycleOffscreenViews, keyed by the adapter position they showed.
     * getRecycledView hands one back only for that same position.
     */
    private final LinkedHashMap<Integer, View> recycledViews = new LinkedHashMap<>();

    // Cached lower limit of the list top (Integer.MIN_VALUE means not calculated yet)
    private int cachedLowerLimit = Integer.MIN_VALUE;

    // スクロールした時に止まる位置を用意する機能
    private boolean scrollFitMode = false;

    // スクロォールの最下部（フッタの下端）に余白を設定するか
    private boolean scrollBottomAdjustEnabled = false;

    /** An array of Views to insert into the grid */
    private ArrayList<FixedViewInfo> headerViews = new ArrayList<FixedViewInfo>();

    /**
     * Bounds of the pressed child. An empty rect makes drawSelector draw nothing.
     */
    private final Rect selectionBounds = new Rect();
    private Drawable selector;

    /**
     * Reads the AcGridView styleable attributes, defaulting sizes and spacings to 0 and numColumns
     * to 1. setWillNotDraw(false) clears the ViewGroup default of skipping its own drawing.
     */
    public AcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
        setScrollPaddingBottom(0);
        setScrollPaddingTop(0);
        setWillNotDraw(false);

        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AcGridView);
        verticalSpacing = arr.getDimensionPixelSize(R.styleable.AcGridView_ac_verticalSpacing, 0);
        horizontalSpacing = arr.getDimensionPixelSize(R.styleable.AcGridView_ac_horizontalSpacing, 0);
        itemHeight = arr.getDimensionPixelSize(R.styleable.AcGridView_ac_itemHeight, 0);
        columnWidth = arr.getDimensionPixelSize(R.styleable.AcGridView_ac_columnWidth, 0);
        numColumns = arr.getInteger(R.styleable.AcGridView_ac_numColumns, 1);
        Drawable drawable = arr.getDrawable(R.styleable.AcGridView_ac_selector);
        if (drawable != null) {
            setSelector(drawable);
        }
        // The TypedArray is recycled only after every attribute, including the selector drawable,
        // has been read.
        arr.recycle();
    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawSelector(canvas);
        drawEdgeEffects(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateSelectorState();
    }

    /**
     * When the selector should not show, StateSet.NOTHING puts a stateful drawable back into its
     * default look.
     */
    private void updateSelectorState() {
        if (this.selector != null) {
            if (shouldShowSelector()) {
                this.selector.setState(getDrawableState());
            } else {
                this.selector.setState(StateSet.NOTHING);
            }
        }
    }

    /**
     * Outside touch mode the selector always follows the view state. In touch mode it shows only
     * while idle or tapped and while the grid itself is pressed; && binds tighter than ||.
     */
    boolean shouldShowSelector() {
        return !isInTouchMode() || isTouchIdleOrPressed() && isPressed();
    }

    /**
     * Vertical pitch of one item row. For example, itemHeight 120 and verticalSpacing 8 give 128.
     */
    private int getChildHeight() {
        return itemHeight + verticalSpacing;
    }

    /**
     * View height minus one row pitch and the bottom padding, e.g. 1000 - 128 - 16 = 856.
     * getListHeight adds this when scrollBottomAdjustEnabled, so the last row can be scrolled up
     * to the top.
     */
    private int getFooterHeight() {
        return getHeight() - getChildHeight() - getPaddingBottom();
    }

    /**
     * Sum of the measured heights of all header views. It is 0 until measureHeaderViews has
     * measured them, and setSelection uses that to decide whether to defer.
     */
    private int getHeaderAreaHeight() {
        int headerAreaHeight = 0;
        for (FixedViewInfo headerViewInfo : this.headerViews) {
            headerAreaHeight += headerViewInfo.view.getMeasuredHeight();
        }
        return headerAreaHeight;
    }

    @Override
    public int getFirstVisiblePosition() {
        return this.firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return this.lastPosition;
    }

    /**
     * row is a 0-based index into headerViews; ArrayList.get throws for a row outside [0, size),
     * and the null check covers only a null entry.
     */
    private int getHeaderHeight(int row) {
        FixedViewInfo headerViewInfo = this.headerViews.get(row);
        if (headerViewInfo == null) {
            return 0;
        }
        return headerViewInfo.view.getMeasuredHeight();
    }

    public int getHeaderViewCount() {
        return this.headerViews.size();
    }

    /**
     * Total scrollable content height. getRowCount counts header rows too, because each header
     * fills numColumns slots, so the header count is subtracted to leave item rows. Example: 2
     * headers, 3 columns and 10 items give 16 positions, ceil(16/3) = 6 rows and 4 item rows, so 4
     * * 128 plus the header heights plus the padding terms.
     */
    private int getListHeight() {
        Adapter adapter = this.adapter;
        int childRows = getRowCount(adapter == null ? 0 : adapter.getCount()) - getNumOfHeaders();
        int childItemsLength = childRows * getChildHeight();
        int headerAreaLength = getHeaderAreaHeight();

        int listHeight = childItemsLength
                + headerAreaLength
                + getPaddingTopWithVspacing()
                + getPaddingBottom();

        return scrollBottomAdjustEnabled ? listHeight + getFooterHeight() : listHeight;
    }

    /**
     * Content distance from the list top down to the row holding firstPosition. The row of
     * firstPosition - 1 counts the rows above it: with 3 columns and firstPosition 6, the row of 5
     * is ceil(6/3) = 2, so two rows are summed, header rows by their own height. The result is
     * clamped at 0.
     */
    private int getListTopOffset() {
        int rowForPosition = getRowForPosition(firstPosition - 1);
        int offset = 0;
        for (int row = 0; row < rowForPosition; row++) {
            if (row < this.getNumOfHeaders()) {
                offset += getHeaderHeight(row);
            } else {
                offset += getChildHeight();
            }
        }
        offset += getPaddingTopWithVspacing();

        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }

    /**
     * Most negative scrollOffset allowed, cached until onMeasure, a data change, setAdapter,
     * resetState or setScrollBottomAdjust resets it. Content that fits gives 0. A list height of
     * 1800 in a 1000 pixel view gives -800.
     */
    private int getLowerLimitOfListTop() {
        if (cachedLowerLimit == Integer.MIN_VALUE) {

            if (getListHeight() <= getHeight()) {
                cachedLowerLimit = 0;
            } else {
                cachedLowerLimit = -(getListHeight() - getHeight());
            }
        }
        return cachedLowerLimit;
    }

    /**
     * Number of header rows; 0 unless the adapter is the header-wrapping one.
     */
    private int getNumOfHeaders() {
        if (!isUsingHeaderAdapter()) {
            return 0;
        }
        return ((HeaderViewGridAdapter) this.adapter).getHeaderCount();
    }

    /**
     * Grid positions taken by headers and their filler cells, e.g. 2 headers times 3 columns gives
     * 6.
     */
    public int getNumOfHeadersAndPlaceHolders() {
        return getNumOfHeaders() * this.numColumns;
    }

    public int getNumOfColumns() {
        return this.numColumns;
    }

    /**
     * Content y of the top of the row holding position. The loop sums every row up to and
     * including it, and the final row pitch is subtracted. Example without headers, 3 columns,
     * pitch 128, paddingTop equal to verticalSpacing: position 7 is row ceil(8/3) = 3, so 3 * 128
     * - 128 = 256, the top of the third row.
     */
    private int getOffsetForPosition(int position) {
        int rowForPosition = getRowForPosition(position);
        int offset = 0;
        for (int row = 0; row < rowForPosition; row++) {
            if (row < this.getNumOfHeaders()) {
                offset += getHeaderAreaHeight();
            } else {
                offset += getChildHeight();
            }
        }

        // header を除いた自分（AcGridView 内）での座標位置なので padding top と vertical spacing を考慮する
        offset += getPaddingTopWithVspacing();

        return offset - getChildHeight();
    }

    /**
     * Gets the position for the specified view.
     *
     * @param v the view (or a descendant of a child view) to look up
     * @return the adapter position of the child containing the view, <code>AdapterView.INVALID_POSITION</code> if
     *            the view is not a currently shown child
     */
    @Override
    public int getPositionForView(View v) {
        // Climbs parents until it reaches a direct child of this grid. A parent that is not a
        // View, as happens above a view outside this grid, raises ClassCastException, which maps
        // to INVALID_POSITION.
        View listItem = v;
        try {
            View parent;
            while (!(parent = (View) listItem.getParent()).equals(this)) {
                listItem = parent;
            }
        } catch (final ClassCastException e) {
            return AdapterView.INVALID_POSITION;
        }

        // Child order matches adapter order, so the child index offset by firstPosition is the
        // grid position.
        final int index = indexOfChild(listItem);
        if (index >= 0) {
            return firstPosition + index;
        }
        return AdapterView.INVALID_POSITION;
    }

    /** does not return meaningful value in AcGridView */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Bottom edge of a child as laid out, with no spacing added.
     */
    private int getViewBottom(View child) {
        return child.getBottom();
    }

    /**
     * Top of the row slot a child occupies. For views whose type is HEADER_VIEW_TYPE, which the
     * wrapping adapter reports for each header view, that is the view top; other cells have
     * verticalSpacing laid out above them, so it is subtracted.
     */
    private int getViewTop(View child) {
        if (isPlaceHolderView(child)) {
            return child.getTop();
        } else {
            return child.getTop() - verticalSpacing;
        }
    }

    /**
     * layoutChildViews adds verticalSpacing before every row, so subtracting one spacing here
     * makes the first row start exactly at paddingTop. Example: paddingTop 16 and spacing 8 give
     * 8, and 8 + 8 = 16.
     */
    private int getPaddingTopWithVspacing() {
        return getPaddingTop() - verticalSpacing;
    }

    /**
     * row is 1-based as returned by getRowForPosition, so rows 1 through getNumOfHeaders() count
     * as header rows, and none do when there are no headers.
     */
    private boolean isHeaderRow(int row) {
        return row <= getNumOfHeaders();
    }

    /**
     * Header positions are those below numHeaders * numColumns, which covers each header view and
     * its fillers.
     */
    private boolean isHeaderPosition(int position) {
        return getNumOfHeadersAndPlaceHolders() > position;
    }

    private boolean isHeaderView(View view) {
        return isHeaderPosition(getPositionForView(view));
    }

    /**
     * True for positions whose view type is HEADER_VIEW_TYPE, which for the header block means the
     * column-0 header views and not their fillers.
     */
    private boolean isPlaceHolder(int position) {
        if (!isUsingHeaderAdapter()) {
            return false;
        }
        HeaderViewGridAdapter adapter = (HeaderViewGridAdapter) this.adapter;
        adapter.areAllItemsEnabled();
        return adapter.getItemViewType(position) == HeaderViewGridAdapter.HEADER_VIEW_TYPE;
    }

    private boolean isPlaceHolderView(View view) {
        return isPlaceHolder(getPositionForView(view));
    }

    /**
     * Idle or tapped are the modes in which a pressed look is allowed by shouldShowSelector.
     */
    boolean isTouchIdleOrPressed() {
        return touchMode == TOUCH_MODE_REST || touchMode == TOUCH_MODE_TAP;
    }

    private boolean isUsingHeaderAdapter() {
        ListAdapter adapter = this.adapter;
        if (adapter == null) {
            return false;
        }
        return adapter instanceof HeaderViewGridAdapter;
    }

    /**
     * Sets the selector bounds to the bounds of the pressed view.
     *
     * @param position adapter position of the pressed view
     * @param v the pressed view
     */
    void setPressedItemBounds(int position, View v) {
        Rect selectionBounds = this.selectionBounds;
        selectionBounds.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        if (v instanceof AbsListView.SelectionBoundsAdjuster) {
            ((AbsListView.SelectionBoundsAdjuster) v).adjustListItemSelectionBounds(selectionBounds);
        }
        setSelectionBounds(selectionBounds.left, selectionBounds.top, selectionBounds.right, selectionBounds.bottom);
    }

    /**
     * Also skips any running selector state animation, so it matches the view's current state at
     * once.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.selector != null) {
            this.selector.jumpToCurrentState();
        }
    }

    /**
     * Rebuilds or extends the attached children to match scrollOffset and the data, then positions
     * them. It is called from onLayout, from every scrollListBy, from the observer and from fling
     * frames while data is changed. Without an adapter it does nothing.
     */
    private void layoutChildren() {

        if (this.adapter == null) {
            return;
        }

        // When data changed, the first child's slot top, the last child's bottom and the offset
        // between them are captured before removeAllViewsInLayout discards the children.
        int top = 0;
        int bottom = 0;
        int topOffset = 0;

        if (dataChanged) {

            if (getChildCount() != 0) {
                top = getViewTop(getChildAt(0));
                bottom = getViewBottom(getChildAt(getChildCount() - 1));
                // Difference between where scrollOffset now places the first row and where the
                // first child currently sits. The fill loops add it to existing edges to test them
                // against the viewport.
                topOffset = scrollOffset + getListTopOffset() - getViewTop(getChildAt(0));
            }

            // データが変化している場合、表示内容を全部クリアしてスクロール位置を調整する
            removeAllViewsInLayout();

            // With no data the fill starts from an empty range and adds nothing, leaving the grid
            // blank at offset 0.
            if (this.itemCount == 0) {

                // データが無い場合、引き続き空の表示
                firstPosition = 0;
                lastPosition = -1;
                scrollOffset = 0;
                fillDown(0, 0);

            } else {

                // Equal counts take this path too: rebuild starting at the old firstPosition and
                // fill downward from the old top edge.
                if (this.previousItemCount <= this.itemCount) { // 要素が追加された場合

                    // すべて remove されているので、1つ前からアペンドする
                    this.lastPosition = firstPosition - 1;
                    fillDown(top, topOffset);

                } else if (this.previousItemCount > this.itemCount) {// 要素が削除された場合

                    // 1つ先からプリペンドする（戻る位置はスクロールしない）
                    firstPosition = lastPosition;
                    lastPosition = firstPosition - 1;

                    // 1つ前に行ってから戻す（オフセットを追加する）
                    scrollOffset += getChildHeight();
                    fillUp(bottom, topOffset);
                }
            }
            // Cleared only after the rebuild, so taps and clicks stay suppressed until children
            // match the new data.
            dataChanged = false;

        } else { // データが変化していない場合

            // 古いレイアウトを引き継ぎます
            if (getChildCount() == 0) {
                // No children while data is unchanged, as after resetState or before the first
                // layout: the starting row comes from scrollOffset. Example: scrollOffset -600
                // with paddingTop equal to verticalSpacing gives childrenTop 600, 600 / 128 = 4
                // whole rows, so with 3 columns filling starts at position 12.
                int childrenTop = scrollOffset == 0 ? 0 : -scrollOffset - getPaddingTopWithVspacing();
                int offsetRows = childrenTop == 0 ? 0 : childrenTop / getChildHeight();
                int position = offsetRows * numColumns;
                lastPosition = position - 1;
                firstPosition = position;

                fillDown(scrollOffset, 0);

            } else {
                // Normal scroll path: children pushed out of view by the new offset are parked
                // first, then the gaps at both ends are filled.
                int offset = scrollOffset + getListTopOffset() - getViewTop(getChildAt(0));
                recycleOffscreenViews(offset);
                fillBothDirections(offset);
            }
        }

        // Every path ends by positioning all children from firstPosition and scrollOffset, then
        // redrawing.
        layoutChildViews();

        invalidate();
    }

    /**
     * Fills below first, then above, each from the current end child shifted by offset. If
     * recycling emptied the grid, both start from edge 0.
     */
    private void fillBothDirections(int offset) {
        fillDown(getChildCount() == 0 ? 0 : getViewBottom(getChildAt(getChildCount() - 1)), offset);
        fillUp(getChildCount() != 0 ? getViewTop(getChildAt(0)) : 0, offset);
    }

    /**
     * Appends positions after lastPosition while the predicted bottom edge is still above the
     * view's bottom and data remains. The edge advances by the measured height only after the last
     * column of a row, so each row counts once: with 3 columns, positions 0, 1 and 2 are added and
     * the edge moves after 2.
     */
    private void fillDown(int bottom, int offset) {
        while (bottom + offset < getHeight() && lastPosition < this.adapter.getCount() - 1) {
            lastPosition++;
            View child = this.adapter.getView(lastPosition, getRecycledView(lastPosition), this);
            addChildView(child, false);
            // 行の最終列を追加したら次の行へ進む
            if ((lastPosition + 1) % numColumns == 0) {
                bottom += child.getMeasuredHeight();
            }
        }
    }

    /**
     * Mirror of fillDown: prepends positions before firstPosition while the predicted top edge is
     * below 0, moving the edge up after adding the first column of each row.
     */
    private void fillUp(int top, int offset) {
        while (top + offset > 0 && firstPosition > 0) {
            firstPosition--;
            View child = this.adapter.getView(firstPosition, getRecycledView(firstPosition), this);
            addChildView(child, true);
            // 行の先頭列を追加したら前の行へ進む
            if (firstPosition % numColumns == 0) {
                top -= child.getMeasuredHeight();
            }
        }
        // Once the list start is reached with space still left at the top, one more view is
        // appended at the end when the adapter has one left.
        if (firstPosition == 0 && top + offset > 0 && lastPosition < this.adapter.getCount() - 1) {
            lastPosition++;
            addChildView(this.adapter.getView(lastPosition, getRecycledView(lastPosition), this), false);
        }
    }

    /**
     * Attaches without requesting a layout, at index 0 when prepending so child order keeps
     * matching positions. The view must be attached, and firstPosition already updated, before
     * isPlaceHolderView runs, because getPositionForView relies on indexOfChild. Header views get
     * the full grid width and other cells columnWidth; a height spec of 0 is UNSPECIFIED, so the
     * measured height is the view's own preference.
     */
    private void addChildView(View child, boolean prepend) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        child.setDrawingCacheEnabled(true);
        addViewInLayout(child, prepend ? 0 : -1, params, true);
        int width = isPlaceHolderView(child) ? getWidth() : columnWidth;
        child.measure(width | View.MeasureSpec.EXACTLY, 0);
    }

    /**
     * Positions every attached child. The first row starts at scrollOffset plus the content height
     * above firstPosition, so children follow the scroll offset without using View scrolling.
     */
    private void layoutChildViews() {

        int top = scrollOffset + getListTopOffset();

        // The list has moved down past its start while position 0 is attached: the overshoot is
        // dropped, returning scrollOffset to 0. For example, top 40 with scrollOffset 40 becomes
        // top equal to getListTopOffset() and scrollOffset 0.
        if (firstPosition == 0 && top > 0) {
            top = top - scrollOffset;
            scrollOffset = 0;
        }

        // HEADER layout の処理
        //
        int row = 0;
        // Only header rows still attached are placed. numOfHeader = headers - firstPosition /
        // numColumns, e.g. 2 headers, 3 columns and firstPosition 3 leave 1 header row. Each
        // header and its fillers start at x = 0 with their measured size, and the row advances by
        // the tallest of them.
        if (isHeaderPosition(firstPosition)) {
            int numOfHeader = getNumOfHeaders() - (firstPosition / this.numColumns);
            for (; row < numOfHeader; row++) {
                int maxHeight = 0;
                for (int j = 0; j < numColumns; j++) {
                    View header = getChildAt(numColumns * row + j);
                    if (header == null) {
                        break;
                    }

                    int width = header.getMeasuredWidth();
                    int height = header.getMeasuredHeight();
                    header.layout(0, top, width, top + height);

                    if (maxHeight < height) {
                        maxHeight = height;
                    }
                }
                top += maxHeight;
            }
        }

        // ここから本体描画部分


        // 位置合わせ分を計算
        top += getPaddingTopWithVspacing();

        // Child count includes the header rows already placed, each numColumns children wide, so
        // row continues counting from where the header loop stopped.
        int numOfRows = getRowCount(getChildCount());

        for (; row < numOfRows; row++) {
            // Spacing goes before each row, which is why getPaddingTopWithVspacing removes one
            // spacing in advance.
            top += verticalSpacing;
            int left = getPaddingLeft();
            for (int j = 0; j < numColumns; j++) {
                View cell = getChildAt(numColumns * row + j);
                if (cell == null) {
                    break;
                }

                // A last column that would cross the right padding is clipped to it. Example:
                // width 1000, no padding, columnWidth 330, spacing 20: the third cell starts at
                // 700 and 1030 > 1000, so its right edge becomes 1000.
                if (left + columnWidth > getWidth() - getPaddingRight()) {
                    // 最終列で、かつコードで最終列のサイズが割り切れない場合の補正
                    cell.layout(left, top, getWidth() - getPaddingRight(),
                            top + itemHeight);
                } else {
                    cell.layout(left, top, left + columnWidth, top + itemHeight);
                }
                left += horizontalSpacing + columnWidth;
            }
            top += itemHeight;
        }
    }

    /**
     * 1-based row of a position: position 0 is row 1, and with 3 columns position 3 is ceil(4/3) =
     * 2. Position -1 gives row 0.
     */
    private int getRowForPosition(int position) {
        return (int) Math.ceil((double) (position + 1) / this.numColumns);
    }

    /**
     * Rows needed for count cells, rounded up; 0 for 0.
     */
    private int getRowCount(int count) {
        return (int) Math.ceil((double) count / this.numColumns);
    }

    /**
     * Converts a wrapped-adapter position into a grid position by skipping the header slots, e.g.
     * 4 becomes 10 with 2 headers and 3 columns; removeHeaderOffset reverses it.
     */
    private int addHeaderOffset(int position) {
        return position + (getNumOfHeaders() * this.numColumns);
    }

    private int removeHeaderOffset(int position) {
        return position - (getNumOfHeaders() * this.numColumns);
    }

    /**
     * Fetches the view for every header slot, headers and fillers, and measures it at the full
     * grid width. That gives header views measured heights before layout, which
     * getHeaderAreaHeight and the offset maths depend on. Recycled views cached at those positions
     * are consumed here.
     */
    private void measureHeaderViews() {
        int itemCount = this.itemCount;
        if (itemCount > 0) {
            int i = 0;
            for (int count = itemCount; i < count; i++) {
                if (!isHeaderPosition(i)) {
                    break;
                }
                View child = this.adapter.getView(i, getRecycledView(i), this);
                child.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), 0);
            }
        }
    }

    /**
     * Re-registers the observer dropped in onDetachedFromWindow; setAdapter registers its own, so
     * this runs only after a detach. Data is marked changed because updates during detachment were
     * missed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.adapter != null && this.dataSetObserver == null) {
            this.dataChanged = true;
            this.dataSetObserver = new AdapterDataSetObserver();
            this.adapter.registerDataSetObserver(this.dataSetObserver);
            this.itemCount = this.adapter.getCount();
        }
    }

    /**
     * Unregisters from the adapter and cancels the pending click and any fling, so no posted
     * callbacks run on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.unregisterDataSetObserver(this.dataSetObserver);
            this.dataSetObserver = null;
        }

        if (pressedRunnable != null) {
            this.removeCallbacks(pressedRunnable);
            pressedRunnable = null;
        }

        if (flingRunnable != null) {
            this.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }
    }

    /**
     * A down is recorded but not intercepted, so children can receive it. A move is intercepted
     * once it passes the slop, which takes the gesture from the children. Up, cancel and other
     * actions hand over to startFling with zero velocity, which also recycles the velocity
     * tracker.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(e);
                return false;

            case MotionEvent.ACTION_MOVE:
                return startDragIfPastSlop(e);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                startFling(0);
                return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
    }

    /**
     * Refreshes itemCount and header heights, clears the cached scroll limit, then applies a
     * pending selection now that the headers have heights, unless a fling is running.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.adapter == null) {
            this.itemCount = 0;
        } else {
            this.itemCount = this.adapter.getCount();
        }
        measureHeaderViews();

        // scroll 高さのキャッシュをクリア
        this.cachedLowerLimit = Integer.MIN_VALUE;

        // 先にスクロールしようとしたがサイズが計測されてないので保留されている中でも特別なモードではないなら処理
        if (pendingSelection != INVALID_POSITION && touchMode != TOUCH_MODE_FLINGING) {
            this.scrollToRowOffset(pendingSelection);
            pendingSelection = INVALID_POSITION;
        }
    }

    /**
     * Without children, events are not consumed, so they pass on to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                handleActionDown(ev);
                break;

            case MotionEvent.ACTION_MOVE :
                // A move while down or tapped first checks the slop, so the same event can start
                // scrolling below.
                if (touchMode == TOUCH_MODE_TAP || touchMode == TOUCH_MODE_DOWN) {
                    startDragIfPastSlop(ev);
                }

                // If the tracked pointer is gone from this event, pointer 0 takes over.
                if (touchMode == TOUCH_MODE_SCROLL || touchMode == TOUCH_MODE_OVERFULING) {
                    velocityTracker.addMovement(ev);
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex == -1) {
                        activePointerId = ev.getPointerId(0);
                        pointerIndex = 0;
                    }
                    final int y = (int) ev.getY(pointerIndex);

                    // Positive when the finger moves down, which moves scrollOffset toward 0, the
                    // list top.
                    final int offsetY = y - lastMotionY;
                    // scrollListBy returns true when the offset was clamped at a limit; only then,
                    // and only if overscroll effects apply, the edge at that limit is pulled by
                    // the move as a fraction of the view height, and the opposite edge is
                    // released.
                    if (scrollListBy(offsetY)) {
                        final int overscrollMode = getOverScrollMode();
                        if (overscrollMode == OVER_SCROLL_ALWAYS ||
                                (overscrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && !areChildrenWithinBounds())) {

                            if (offsetY > 0) {
                                touchMode = TOUCH_MODE_OVERFULING;
                                topEdgeEffect.onPull((float) offsetY / getHeight());
                                if (!bottomEdgeEffect.isFinished()) {
                                    bottomEdgeEffect.onRelease();
                                }
                            } else if (offsetY < 0) {
                                touchMode = TOUCH_MODE_OVERFULING;
                                bottomEdgeEffect.onPull((float) offsetY / getHeight());

                                if (!topEdgeEffect.isFinished()) {
                                    topEdgeEffect.onRelease();
                                }
                            }
                        }
                    } else {
                        // Not at a limit, so any overscroll mode ends and normal scrolling
                        // continues.
                        touchMode = TOUCH_MODE_SCROLL;
                    }
                    lastMotionY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release while still down or tapped is a tap candidate. It needs a child under
                // the down point that has no focusable descendants, and an up x inside the grid
                // width.
                if (touchMode == TOUCH_MODE_DOWN || touchMode == TOUCH_MODE_TAP) {
                    final int pos = pressedItemPosition;
                    final int childIndex = pos - firstPosition;
                    final View v = getChildAt(childIndex);
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final boolean inList = x > 0 && x < getWidth();
                    if (!(v == null || v.hasFocusable()) && inList) {
                        // In TOUCH_MODE_DOWN, CheckForTap has not yet set the pressed state, so
                        // there is nothing to clear.
                        if (touchMode != TOUCH_MODE_DOWN) {
                            v.setPressed(false);
                        }

                        // Removes the pending CheckForTap so it cannot press the view after the
                        // finger is up.
                        final Handler handler = getHandler();
                        if (handler != null) {
                            handler.removeCallbacks(checkForTap);
                        }

                        final ListAdapter adapter = this.adapter;
                        if (adapter == null) {
                            return true;
                        }

                        // データセットが変更されている場合は実行しない
                        if (!this.dataChanged && adapter.isEnabled(pos)) {
                            touchMode = TOUCH_MODE_TAP;
                            v.setPressed(true);
                            setPressedItemBounds(pressedItemPosition, v);
                            setPressed(true);

                            if (pressedRunnable != null) {
                                this.removeCallbacks(pressedRunnable);
                            }

                            // Shows the pressed state first and clicks after the pressed-state
                            // duration. The runnable clears the press and clicks at the up
                            // coordinates, skipping the click if data changed in between; any
                            // earlier pending click is removed so only one fires.
                            pressedRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    touchMode = TOUCH_MODE_REST;
                                    v.setPressed(false);
                                    setPressed(false);
                                    if (!AcGridView.this.dataChanged) {
                                        performItemClickAt((int) x, (int) y);
                                    }
                                }
                            };

                            // ハイライトを表示してからクリックイベントを実行する
                            this.postDelayed(pressedRunnable, ViewConfiguration.getPressedStateDuration());
                            // Returning here skips the edge release below; no edge was pulled
                            // during a tap.
                            return true;
                        }
                    }
                } else if (touchMode == TOUCH_MODE_SCROLL) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    startFling(velocityTracker.getYVelocity());
                }

                if (topEdgeEffect != null) {
                    topEdgeEffect.onRelease();
                    bottomEdgeEffect.onRelease();
                }
                break;

            // When the tracked pointer lifts, down handling is rerun for the other pointer, index
            // 1 if index 0 lifted and 0 otherwise, so the drag continues from that pointer's
            // position.
            case MotionEvent.ACTION_POINTER_UP :
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    handleActionDownAt(ev, pointerIndex == 0 ? 1 : 0);
                }
                break;
        }
        return true;
    }

    /**
     * Converts the point to a grid position and subtracts the header and filler slots. Example: 2
     * headers, 3 columns and a touch on grid position 8 give 2. Without a header adapter nothing
     * is subtracted.
     */
    private void performItemClickAt(int x, int y) {
        int position = pointToPosition(x, y) - getNumOfHeadersAndPlaceHolders();
        if (position != -1) {
            AcGridView.this.performItemClick(getChildAt(position - firstPosition), position,
                    adapter.getItemId(position));
        }
    }

    /**
     * Starts scrolling once the pointer has moved beyond the touch slop.
     *
     * @param ev
     * @return true if scrolling was started
     */
    private boolean startDragIfPastSlop(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            pointerIndex = 0;
            activePointerId = ev.getPointerId(pointerIndex);
        }
        final int x = (int) ev.getX(pointerIndex);
        final int y = (int) ev.getY(pointerIndex);
        if (x < downX - touchSlop || x > downX + touchSlop || y < downY - touchSlop || y > downY + touchSlop) {
            touchMode = TOUCH_MODE_SCROLL;
            lastMotionY = y;
            setPressed(false);
            final View motionView = this.getChildAt(this.pressedItemPosition - this.firstPosition);
            if (motionView != null) {
                motionView.setPressed(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the pointer that triggered the event, which for ACTION_POINTER_DOWN is not index 0.
     */
    private void handleActionDown(MotionEvent e) {
        handleActionDownAt(e, e.getActionIndex());
    }

    /**
     * Respond to touch events by setting an AcGridView into "touch mode"
     *
     * @param e a standard MotionEvent for ACTION_DOWN
     */
    private void handleActionDownAt(MotionEvent e, int pointerIndex) {

        if (flingRunnable != null) {
            flingRunnable.cancelFling();
        }

        this.activePointerId = e.getPointerId(pointerIndex);
        this.downX = (int) e.getX(pointerIndex);
        this.downY = (int) e.getY(pointerIndex);

        // scrollOffset is recomputed from where the first child actually sits, so the drag
        // continues from the on-screen position rather than a stale offset. With no children, the
        // content height above firstPosition is used.
        if (getChildCount() == 0) {
            scrollOffset = getListTopOffset();
        } else {
            scrollOffset = getViewTop(getChildAt(0)) - getListTopOffset();
        }

        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
        touchMode = TOUCH_MODE_DOWN;

        // データ変更中はクリック位置を保存しない
        if (!dataChanged) {
            // The press is tested only after the tap timeout by CheckForTap, so a quick drag never
            // shows a pressed look.
            pressedItemPosition = pointToPosition((int) e.getX(pointerIndex), (int) e.getY(pointerIndex));

            if (checkForTap == null) {
                checkForTap = new CheckForTap();
            }

            this.postDelayed(checkForTap, ViewConfiguration.getTapTimeout());
        }
    }

    /**
     * Scans children from last to first so the child drawn on top wins, and only visible children
     * count. Hit rects are in grid coordinates, so x and y must be too. INVALID_POSITION means no
     * hit.
     */
    public int pointToPosition(int x, int y) {
        Rect frame = touchRect;
        if (frame == null) {
            touchRect = new Rect();
            frame = touchRect;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return firstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Moves the list top by the given offset and clamps it to the scrollable range.
     *
     * @param offset
     * @return true if the list top reached its upper or lower limit, otherwise false.
     */
    private boolean scrollListBy(int offset) {
        scrollOffset += offset;
        int lowerLimitOfListTop = getLowerLimitOfListTop();
        boolean out = false;
        if (scrollOffset >= 0) {
            scrollOffset = 0;
            out = true;
        } else if (scrollOffset <= lowerLimitOfListTop) {
            scrollOffset = lowerLimitOfListTop;
            out = true;
        }
        layoutChildren();
        return out;
    }

    /**
     * Jumps without animation; position is taken as a grid position, header slots included.
     */
    public void scrollToRowOffset(int position) {
        // The new scrollOffset is -getOffsetForPosition(position), whatever the current
        // scrollOffset.
        scrollListBy(-getOffsetForPosition(position) - scrollOffset);
    }

    /**
     * Animates over 700 ms so the row holding position sits at the top, less scrollPaddingTop.
     * position is a wrapped-adapter index: shifted past the header slots, then clamped to the
     * adapter range. Without an adapter it throws IllegalStateException.
     */
    public void scrollToRowTop(int position) {
        if (this.adapter == null) {
            throw new IllegalStateException();
        }
        if (isUsingHeaderAdapter()) {
            position = addHeaderOffset(position);
        }
        if (position < 0) {
            position = 0;
        }
        if (position > this.adapter.getCount() - 1) {
            position = this.adapter.getCount() - 1;
        }

        int toRow = getRowForPosition(position);
        int currentTopRow = getRowForPosition(this.firstPosition);
        // Current slot top of the first child, or minus the spacing when nothing is attached.
        int offset = this.getChildCount() != 0 ? this.getChildAt(0).getTop() - this.verticalSpacing : 0 - this.verticalSpacing;
        int headerOffset = 0;
        // Header rows differ in height from the item pitch, so when the top row is a header the
        // difference is summed. Example: one header 300 tall, pitch 128, spacing 8: 128 - 300 =
        // -172, then -8 gives -180.
        if (isHeaderRow(currentTopRow)) {
            for (int i = currentTopRow; i <= getNumOfHeaders(); i++) {
                headerOffset += this.getChildHeight() - this.getHeaderHeight(i - 1);
            }
            headerOffset -= verticalSpacing;
        }
        // Positive distance moves content up. Example without headers: from row 1 to row 5 with
        // pitch 128, first child top 8 and spacing 8, the offset is 0 and the distance is 4 * 128
        // = 512.
        int distance = -((currentTopRow - toRow) * this.getChildHeight()) - headerOffset + offset - this.scrollPaddingTop;
        if (distance != 0) {
            smoothScrollBy(distance, 700);
        }
    }

    /**
     * Scrolls only as far as needed to bring the row holding position fully into view. A visible
     * row cut off at the top or bottom is aligned to that edge, a fully visible middle row needs
     * nothing, and an off-screen row is aligned to the top or bottom depending on direction.
     * Nothing happens while no child is attached.
     */
    public void scrollToPositionSmoothly(int position) {
        if (this.adapter == null) {
            throw new IllegalStateException();
        }
        if (isUsingHeaderAdapter()) {
            position = addHeaderOffset(position);
        }

        if (position < 0) {
            position = 0;
        }
        if (position > this.adapter.getCount() - 1) {
            position = this.adapter.getCount() - 1;
        }

        int toRow = getRowForPosition(position);
        int firstRow = getRowForPosition(firstPosition);
        int lastRow = getRowForPosition(lastPosition);

        View child = getChildAt(0);
        if (child != null) {
            int offset = child.getTop() - this.verticalSpacing;
            int headerOffset = 0;
            int distance;
            if (firstRow <= toRow && toRow <= lastRow) {
                if (firstRow == toRow) {
                    int top = getViewTop(getChildAt(0));
                    if (top >= 0) {
                        // スクロール不要
                        return;
                    }
                    // Negative distance moves content down. Example: first child top -40 with
                    // spacing 8 gives -48, revealing the row at the top less scrollPaddingTop.
                    distance = offset - scrollPaddingTop;
                } else if (lastRow == toRow) {
                    int bottom = getViewBottom(getChildAt(getChildCount() - 1));
                    if (bottom <= getHeight()) {
                        // スクロール不要
                        return;
                    }
                    // The overflow below the view, plus scrollPaddingBottom, scrolls content up so
                    // the last row ends above the bottom margin.
                    distance = bottom - getHeight() + scrollPaddingBottom;
                } else {
                    return;
                }
            } else {
                int dif = firstRow - toRow;

                // ヘッダ部分から飛ぶ場合のズレを計算
                if (this.isHeaderRow(firstRow)) {
                    for (int i = firstRow; i <= getNumOfHeaders(); i++) {
                        headerOffset += this.getChildHeight() - this.getHeaderHeight(i - 1);
                    }
                    headerOffset -= verticalSpacing;
                }

                if (toRow < firstRow) { // 上方に飛ぶ
                    distance = -(dif * getChildHeight()) - headerOffset + offset - scrollPaddingTop;
                } else {
                    // Space above the last row slot, so a target below the view lands at the
                    // bottom minus scrollPaddingBottom instead of at the top.
                    int originHeight = getHeight() - getChildHeight() - scrollPaddingBottom;
                    distance = -(dif * getChildHeight()) - headerOffset + offset - originHeight;
                }
            }
            if (distance != 0) {
                smoothScrollBy(distance, 700);
            }
        }
    }

    /**
     * Smoothly scroll by distance pixels over duration milliseconds.
     *
     * @param distance
     *            - distance to scroll in pixels.
     * @param duration
     *            - duration of the scrolling animation in milliseconds
     */
    public void smoothScrollBy(int distance, int duration) {
        if (flingRunnable == null) {
            flingRunnable = new FlingRunnable();
        }

        // Release the pressed state when smooth scrolling starts.
        setPressed(false);
        View motionView = getChildAt(pressedItemPosition - firstPosition);
        if (motionView != null) {
            motionView.setPressed(false);
        }

        int firstPos = this.firstPosition;
        final int childCount = getChildCount();
        final int lastPos = firstPos + childCount - 1;

        final int topLimit = getPaddingTopWithVspacing();

        final int childTop = this.verticalSpacing + this.itemHeight;

        if (distance == 0 || itemCount == 0 || childCount == 0 || (firstPos == 0 && getChildAt(0).getTop() == topLimit && distance > 0)
                || (lastPos == itemCount - 1 && getChildAt(childCount - 1).getBottom() == childTop && distance < 0)) {
            flingRunnable.endFling();
        } else {
            flingRunnable.startScrollBy(distance, duration);
        }
    }

    /**
     * Ends the motion (snapping in scroll-fit mode) and forces the idle touch mode even without a
     * FlingRunnable.
     */
    private void stopFling() {
        if (flingRunnable != null) {
            flingRunnable.endFling();
        }
        touchMode = TOUCH_MODE_REST;
    }

    /**
     * Registered on the adapter, and through the header wrapper also on the wrapped adapter, so
     * both header and data changes arrive here.
     */
    private class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            dataChanged = true;

            // previousItemCount is updated only when the count really changes, so it keeps the
            // last different count for layoutChildren's append or prepend choice.
            if (itemCount != adapter.getCount()) {
                previousItemCount = itemCount;
                itemCount = adapter.getCount();
            }

            stopFling();

            // 空の表示を管理する
            Adapter adapter = AcGridView.this.getAdapter();
            if (emptyView != null) {
                boolean empty = ((adapter == null || adapter.isEmpty()));
                updateEmptyViewVisibility(empty);
            }

            measureHeaderViews();

            // 高さは内容によって変化するのでキャッシュをクリアする
            cachedLowerLimit = Integer.MIN_VALUE;

            // データ数が変化するのでスクロールの位置上限も変化する。
            int listLimitOfListTop = getLowerLimitOfListTop();
            if (scrollOffset >= 0) {
                scrollOffset = 0;
            } else if (scrollOffset <= listLimitOfListTop) {
                scrollOffset = listLimitOfListTop;
            }

            // Lays out immediately instead of waiting for a layout pass, after clamping the offset
            // to the new limit. Example: a limit moving from -800 to -200 pulls an offset of -600
            // up to -200 before the rebuild.
            layoutChildren();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Nothing to do.
        }
    }

    /**
     * True when nothing is attached, or when every item is attached and sits inside the padding.
     * OVER_SCROLL_IF_CONTENT_SCROLLS uses it so edge effects appear only when the content can
     * scroll.
     */
    private boolean areChildrenWithinBounds() {
        final int count = getChildCount();
        if (count == 0) {
            return true;
        }
        if (count != itemCount) {
            return false;
        }
        return getChildAt(0).getTop() >= getPaddingTop() &&
                getChildAt(count - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    /**
     * Each effect is drawn between save and restoreToCount so its transforms do not leak. The
     * bottom effect is translated and rotated 180 degrees so the top-oriented glow appears upside
     * down at the bottom edge. A true result from draw means the effect is still animating, so
     * another frame is requested.
     */
    private void drawEdgeEffects(Canvas canvas) {
        if (topEdgeEffect != null) {

            if (!topEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                topEdgeEffect.setSize(getWidth(), getHeight());
                if (topEdgeEffect.draw(canvas)) {
                    invalidate();
                }
                canvas.restoreToCount(restoreCount);
            }

            if (!bottomEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight();
                canvas.translate(-width, height);
                canvas.rotate(180, width, 0);
                bottomEdgeEffect.setSize(width, height);
                if (bottomEdgeEffect.draw(canvas)) {
                    invalidate();
                }
                canvas.restoreToCount(restoreCount);
            }

        }
    }

    /**
     * Drawn over the children, inside the bounds last set for the pressed child.
     */
    private void drawSelector(Canvas canvas) {
        if (this.selector != null && !selectionBounds.isEmpty()) {
            final Drawable selector = this.selector;
            selector.setBounds(selectionBounds);
            selector.draw(canvas);
        }
    }

    /**
     * Removes and returns the view parked for exactly this position, or null. Views parked under
     * other positions stay cached until resetState clears them.
     */
    private View getRecycledView(int position) {
        if (this.recycledViews.size() == 0) {
            return null;
        } else {
            return this.recycledViews.remove(position);
        }
    }

    private void setSelectionBounds(int left, int top, int right, int bottom) {
        selectionBounds.set(left, top, right, bottom);
    }

    /**
     * The tracker is recycled here, and a new one is obtained only on the next down event. The
     * float velocity is truncated to int.
     */
    private void startFling(float velocityY) {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (this.flingRunnable == null) {
            this.flingRunnable = new FlingRunnable();
        }
        flingRunnable.startFlingBy((int) velocityY);
    }

    /**
     * Removes the child views that have moved off screen and keeps them for reuse.
     *
     * @param offset
     */
    private void recycleOffscreenViews(int offset) {
        int count = getChildCount();

        // cache top view
        if (count > 1) {
            View motionPosition = getChildAt(0);
            while (motionPosition != null && getViewBottom(motionPosition) + offset < 0) {
                this.removeViewInLayout(motionPosition);
                count--;
                this.recycledViews.put(firstPosition, motionPosition);
                firstPosition++;
                motionPosition = count >= 1 ? getChildAt(0) : null;
            }
        }

        // cache bottom view
        if (count > 1) {
            View motionPosition = getChildAt(count - 1);
            while (motionPosition != null && getViewTop(motionPosition) + offset > getHeight()) {
                this.removeViewInLayout(motionPosition);
                count--;
                this.recycledViews.put(lastPosition, motionPosition);
                lastPosition--;
                motionPosition = count > 1 ? getChildAt(count - 1) : null;
            }
        }
    }

    /**
     * Before any child exists a layout change needs no reset, so setters only store their value.
     */
    private void resetAndRelayout() {
        if (getChildCount() > 0) {
            this.resetState();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Returns to an empty, top-of-list state: no children, the empty range 0 to -1, zero offset,
     * no cached limit or recycled views, and no pending data change.
     */
    void resetState() {
        this.removeAllViewsInLayout();
        this.firstPosition = 0;
        this.lastPosition = -1;
        this.scrollOffset = 0;
        this.cachedLowerLimit = Integer.MIN_VALUE;
        this.recycledViews.clear();
        this.dataChanged = false;
        this.invalidate();
    }

    /**
     * With header views present, the adapter is wrapped so headers take full rows ahead of the
     * items; the column count is passed only when above 1, the wrapper's default. The observer
     * moves from the old adapter to the new one, and previousItemCount -1 makes the first rebuild
     * fill downward.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter adapterToUse = adapter;
        if (this.headerViews.size() > 0) {
            HeaderViewGridAdapter headerAdapter = new HeaderViewGridAdapter(this.headerViews, adapterToUse);
            int numColumns = this.getNumOfColumns();
            if (numColumns > 1) {
                headerAdapter.setNumColumns(numColumns);
            }
            adapterToUse = headerAdapter;
        }

        if (this.adapter != null && this.dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }

        this.resetState();

        this.adapter = adapterToUse;
        if (this.adapter != null) {
            this.dataSetObserver = new AdapterDataSetObserver();
            this.adapter.registerDataSetObserver(dataSetObserver);
            this.previousItemCount = -1;
            this.itemCount = adapterToUse.getCount();
        }

        if (this.emptyView != null) {
            this.updateEmptyViewVisibility(adapterToUse == null || adapterToUse.isEmpty());
        }

        // refresh lower limit
        this.cachedLowerLimit = Integer.MIN_VALUE;

        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Applies visibility at once from the current adapter; a null adapter counts as empty.
     */
    @Override
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        final Adapter adapter = this.getAdapter();
        boolean empty = (adapter == null || adapter.isEmpty());
        updateEmptyViewVisibility(empty);
    }

    /**
     * With an empty view, an empty adapter shows it and hides the grid as GONE. A pending data
     * change is applied by calling onLayout directly, hence the WrongCall suppression, since a
     * GONE view gets no layout pass from its parent.
     */
    @SuppressLint("WrongCall")
    private void updateEmptyViewVisibility(boolean empty) {

        if (empty) {
            if (emptyView != null) {
                this.emptyView.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }

            // 必要に応じて更新する
            if (dataChanged) {
                onLayout(false, getLeft(), getTop(), getRight(), getBottom());
            }

        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        }

    }

    /**
     * Change the selected row to the specified position. The viewport will scroll as necessary to
     * display the selected position near the top of the viewport.
     * 
     * @param position
     *            The position of the row that should be selected.
     */
    @Override
    public void setSelection(int position) {
        if (isUsingHeaderAdapter() && getHeaderAreaHeight() == 0) {
            pendingSelection = addHeaderOffset(position);
        } else {
            scrollToRowOffset(position);
        }
    }

    public void setSelector(int resID) {
        setSelector(ContextCompat.getDrawable(getContext(), resID));
    }

    /**
     * Detaches the old drawable's callback before taking the new one. sel must be non-null, since
     * its callback is set unconditionally, and its callback to this view lets it invalidate the
     * grid, which verifyDrawable accepts.
     */
    public void setSelector(Drawable sel) {
        if (selector != null) {
            selector.setCallback(null);
            unscheduleDrawable(selector);
        }
        this.selector = sel;
        sel.setCallback(this);
        updateSelectorState();
    }

    /**
     * Both edge effects are created together for any mode but OVER_SCROLL_NEVER and discarded
     * together for it.
     */
    @Override
    public void setOverScrollMode(int mode) {
        if (mode != OVER_SCROLL_NEVER) {
            if (topEdgeEffect == null) {
                Context context = getContext();
                topEdgeEffect = new EdgeEffect(context);
                bottomEdgeEffect = new EdgeEffect(context);
            }
        } else {
            topEdgeEffect = null;
            bottomEdgeEffect = null;
        }
        super.setOverScrollMode(mode);
    }

    /**
     * Changes take effect through resetAndRelayout, which also scrolls back to the top.
     */
    public void setHorizontalSpacing(int spacing) {
        this.horizontalSpacing = spacing;
        resetAndRelayout();
    }

    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
        resetAndRelayout();
    }

    public void setNumOfColumns(int num) {
        this.numColumns = num;
        resetAndRelayout();
    }

    /**
     * Toggling changes the content height by getFooterHeight(), so the limit cache is cleared and
     * the offset clamped to the new range before the next layout.
     */
    public void setScrollBottomAdjust(boolean enabled) {
        this.scrollBottomAdjustEnabled = enabled;
        this.cachedLowerLimit = Integer.MIN_VALUE;
        int lowerLimitOfListTop = getLowerLimitOfListTop();
        if (scrollOffset >= 0) {
            scrollOffset = 0;
        } else if (scrollOffset <= lowerLimitOfListTop) {
            scrollOffset = lowerLimitOfListTop;
        }
        requestLayout();
    }

    /**
     * When enabled, every end of a fling or smooth scroll snaps to the nearest row through
     * snapToRow.
     */
    public void setScrollFitMode(boolean enabled) {
        this.scrollFitMode = enabled;
    }

    public void setScrollPaddingBottom(int padding) {
        this.scrollPaddingBottom = padding;
    }

    public void setScrollPaddingTop(int padding) {
        this.scrollPaddingTop = padding;
    }

    /**
     * Wraps a ListAdapter so each header takes a full grid row. The header view sits at column 0,
     * followed by numColumns - 1 invisible fillers of the same height, and wrapped items follow,
     * shifted by headers * numColumns positions. Observers are registered both on its own
     * observable, for header and column changes, and on the wrapped adapter.
     */
    private static class HeaderViewGridAdapter implements WrapperListAdapter, Filterable {

        /**
         * Type reported for each header view at column 0 and for positions past the wrapped data.
         */
        private static final int HEADER_VIEW_TYPE = -2;

        ArrayList<FixedViewInfo> headerInfos;

        /**
         * Computed once in the constructor from the header list's selectable flags.
         */
        boolean headersAllEnabled;

        final private ListAdapter wrappedAdapter;
        private final boolean filterable;

        private final DataSetObservable dataSetObservable = new DataSetObservable();

        private int numColumns = 1;

        public HeaderViewGridAdapter(ArrayList<FixedViewInfo> headerViewInfos, ListAdapter adapter) {
            this.wrappedAdapter = adapter;
            this.filterable = (adapter instanceof Filterable);

            if (headerViewInfos == null) {
                throw new IllegalArgumentException("headerViewInfos cannot be null");
            }
            // Keeps the list reference itself, so getHeaderCount follows later changes to the list
            // passed in.
            this.headerInfos = headerViewInfos;
            this.headersAllEnabled = areHeadersEnabled(headerViewInfos);
        }

        /**
         * An empty or null list counts as all enabled.
         */
        private boolean areHeadersEnabled(ArrayList<FixedViewInfo> infos) {
            if (infos != null) {
                for (FixedViewInfo info : infos) {
                    if (!info.selectable) {
                        return false;
                    }
                }
            }
            return true;
        }

        public boolean areAllItemsEnabled() {
            if (this.wrappedAdapter != null) {
                return this.headersAllEnabled && this.wrappedAdapter.areAllItemsEnabled();
            }
            return true;
        }

        /**
         * Example: 2 headers times 3 columns plus 10 items gives 16.
         */
        public int getCount() {
            // 宣言された header の数に加え、 HeaderViewGridAdapter 宣言側の列数を加算していく
            if (this.wrappedAdapter != null) {
                return ((getHeaderCount() * numColumns) + this.wrappedAdapter.getCount());
            } else {
                return getHeaderCount() * numColumns;
            }
        }

        /**
         * Without a Filterable wrapped adapter there is no filter, and null is returned.
         */
        public Filter getFilter() {
            if (filterable) {
                return ((Filterable) wrappedAdapter).getFilter();
            }
            return null;
        }

        /**
         * Header slot at column 0 returns that header's data, and filler slots return null. Later
         * positions are shifted into the wrapped adapter, e.g. with 2 headers and 3 columns
         * position 7 becomes 1. A position past the data throws, naming the original position.
         */
        public Object getItem(int position) {
            int numHeadersAndPlaceHolders = getHeaderCount() * numColumns;

            // position < numHeadersAndPlaceHolders の場合、そのビューは header の一部というだけです
            if (position < numHeadersAndPlaceHolders) {
                if (position % numColumns == 0) {
                    return this.headerInfos.get(position / numColumns).data;
                } else {
                    return null;
                }
            }

            // 先行する per-column Header 分を除いた position index
            position -= numHeadersAndPlaceHolders;

            // Adapter-backed views
            if (this.wrappedAdapter != null && position < this.wrappedAdapter.getCount()) {
                return this.wrappedAdapter.getItem(position);
            } else {
                throw new ArrayIndexOutOfBoundsException(position + numHeadersAndPlaceHolders);
            }
        }

        /**
         * Header, filler and out-of-range positions all give -1.
         */
        public long getItemId(int position) {
            int numHeadersAndPlaceHolders = getHeaderCount() * numColumns;
            if (this.wrappedAdapter != null && position >= numHeadersAndPlaceHolders) {
                int adjPosition = position - numHeadersAndPlaceHolders;
                if (adjPosition < this.wrappedAdapter.getCount()) {
                    return this.wrappedAdapter.getItemId(adjPosition);
                }
            }

            return -1;
        }

        /**
         * Fillers get the type just past the wrapped adapter's own types, which is why
         * getViewTypeCount adds one. Example: a wrapped adapter with types 0 and 1 gives fillers
         * type 2. Header views fall through to HEADER_VIEW_TYPE.
         */
        public int getItemViewType(int position) {
            int numHeadersAndPlaceHolders = getHeaderCount() * numColumns;

            if (position < numHeadersAndPlaceHolders && position % numColumns != 0) {
                if (this.wrappedAdapter != null) {
                    return this.wrappedAdapter.getViewTypeCount();
                } else {
                    return 1;
                }
            }
            if (this.wrappedAdapter != null && position >= numHeadersAndPlaceHolders) {
                int adjPosition = position - numHeadersAndPlaceHolders;
                if (adjPosition < this.wrappedAdapter.getCount()) {
                    return this.wrappedAdapter.getItemViewType(adjPosition);
                }
            }

            return HEADER_VIEW_TYPE;
        }

        /**
         * Header views are returned as stored. Fillers reuse convertView or a new plain View, made
         * invisible and at least as tall as their header so the row keeps the header's height.
         * Positions past the data throw.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int numHeadersAndPlaceHolders = getHeaderCount() * numColumns;

            if (position < numHeadersAndPlaceHolders) {
                View headerViewContainer = this.headerInfos.get(position / numColumns).view;
                if (position % numColumns == 0) {
                    return headerViewContainer;
                } else {
                    if (convertView == null) {
                        convertView = new View(parent.getContext());
                    }
                    convertView.setVisibility(View.INVISIBLE);
                    convertView.setMinimumHeight(headerViewContainer.getMeasuredHeight());
                    return convertView;
                }
            }

            // Adapter-backed views
            position -= numHeadersAndPlaceHolders;
            if (this.wrappedAdapter != null && position < this.wrappedAdapter.getCount()) {
                return this.wrappedAdapter.getView(position, convertView, parent);
            } else {
                throw new ArrayIndexOutOfBoundsException(position + numHeadersAndPlaceHolders);
            }
        }

        /**
         * One extra type for fillers; 2 when there is no wrapped adapter.
         */
        public int getViewTypeCount() {
            if (this.wrappedAdapter != null) {
                return this.wrappedAdapter.getViewTypeCount() + 1;
            } else {
                return 2; // with PLACEHOLDER
            }
        }

        public ListAdapter getWrappedAdapter() {
            return this.wrappedAdapter;
        }

        public boolean hasStableIds() {
            if (this.wrappedAdapter != null) {
                return this.wrappedAdapter.hasStableIds();
            }
            return false;
        }

        /**
         * If wrapped adapter is empty and header list is empty then this adapter is empty.
         */
        public boolean isEmpty() {
            // Empty only when there are no headers and no wrapped items.
            return (this.wrappedAdapter == null || this.wrappedAdapter.isEmpty())
                    && (getHeaderCount() == 0);
        }

        /**
         * Headers follow their selectable flag and fillers are never enabled; data positions ask
         * the wrapped adapter, and positions past the data throw.
         */
        public boolean isEnabled(int position) {
            int numHeadersAndPlaceHolders = getHeaderCount() * numColumns;

            if (position < numHeadersAndPlaceHolders) {
                if (position % numColumns == 0) {
                    return this.headerInfos.get(position / numColumns).selectable;
                } else {
                    return false;
                }
            }

            // Adapter-backed views
            position -= numHeadersAndPlaceHolders;
            if (this.wrappedAdapter != null && position < this.wrappedAdapter.getCount()) {
                return this.wrappedAdapter.isEnabled(position);
            } else {
                throw new ArrayIndexOutOfBoundsException(position + numHeadersAndPlaceHolders);
            }
        }

        /**
         * Notifies observers registered through registerDataSetObserver, which the grid's observer
         * is.
         */
        public void notifyHeadersChanged() {
            this.dataSetObservable.notifyChanged();
        }

        /**
         * The observer goes on both lists, so it hears header changes and wrapped-data changes
         * alike; unregisterDataSetObserver removes it from both.
         */
        public void registerDataSetObserver(DataSetObserver observer) {
            this.dataSetObservable.registerObserver(observer);
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        /**
         * Rejects counts below 1. Notifies only on a real change, since every position calculation
         * depends on numColumns.
         */
        public void setNumColumns(int num) {
            if (num < 1) {
                throw new IllegalArgumentException("Number of columns must be 1 or more");
            }
            if (this.numColumns != num) {
                this.numColumns = num;
                notifyHeadersChanged();
            }
        }

        /**
         * Size of the shared header list.
         */
        public int getHeaderCount() {
            return this.headerInfos.size();
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.dataSetObservable.unregisterObserver(observer);
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * One header row: its view, the item data reported for it and whether it can be clicked.
     */
    private static class FixedViewInfo {
        /** The view to add to the list */
        public ViewGroup view;
        /** The data backing the view. This is returned from {@link ListAdapter#getItem(int)}. */
        public Object data;
        /** <code>true</code> if the fixed view should be selectable in the list */
        public boolean selectable;
    }

    /**
     * Runs after the tap timeout. If the finger is still down and has not dragged, the mode
     * becomes TAP and the child under the finger and the grid show the pressed state with the
     * selector around the child. Disabled positions, focusable children and pending data changes
     * skip the press.
     */
    private final class CheckForTap implements Runnable {

        @Override
        public void run() {
            if (touchMode == TOUCH_MODE_DOWN) {

                touchMode = TOUCH_MODE_TAP;
                final View child = getChildAt(pressedItemPosition - firstPosition);

                if (adapter != null && !AcGridView.this.dataChanged
                        && AcGridView.this.adapter.isEnabled(pressedItemPosition)) {
                    if (child != null && !child.hasFocusable()) {
                        child.setPressed(true);
                        setPressed(true);
                        setPressedItemBounds(pressedItemPosition, child);
                        refreshDrawableState();
                        AcGridView.this.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Drives an OverScroller and turns each frame's change in Y into a scrollListBy delta. The
     * scroller works between 0 and Integer.MAX_VALUE, so startY begins at 0 for motion that
     * increases Y and at Integer.MAX_VALUE for motion that decreases it.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller;
        private int startY;

        FlingRunnable() {
            scroller = new OverScroller(getContext());
        }

        /**
         * If overscroll effects apply, the scroller's current speed is absorbed by the edge that
         * was hit: the top one for a positive delta, which moves content down, and the bottom one
         * otherwise. Without effects the mode returns to rest.
         */
        void absorbEdge(int velocity) {
            final int overscrollMode = getOverScrollMode();
            if (overscrollMode == OVER_SCROLL_ALWAYS ||
                overscrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS &&
                    !areChildrenWithinBounds()) {
                int currVelocity = (int) scroller.getCurrVelocity();
                if (velocity > 0) {
                    topEdgeEffect.onAbsorb(currVelocity);
                } else {
                    bottomEdgeEffect.onAbsorb(currVelocity);
                }
            } else {
                touchMode = TOUCH_MODE_REST;
            }
            invalidate();
            post(this);
        }
    
        /**
         * Stops motion, then in scroll-fit mode starts the snap to the nearest row.
         */
        void endFling() {
            cancelFling();
            if (scrollFitMode) {
                snapToRow();
            }
        }

        /**
         * Removes every pending frame and velocity check, aborts the scroller, and leaves the
         * touch mode idle.
         */
        void cancelFling() {
            touchMode = TOUCH_MODE_REST;
            removeCallbacks(this);
            removeCallbacks(velocityCheckRunnable);
            scroller.abortAnimation();
        }

        /**
         * The tracker reports positive velocity for a downward finger, while a frame's delta is
         * startY - y, so the sign is flipped. Example: a finger fling upward at -2000 px/s becomes
         * +2000 from startY 0; Y rises, the deltas are negative, and the content keeps moving up.
         */
        void startFlingBy(int velocityY) {
            velocityY = -velocityY;
            startY = velocityY < 0 ? Integer.MAX_VALUE : 0;
            scroller.fling(0, startY, 0, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            touchMode = TOUCH_MODE_FLINGING;
            post(this);
        }

        /**
         * Scrolls exactly distance pixels over duration ms; a positive distance gives negative
         * deltas, which move content up.
         */
        void startScrollBy(int distance, int duration) {
            startY = distance < 0 ? Integer.MAX_VALUE : 0;
            scroller.startScroll(0, startY, 0, distance, duration);
            touchMode = TOUCH_MODE_FLINGING;
            post(this);
        }

        /**
         * Reads the touch velocity, capped at maxFlingVelocity, every 40 ms. Once it drops below
         * 0.5 px/s, motion ends and the mode returns to scrolling.
         */
        private final Runnable velocityCheckRunnable = new Runnable() {
            @Override
            public void run() {
                final VelocityTracker velocityTracker = AcGridView.this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float yVelocity = -velocityTracker.getYVelocity(0);
                if (Math.abs(yVelocity) >= 0.5f) {
                    AcGridView.this.postDelayed(this, 40);
                } else {
                    endFling();
                    touchMode = TOUCH_MODE_SCROLL;
                }
            }
        };

        @Override
        public void run() {
            // Frames continue only while flinging, or while scrolling with the scroller
            // unfinished; any other mode ends the motion.
            switch (touchMode) {
                case TOUCH_MODE_FLINGING: {
                    break;
                }

                case TOUCH_MODE_SCROLL: {
                    if (scroller.isFinished()) {
                        return;
                    }
                    break;
                }

                default: {
                    endFling();
                    return;
                }
            }

            // A pending data change is applied before stepping so that positions and limits match
            // the new data.
            if (dataChanged) {
                layoutChildren();
            }

            if (itemCount == 0 || getChildCount() == 0) {
                endFling();
                return;
            }

            boolean more = scroller.computeScrollOffset();
            final int y = scroller.getCurrY();

            // offsetToLimit keeps the offset before the step, so adding delta later gives the
            // unclamped value.
            int delta = startY - y;
            int offsetToLimit = scrollOffset;

            boolean atEnd = scrollListBy(delta);

            // The scroller is still moving but the list hit a limit. If the unclamped offset is
            // not exactly a limit, the step overshot it, so the edge absorbs the speed and the
            // motion ends. Example: scrollOffset -30 with delta +50 gives +20 unclamped, clamped
            // to 0, so the top edge absorbs.
            if (more && atEnd && delta != 0) {
                offsetToLimit += delta;
                if (offsetToLimit != 0 && offsetToLimit != AcGridView.this.getLowerLimitOfListTop()) {
                    absorbEdge(delta);
                    endFling();
                }
            }

            // startY advances to the current Y so the next delta covers only the next frame.
            if (more && !atEnd) {
                invalidate();
                startY = y;
                post(this);
            } else {
                endFling();
            }
        }
    }

    /**
     * Aligns the list to a row after motion ends. If more than half of the first row has scrolled
     * off the top, it scrolls to the next row; otherwise back to this one. Example: pitch 128 and
     * offset -70 < -64 give the next row, while -50 keeps the current row.
     */
    private void snapToRow() {
        View firstChildView = getChildAt(0);
        if (firstChildView == null) {
            return;
        }

        int offset = getViewTop(firstChildView);

        // On the first item row the slot top includes the top padding adjustment, which is removed
        // so that a row at rest measures 0.
        if (getRowForPosition(firstPosition) == ((isUsingHeaderAdapter()) ? getNumOfHeaders() + 1 : 1)) {
            offset -= getPaddingTopWithVspacing();
        }
        if (offset == 0) {
            return;
        }

        int firstChildHeight = isHeaderView(firstChildView) ? getHeaderHeight(getRowForPosition(firstPosition) - 1) : getChildHeight();
        // scrollToRowTop expects a wrapped-adapter index, so the header slots are removed first;
        // adding numColumns selects the next row.
        int handlePosition = isUsingHeaderAdapter() ? removeHeaderOffset(firstPosition) : firstPosition;

        if (offset < -(firstChildHeight / 2)) {
            this.scrollToRowTop(handlePosition + getNumOfColumns());
        } else {
            this.scrollToRowTop(handlePosition);
        }
    }

    /**
     * Accepts the selector as one of this view's drawables so its invalidations and animations are
     * handled here.
     */
    @Override
    public boolean verifyDrawable(Drawable drawable) {
        return this.selector == drawable || super.verifyDrawable(drawable);
    }
}
