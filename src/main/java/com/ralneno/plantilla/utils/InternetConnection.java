/*
 * Static shortcut that returns SincronizationHelper.checkInternetConnection's result for the given
 * context unchanged.
 */
package com.ralneno.plantilla.utils;

import android.content.Context;

import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;

/**
 * Comprueba la conexión a internet.
 */
public class InternetConnection {

	public static Boolean checkInternetConnection(Context context) {
		return SincronizationHelper.checkInternetConnection(context);
	}

}
