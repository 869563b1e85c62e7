/*
 * Application subclass holding state shared across screens: a booking-changed flag, a
 * new-direct-message flag and the chat group currently open.
 */
package com.ralneno.plantilla.utils;

import android.app.Application;

import com.ralneno.plantilla.model.GrupoChat;

/**
 * Aplicación: estado compartido entre pantallas.
 */
public class PlantillaApplication extends Application {

	private Boolean cambioReserva = false;
	private Boolean mensajeDirectoNuevo;
	private GrupoChat currentGrupoChat;

	public Boolean getCambioReserva() {
		// Null-safe: a null stored through the setter reads back as false.
		return cambioReserva != null && cambioReserva;
	}

	public void setCambioReserva(Boolean cambioReserva) {
		this.cambioReserva = cambioReserva;
	}

	public Boolean getMensajeDirectoNuevo() {
		// No such guard here; the field starts null, so unboxing it before any set throws.
		return mensajeDirectoNuevo;
	}

	public void setMensajeDirectoNuevo(Boolean mensajeDirectoNuevo) {
		this.mensajeDirectoNuevo = mensajeDirectoNuevo;
	}

	public GrupoChat getCurrentGrupoChat() {
		return currentGrupoChat;
	}

	public void setCurrentGrupoChat(GrupoChat currentGrupoChat) {
		this.currentGrupoChat = currentGrupoChat;
	}

}
