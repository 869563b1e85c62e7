/*
 * Implements the activity DAO over the app's local SQLite database. It uses DBHelper for direct
 * queries and a SincronizationHelper, initialized with the configured database name, for inserts
 * and server exchange. Listing and detail reads map rows of the actividades table through
 * buildActividad. Favourites are rows in dispositivos_actividades keyed by activity, carrying
 * deleted and enviado flags. Each change clears enviado and then asks the helper to send that
 * table to the backend. Direct queries open a handle in the shared sqLiteDatabase field and close
 * it before returning.
 */
package com.ralneno.plantilla.dao.actividades;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.GeneralTableTupla;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Actividad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class DAOActividadesSQLite implements DAOActividades {
	
	SQLiteDatabase sqLiteDatabase;
	Context context;
	DBHelper dbHelper;
	SincronizationHelper sincronizationHelper;	
	
	public DAOActividadesSQLite(Context context) {
		this.context = context;
		this.dbHelper= new DBHelper(this.context);
		sincronizationHelper= new SincronizationHelper(context);
		sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
	}

	@Override
	public List<Actividad> getAllActividades() {
		List<Actividad> actividadList = new ArrayList<Actividad>();
		sqLiteDatabase = dbHelper.getReadableDatabase();

			// Only live, visible rows are returned, highest orden first; an empty result yields an
			// empty list rather than null.
			Cursor cursor = sqLiteDatabase.rawQuery("select * from actividades where deleted=0 and visible=1 order by orden desc", null);

			// getCount guards the do-while, which would otherwise read from a cursor that has no
			// first row.
			if (cursor.getCount() != 0)	{
				cursor.moveToFirst();
				do{
					actividadList.add(buildActividad(cursor));
				}while(cursor.moveToNext());
			}
			cursor.close();
			sqLiteDatabase.close();
		return actividadList;
	}
	
	@Override
	public Boolean isFavorita(Actividad actividad) {
		String num="";

			sqLiteDatabase = dbHelper.getReadableDatabase();
			// count(*) returns exactly one row, so the loop reads once; only non-deleted rows for
			// this activity are counted, and the count is compared as a string.
			Cursor cursor = sqLiteDatabase.rawQuery("select count(*) as num from dispositivos_actividades where actividad=? and deleted=0", new String[]{String.valueOf(actividad.getClave())});
			cursor.moveToFirst();
			do{
				num = cursor.getString(cursor.getColumnIndex("num"));
			}while(cursor.moveToNext());
			cursor.close();
			sqLiteDatabase.close();
		// Any count other than "0" means favourite, so duplicate live rows for one activity still
		// give true.
		if(num.equals("0")){
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public void addToFavoritas(Actividad actividad) {

		// checkExisteFavorito counts deleted rows too, so a previously removed favourite is
		// revived by the update branch instead of getting a second row.
		if(!checkExisteFavorito(actividad)){
			GeneralTableTupla generalTableTupla = new GeneralTableTupla();
			//generamos la clave
			String uniqueID;
			uniqueID = UUID.randomUUID().toString();
			generalTableTupla.addCampo("clave", uniqueID);
			generalTableTupla.addCampo("dispositivo", sincronizationHelper.getIdDispositivo());
			generalTableTupla.addCampo("actividad", actividad.getClave());
			generalTableTupla.addCampo("deleted", "0");
			generalTableTupla.addCampo("enviado", "0");
			generalTableTupla.addCampo("timestamp", sincronizationHelper.fechaActual());
			// The row is stored with enviado=0 and a fresh UUID key before enviaDatos sends the
			// dispositivos_actividades table to the backend script.
			sincronizationHelper.insertTupla("dispositivos_actividades", generalTableTupla, false);

			sincronizationHelper.enviaDatos("plantilla", "dispositivos_actividades", "http://www.backend.example/web/inserta_campo.php");

		}else{
			sqLiteDatabase = dbHelper.getWritableDatabase();
			// Resets both flags on every row for this activity, whatever device it names.
			sqLiteDatabase.execSQL("update dispositivos_actividades set enviado=0, deleted=0 where actividad=?", new Object[]{String.valueOf(actividad.getClave())});

			sincronizationHelper.enviaDatos("plantilla", "dispositivos_actividades", "http://www.backend.example/web/inserta_campo.php");
			sqLiteDatabase.close();
		}
		

	}

	@Override
	public void deleteFromFavoritas(Actividad actividad) {
		sqLiteDatabase = dbHelper.getWritableDatabase();
		// Removal is a soft delete: deleted=1 and enviado=0 mark the change for sending, and the
		// row stays, so a later add revives it.
		sqLiteDatabase.execSQL("update dispositivos_actividades set enviado=0, deleted=1 where actividad=?", new Object[]{String.valueOf(actividad.getClave())});
		sincronizationHelper.enviaDatos("plantilla", "dispositivos_actividades", "http://www.backend.example/web/inserta_campo.php");
		sqLiteDatabase.close();
	}
	
	private Boolean checkExisteFavorito(Actividad actividad){
		String num="";

			sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("select count(*) as num from dispositivos_actividades where actividad=?", new String[]{String.valueOf(actividad.getClave())});
			cursor.moveToFirst();
			do{
				num = cursor.getString(cursor.getColumnIndex("num"));
			}while(cursor.moveToNext());
			cursor.close();
			sqLiteDatabase.close();
		if(num.equals("0"))	{
			return false;
		}else{
			return true;
		}
	}

	@Override
	public void sincronizaActividades() {
		// The newest local actividades timestamp and a group filter are passed to pideDatos, then
		// actualizaTabla is called on the same table; IO and JSON errors are printed and the sync
		// stops without telling the caller.
		String maxTimestamp = sincronizationHelper.getMaxTimestamp("actividades", "");
		try {
			sincronizationHelper.pideDatos("actividades", maxTimestamp, "http://www.backend.example/web/actualiza.php", "and grupo="+sincronizationHelper.getIdGrupoApp());
			sincronizationHelper.actualizaTabla("actividades");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Actividad getDetallesFromActividad(Actividad actividad) {
		Actividad act=null;
		sqLiteDatabase = dbHelper.getReadableDatabase();
		// Looks up by clave among non-deleted rows, ignoring visible; returns null when nothing
		// matches, and if several rows match, the last one read wins.
		Cursor cursor = sqLiteDatabase.rawQuery("select * from actividades where deleted=0 and clave=?", new String[]{String.valueOf(actividad.getClave())});
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			do{
				act=buildActividad(cursor);
			}while(cursor.moveToNext());
		}
		cursor.close();
		sqLiteDatabase.close();
		return act;		
		
	}

	/**
	 * Reads only clave, descorta, descripcion, icono and imagen; other columns such as orden are
	 * left unset on the returned Actividad.
	 */
	private Actividad buildActividad(Cursor cursor) {
		Actividad actividad = new Actividad();
		
		actividad.setClave(cursor.getString(cursor.getColumnIndex("clave")));
		actividad.setDescorta(cursor.getString(cursor.getColumnIndex("descorta")));
		actividad.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
		actividad.setIcono(cursor.getString(cursor.getColumnIndex("icono")));
		actividad.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
		
		return actividad;
	}	

}
