/*
 * Shows a fixed points-rules screen: the layout is inflated, its title view is filled in from
 * code, and tapping the back image finishes the activity, returning to whatever started it.
 */
package cn.com.dalretix.forland.VIP;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

public class HowToGetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_get);
		//设置标题
		TextView title= (TextView) findViewById(R.id.title);
		title.setText("积分规则");
		findViewById(R.id.backimage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
