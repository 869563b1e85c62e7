/*
 * Downloads the gallery photo list in the background. It posts a form asking for table fotos with
 * a fixed date and an empty filter, then parses the JSON reply's items array. It returns a Foto
 * for each item whose deleted field is "0", and that Foto holds only the full image URL. A failure
 * anywhere yields an empty list, never null.
 */
package com.ralneno.plantilla.dao.fotos;

import android.os.AsyncTask;
import android.util.Log;

import com.ralneno.plantilla.model.Foto;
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
import org.json.JSONObject;

/**
 * Obtiene del servidor las fotos de la galería, cada una con la URL de su imagen.
 */
public class FotoSearcherController extends AsyncTask<String, Void, List<Foto>> {

    private static final String URL_IMAGENES = "http://www.backend.example/web/_lib/file/img13/";

    @Override
    protected List<Foto> doInBackground(String... params) {
        ArrayList<Foto> fotos = new ArrayList<Foto>();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://www.backend.example/web/actualiza.php");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("tabla", "fotos"));
            // The same fixed date is used in DAOHorarioSQLite, where the comment says it requests
            // every row rather than only those after the last timestamp.
            postValues.add(new BasicNameValuePair("fecha", "00-00-00"));
            postValues.add(new BasicNameValuePair("filtro", ""));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            String resultado = StreamToString.transform(respuesta.getEntity().getContent());

            JSONArray items = new JSONObject(resultado.trim()).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // optString returns "" when deleted is missing, so such items are skipped too. For
                // example, {"foto":"a.jpg","deleted":"0"} becomes URL_IMAGENES + "a.jpg".
                if ("0".equals(item.optString("deleted"))) {
                    Foto foto = new Foto();
                    foto.setFoto(URL_IMAGENES + item.getString("foto"));
                    fotos.add(foto);
                }
            }
        } catch (Exception e) {
            Log.e("FotoSearcherController", "error al obtener las fotos", e);
            // Clearing drops photos parsed before the error, so the caller gets either the full
            // list or an empty one.
            fotos.clear();
        }
        return fotos;
    }
}
