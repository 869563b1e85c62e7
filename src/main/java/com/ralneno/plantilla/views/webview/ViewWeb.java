/*
 * Loads the page named by the "url" extra into a full-screen WebView with JavaScript enabled. Its
 * WebViewClient loads each clicked link into the same view and returns true to mark the load as
 * handled, so navigation stays inside this activity.
 */
package com.ralneno.plantilla.views.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralneno.laysa.R;

/**
 * Muestra en un WebView la página del extra "url"; los enlaces se abren dentro de la misma vista.
 */
public class ViewWeb extends Activity {

    WebView webView;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_web);

        getData();
        setView();
    }

    private void getData() {
        url = getIntent().getStringExtra("url");
    }

    private void setView() {
        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This url is the clicked link passed in, and it shadows the field that holds the
                // starting page.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }
}
