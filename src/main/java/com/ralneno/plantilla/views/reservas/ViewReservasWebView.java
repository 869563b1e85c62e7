/*
 * Logs a user into a reservations web site inside a WebView by POSTing form fields built from
 * intent extras, stored preferences and a group id. Each finished page then decides what the back
 * key does and whether the login failed. onCreate runs getData and then setView, and setView ends
 * by sending the POST, so mail and password must be read before anything loads. postData is kept
 * so the back key can re-send the same login, and currentUrl holds the last finished page for
 * onKeyDown. When no client is stored on the device, getData also checks the credentials in the
 * background and, if they are valid, fetches the client data.
 */
package com.ralneno.plantilla.views.reservas;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Cliente;
import com.ralneno.plantilla.utils.EncryptionHelper;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;

public class ViewReservasWebView extends ActionBarActivity {
    DAOFactory daoFactory;
    WebView webView;
    String mail;
    SharedPreferences preferences;
    String password;
    String postData = null;
    String currentUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        // Must run before setView, because launchWeb reads the mail and password that getData
        // sets.
        getData();
        setView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // On these site pages, back does not walk the history: it clears it and
                    // re-posts the stored login data. postData is already set here, because
                    // launchWeb builds it before any page can finish.
                    if (currentUrl.contains("reservasinicial.php") || currentUrl.contains("articulos.php") || currentUrl.contains("misreservas.php") ) {
                        webView.clearHistory();
                        webView.postUrl("http://www.reservas-host.example/utilidades/reservas/login.php", EncodingUtils.getBytes(postData, "UTF-8"));
                    }
                    else if (webView.canGoBack()){
                        webView.goBack();
                    }
                    else {
                        finish();
                    }
                    // Back is consumed in all three branches, so the default handler never closes
                    // the activity on its own.
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void getData() {

        Bundle bundle = getIntent().getExtras();

        if (daoFactory == null) {
            daoFactory = new DAOFactory(this);
        }

        // getExtras returns null for an intent without extras, so this activity needs the extras
        // to be present.
        mail = bundle.getString("mail");
        password = bundle.getString("password");


        // With no client stored on the device, the credentials are checked in the background by
        // launchLogin.
        Cliente cliente = daoFactory.getDaoClientes().getClienteFromDispositivo();

        if (cliente == null) {
            launchLogin();
        }

    }

    private void setView() {
        setContentView(R.layout.view_reservas_webview);
        webView = (WebView) findViewById(R.id.view_reservas_webview);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Every finished page goes through checkUrl, which updates currentUrl for the back key
            // and handles a failed login.
            public void onPageFinished(WebView view, String url) {
                checkUrl(url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);

            }
        });

        launchWeb();
    }


    private void launchWeb() {
        String grupo = getIdGrupoAlt();

        String passwordEncriptado;
        // Without a password extra, the already encrypted password saved in preferences is used,
        // or an empty string if none is saved. Otherwise the extra goes through
        // EncryptionHelper.md5.
        if (password == null) {
            if (preferences == null) {
                preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            }
            passwordEncriptado = preferences.getString(getString(R.string.preference_reserva_password), "");
        } else {
            passwordEncriptado = EncryptionHelper.md5(password);
        }

        // Only the mail is URI-encoded: "a b@x" becomes "a%20b%40x". The encrypted password and
        // the group are appended as they are.
        postData = "usuario=" + Uri.encode(mail) + "&password_encriptado=" + passwordEncriptado + "&grupo=" + grupo;

        webView.postUrl("http://www.reservas-host.example/utilidades/reservas/login.php", EncodingUtils.getBytes(postData, "UTF-8"));
    }

    private String getIdGrupoAlt() {
        String idGrupoAlt;
        SincronizationHelper sincronizationHelper = new SincronizationHelper(this);
        try {
            // A JSONException leaves the group empty, so the POST is still sent with "grupo=".
            idGrupoAlt = sincronizationHelper.getIdGrupoAltApp();
        } catch (JSONException e) {
            e.printStackTrace();
            idGrupoAlt = "";
        }

        return idGrupoAlt;
    }

    private void checkUrl(String url) {
        currentUrl = url;

        Log.e("currentUrl",currentUrl);

        // Any finished URL containing login.php counts as a failed login, including the POST
        // target itself if the server stays on it. The saved mail and password are removed, a
        // toast is shown and the activity closes.
        if (url.contains("login.php")) {
            if (preferences == null) {
                preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(getString(R.string.preference_reserva_mail));
            editor.remove(getString(R.string.preference_reserva_password));
            // commit writes synchronously, so the removal is stored before finish runs.
            editor.commit();
            Toast.makeText(this, "Error en el login", Toast.LENGTH_LONG).show();
            finish();
        }

        else{
            // Clearing history here makes canGoBack false. The URL does not match the three names
            // in onKeyDown, so back from this page finishes the activity.
            if (url.contains("pinicial.php")){
                webView.clearHistory();
            }
        }

    }

    private void launchLogin() {
        // isClienteValido runs off the main thread, and its result reaches checkLogin on the main
        // thread through onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return daoFactory.getDaoClientes().isClienteValido(mail, password);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                checkLogin(aBoolean);
            }
        }.execute();
    }

    private void checkLogin(Boolean result) {
        // Valid credentials show a toast and load the client data in the background, discarding
        // the return value. Invalid ones do nothing further.
        if (result) {
            Toast.makeText(this, getString(R.string.login_ok), Toast.LENGTH_LONG).show();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    daoFactory.getDaoClientes().getClienteDataFromEmailAndGroup(mail, password);
                    return null;
                }
            }.execute();
        }

    }
}
