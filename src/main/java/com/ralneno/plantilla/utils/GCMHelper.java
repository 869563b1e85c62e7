/*
 * Registers the device with Google Cloud Messaging on a background task. It reads the sender id
 * from the JSON that SincronizationHelper loads from assets, then passes the returned registration
 * id to SincronizationHelper.registerIdGoogle on the main thread.
 */
package com.ralneno.plantilla.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registra el dispositivo en Google Cloud Messaging y guarda su identificador.
 */
public class GCMHelper {

    private Context context;

    public GCMHelper(Context context, Activity activity) {
        this.context = context;
    }

    public void connectToGCM() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String json = new SincronizationHelper(context).loadJSONFromAsset();
                    String senderId = new JSONObject(json).getString("sender_id");
                    // The call does network I/O, which is why it runs in doInBackground. An I/O
                    // failure and a missing sender_id key both end in a null result.
                    return GoogleCloudMessaging.getInstance(context).register(senderId);
                } catch (IOException e) {
                    Log.e("GCMHelper", "error al registrar en GCM", e);
                } catch (JSONException e) {
                    Log.e("GCMHelper", "sender_id no encontrado", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String regId) {
                // Null means registration failed, so nothing is stored.
                if (regId != null) {
                    new SincronizationHelper(context).registerIdGoogle(regId);
                }
            }
        }.execute();
    }
}
