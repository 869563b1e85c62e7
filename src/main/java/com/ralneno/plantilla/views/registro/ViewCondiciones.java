/*
 * Shows the conditions or privacy page by reading the "url_politica" value from the
 * config_app.json asset and loading that address in a WebView. If the JSON cannot be parsed, url
 * stays null when loadUrl is called.
 */
package com.ralneno.plantilla.views.registro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.ralneno.laysa.R;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewCondiciones extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setView();
    }

    private void setView(){
        setContentView(R.layout.view_condiciones);
        webView = (WebView) findViewById(R.id.webview_condiciones);

        String url = null;
        try {
            // This throws JSONException when the key is missing or the asset text is not a JSON
            // object.
            url = new JSONObject(loadJSONFromAsset()).getString("url_politica");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl(url);

    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("config_app.json");
            // The whole asset is read into a buffer sized by available(); an IOException returns
            // null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
}
