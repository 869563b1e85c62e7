/*
 * Serializable bean describing one calendar event: title, description, start and end dates and
 * times, a schedule text, the related Actividad, an image, coordinates, a link and an address.
 * Dates, times and coordinates are kept as raw strings, so any parsing or display formatting, such
 * as through FechaTransformer, happens outside the bean.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Evento del calendario.
 */
public class Evento implements Serializable {

	/**
	 * Explicit serialization version id; keeping it stable lets earlier serialized events still
	 * deserialize after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String clave;
	private String titulo;
	private String descripcion;
	private String fechaInicio;
	private String fechaFinal;
	private String horaInicio;
	private String horaFinal;
	private String horario;
	/**
	 * Serialized along with the event, which works because Actividad also implements Serializable.
	 */
	private Actividad actividad;
	private String imagen;
	/**
	 * Coordinates as strings; callers must parse them before numeric use, and a null or malformed
	 * value fails at that point, not here.
	 */
	private String posX;
	private String posY;
	private String link;
	private String direccion;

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

	public String getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public String getFechaFinal() {
		return fechaFinal;
	}

	public void setFechaFinal(String fechaFinal) {
		this.fechaFinal = fechaFinal;
	}

	public String getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}

	public String getHoraFinal() {
		return horaFinal;
	}

	public void setHoraFinal(String horaFinal) {
		this.horaFinal = horaFinal;
	}

	public String getHorario() {
		return horario;
	}

	public void setHorario(String horario) {
		this.horario = horario;
	}

	public Actividad getActividad() {
		return actividad;
	}

	public void setActividad(Actividad actividad) {
		this.actividad = actividad;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getPosX() {
		return posX;
	}

	public void setPosX(String posX) {
		this.posX = posX;
	}

	public String getPosY() {
		return posY;
	}

	public void setPosY(String posY) {
		this.posY = posY;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

}
