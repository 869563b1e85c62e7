/*
 * Reads a stream into a String by delegating to SincronizationHelper.StreamToString on a helper
 * built with a null context.
 */
package com.ralneno.plantilla.utils;

import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;

import java.io.InputStream;

/**
 * Convierte un InputStream a String.
 */
public class StreamToString {

	public static String transform(InputStream is) {
		return new SincronizationHelper(null).StreamToString(is);
	}

}
