/*
 * Plain bean for a comment attached to a calendar entry, storing every field as a String: the
 * text, its date and time, the entry and device ids, and sync markers.
 */
package com.ralneno.plantilla.model;

/**
 * Comentario de un evento o actividad.
 */
public class Comentario {

	private String clave;
	private String comentario;
	private String fecha_hora;
	/**
	 * Key of the commented calendar entry; this class does not check that the entry exists.
	 */
	private String id_calendario;
	private String id_dispositivo;
	/**
	 * Sync markers are held as strings, like the same fields in Foto and Oferta, and nothing here
	 * checks their values.
	 */
	private String timestamp;
	private String deleted;
	private String enviado;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public String getFecha_hora() {
		return fecha_hora;
	}

	public void setFecha_hora(String fecha_hora) {
		this.fecha_hora = fecha_hora;
	}

	public String getId_calendario() {
		return id_calendario;
	}

	public void setId_calendario(String id_calendario) {
		this.id_calendario = id_calendario;
	}

	public String getId_dispositivo() {
		return id_dispositivo;
	}

	public void setId_dispositivo(String id_dispositivo) {
		this.id_dispositivo = id_dispositivo;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public String getEnviado() {
		return enviado;
	}

	public void setEnviado(String enviado) {
		this.enviado = enviado;
	}

}
