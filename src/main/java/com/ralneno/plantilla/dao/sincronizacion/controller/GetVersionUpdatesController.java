/*
 * Fetches from the server, in the background, the SQL statements for the versions after a given
 * one. It posts that version as a form field and reads the reply as a JSON array. The statements
 * are returned as strings in the array's order. Any failure returns an empty list instead of null.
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Obtiene del servidor las sentencias SQL de las versiones posteriores a la indicada.
 */
public class GetVersionUpdatesController extends AsyncTask<Integer, Void, List<String>> {

    @Override
    protected List<String> doInBackground(Integer... params) {
        List<String> sentencias = new ArrayList<String>();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://www.backend.example/web/actualizaciones.php");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            // A call with no argument throws inside the try and ends in an empty list. A null
            // Integer is sent as the text "null".
            postValues.add(new BasicNameValuePair("version", String.valueOf(params[0])));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            String resultado = StreamToString.transform(respuesta.getEntity().getContent());

            JSONArray jsonArray = new JSONArray(resultado.trim());
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString also turns non-string elements, such as numbers, into text, so each
                // element becomes one entry.
                sentencias.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            Log.e("GetVersionUpdates", "error al obtener las actualizaciones", e);
            // Clearing discards statements read before the error, so a partial set is never
            // returned.
            sentencias.clear();
        }
        return sentencias;
    }
}
