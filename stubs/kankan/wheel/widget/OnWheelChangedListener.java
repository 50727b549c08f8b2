/*
 * Stand-in for the kankan wheel widget (not served here): a small working replacement written from
 * this app's calls.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
