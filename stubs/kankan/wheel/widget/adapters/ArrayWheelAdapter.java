/*
 * Stand-in for the kankan wheel widget (not served here): a small working replacement written from
 * this app's calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int itemResource;
    private int itemTextResource;
    private Integer textColor;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResourceId) {
        itemResource = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        itemTextResource = itemTextResourceId;
    }

    /** Applies to the items made from now on. */
    public void setTextColor(int color) {
        textColor = color;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public String getItemText(int index) {
        return items[index].toString();
    }

    /** Inflates the item layout and puts the item's text, in the text colour if one is set, in its text view. */
    public View getItem(int index, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = (TextView) view.findViewById(itemTextResource);
        text.setText(getItemText(index));
        if (textColor != null) {
            text.setTextColor(textColor);
        }
        return view;
    }
}
