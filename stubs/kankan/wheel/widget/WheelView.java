/*
 * Stand-in for the kankan wheel widget (not served here): a small working replacement written from
 * this app's calls. It shows the adapter's visible items around the current one; a change of the
 * current item tells the changing listeners the old and new index; a vertical drag moves by whole
 * items between onScrollingStarted and onScrollingFinished, and so does an animated change.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private float dragStartY;
    private int dragStartItem;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        adapter = viewAdapter;
        showItems();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index outside the items, or the current one, changes nothing. */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        if (animated) {
            notifyScrolling(true);
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        if (animated) {
            notifyScrolling(false);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyScrolling(boolean started) {
        for (OnWheelScrollListener listener : scrollingListeners) {
            if (started) {
                listener.onScrollingStarted(this);
            } else {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void showItems() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, currentItem - visibleItems / 2);
        int last = Math.min(adapter.getItemsCount(), first + visibleItems);
        for (int i = first; i < last; i++) {
            addView(adapter.getItem(i, this));
            getChildAt(getChildCount() - 1).setAlpha(i == currentItem ? 1f : 0.5f);
        }
    }

    /** Dragging up by one item's height moves on to the next item. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    notifyScrolling(true);
                }
                int itemHeight = Math.max(1, getHeight() / visibleItems);
                int target = dragStartItem + Math.round((dragStartY - event.getY()) / itemHeight);
                setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, target)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    notifyScrolling(false);
                }
                return true;
            default:
                return true;
        }
    }
}
