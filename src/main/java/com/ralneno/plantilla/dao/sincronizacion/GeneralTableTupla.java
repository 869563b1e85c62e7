package com.ralneno.plantilla.dao.sincronizacion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fila de una tabla: columnas y valores en orden de inserción.
 */
public class GeneralTableTupla {

	/*****ATRIBUTOS*****/
	private LinkedHashMap<String, String> campos = new LinkedHashMap<>();

	/*****METODOS*****/
	public void addCampo(String key, String value) {
		// Adding a column that already exists replaces its value but keeps the column's original
		// position.
		campos.put(key, value);
	}

	/**
	 * Returns the live map, not a copy, so changes made by the caller alter this row.
	 */
	public Map<String, String> getCampos() {
		return campos;
	}

	/**
	 * Returns null when the column was never added.
	 */
	public String getKey(String key) {
		return campos.get(key);
	}

}
