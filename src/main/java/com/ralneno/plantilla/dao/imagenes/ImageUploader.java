/*
 * Uploads a local file to the server in the background as the raw request body, labelled
 * image/jpeg, with the photo name in the query string. It returns the server's trimmed reply, or
 * null if anything fails. params[0] is the file path and params[1] is the name. With fewer than
 * two params an exception is thrown inside the try and the result is also null.
 */
package com.ralneno.plantilla.dao.imagenes;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralneno.plantilla.utils.StreamToString;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sube una imagen al servidor con el nombre indicado (sin extensión).
 * Parámetros: ruta local del fichero y nombre de la foto. Devuelve el nombre guardado, o null.
 */
public class ImageUploader extends AsyncTask<String, Void, String> {

    private Context context;

    public ImageUploader(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // URL-encoding the name keeps spaces and symbols such as & from breaking the query
            // string.
            HttpPost httppost = new HttpPost("http://www.backend.example/web/sube_foto.php?nombre="
                    + URLEncoder.encode(params[1], "UTF-8"));
            // FileEntity sends the file's bytes as they are; the content type is fixed, whatever
            // the file holds.
            httppost.setEntity(new FileEntity(new File(params[0]), ContentType.create("image/jpeg")));
            HttpResponse respuesta = httpclient.execute(httppost);
            return StreamToString.transform(respuesta.getEntity().getContent()).trim();
        } catch (Exception e) {
            Log.e("ImageUploader", "error al subir la foto", e);
        }
        return null;
    }
}
