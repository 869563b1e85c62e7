/*
 * Plain, non-serializable bean for a client registered for bookings, holding identity, contact and
 * login fields as strings, except sexo, which is an int.
 */
package com.ralneno.plantilla.model;

/**
 * Cliente registrado para las reservas.
 */
public class Cliente {

	private String clave;
	private String nombre;
	private String apellidos;
	private String fechaNacimiento;
	/**
	 * An int here, while Usuario keeps sexo as a String, so values copied between the two need
	 * converting.
	 */
	private int sexo;
	private String mail;
	/**
	 * Kept exactly as set; nothing in this class hashes or masks it.
	 */
	private String password;
	private String telefono;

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

	public String getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public int getSexo() {
		return sexo;
	}

	public void setSexo(int sexo) {
		this.sexo = sexo;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

}
