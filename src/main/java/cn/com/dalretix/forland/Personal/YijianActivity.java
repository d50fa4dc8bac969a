package cn.com.dalretix.forland.Personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

/**
 * Feedback page opened from AboutOrHelpActivity. The app has no feedback request, so the page
 * only tells the user that online feedback is not offered; the back image closes it.
 */
public class YijianActivity extends Activity {
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yijian);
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
        title.setText("意见反馈");
    }
}
