/*
 * Callback that passes a city name chosen in a location popup back to its owner.
 */
package cn.com.dalretix.forland.ProductShow;

public interface OnGetChangeListener {
    void getChange(String city);
}
