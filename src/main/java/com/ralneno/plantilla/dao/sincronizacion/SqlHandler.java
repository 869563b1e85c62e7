/*
 * Wraps a DBHelper. executeQuery runs a statement on the writable database and logs any
 * SQLException together with the SQL text instead of throwing it. selectQuery runs a query on the
 * readable database with no bound arguments.
 */
package com.ralneno.plantilla.dao.sincronizacion;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.ralneno.plantilla.dao.database.DBHelper;

/**
 * Ejecuta consultas SQL sobre la base de datos local.
 */
public class SqlHandler {

	/*****ATRIBUTOS*****/
	private Context context;
	private DBHelper dbHelper;

	/*****CONSTRUCTOR*****/
	public SqlHandler(Context context, DBHelper dbHelper) {
		this.context = context;
		this.dbHelper = dbHelper;
	}

	/*****METODOS*****/
	public void executeQuery(String sql) {
		try {
			dbHelper.getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {
			Log.e("executeQuery", sql, e);
		}
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor selectQuery(String sql) {
		return dbHelper.getReadableDatabase().rawQuery(sql, null);
	}

}
