/*
 * Keeps offers and favourite marks in the local SQLite database and moves changes to and from the
 * server through SincronizationHelper. sincronizaOfertas brings offers in, and getAllOfertas reads
 * back only those that are live and within their dates. Favourites are rows of
 * dispositivos_ofertas keyed by offer. Adding inserts a row or revives an existing one, deleting
 * flags it, and each change sets enviado to 0 before enviaDatos sends the table. Every method
 * opens its own handle in the shared sqLiteDatabase field and closes it before returning.
 */
package com.ralneno.plantilla.dao.ofertas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.GeneralTableTupla;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Oferta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class DAOOfertasSQLite implements DAOOfertas {
    DBHelper dbHelper;
    Context context;
    /**
     * Each method reassigns and closes this, so no connection stays open between calls.
     */
    SQLiteDatabase sqLiteDatabase;
    SincronizationHelper sincronizationHelper;

    public DAOOfertasSQLite(Context context){
        this.context=context;
        dbHelper=new DBHelper(context);
        //inicializamos la clase auxiliar de sincronización
        sincronizationHelper = new SincronizationHelper(context);
        // The helper is set up for the app's database here, before any of its sync calls run.
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
    }

    @Override
    public void sincronizaOfertas() {
        //pide al servidor las ofertas nuevas del grupo y actualiza la tabla local
        String maxTimestampGeneralTable = sincronizationHelper.getMaxTimestamp("ofertas", "");
        try {
            // The extra clause limits the server query to this app's group. If pideDatos throws,
            // actualizaTabla is skipped and the error is only printed, so the method still returns
            // normally.
            sincronizationHelper.pideDatos("ofertas",maxTimestampGeneralTable,"http://www.sync-server.example/web/actualiza.php","and grupo="+sincronizationHelper.getIdGrupoApp());
            sincronizationHelper.actualizaTabla("ofertas");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Oferta> getAllOfertas() {
        List<Oferta> ofertaList = new ArrayList<>();
        sqLiteDatabase=dbHelper.getReadableDatabase();
        // Keeps rows that are not deleted, whose emission time has passed, and whose limit is
        // empty or not yet reached. datetime() yields 'YYYY-MM-DD HH:MM:SS' text, so these checks
        // are string comparisons and depend on the stored dates using that same format.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from ofertas where deleted=0 and ((select datetime())<=fecha_limite or fecha_limite='') and (select datetime())>=fecha_emision", null);
        // With no rows, the empty list is returned and the cursor is never moved.
        if (cursor.getCount()==0){
            //no hay registros
        }else{
            cursor.moveToFirst();
            do{
                ofertaList.add(buildOferta(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return ofertaList;
    }

    @Override
    public Boolean isFavorita(Oferta oferta) {
        sqLiteDatabase=dbHelper.getReadableDatabase();
        // count(*) always returns exactly one row, so the loop below reads it once. Rows with
        // deleted=1 are not counted.
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) as num from dispositivos_ofertas where oferta=? and deleted=0", new String[]{String.valueOf(oferta.getClave())});
        cursor.moveToFirst();
        String numFilas="0";
        do {
            numFilas=cursor.getString(cursor.getColumnIndex("num"));
        } while (cursor.moveToNext());
        cursor.close();
        sqLiteDatabase.close();
        // For example, two live rows give "2" and true; only "0" gives false.
        if (numFilas.equals("0")){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void addToFavoritas(Oferta oferta) {
        // Deleted rows are still found here, so an offer that was once a favourite is revived by
        // an update instead of getting a second row.
        if (!checkExisteFavorito(oferta)){
            GeneralTableTupla tupla = new GeneralTableTupla();
            // A random UUID becomes the new row's clave.
            String uniqueID = UUID.randomUUID().toString();
            tupla.addCampo("clave", uniqueID);
            tupla.addCampo("dispositivo", sincronizationHelper.getIdDispositivo());
            tupla.addCampo("oferta", oferta.getClave());
            tupla.addCampo("deleted", "0");
            tupla.addCampo("enviado", "0");
            tupla.addCampo("timestamp", sincronizationHelper.fechaActual());
            // The new row is stored with enviado=0 before enviaDatos sends the
            // dispositivos_ofertas table.
            sincronizationHelper.insertTupla("dispositivos_ofertas", tupla, false);
            //sincronizamos de nuevo la tabla dispositivos_ofertas (insertará)
            sincronizationHelper.enviaDatos("plantilla", "dispositivos_ofertas", "http://www.sync-server.example/web/inserta_campo.php");
        }else{
            sqLiteDatabase=dbHelper.getWritableDatabase();
            // Clears deleted and enviado on every row for this offer before the table is sent
            // again.
            sqLiteDatabase.execSQL("update dispositivos_ofertas set enviado=0, deleted=0 where oferta=?", new Object[]{String.valueOf(oferta.getClave())});
            //sincronizamos de nuevo la tabla dispositivos_ofertas
            sincronizationHelper.enviaDatos("plantilla", "dispositivos_ofertas", "http://www.sync-server.example/web/inserta_campo.php");
            sqLiteDatabase.close();
        }

    }

    private Boolean checkExisteFavorito(Oferta oferta) {
        sqLiteDatabase=dbHelper.getReadableDatabase();
        // Unlike isFavorita, this count also includes rows with deleted=1.
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) as num from dispositivos_ofertas where oferta=?", new String[]{String.valueOf(oferta.getClave())});
        cursor.moveToFirst();
        String numFilas="0";
        do {
            numFilas=cursor.getString(cursor.getColumnIndex("num"));
        } while (cursor.moveToNext());
        cursor.close();
        sqLiteDatabase.close();
        if (numFilas.equals("0")){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void deleteFromFavoritas(Oferta oferta) {
        sqLiteDatabase=dbHelper.getWritableDatabase();
        // This is a soft delete: the row stays, so isFavorita stops counting it while
        // checkExisteFavorito still finds it.
        sqLiteDatabase.execSQL("update dispositivos_ofertas set enviado=0, deleted=1 where oferta=?", new Object[]{String.valueOf(oferta.getClave())});
        //sincronizamos de nuevo la tabla dispositivos_ofertas
        sincronizationHelper.enviaDatos("plantilla", "dispositivos_ofertas", "http://www.sync-server.example/web/inserta_campo.php");
        sqLiteDatabase.close();
    }

    /**
     * Maps the cursor's current row to an Oferta by column name and reads every value as a string.
     * The caller must position the cursor first.
     */
    private Oferta buildOferta(Cursor cursor){
        Oferta o = new Oferta();
        o.setClave(cursor.getString(cursor.getColumnIndex("clave")));
        o.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        o.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
        o.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
        o.setLink(cursor.getString(cursor.getColumnIndex("link")));
        o.setFechaEmision(cursor.getString(cursor.getColumnIndex("fecha_emision")));
        o.setFechaLimite(cursor.getString(cursor.getColumnIndex("fecha_limite")));
        o.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
        o.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        o.setDeleted(cursor.getString(cursor.getColumnIndex("deleted")));
        o.setEnviado(cursor.getString(cursor.getColumnIndex("enviado")));
        o.setNotificar(cursor.getString(cursor.getColumnIndex("notificar")));
        o.setFechaNotificacion(cursor.getString(cursor.getColumnIndex("fecha_notificacion")));
        o.setGrupo(cursor.getString(cursor.getColumnIndex("grupo")));
        return o;
    }
}
