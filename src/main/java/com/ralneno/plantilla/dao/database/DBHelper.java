/*
 * Opens the app's SQLite database at schema version 2 and, on upgrade from 1, adds the versiones
 * table.
 */
package com.ralneno.plantilla.dao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralneno.laysa.R;

public class DBHelper extends SQLiteOpenHelper {
	public static int version = 2;

	public DBHelper(Context context){
		super(context, context.getString(R.string.database_name), null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		// Only the step from 1 to 2 adds a table with one seed row; any exception from it is
		// ignored and the upgrade still completes.
		if (oldversion==1 && newversion==2) {
			 try {
	            db.execSQL("CREATE table versiones (id, aplicacion, version, sql, orden)");
				db.execSQL("insert into versiones (id,aplicacion, version, sql, orden) values ('1','','1','','')");
			 } catch (Exception e) {

	        }
		}
	}

}
