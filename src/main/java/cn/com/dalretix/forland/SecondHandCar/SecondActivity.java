/*
 * Menu screen for used vehicles that opens SecondhandcarActivity, ReleaseSecondCarActivity or
 * ExchangeActivity, depending on which of its three rows is tapped. The back image closes it. It
 * sets its own title and checks the network when created.
 */
package cn.com.dalretix.forland.SecondHandCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.CommonControl.NetClass;
import cn.com.dalretix.forland.R;

public class SecondActivity extends Activity {
    private ImageView back;
    private RelativeLayout te, te2, te3;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // The layout and listeners are in place before checkNetwork runs.
        findbyid();
        NetClass.checkNetwork(this);
    }

    private void findbyid() {
        te = (RelativeLayout) findViewById(R.id.ma1);
        te2 = (RelativeLayout) findViewById(R.id.ma2);
        te3= (RelativeLayout) findViewById(R.id.ma3);
        title = (TextView) findViewById(R.id.title);
        title.setText("二手车");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new onclick());
        te.setOnClickListener(new onclick());
        te2.setOnClickListener(new onclick());
        te3.setOnClickListener(new onclick());
    }

    /**
     * Shared by the back image and the three rows; the view id picks the action.
     */
    private class onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backimage:
                    finish();
                    break;
                case R.id.ma1:
                    // Each started activity stacks on top of this one, so going back from it
                    // returns to this menu.
                    startActivity(new Intent(SecondActivity.this, SecondhandcarActivity.class));
                    break;
                case R.id.ma2:
                    startActivity(new Intent(SecondActivity.this, ReleaseSecondCarActivity.class));
                    break;
                case R.id.ma3:
                    startActivity(new Intent(SecondActivity.this, ExchangeActivity.class));
                    break;
                default:
                    break;
            }
        }
    }
}
