// Sustituto de Google Cloud Messaging (com.google.android.gms.gcm, de Google Play services): el servicio de avisos push no se reconstruye aquí.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Da a cada instalación de la app un id de registro, guardado en sus SharedPreferences.
 */
public class GoogleCloudMessaging {

    private static final String PREFS_NAME = "com.google.android.gms.gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (regId == null) {
            // Makes a random local id; the real call asks Google's servers for one.
            regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, regId).commit();
        }
        return regId;
    }
}
