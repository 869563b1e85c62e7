/*
 * Serializable bean for one bookable time slot of an Actividad, with a title, start date and time,
 * capacity, a booking flag and the attendee count; Reserva carries one.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Horario de una actividad.
 */
public class Horario implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clave;
	private String titulo;
	private String horaInicio;
	private String fechaInicio;
	/**
	 * Serialized along with the slot, since Actividad is Serializable.
	 */
	private Actividad actividad;
	/**
	 * Capacity is a string while asistentes is an int, so a full-slot check must parse it first,
	 * e.g. "20" against 20 attendees.
	 */
	private String maximoNumero;
	/**
	 * Int flag that is 0 when never set, as is asistentes.
	 */
	private int aceptaReservas;
	private int asistentes;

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

	public String getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public Actividad getActividad() {
		return actividad;
	}

	public void setActividad(Actividad actividad) {
		this.actividad = actividad;
	}

	public String getMaximoNumero() {
		return maximoNumero;
	}

	public void setMaximoNumero(String maximoNumero) {
		this.maximoNumero = maximoNumero;
	}

	public int getAceptaReservas() {
		return aceptaReservas;
	}

	public void setAceptaReservas(int aceptaReservas) {
		this.aceptaReservas = aceptaReservas;
	}

	public int getAsistentes() {
		return asistentes;
	}

	public void setAsistentes(int asistentes) {
		this.asistentes = asistentes;
	}

}
