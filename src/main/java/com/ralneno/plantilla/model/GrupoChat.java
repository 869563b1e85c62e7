/*
 * Serializable bean for a chat group or a private conversation: key, description, type, unread
 * count and the associated Usuario.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Grupo de chat o conversación privada con los administradores.
 */
public class GrupoChat implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clave;
	private String descripcion;
	private String tipo;
	/**
	 * The unread count is a string, so callers must parse it before doing arithmetic.
	 */
	private String noLeidos;
	/**
	 * Usuario is also Serializable, so the group serializes with it.
	 */
	private Usuario dispositivo;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getNoLeidos() {
		return noLeidos;
	}

	public void setNoLeidos(String noLeidos) {
		this.noLeidos = noLeidos;
	}

	public Usuario getDispositivo() {
		return dispositivo;
	}

	public void setDispositivo(Usuario dispositivo) {
		this.dispositivo = dispositivo;
	}

}
