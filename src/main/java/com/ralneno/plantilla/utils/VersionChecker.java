/*
 * Background task that posts the app's package name to the server, reads back a version number and
 * returns true only when that number exceeds the installed versionCode. Any failure, from network
 * errors to an unparseable reply, is logged and yields false, so callers cannot tell "no update"
 * from "check failed".
 */
package com.ralneno.plantilla.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Comprueba si el servidor tiene una versión de la aplicación más nueva que la instalada.
 */
public class VersionChecker extends AsyncTask<Void, Void, Boolean> {

    private Context context;

    public VersionChecker(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://www.backend.example/web/version_app.php");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("paquete", context.getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            String resultado = StreamToString.transform(respuesta.getEntity().getContent());

            // After trimming, the reply must be a bare integer: " 12\n" parses to 12, while
            // anything else throws NumberFormatException and ends in false.
            int versionServidor = Integer.parseInt(resultado.trim());
            int versionInstalada = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            // Strictly greater: server 12 against installed 12 gives false, and 13 gives true.
            return versionServidor > versionInstalada;
        } catch (Exception e) {
            Log.e("VersionChecker", "error al comprobar la version", e);
        }
        return false;
    }
}
