/*
 * Shows the static About page in layout_about and sets its title; tapping the back image finishes
 * the activity and returns to the screen that opened it.
 */
package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

/**
 * About page opened from AboutOrHelpActivity: the app's logo, name and a short description; the
 * back image closes it.
 */
public class AboutActivity extends Activity {
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        // Views are looked up only after setContentView, because findViewById searches the layout
        // that call inflated.
        findbyid();
    }

    private void findbyid() {
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("关于我们");
    }
}
