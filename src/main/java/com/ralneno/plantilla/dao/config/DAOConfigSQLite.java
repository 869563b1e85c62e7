/*
 * Keeps the local cfg_grupo table in step with the server and reads its interesa_registro flag
 * from the local copy.
 */
package com.ralneno.plantilla.dao.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;

import java.io.IOException;

import org.json.JSONException;

public class DAOConfigSQLite implements DAOConfig {
	Context context;
	DBHelper dbHelper;
	SQLiteDatabase sqLiteDatabase;
	SincronizationHelper sincronizationHelper;

	public DAOConfigSQLite(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
		sincronizationHelper = new SincronizationHelper(context);
		sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
	}

	@Override
	public void sincronizaConfig() {
		try {
			// Sync is incremental: the newest local timestamp tells the server which rows are
			// already held, and only rows for this app's group are requested.
			String timestamp=sincronizationHelper.getMaxTimestamp("cfg_grupo", "");
			sincronizationHelper.pideDatos("cfg_grupo", timestamp, "http://www.sync-server.example/web/actualiza.php","and grupo="+sincronizationHelper.getIdGrupoApp());
			// Applies the fetched rows to the local table; an IOException or JSONException skips
			// this step and is only printed.
			sincronizationHelper.actualizaTabla("cfg_grupo");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Boolean mandatoryRegisterMeInteresa() {
		String interesa;
		sqLiteDatabase=dbHelper.getReadableDatabase();
		Cursor cursor=sqLiteDatabase.rawQuery("select interesa_registro from cfg_grupo where deleted=0", null);
		// No live config row means registration is not mandatory.
		if (cursor.getCount()==0) {
			cursor.close();
			sqLiteDatabase.close();
			return false;
		}
		cursor.moveToFirst();
		// With several rows the last one read wins, and only the string 1 gives true.
		do {
			interesa = cursor.getString(cursor.getColumnIndex("interesa_registro"));
	    } while(cursor.moveToNext());
		cursor.close();
		sqLiteDatabase.close();

		if (interesa.equals("1")) return true;
		else return false;
	}

}
