/*
 * Serializable bean for a published offer: title, description, image, link, issue and deadline
 * dates, a state, sync markers, a notify flag with its notification date, and a group. Every field
 * is a String with no validation, so deciding whether an offer has expired or is due for a
 * notification is left to whatever reads the dates.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Oferta publicada.
 */
public class Oferta implements Serializable {

	/**
	 * Explicit serialization version id; changing it invalidates earlier serialized offers.
	 */
	private static final long serialVersionUID = 1L;

	private String clave;
	private String titulo;
	private String descripcion;
	private String imagen;
	private String link;
	private String fechaEmision;
	/**
	 * The deadline is an unparsed string; comparing it with fechaEmision or the current date needs
	 * the caller to parse it.
	 */
	private String fechaLimite;
	private String estado;
	/**
	 * Sync markers as strings, like the same fields in Comentario and Foto.
	 */
	private String timestamp;
	private String deleted;
	private String enviado;
	/**
	 * Flag and date are independent strings; nothing here keeps fechaNotificacion set only when
	 * notificar is.
	 */
	private String notificar;
	private String fechaNotificacion;
	private String grupo;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getFechaEmision() {
		return fechaEmision;
	}

	public void setFechaEmision(String fechaEmision) {
		this.fechaEmision = fechaEmision;
	}

	public String getFechaLimite() {
		return fechaLimite;
	}

	public void setFechaLimite(String fechaLimite) {
		this.fechaLimite = fechaLimite;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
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

	public String getNotificar() {
		return notificar;
	}

	public void setNotificar(String notificar) {
		this.notificar = notificar;
	}

	public String getFechaNotificacion() {
		return fechaNotificacion;
	}

	public void setFechaNotificacion(String fechaNotificacion) {
		this.fechaNotificacion = fechaNotificacion;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

}
