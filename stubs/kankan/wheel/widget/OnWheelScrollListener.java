/*
 * Stand-in for the kankan wheel widget (not served here): a small working replacement written from
 * this app's calls.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
