/*
 * Shows one RSS item passed in the "rss" extra: its title without line breaks or tabs, its
 * description text, a header drawable named by the "cabecera" extra, and the description rendered
 * as HTML in a WebView. The WebView first loads a bundled asset page, and the first finished page
 * gets the description written into it with JavaScript document.write, guarded by cargado. Back
 * walks the WebView history and resets cargado, so the page it returns to gets the description
 * written again. The share and link buttons hand the item's link to other apps, and a chrome
 * client drives the progress bar.
 */
package com.ralneno.plantilla.views.rss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.model.RSS;

public class ViewRSSDescripcion extends Activity {
    ImageView header;
    TextView rss_titulo, rss_descripcion;
    Button rssShare;
    Button rss_link;
    ProgressBar progress;
    RSS rss;

    /**
     * Stays false until the description has been written into the page. This keeps onPageFinished
     * from writing again on later loads, such as links followed inside the WebView.
     */
    Boolean cargado = false;

    WebView webView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            // Reset so that the page goBack returns to gets the description written once more when
            // it finishes.
            cargado = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_rss_descripcion);

        getData();
        setView();
    }

    private void getData() {

        Bundle bundle = getIntent().getExtras();
        // The extra must hold an RSS instance or the cast throws.
        rss = (RSS) bundle.get("rss");

    }

    private void setView() {
        header = (ImageView) findViewById(R.id.rss_descripcion_header);
        rssShare = (Button) findViewById(R.id.rss_descripcion_share);


        rss_descripcion = (TextView) findViewById(R.id.rss_descripcion);
        rss_titulo = (TextView) findViewById(R.id.rss_descripcion_titulo);
        rss_link = (Button) findViewById(R.id.rss_link);

        // For example, "Hola\n\tMundo" becomes "HolaMundo".
        String tituloValue = rss.getTitulo().replace("\n", "").replace("\t", "").replace("\r", "");
        rss_titulo.setText(tituloValue);

        rss_descripcion.setText(rss.getDescripcion());

        progress = (ProgressBar) findViewById(R.id.progressBar);


        webView = (WebView) findViewById(R.id.rss_webview_descripcion);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Every link loads inside this WebView; returning true stops the default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }

            public void onPageFinished(WebView view, String url) {
                if (!cargado) {
                    // The escaped description from buildHTML is placed inside a single-quoted
                    // JavaScript string literal, which is why buildHTML escapes quotes and drops
                    // line breaks.
                    view.loadUrl("javascript:document.write('" + buildHTML() + "');");
                    cargado = true;
                }
            }
        });
        // The asset page only serves as the starting document; its finish triggers the injection.
        webView.loadUrl("file:///android_asset/html/inyectable.html");
        webView.setWebChromeClient(new MyChromeViewClient());


        setHeader();
        rssShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchShare();
            }
        });

        rss_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLink();
            }
        });


    }

    private String buildHTML() {

        String html = rss.getDescripcion();

        // Escape for embedding in a single-quoted JavaScript string
        html = html.replace("\\", "\\\\");
        // Backslashes are doubled first, so the backslashes added here for quotes are not doubled
        // again. For example, It's becomes It\'s.
        html = html.replace("\"", Character.toString('\\') + "\"");
        html = html.replace("'", "\\'");
        // Line breaks are removed rather than escaped, because a raw line break would end the
        // JavaScript string literal.
        html = html.replace("\n", "");
        html = html.replace("\r", "");

        return html;
    }

    private void setHeader() {
        String srcCabecera;

        // The "cabecera" extra names a drawable. If no drawable has that name, getIdentifier
        // returns 0 and getDrawable throws Resources.NotFoundException.
        srcCabecera = getIntent().getExtras().getString("cabecera");

        Drawable drawable;

        drawable = getResources().getDrawable(
                getResources().getIdentifier(srcCabecera, "drawable", getPackageName()));

        header.setImageDrawable(drawable);

        header.setVisibility(View.VISIBLE);
    }

    private void launchShare() {
        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("text/plain");
        // The shared text combines the item's short description and its link.
        i.putExtra(Intent.EXTRA_TEXT, "Consulta la información sobre " + rss.getDescorta() + " en " + rss.getLink());
        startActivity(Intent.createChooser(i, "Comparte en"));
    }

    private void launchLink() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rss.getLink()));
        startActivity(browserIntent);
    }

    /**
     * Called by MyChromeViewClient on every progress update.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    private class MyChromeViewClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int newProgress) {
            // The bar appears while loading if it was hidden and hides at 100; its value is
            // updated on every call.
            if (newProgress < 100 && progress.getVisibility() == ProgressBar.INVISIBLE) {
                progress.setVisibility(ProgressBar.VISIBLE);
            } else if (newProgress == 100) {
                progress.setVisibility(ProgressBar.INVISIBLE);
            }
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    }
}
