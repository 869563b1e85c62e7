/*
 * Plain, non-serializable pair of user name and password for chat admin login, held exactly as
 * given.
 */
package com.ralneno.plantilla.model;

/**
 * Credenciales de administrador del chat.
 */
public class UserLogin {

	private String user;
	private String password;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
