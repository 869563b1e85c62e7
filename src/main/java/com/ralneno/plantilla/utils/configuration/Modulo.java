/*
 * Holds one main-menu entry: its location slot, image and text, the action it triggers, and a JSON
 * object of settings for that action, all as plain get/set pairs with no checks.
 */
package com.ralneno.plantilla.utils.configuration;

import org.json.JSONObject;

/**
 * Módulo del menú principal leído de config_menu.json.
 */
public class Modulo {

	private String localizacion;
	private String idLocalizacion;
	private String imagen;
	private String texto;
	private String accion;
	/**
	 * Settings specific to the action; for the "actividades" action the tests put cabecera,
	 * cabecera_imagen, fondo_celda and tipo_item here.
	 */
	private JSONObject properties;

	public String getLocalizacion() {
		return localizacion;
	}

	public void setLocalizacion(String localizacion) {
		this.localizacion = localizacion;
	}

	public String getIdLocalizacion() {
		return idLocalizacion;
	}

	public void setIdLocalizacion(String idLocalizacion) {
		this.idLocalizacion = idLocalizacion;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getAccion() {
		return accion;
	}

	public void setAccion(String accion) {
		this.accion = accion;
	}

	public JSONObject getProperties() {
		return properties;
	}

	public void setProperties(JSONObject properties) {
		this.properties = properties;
	}

}
