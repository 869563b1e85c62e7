/*
 * Serializable bean for one booking that links a Usuario to a Horario, with a name and a date.
 * Both nested types are Serializable, so a booking serializes whole.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Reserva de un horario.
 */
public class Reserva implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clave;
	private Usuario usuario;
	private Horario horario;
	/**
	 * The name and date are free strings, separate from the linked Usuario and Horario.
	 */
	private String nombre;
	private String fecha;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Horario getHorario() {
		return horario;
	}

	public void setHorario(Horario horario) {
		this.horario = horario;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

}
