/*
 * Draws a picker wheel from a WheelViewAdapter without attaching child views. Item views are
 * requested from the adapter, cached by index and drawn onto the canvas row by row around
 * currentItem, shifted by scrollingOffset. Drags, Scroller flings and the final justify all turn
 * into pixel deltas for doScroll, the only place that moves currentItem and tells the listeners.
 * The adapter's observer drops the cached views and row height so the next layout and draw rebuild
 * them. Until setViewAdapter is called the wheel draws nothing and ignores touches.
 */
package widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import adapters.WheelViewAdapter;

/**
 * Numeric wheel view: shows visibleItems rows of the adapter around the current item, which sits
 * in the middle between two lines. Dragging or flinging vertically moves the current item and
 * notifies the changing listeners.
 */
public class WheelView extends View {

    /**
     * Used when setVisibleItems is never called. The measured height is then five row heights plus
     * padding.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Duration in milliseconds of the animation that settles the nearest row onto the centre.
     */
    private static final int JUSTIFY_DURATION = 200;
    // items away from the centre are covered by this half-transparent white
    private static final int SHADOW_COLOR = 0xAAFFFFFF;
    private static final int LINE_COLOR = 0xFFC2C6D2;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Index of the row between the two lines. It stays within 0 to count-1 through doScroll and is
     * reset to 0 by setViewAdapter.
     */
    private int currentItem = 0;
    /**
     * Cached height of row 0. A value of 0 means it has not been measured yet, or the data changed
     * and it must be measured again.
     */
    private int itemHeight = 0;
    // pixel offset of the current item from the centre while scrolling
    private int scrollingOffset = 0;

    private final List<OnWheelChangedListener> changingListeners =
            new ArrayList<OnWheelChangedListener>();

    // parent passed to the adapter; item views are drawn by this view, never attached
    private final LinearLayout itemsLayout;
    /**
     * Cache of item views by adapter index. onDraw replaces it with only the rows near
     * currentItem.
     */
    private SparseArray<View> itemViews = new SparseArray<View>();

    private final Scroller scroller;
    /**
     * Last Scroller y that was already applied, so each frame passes only the difference to
     * doScroll.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    /**
     * While true, computeScroll does nothing, so a running scroll animation cannot fight the
     * finger.
     */
    private boolean touching = false;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final Paint shadowPaint = new Paint();
    private final Paint linePaint = new Paint();

    /**
     * On any data change the cached height and views are dropped, so a new item layout or count is
     * measured and drawn fresh.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemHeight = 0;
            itemViews.clear();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is handled the same as a changed one.
            onChanged();
        }
    };

    /**
     * This is the only constructor, the one used when the view is inflated from a layout with
     * attributes.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        shadowPaint.setColor(SHADOW_COLOR);
        linePaint.setColor(LINE_COLOR);
        // The lines are 2dp thick. For example, with density 3 they are 6 pixels thick.
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the observer from the old adapter to the new one. It resets the position to row 0
     * directly, without calling the listeners, and stops any fling.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        currentItem = 0;
        dataObserver.onChanged();
    }

    /**
     * Changes how many rows fit. Both the measured height and the range of rows drawn follow this
     * value.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Listeners are called only when the index actually changes, with the old and new index. A
     * jump over several rows gives a single call.
     */
    private void setCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    /**
     * Measures row 0 unconstrained and takes its height for every row, so all rows are assumed to
     * be as tall as the first. If that is still 0, the height is split evenly. For example, 500 px
     * over 5 rows gives 100.
     */
    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View item = getItemView(0);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
        }
        if (itemHeight == 0) {
            return getHeight() / Math.max(1, visibleItems);
        }
        return itemHeight;
    }

    /**
     * Views made here get no convert view. They are reused later only through onDraw's spare list.
     */
    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            view = viewAdapter.getItem(index, null, itemsLayout);
            itemViews.put(index, view);
        }
        return view;
    }

    /**
     * Without a width limit, every item is measured to find the widest, which costs one measure
     * per row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = 0;
            for (int i = 0; i < getItemsCount(); i++) {
                View item = getItemView(i);
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, item.getMeasuredWidth());
            }
            width += getPaddingLeft() + getPaddingRight();
        }
        // For example, 40 px rows, 5 visible and no padding ask for 200 px. resolveSize then
        // clamps this to an exact or at-most height from the parent.
        int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int height = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The current row is centred. For example, a 200 px view with 40 px rows gives centerTop
        // 80.
        int centerTop = (getHeight() - height) / 2;
        // One extra row is drawn on each side, so rows sliding in during a scroll are already
        // drawn. With 5 visible rows, half is 3, so indices currentItem-3 to currentItem+3 are
        // kept.
        int half = visibleItems / 2 + 1;

        // keep the views of the rows on screen, hand the others back as convert views
        SparseArray<View> visible = new SparseArray<View>();
        List<View> spare = new ArrayList<View>();
        for (int i = 0; i < itemViews.size(); i++) {
            int index = itemViews.keyAt(i);
            // Views outside that window become convert views for rows that scrolled in.
            if (index < currentItem - half || index > currentItem + half) {
                spare.add(itemViews.valueAt(i));
            } else {
                visible.put(index, itemViews.valueAt(i));
            }
        }
        for (int index = Math.max(0, currentItem - half);
             index <= Math.min(count - 1, currentItem + half); index++) {
            View item = visible.get(index);
            if (item == null) {
                // A spare view is reused when one exists. Otherwise the adapter gets null and
                // builds a new view.
                View convert = spare.isEmpty() ? null : spare.remove(spare.size() - 1);
                item = viewAdapter.getItem(index, convert, itemsLayout);
                visible.put(index, item);
            }
            // Each row is forced to the content width and the common row height before drawing,
            // because it is never laid out by a parent.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, height);
            // For example, centerTop 80, row 5 with currentItem 4, height 40 and offset -10 gives
            // top 110.
            int top = centerTop + (index - currentItem) * height + scrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            item.draw(canvas);
            canvas.restore();
        }
        // Spare views that were not reused are dropped here, so the cache keeps only the drawn
        // window.
        itemViews = visible;

        // highlight the current row: dim the rest, lines above and below it
        canvas.drawRect(0, 0, getWidth(), centerTop, shadowPaint);
        canvas.drawRect(0, centerTop + height, getWidth(), getHeight(), shadowPaint);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
    }

    /**
     * Moves the items by delta pixels (positive = down, towards the first item); the current item
     * is whichever row ends up nearest the centre. The wheel stops at the first and last items.
     */
    private void doScroll(int delta) {
        // For example, with height 40, currentItem 4 and offset -10, a delta of -15 gives offset
        // -25. round(-0.625) is -1, so pos becomes 5 and the offset becomes -25 + 40 = 15. Row 5
        // is then 15 px below the centre.
        int count = getItemsCount();
        int height = getItemHeight();
        if (count == 0 || height == 0) {
            return;
        }
        scrollingOffset += delta;
        int pos = currentItem - Math.round((float) scrollingOffset / height);
        // The index is clamped, so a long fling stops at the ends instead of running past the
        // data.
        pos = Math.max(0, Math.min(count - 1, pos));
        scrollingOffset -= (currentItem - pos) * height;
        // At the first or last row, any pull beyond it is dropped and a running fling is stopped.
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        setCurrentItem(pos);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or empty lets the touch go to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the vertical drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The move is truncated to whole pixels. lastTouchY advances only by that whole
                // part, so the fraction carries over to the next move.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Velocity is in pixels per second and capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fling or justify starts the Scroller at y 0, so the applied position must
                // start there too.
                lastScrollY = 0;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The bounds are so wide that only doScroll's clamp at the first and last rows
                    // ends a fling early.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2,
                            Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    // A slow release settles onto the nearest row instead of flinging.
                    justify();
                }
                break;
        }
        return true;
    }

    /** Scrolls the nearest item back exactly to the centre. */
    private void justify() {
        // Animates by -scrollingOffset. For example, an offset of 15 scrolls -15 over 200 ms,
        // which brings the offset to exactly 0. With no offset nothing starts.
        lastScrollY = 0;
        if (scrollingOffset != 0) {
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Skipped during a drag, since ACTION_DOWN already stopped the Scroller.
        if (touching) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Only the change since the last frame is applied, because doScroll adds to
            // scrollingOffset.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                // When a fling ends between rows, justify starts one more short scroll. It ends at
                // offset 0, so the next call does nothing.
                justify();
            } else {
                invalidate();
            }
        } else if (scrollingOffset != 0) {
            // An idle Scroller with an offset left over, for example after a fling stopped by
            // forceFinished, still gets settled onto a row.
            justify();
        }
    }
}
