/*
 * Empty FragmentActivity subclass that adds nothing to its parent.
 */
package cn.com.dalretix.forland.ShopingCart;

import android.support.v4.app.FragmentActivity;

public class ShopFragment extends FragmentActivity {
}
