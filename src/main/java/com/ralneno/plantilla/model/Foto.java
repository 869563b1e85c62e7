/*
 * Serializable bean for one photo record: its key, the photo value, a type, the key of a record it
 * belongs to, the uploading device and sync markers, all as strings with no validation.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Foto de la galería o subida a un evento.
 */
public class Foto implements Serializable {

	/**
	 * Explicit version id; changing it rejects earlier serialized photos.
	 */
	private static final long serialVersionUID = 1L;

	private String clave;
	private String foto;
	private String tipo;
	/**
	 * Key of the record the photo belongs to; nothing here resolves or checks it, so a stale key
	 * is only caught where it is used.
	 */
	private String idForanea;
	/**
	 * Sync markers as strings, like their namesakes in Comentario and Oferta.
	 */
	private String timestamp;
	private String deleted;
	private String idDispositivo;
	private String enviado;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getIdForanea() {
		return idForanea;
	}

	public void setIdForanea(String idForanea) {
		this.idForanea = idForanea;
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

	public String getIdDispositivo() {
		return idDispositivo;
	}

	public void setIdDispositivo(String idDispositivo) {
		this.idDispositivo = idDispositivo;
	}

	public String getEnviado() {
		return enviado;
	}

	public void setEnviado(String enviado) {
		this.enviado = enviado;
	}

}
