/*
 * Contract through which a wheel view gets its item count, item views built or recycled from
 * convertView, an empty-slot view, and data-change observers.
 */
package adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

  int getItemsCount();


  View getItem(int index, View convertView, ViewGroup parent);


  View getEmptyItem(View convertView, ViewGroup parent);


  void registerDataSetObserver(DataSetObserver observer);


  void unregisterDataSetObserver(DataSetObserver observer);
}
