/*
 * Pulls center records from the server into the local centros table through SincronizationHelper,
 * limited to the app's group.
 */
package com.ralneno.plantilla.dao.centros;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Centro;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class DAOCentrosSQLite implements DAOCentros {

    Context context;
    SincronizationHelper sincronizationHelper;
    DBHelper dbHelper;
    SQLiteDatabase sqLiteDatabase;


    /**
     * The helper is initialised with the database name from string resources before any sync call
     * can use it.
     */
    public DAOCentrosSQLite(Context context) {
        this.context = context;

        this.dbHelper = new DBHelper(context);

        this.sincronizationHelper = new SincronizationHelper(context);
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
    }


    @Override
    public void sincronizaCentros() {
        // The timestamp read from the local centros table is sent with the request as its starting
        // point.
        String timestampFrom = sincronizationHelper.getMaxTimestamp("centros", "");
        try {
            // The group id is appended unquoted to the request's condition; actualizaTabla runs
            // only after pideDatos returns, and any IOException or JSONException is printed and
            // swallowed.
            sincronizationHelper.pideDatos("centros", timestampFrom, "http://www.servidor.example/web/actualiza.php", "and grupo=" + sincronizationHelper.getIdGrupoApp());
            sincronizationHelper.actualizaTabla("centros");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Centro> getAllCentros() {

        return null;
    }

}
