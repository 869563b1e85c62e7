package com.ralneno.plantilla.model;

/**
 * Baneo de un dispositivo en el chat.
 */
public class Baneo {

	/**
	 * Held as text; nothing here parses or checks the date.
	 */
	private String fechaFinalBaneo;

	public String getFechaFinalBaneo() {
		return fechaFinalBaneo;
	}

	public void setFechaFinalBaneo(String fechaFinalBaneo) {
		this.fechaFinalBaneo = fechaFinalBaneo;
	}

}
