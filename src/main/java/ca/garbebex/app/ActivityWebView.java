package ca.garbebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ca.garbebex.app.myApplication.ActivityGeneric;

/**
 * Shows the page given in the "WEB_URL" extra. Links open inside the same web view.
 */
public class ActivityWebView extends ActivityGeneric {
    public static final String WEB_URL = "WEB_URL";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.web_view);
        // A plain client keeps every link inside this web view.
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(WEB_URL) != null) {
            webView.loadUrl(intent.getStringExtra(WEB_URL));
        }
    }

    /**
     * Back steps through the web view history first and closes the screen when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    //Close button onClick
    public void closeWebView(View view) {
        finish();
    }
}
