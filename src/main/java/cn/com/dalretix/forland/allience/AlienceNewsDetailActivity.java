/*
 * Shows one news or promotion item in full: the HTML body comes in the "News" extra and the
 * heading in the "title" extra, and tapping the back image closes the screen. The body is rendered
 * in a WebView with JavaScript on and a link to the bundled image.css stylesheet placed in front
 * of it.
 */
package cn.com.dalretix.forland.allience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

public class AlienceNewsDetailActivity extends Activity{

    private String context;
    private String title;
    WebView webView;
    private ImageView back;
    TextView titletextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newsdetail);
        Intent intent = getIntent();
        context=intent.getStringExtra("News");
        title=intent.getStringExtra("title");
        back=(ImageView)findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView=(WebView)findViewById(R.id.news);
        titletextView=(TextView) this.findViewById(R.id.title);
        titletextView.setText(title);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        StringBuffer temp = new StringBuffer();
        // The stylesheet link goes ahead of the received markup so the page picks up its rules. If
        // the "News" extra is missing, StringBuffer.append(null) adds the text "null", and the
        // page shows that word.
        temp.append("<link rel=\"stylesheet\" href=\"file:///android_asset/image.css\" type=\"text/css\" />").append(context);
        webView.loadDataWithBaseURL(null, temp.toString(), "text/html", "UTF-8", null);

    }
}
