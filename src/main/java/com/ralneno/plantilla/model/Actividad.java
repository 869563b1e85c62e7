/*
 * Serializable bean holding one activity's text fields: a key, short and long descriptions, icon
 * and image names and a group. Evento and Horario each carry one as a nested field, so it must
 * stay serializable for them to serialize.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Actividad de la aplicación.
 */
public class Actividad implements Serializable {

	/**
	 * Explicit version id; changing it makes earlier serialized activities fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String clave;
	private String descorta;
	private String descripcion;
	private String icono;
	private String imagen;
	private String grupo;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getDescorta() {
		return descorta;
	}

	public void setDescorta(String descorta) {
		this.descorta = descorta;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getIcono() {
		return icono;
	}

	public void setIcono(String icono) {
		this.icono = icono;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

}
