/*
 * Static helpers that reparse server date, time and feed strings into display forms, plus a
 * weekday index shift. Any input that does not match the expected pattern surfaces as a
 * ParseException.
 */
package com.ralneno.plantilla.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Convierte fechas y horas del servidor al formato de pantalla.
 */
public class FechaTransformer {

	public static String transformar(String fechaHora) throws ParseException {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm")
				.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(fechaHora));
	}

	public static String transformarFecha(String fecha) throws ParseException {
		return new SimpleDateFormat("dd/MM/yyyy")
				.format(new SimpleDateFormat("yyyy-MM-dd").parse(fecha));
	}

	public static String transformarHora(String hora) throws ParseException {
		// Seconds are dropped: "09:30:15" becomes "09:30".
		return new SimpleDateFormat("HH:mm")
				.format(new SimpleDateFormat("HH:mm:ss").parse(hora));
	}

	public static String transformarFechaFromRSS(String fecha) throws ParseException {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm")
				.format(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(fecha));
	}

	/**
	 * Día de la semana empezando en lunes (0) y terminando en domingo (6).
	 */
	public static int getCurrentDayOfWeek(int calendarDayOfWeek) {
		// Shifts Calendar's Sunday=1..Saturday=7 numbering, so Monday gives (2+5)%7=0 and Sunday
		// gives (1+5)%7=6.
		return (calendarDayOfWeek + 5) % 7;
	}

}
