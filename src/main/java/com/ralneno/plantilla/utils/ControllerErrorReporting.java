/*
 * Installs a process-wide uncaught-exception handler that writes each crash's stack trace as a row
 * of the errores table. When run as a task, it uploads rows of that table through
 * SincronizationHelper. The constructor sets up the helper on the app's database and installs the
 * handler, and execute() does the upload off the main thread. The handler saves the error first
 * and then passes it to the previous handler, so normal crash handling still follows.
 */
package com.ralneno.plantilla.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * Guarda en la tabla errores los fallos no capturados de la aplicación y envía al servidor
 * los que estén pendientes.
 */
public class ControllerErrorReporting extends AsyncTask<Void, Void, Void> {

    private Context context;
    private SincronizationHelper sincronizationHelper;

    public ControllerErrorReporting(Context context) {
        this.context = context.getApplicationContext();
        sincronizationHelper = new SincronizationHelper(this.context);
        sincronizationHelper.initHelperClass(this.context.getString(R.string.database_name));

        // If an earlier instance's handler is installed, unwrap it so the new one chains to the
        // original handler; otherwise wrappers would stack and each crash would be saved
        // repeatedly.
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        if (anterior instanceof GuardaErrores) {
            anterior = ((GuardaErrores) anterior).anterior;
        }
        Thread.setDefaultUncaughtExceptionHandler(new GuardaErrores(anterior));
    }

    @Override
    protected Void doInBackground(Void... params) {
        sincronizationHelper.enviaDatos(context.getString(R.string.app_name), "errores",
                "http://www.backend.example/web/inserta_campo.php");
        return null;
    }

    private void guardaError(Throwable error) {
        StringWriter traza = new StringWriter();
        error.printStackTrace(new PrintWriter(traza));
        // One timestamp fills both fecha and timestamp, and each new row starts with deleted and
        // enviado set to '0'.
        String fecha = sincronizationHelper.getTimestamp();

        sincronizationHelper.dbHelper.getWritableDatabase().execSQL(
                "INSERT INTO errores(clave,dispositivo,error,fecha,deleted,timestamp,enviado) VALUES (?,?,?,?,'0',?,'0')",
                new Object[]{UUID.randomUUID().toString(), sincronizationHelper.getIdDispositivo(),
                        traza.toString(), fecha, fecha});
    }

    private class GuardaErrores implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler anterior;

        GuardaErrores(Thread.UncaughtExceptionHandler anterior) {
            this.anterior = anterior;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            // A failure to save is only logged, so the previous handler below is still reached.
            try {
                guardaError(error);
            } catch (Exception e) {
                Log.e("ControllerErrorReporting", "no se pudo guardar el error", e);
            }
            if (anterior != null) {
                anterior.uncaughtException(thread, error);
            }
        }
    }
}
