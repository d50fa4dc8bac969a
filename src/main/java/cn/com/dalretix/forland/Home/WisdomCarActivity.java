package cn.com.dalretix.forland.Home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

/**
 * Shows the partner's page whose address HomeFragment builds from the user's name and phone and
 * passes as the "url" extra.
 */
public class WisdomCarActivity extends Activity {
    private WebView webView;
    private ImageView back;
    private TextView title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisdom_car);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        back = (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("智慧车");
        webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links and redirects of the partner page stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
