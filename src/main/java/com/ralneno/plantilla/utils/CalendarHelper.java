/*
 * Opens the device calendar's insert screen, prefilled with a title, a description and a start
 * time, and leaves the user to confirm or edit the event.
 */
package com.ralneno.plantilla.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.Calendar;

/**
 * Añade eventos al calendario del dispositivo.
 */
public class CalendarHelper {

	private Context context;

	public CalendarHelper(Context context) {
		this.context = context;
	}

	public void addToCalendar(String titulo, String descripcion, Calendar inicio) {
		// Only the start time is sent, as epoch milliseconds, and no end time is set. A null
		// inicio throws before the intent is built.
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, titulo)
				.putExtra(CalendarContract.Events.DESCRIPTION, descripcion)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, inicio.getTimeInMillis());
		context.startActivity(intent);
	}

}
