/*
 * Serializable bean for one feed item: title, date, full and short descriptions, and link.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Elemento de un canal RSS.
 */
public class RSS implements Serializable {

	private static final long serialVersionUID = 1L;

	private String titulo;
	/**
	 * Raw feed date string; FechaTransformer.transformarFechaFromRSS can turn the English "EEE, dd
	 * MMM yyyy HH:mm:ss Z" form into dd/MM/yyyy HH:mm.
	 */
	private String fecha;
	private String descripcion;
	private String descorta;
	private String link;

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDescorta() {
		return descorta;
	}

	public void setDescorta(String descorta) {
		this.descorta = descorta;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
