/*
 * Supplies wheel rows from an array, one row per element, each a centred single-line TextView
 * showing the element's toString. Both row methods reuse the given convertView when it is a
 * TextView, and otherwise build a new one with fixed colour, text size in sp and padding scaled
 * from dp. Observers are only kept in a list that is created on first registration.
 */
package widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import adapters.WheelViewAdapter;

/**
 * The simple Array wheel adapter: one centred TextView per array element.
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_SIZE = 18;  // sp
    private static final int PADDING = 10;    // dp

    private final Context context;
    private final T[] items;
    private List<DataSetObserver> observers;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indices, negative ones included, give null instead of throwing.
        if (index < 0 || index >= items.length) {
            return null;
        }
        // A TextView passed back in is reused and only its text changes; any other kind of view is
        // ignored and a new one is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        T item = items[index];
        // A null element shows as empty text, just like the empty item.
        view.setText(item == null ? "" : item.toString());
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on the first registration, so unregistering before that does
        // nothing.
        if (observers == null) {
            observers = new ArrayList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        view.setSingleLine(true);
        // dp to px: at density 2.0, 10 dp gives 20 px above and below; at 1.33 the cast truncates
        // 13.3 to 13.
        int padding = (int) (PADDING * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }
}
