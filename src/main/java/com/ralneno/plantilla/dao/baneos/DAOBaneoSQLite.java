/*
 * Syncs device bans from the server into the local banear table and reports whether one is still
 * active. sincronizarBaneos asks SincronizationHelper for rows newer than a locally read
 * timestamp, filtered by this device's key, and then applies them to the table.
 * isDispositivoBaneado scans the non-deleted rows and returns the one whose end date is latest and
 * still in the future.
 */
package com.ralneno.plantilla.dao.baneos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Baneo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

public class DAOBaneoSQLite implements DAOBaneo {

    Context context;
    SincronizationHelper sincronizationHelper;
    DBHelper dbHelper;
    SQLiteDatabase sqLiteDatabase;


    public DAOBaneoSQLite(Context context) {
        this.context = context;

        this.dbHelper = new DBHelper(context);

        this.sincronizationHelper = new SincronizationHelper(context);
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
    }


    @Override
    public void sincronizarBaneos() {
        String timestampFrom = sincronizationHelper.getMaxTimestamp("banear", "");
        try {
            sincronizationHelper.pideDatos("banear", timestampFrom, "http://www.servidor.example/web/actualiza.php", "and clave_dispositivo='" + sincronizationHelper.getIdDispositivo() + "'");
            // actualizaTabla runs only when pideDatos did not throw; either exception is printed
            // and swallowed, so callers learn nothing of a failure.
            sincronizationHelper.actualizaTabla("banear");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Baneo isDispositivoBaneado() {
        Baneo baneo = null;
        Calendar lastBaneo = null;
        Calendar auxTimeBaneo;

        Calendar now = Calendar.getInstance();

        sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from banear where deleted=0", null);
        while (cursor.moveToNext()) {
            Baneo aux = buildBaneo(cursor);
            auxTimeBaneo = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                auxTimeBaneo.setTime(sdf.parse(aux.getFechaFinalBaneo()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only bans ending after now count, and the latest end wins: with now at 10:00 and
            // rows ending 09:00, 12:00 and 11:00, the first is skipped, 12:00 is kept and 11:00
            // does not beat it; null comes back when no row qualifies.
            if (auxTimeBaneo.after(now)) {
                if (lastBaneo == null || auxTimeBaneo.after(lastBaneo)) {
                    lastBaneo = auxTimeBaneo;
                    baneo = aux;
                }
            }
        }
        cursor.close();
        sqLiteDatabase.close();

        return baneo;
    }

    private Baneo buildBaneo(Cursor cursor) {
        Baneo baneo = new Baneo();
        baneo.setFechaFinalBaneo(cursor.getString(cursor.getColumnIndex("fechafinalbaneo")));
        return baneo;
    }
}
