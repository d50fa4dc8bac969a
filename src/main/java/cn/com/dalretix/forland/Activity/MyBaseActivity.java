/*
 * Empty abstract base for plain Activity subclasses.
 */
package cn.com.dalretix.forland.Activity;

import android.app.Activity;

public abstract class MyBaseActivity extends Activity {

}
