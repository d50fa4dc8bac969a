/*
 * Shows one news article: the HTML string passed in the News extra is rendered in a WebView under
 * a fixed header, and tapping the back image closes the screen.
 */
package cn.com.dalretix.forland.News;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

public class NewsDetailActivity extends Activity {
WebView webView;
TextView titletextView;
private String context;
private String title;
private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newsdetail);
		Intent intent=getIntent();
		context=intent.getStringExtra("News");
		title = intent.getStringExtra("title");
		back = (ImageView) this.findViewById(R.id.backimage);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
			}
		});
			webView = (WebView) this.findViewById(R.id.news);
			titletextView = (TextView) this.findViewById(R.id.title);
			titletextView.setText("最新资讯");
			// Wide viewport is off, so the page is laid out at the WebView's own width, and
			// JavaScript is enabled for the article markup.
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setJavaScriptEnabled(true); 
			StringBuffer tempString = new StringBuffer();
	        // A link to image.css in the app's assets is prepended, so those styles apply to the
	        // article markup that follows it.
	        tempString.append("<link rel=\"stylesheet\" href=\"file:///android_asset/image.css\" type=\"text/css\" />");
	        tempString.append(context);
	       webView.loadDataWithBaseURL(null,tempString.toString(), "text/html", "UTF-8", null);
			
	}
}
