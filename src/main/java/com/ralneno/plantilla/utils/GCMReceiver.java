package com.ralneno.plantilla.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralneno.plantilla.dao.DAOFactory;

/**
 * Recibe los avisos push de mensajes nuevos: trae los mensajes del servidor y marca en la
 * aplicación que hay mensajes nuevos, para que un ViewChat abierto los muestre.
 */
public class GCMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context aplicacion = context.getApplicationContext();
        // goAsync keeps the broadcast alive until finish(), so the download can outlive onReceive.
        final PendingResult pendingResult = goAsync();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                new DAOFactory(aplicacion).getDaoChat().updateMensajes();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ((PlantillaApplication) aplicacion).setMensajeDirectoNuevo(true);
                // Releases the broadcast. This runs only after the messages were fetched and the
                // flag set.
                pendingResult.finish();
            }
        }.execute();
    }
}
