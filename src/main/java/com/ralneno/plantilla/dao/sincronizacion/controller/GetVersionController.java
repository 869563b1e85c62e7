/*
 * Asks the server for the current database version in the background. It posts an empty form and
 * parses the trimmed reply as an integer. Any failure returns 0, including a reply that is not a
 * number, so callers cannot tell an error from a real version 0.
 */
package com.ralneno.plantilla.dao.sincronizacion.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.ralneno.plantilla.utils.StreamToString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Obtiene del servidor la última versión de la base de datos (0 si falla).
 */
public class GetVersionController extends AsyncTask<Void, Void, Integer> {

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://www.backend.example/web/version.php");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            String resultado = StreamToString.transform(respuesta.getEntity().getContent());
            // For example, the reply "12\n" trims to "12" and gives 12. "abc" throws
            // NumberFormatException, which is caught and ends in 0.
            return Integer.valueOf(resultado.trim());
        } catch (Exception e) {
            Log.e("GetVersionController", "error al obtener la version", e);
        }
        return 0;
    }
}
