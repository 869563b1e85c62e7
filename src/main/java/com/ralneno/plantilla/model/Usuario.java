/*
 * Serializable bean for the device user: identity, contact and login fields, a client key, an
 * admin marker and a chat-notification preference. GrupoChat and Reserva hold one, so it travels
 * inside their serialized form.
 */
package com.ralneno.plantilla.model;

import java.io.Serializable;

/**
 * Usuario del dispositivo.
 */
public class Usuario implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clave;
	private String nombre;
	private String apellidos;
	private String nick;
	private String email;
	private String telefono;
	private String fechaNacimiento;
	/**
	 * A String here, while Cliente stores sexo as an int.
	 */
	private String sexo;
	private String password;
	/**
	 * Key of a client record as a string; nothing here ties it to a Cliente instance.
	 */
	private String claveCliente;
	/**
	 * Defaults to "0", so a user built without an admin value reads as "0" rather than null.
	 * Passing null to setAdmin still replaces it.
	 */
	private String admin = "0";
	/**
	 * Boxed Boolean defaulting to false, but setNotificacionesChat(null) stores null, and unboxing
	 * that later throws NullPointerException.
	 */
	private Boolean notificacionesChat = false;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellidos() {
		return apellidos;
	}

	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClaveCliente() {
		return claveCliente;
	}

	public void setClaveCliente(String claveCliente) {
		this.claveCliente = claveCliente;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public Boolean getNotificacionesChat() {
		return notificacionesChat;
	}

	public void setNotificacionesChat(Boolean notificacionesChat) {
		this.notificacionesChat = notificacionesChat;
	}

}
