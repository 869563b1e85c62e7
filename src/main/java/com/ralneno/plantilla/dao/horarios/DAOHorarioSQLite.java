/*
 * Reads class schedules, each joined with its actividad, from the local SQLite database and
 * manages reservations for a schedule on a given date. Reservation writes go to the local reservas
 * table with enviado=0 and are then pushed with the helper's enviaDatos. Each write ends by
 * re-reading the list, and that re-read first downloads the schedule's rows with pideDatos and
 * actualizaTabla and only then queries the table. Direct queries use the class's own DBHelper. The
 * SincronizationHelper is initialised in the constructor with the app's database name.
 */
package com.ralneno.plantilla.dao.horarios;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.GeneralTableTupla;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Actividad;
import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.model.Reserva;
import com.ralneno.plantilla.model.Usuario;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class DAOHorarioSQLite implements DAOHorario {

	private static final String URL_ACTUALIZA = "http://www.sync-server.example/web/actualiza.php";
	private static final String URL_INSERTA_CAMPO = "http://www.sync-server.example/web/inserta_campo.php";

	/**
	 * The h_ and a_ aliases let buildHorario read the two clave columns under different names. The
	 * text ends with a space after h.deleted=0, so callers can append "and ..." or "order by ...".
	 */
	private static final String SELECT_HORARIOS = "select h.clave as h_clave, h.titulo as h_titulo, h.fecha_inicio as h_fecha_inicio, " +
			"h.hora_inicio as h_hora_inicio, h.acepta_reservas as h_acepta_reservas, h.maximo_numero as h_maximo_numero, " +
			"a.clave as a_clave, a.descorta as a_descorta, a.icono as a_icono, a.imagen as a_imagen " +
			"from horarios h " +
			"join actividades a on a.clave=h.actividad " +
			"where h.deleted=0 ";

	Context context;
	DBHelper dbHelper;
	SincronizationHelper sincronizationHelper;

	public DAOHorarioSQLite(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
		sincronizationHelper = new SincronizationHelper(context);
		sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
	}

	@Override
	public List<Horario> getAllHorarios() {
		return getHorarios(SELECT_HORARIOS + "order by h.hora_inicio");
	}

	@Override
	public List<Horario> getFavoritosHorarios() {
		// Favourites are the schedules whose actividad appears in an undeleted row of
		// dispositivos_actividades.
		return getHorarios(SELECT_HORARIOS +
				"and h.actividad in (select actividad from dispositivos_actividades where deleted=0) order by h.hora_inicio");
	}

	@Override
	public void sincronizaHorarios() {
		// The largest local timestamp of horarios becomes the starting point sent with the
		// request. The group id is quoted with sqlEscapeString because it is concatenated into the
		// filter text.
		String maxTimestamp = sincronizationHelper.getMaxTimestamp("horarios", "");
		try {
			sincronizationHelper.pideDatos("horarios", maxTimestamp, URL_ACTUALIZA,
					"and grupo=" + DatabaseUtils.sqlEscapeString(sincronizationHelper.getIdGrupoApp()));
			// actualizaTabla runs only if pideDatos did not throw. Network and JSON errors are
			// printed and otherwise ignored.
			sincronizationHelper.actualizaTabla("horarios");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getAsistentes(Horario horario, String fechaReserva) {
		// The count comes from getReservasFromHorario, so every call makes a server request before
		// querying locally.
		return getReservasFromHorario(horario, fechaReserva).size();
	}

	@Override
	public List<Reserva> getReservasFromHorario(Horario horario, String fecha) {
		// Se piden todas, no solo las posteriores al último timestamp, para recibir también las anuladas
		try {
			// Both values are quoted with sqlEscapeString because they are concatenated into the
			// filter sent with the request.
			sincronizationHelper.pideDatos("reservas", "00-00-00", URL_ACTUALIZA,
					"and horario=" + DatabaseUtils.sqlEscapeString(horario.getClave()) +
					" and fecha=" + DatabaseUtils.sqlEscapeString(fecha));
			sincronizationHelper.actualizaTabla("reservas");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Download errors are swallowed above, so this query still runs and returns whatever the
		// local table holds.
		List<Reserva> reservaList = new ArrayList<Reserva>();
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		// Only rows with deleted=0 are returned, in timestamp order, so the list follows booking
		// order.
		Cursor cursor = sqLiteDatabase.rawQuery("select clave, dispositivo, nombre from reservas " +
				"where horario=? and fecha=? and deleted=0 order by timestamp", new String[]{horario.getClave(), fecha});
		while (cursor.moveToNext()) {
			Reserva reserva = new Reserva();
			reserva.setClave(cursor.getString(cursor.getColumnIndex("clave")));
			reserva.setHorario(horario);
			reserva.setFecha(fecha);
			String dispositivo = cursor.getString(cursor.getColumnIndex("dispositivo"));
			String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
			// Sin dispositivo es un nombre apuntado por un administrador
			if (dispositivo == null || dispositivo.equals("")) {
				reserva.setNombre(nombre);
			} else {
				Usuario usuario = new Usuario();
				usuario.setClave(dispositivo);
				usuario.setNombre(nombre);
				reserva.setUsuario(usuario);
			}
			reservaList.add(reserva);
		}
		cursor.close();
		return reservaList;
	}

	@Override
	public List<Reserva> addToReservas(Horario horario, Reserva reserva, String fecha, Boolean isAdmin) {
		// A new UUID overwrites any clave the caller set, so the reserva passed in ends up holding
		// the stored key.
		reserva.setClave(UUID.randomUUID().toString());
		GeneralTableTupla generalTableTupla = new GeneralTableTupla();
		generalTableTupla.addCampo("clave", reserva.getClave());
		generalTableTupla.addCampo("horario", horario.getClave());
		generalTableTupla.addCampo("fecha", fecha);
		// isAdmin is a Boolean, so null throws NullPointerException on unboxing. Admin bookings
		// store an empty dispositivo plus the typed name, which getReservasFromHorario later reads
		// back as a plain name. Device bookings need reserva.getUsuario() to be non-null.
		if (isAdmin) {
			generalTableTupla.addCampo("dispositivo", "");
			generalTableTupla.addCampo("nombre", reserva.getNombre());
		} else {
			generalTableTupla.addCampo("dispositivo", sincronizationHelper.getIdDispositivo());
			generalTableTupla.addCampo("nombre", reserva.getUsuario().getNombre());
		}
		generalTableTupla.addCampo("deleted", "0");
		generalTableTupla.addCampo("timestamp", sincronizationHelper.fechaActual());
		// enviado=0 marks the row as pending for the enviaDatos call that follows.
		generalTableTupla.addCampo("enviado", "0");
		sincronizationHelper.insertTupla("reservas", generalTableTupla, false);

		sincronizationHelper.enviaDatos("plantilla", "reservas", URL_INSERTA_CAMPO);

		return getReservasFromHorario(horario, fecha);
	}

	@Override
	public List<Reserva> deleteReserva(Horario horario, Reserva reserva, String fecha) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// Rows are matched by horario, fecha and this device's id rather than by key, so every
		// undeleted booking of this device for that schedule and date is marked deleted. enviado=0
		// makes the change part of the next send.
		sqLiteDatabase.execSQL("update reservas set deleted=1, enviado=0 where horario=? and fecha=? and dispositivo=? and deleted=0",
				new Object[]{horario.getClave(), fecha, sincronizationHelper.getIdDispositivo()});

		sincronizationHelper.enviaDatos("plantilla", "reservas", URL_INSERTA_CAMPO);

		return getReservasFromHorario(horario, fecha);
	}

	@Override
	public void deleteReservaAsAdmin(Horario horario, Reserva reserva, String fecha) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// Rows are matched by the reservation key, so a single booking is cancelled, including
		// bookings of other devices or bookings with no device. Nothing is re-read or returned
		// afterwards.
		sqLiteDatabase.execSQL("update reservas set deleted=1, enviado=0 where clave=?", new Object[]{reserva.getClave()});

		sincronizationHelper.enviaDatos("plantilla", "reservas", URL_INSERTA_CAMPO);
	}

	private List<Horario> getHorarios(String sql) {
		List<Horario> horarioList = new ArrayList<Horario>();
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		// No arguments are bound, because callers build the SQL from the SELECT_HORARIOS constant.
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			horarioList.add(buildHorario(cursor));
		}
		cursor.close();
		return horarioList;
	}

	/**
	 * Columns are read by the aliases defined in SELECT_HORARIOS. acepta_reservas is read as an
	 * int, while maximo_numero is kept as text.
	 */
	private Horario buildHorario(Cursor cursor) {
		Actividad actividad = new Actividad();
		actividad.setClave(cursor.getString(cursor.getColumnIndex("a_clave")));
		actividad.setDescorta(cursor.getString(cursor.getColumnIndex("a_descorta")));
		actividad.setIcono(cursor.getString(cursor.getColumnIndex("a_icono")));
		actividad.setImagen(cursor.getString(cursor.getColumnIndex("a_imagen")));

		Horario horario = new Horario();
		horario.setClave(cursor.getString(cursor.getColumnIndex("h_clave")));
		horario.setTitulo(cursor.getString(cursor.getColumnIndex("h_titulo")));
		horario.setFechaInicio(cursor.getString(cursor.getColumnIndex("h_fecha_inicio")));
		horario.setHoraInicio(cursor.getString(cursor.getColumnIndex("h_hora_inicio")));
		horario.setAceptaReservas(cursor.getInt(cursor.getColumnIndex("h_acepta_reservas")));
		horario.setMaximoNumero(cursor.getString(cursor.getColumnIndex("h_maximo_numero")));
		horario.setActividad(actividad);
		return horario;
	}
}
