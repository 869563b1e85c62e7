/*
 * Saves a photo as a new row of the local fotos table and then starts a send of that table to the
 * server. The insert runs before the send so the new row already exists when the send starts. The
 * constructor creates the helper and initialises it with the app's database name, and its dbHelper
 * is reused for the write.
 */
package com.ralneno.plantilla.dao.fotos;

import android.content.Context;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Foto;

public class DAOFotosSQLite implements DAOFotos {

    Context context;
    SincronizationHelper sincronizationHelper;

    public DAOFotosSQLite(Context context) {
        this.context = context;
        sincronizationHelper = new SincronizationHelper(context);
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
    }

    @Override
    public void postFoto(Foto foto) {
        sincronizationHelper.dbHelper.getWritableDatabase().execSQL(
                "INSERT INTO fotos(clave,tipo,foto,id_foranea,timestamp,deleted,id_dispositivo,enviado) VALUES (?,?,?,?,?,?,?,?)",
                new Object[]{foto.getClave(), foto.getTipo(), foto.getFoto(), foto.getIdForanea(),
                        foto.getTimestamp(), foto.getDeleted(), foto.getIdDispositivo(), foto.getEnviado()});

        // EnviaDatosOperation is an inner class of the helper, so it is created through the helper
        // instance and gets the app name, the table and the endpoint.
        sincronizationHelper.new EnviaDatosOperation().execute(context.getString(R.string.app_name),
                "fotos", "http://www.sync-server.example/web/inserta_campo.php");
    }
}
