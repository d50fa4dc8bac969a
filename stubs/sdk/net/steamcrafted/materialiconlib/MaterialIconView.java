// Stand-in for MaterialIconView (net.steamcrafted.materialiconlib), an icon view from a library
// that is not served here. The app only finds it in layouts and sets click listeners, so it is a
// plain ImageView under that name.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
