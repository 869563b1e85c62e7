/*
 * Checks a nick with the server in the background. It posts the nick and the app's group id as a
 * form and returns the trimmed reply body. The SincronizationHelper is created in the constructor
 * and is used only to read the group id. Any exception is logged and turned into an empty string,
 * including a missing params[0], a network failure or an unreadable reply.
 */
package com.ralneno.plantilla.dao.registro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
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

/**
 * Pregunta al servidor si el nick ya lo usa otro dispositivo del grupo:
 * devuelve "1" si está ocupado, "0" si está libre y "" si la consulta falla.
 */
public class ValidadorNic extends AsyncTask<String, Void, String> {

    private SincronizationHelper sincronizationHelper;

    public ValidadorNic(Context context) {
        sincronizationHelper = new SincronizationHelper(context);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://www.backend.example/web/valida_nic.php");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("nick", params[0]));
            // The group id is read from the helper on each check, not passed in by the caller.
            postValues.add(new BasicNameValuePair("grupo", sincronizationHelper.getIdGrupoApp()));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            // Trimming removes whitespace and line breaks around the reply, so callers can compare
            // it directly with the documented values.
            return StreamToString.transform(respuesta.getEntity().getContent()).trim();
        } catch (Exception e) {
            Log.e("ValidadorNic", "error al validar el nick", e);
        }
        return "";
    }
}
