/*
 * Plain, non-serializable bean for one chat message: its key, a group key, the text, the sender's
 * nick, the date and the sending device, all as strings.
 */
package com.ralneno.plantilla.model;

/**
 * Mensaje de un grupo de chat.
 */
public class Mensaje {

	private String clave;
	/**
	 * Key of the group the message belongs to; this class does not check that such a group exists.
	 */
	private String claveGrupo;
	private String mensaje;
	private String nick;
	private String fecha;
	/**
	 * Sender device id as a plain string, not a Usuario reference.
	 */
	private String dispositivoRemitente;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getClaveGrupo() {
		return claveGrupo;
	}

	public void setClaveGrupo(String claveGrupo) {
		this.claveGrupo = claveGrupo;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getDispositivoRemitente() {
		return dispositivoRemitente;
	}

	public void setDispositivoRemitente(String dispositivoRemitente) {
		this.dispositivoRemitente = dispositivoRemitente;
	}

}
