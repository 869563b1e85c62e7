/*
 * Reads events from the local calendario table joined to actividades, turning each cursor row into
 * an Evento through buildEvento, and keeps favourites as rows in dispositivos_eventos. Favourites
 * are never physically deleted: removing one sets deleted=1, adding one inserts a row or revives
 * the old one, and each change sets enviado=0 and then asks the sync helper to push the table.
 * sincronizaEventos pulls newer calendario rows from the server into the local table. Methods that
 * use sqLiteDatabase open it and close it before returning.
 */
package com.ralneno.plantilla.dao.eventos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.GeneralTableTupla;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Actividad;
import com.ralneno.plantilla.model.Evento;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class DAOEventosSQLite implements DAOEventos {
	Context context;
	DBHelper dbHelper;
	/**
	 * Shared by all methods and reassigned on each call, so a handle is only valid inside the call
	 * that opened it; a method calling another must finish with one handle before opening the
	 * next.
	 */
	SQLiteDatabase sqLiteDatabase;
	SincronizationHelper sincronizationHelper;

	/**
	 * Builds a DBHelper for local reads and writes and a sync helper bound to the same database
	 * name for the server exchange.
	 */
	public DAOEventosSQLite(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
		sincronizationHelper = new SincronizationHelper(context);
		sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
	}

	@Override
	public List<Evento> getAllEventos() {
		List<Evento> eventosList=new ArrayList<Evento>();
		sqLiteDatabase=dbHelper.getReadableDatabase();
		// The inner join drops any calendario row whose actividad has no matching actividades row;
		// the cal_ and a_ aliases are the names buildEvento reads.
		Cursor cursor=sqLiteDatabase.rawQuery("select cal.clave as cal_clave, a.clave as a_clave, cal.titulo as cal_titulo, " +
				"cal.descripcion as cal_descripcion, cal.fecha_inicio as cal_fecha_inicio, cal.fecha_final as cal_fecha_final, " +
				"cal.hora_inicio as cal_hora_inicio, cal.hora_final as cal_hora_final, cal.horario as cal_horario, a.icono as a_icono, " +
				"a.imagen as a_imagen, cal.imagen as cal_imagen, cal.posx as cal_posx, cal.posy as cal_posy, cal.link as cal_link, cal.direccion as cal_direccion " +
				"from calendario cal " +
				"join actividades a on a.clave=cal.actividad " +
                " where cal.deleted=0 order by cal.fecha_inicio, cal.hora_inicio", null);
		// An empty result gives an empty list, not null; the check is also needed because the
		// do-while below reads a row before testing moveToNext.
		if (cursor.getCount()==0) {
			cursor.close();
			sqLiteDatabase.close();
			return eventosList;
		}
		cursor.moveToFirst();
		do {
			eventosList.add(buildEvento(cursor));
	    } while(cursor.moveToNext());
		cursor.close();
		sqLiteDatabase.close();
		return eventosList;
	}

	@Override
	public List<Evento> getSiguientesEventos() {
		List<Evento> eventosList=new ArrayList<Evento>();
		sqLiteDatabase=dbHelper.getReadableDatabase();
		// Upcoming means the start or the end is no earlier than one day before the current time
		// from SQLite datetime(), which is UTC; so an event whose end was half a day ago is still
		// listed, while one whose start and end are both two days back is not. Order is start
		// date, then start time.
		Cursor cursor=sqLiteDatabase.rawQuery("select cal.clave as cal_clave, a.clave as a_clave, cal.titulo as cal_titulo, " +
				"cal.descripcion as cal_descripcion, cal.fecha_inicio as cal_fecha_inicio, cal.fecha_final as cal_fecha_final, " +
				"cal.hora_inicio as cal_hora_inicio, cal.hora_final as cal_hora_final, cal.horario as cal_horario, a.icono as a_icono, " +
				"a.imagen as a_imagen, cal.imagen as cal_imagen, cal.posx as cal_posx, cal.posy as cal_posy, cal.link as cal_link, cal.direccion as cal_direccion " +
				"from calendario cal " +
				"join actividades a on a.clave=cal.actividad " +
                " where (cal.fecha_inicio>=datetime((select datetime()), '-1 day') or cal.fecha_final>=datetime((select datetime()), '-1 day')) " +
                " and cal.deleted=0 order by cal.fecha_inicio, cal.hora_inicio", null);
		if (cursor.getCount()==0) {
			cursor.close();
			sqLiteDatabase.close();
			return eventosList;
		}
		cursor.moveToFirst();
		do {
			eventosList.add(buildEvento(cursor));
	    } while(cursor.moveToNext());
		cursor.close();
		sqLiteDatabase.close();
		return eventosList;
	}

    @Override
    public List<Evento> getHistoricoEventos() {
        List<Evento> eventosList=new ArrayList<Evento>();
        sqLiteDatabase=dbHelper.getReadableDatabase();
        // Past means the start is strictly before now, whatever the end, so a multi-day event
        // already under way appears both here and in getSiguientesEventos; newest first.
        Cursor cursor=sqLiteDatabase.rawQuery("select cal.clave as cal_clave, a.clave as a_clave, cal.titulo as cal_titulo, " +
                "cal.descripcion as cal_descripcion, cal.fecha_inicio as cal_fecha_inicio, cal.fecha_final as cal_fecha_final, " +
                "cal.hora_inicio as cal_hora_inicio, cal.hora_final as cal_hora_final, cal.horario as cal_horario, a.icono as a_icono, " +
                "a.imagen as a_imagen, cal.imagen as cal_imagen, cal.posx as cal_posx, cal.posy as cal_posy, cal.link as cal_link, cal.direccion as cal_direccion " +
                "from calendario cal " +
                "join actividades a on a.clave=cal.actividad " +
                " where cal.fecha_inicio<(select datetime()) " +
                " and cal.deleted=0 order by cal.fecha_inicio desc, cal.hora_inicio desc", null);
        if (cursor.getCount()==0) {
            cursor.close();
            sqLiteDatabase.close();
            return eventosList;
        }
        cursor.moveToFirst();
        do {
            eventosList.add(buildEvento(cursor));
        } while(cursor.moveToNext());
        cursor.close();
        sqLiteDatabase.close();
        return eventosList;
    }

	@Override
	public List<Evento> getAllEventosBlog() {
		List<Evento> eventosList=new ArrayList<Evento>();
		sqLiteDatabase=dbHelper.getReadableDatabase();
		// The blog window keeps events starting from six months before now up to six months after,
		// both ends included, newest first; one starting seven months ago is left out.
		Cursor cursor=sqLiteDatabase.rawQuery("select cal.clave as cal_clave, a.clave as a_clave, cal.titulo as cal_titulo, " +
				"cal.descripcion as cal_descripcion, cal.fecha_inicio as cal_fecha_inicio, cal.fecha_final as cal_fecha_final, " +
				"cal.hora_inicio as cal_hora_inicio, cal.hora_final as cal_hora_final, cal.horario as cal_horario, a.icono as a_icono, " +
				"a.imagen as a_imagen, cal.imagen as cal_imagen, cal.posx as cal_posx, cal.posy as cal_posy, cal.link as cal_link, cal.direccion as cal_direccion " +
				"from calendario cal " +
                "join actividades a on a.clave=cal.actividad " +
                " where cal.deleted=0 and (cal.fecha_inicio>=datetime((select datetime()), '-6 month'))" +
                " and (cal.fecha_inicio<=datetime((select datetime()), '6 month'))" +
				" order by cal.fecha_inicio desc, cal.hora_inicio desc", null);
		if (cursor.getCount()==0) {
			cursor.close();
			sqLiteDatabase.close();
			return eventosList;
		}
		cursor.moveToFirst();
		do {
			eventosList.add(buildEvento(cursor));
	    } while(cursor.moveToNext());
		cursor.close();
		sqLiteDatabase.close();
		return eventosList;
	}

	@Override
	public Boolean isFavorito(Evento evento) {
		String num;
		sqLiteDatabase=dbHelper.getReadableDatabase();
		// count(*) always returns exactly one row, so no empty check is needed; any non-deleted
		// row for the event counts, whatever its dispositivo value.
		Cursor cursor=sqLiteDatabase.rawQuery("select count(*) as num from dispositivos_eventos where evento=?" +
				" and deleted=0", new String[]{evento.getClave()});
		cursor.moveToFirst();
		do {
			num = cursor.getString(cursor.getColumnIndex("num"));
	    } while(cursor.moveToNext());
		cursor.close();
		sqLiteDatabase.close();
		// The count comes back as text, so zero is tested as the string 0.
		if (num.equals("0")) return false;
		else return true;
	}

	@Override
	public void addToFavoritos(Evento evento) {
		// This check counts deleted rows too, so a favourite removed earlier is revived below
		// instead of getting a second row. It opens and closes the shared handle, so it must run
		// before the else branch opens its writable handle.
		if (!checkExisteFavorito(evento)) {
			GeneralTableTupla generalTableTupla=new GeneralTableTupla();
			// A fresh random UUID is the row key; enviado=0 marks the row as not yet sent.
			String uniqueID = UUID.randomUUID().toString();
			generalTableTupla.addCampo("clave", uniqueID);
			generalTableTupla.addCampo("dispositivo", sincronizationHelper.getIdDispositivo());
			generalTableTupla.addCampo("evento", evento.getClave());
			generalTableTupla.addCampo("deleted", "0");
			generalTableTupla.addCampo("enviado", "0");
			generalTableTupla.addCampo("timestamp", sincronizationHelper.fechaActual());
			sincronizationHelper.insertTupla("dispositivos_eventos", generalTableTupla, false);
			// Pushes pending dispositivos_eventos rows to the server right after the local insert.
			sincronizationHelper.enviaDatos("plantilla",
					"dispositivos_eventos", "http://www.sync-server.example/web/inserta_campo.php");
		}
		else {
			sqLiteDatabase=dbHelper.getWritableDatabase();
			// Clearing deleted and resetting enviado makes the revived row pending again so the
			// next push sends it; every row for this event key is updated.
			sqLiteDatabase.execSQL("update dispositivos_eventos set enviado=0, deleted=0 where " +
					"evento=?", new Object[]{evento.getClave()});
			sincronizationHelper.enviaDatos("plantilla",
					"dispositivos_eventos", "http://www.sync-server.example/web/inserta_campo.php");
			sqLiteDatabase.close();
		}
	}

	/**
	 * Unlike isFavorito, this ignores the deleted flag, because it answers whether any row exists
	 * to update rather than whether the event is a favourite.
	 */
	private Boolean checkExisteFavorito(Evento evento) {
		String num;
		sqLiteDatabase=dbHelper.getReadableDatabase();
		Cursor cursor=sqLiteDatabase.rawQuery("select count(*) as num from dispositivos_eventos where evento=?",
				new String[]{evento.getClave()});
		cursor.moveToFirst();
		do {
			num = cursor.getString(cursor.getColumnIndex("num"));
		} while(cursor.moveToNext());
		cursor.close();
		sqLiteDatabase.close();
		if (num.equals("0")) return false;
		else return true;
	}

	@Override
	public void deleteFromFavoritos(Evento evento) {
		sqLiteDatabase=dbHelper.getWritableDatabase();
		// Soft delete: the row stays with deleted=1 so isFavorito reports false and addToFavoritos
		// can later revive it; enviado=0 lets the push carry the change.
		sqLiteDatabase.execSQL("update dispositivos_eventos set enviado=0, deleted=1 where " +
				"evento=?", new Object[]{evento.getClave()});
		sincronizationHelper.enviaDatos("plantilla",
				"dispositivos_eventos", "http://www.sync-server.example/web/inserta_campo.php");
		sqLiteDatabase.close();
	}

	@Override
	public void sincronizaEventos() {
		// The newest local calendario timestamp is sent so the server returns only newer rows,
		// limited to this app's group by the extra and clause.
		String timestamp=sincronizationHelper.getMaxTimestamp("calendario", "");
		try {
			sincronizationHelper.pideDatos("calendario", timestamp, "http://www.sync-server.example/web/actualiza.php",
					"and grupo="+sincronizationHelper.getIdGrupoApp());
			// Applies the fetched rows locally; if pideDatos throws, this step is skipped and the
			// error is only printed.
			sincronizationHelper.actualizaTabla("calendario");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Evento getEventoFromClave(String clave) {
		Evento evento=null;
		sqLiteDatabase=dbHelper.getReadableDatabase();
		Cursor cursor=sqLiteDatabase.rawQuery("select cal.clave as cal_clave, a.clave as a_clave, cal.titulo as cal_titulo, " +
				"cal.descripcion as cal_descripcion, cal.fecha_inicio as cal_fecha_inicio, cal.fecha_final as cal_fecha_final, " +
				"cal.hora_inicio as cal_hora_inicio, cal.hora_final as cal_hora_final, cal.horario as cal_horario, a.icono as a_icono, " +
				"a.imagen as a_imagen, cal.imagen as cal_imagen, cal.posx as cal_posx, cal.posy as cal_posy, cal.link as cal_link, cal.direccion as cal_direccion " +
				"from calendario cal " +
                "join actividades a on a.clave=cal.actividad " +
                " where cal.deleted=0 and cal.clave=?" +
                " order by cal.fecha_inicio, cal.hora_inicio", new String[]{clave});
		// Returns null when no live event has this key or its actividad row is absent; with
		// several matches only the first in date order is built.
		if (cursor.getCount()==0) {
			cursor.close();
			sqLiteDatabase.close();
			return null;
		}
		cursor.moveToFirst();
		evento=buildEvento(cursor);
		cursor.close();
		sqLiteDatabase.close();
		return evento;
	}

	/**
	 * Maps one cursor row by column alias, so every query above must select all of these aliases.
	 * The Actividad gets only its clave, icono and imagen, and the positions stay as text.
	 */
	private Evento buildEvento(Cursor cursor) {
		Evento evento=new Evento();
		evento.setClave(cursor.getString(cursor.getColumnIndex("cal_clave")));
		evento.setTitulo(cursor.getString(cursor.getColumnIndex("cal_titulo")));
		evento.setDescripcion(cursor.getString(cursor.getColumnIndex("cal_descripcion")));
		evento.setFechaInicio(cursor.getString(cursor.getColumnIndex("cal_fecha_inicio")));
		evento.setFechaFinal(cursor.getString(cursor.getColumnIndex("cal_fecha_final")));
		evento.setHoraInicio(cursor.getString(cursor.getColumnIndex("cal_hora_inicio")));
		evento.setHoraFinal(cursor.getString(cursor.getColumnIndex("cal_hora_final")));
		evento.setHorario(cursor.getString(cursor.getColumnIndex("cal_horario")));
		Actividad actividad=new Actividad();
		actividad.setClave(cursor.getString(cursor.getColumnIndex("a_clave")));
		actividad.setIcono(cursor.getString(cursor.getColumnIndex("a_icono")));
		actividad.setImagen(cursor.getString(cursor.getColumnIndex("a_imagen")));
		evento.setActividad(actividad);
		evento.setImagen(cursor.getString(cursor.getColumnIndex("cal_imagen")));
		evento.setPosX(cursor.getString(cursor.getColumnIndex("cal_posx")));
		evento.setPosY(cursor.getString(cursor.getColumnIndex("cal_posy")));
		evento.setLink(cursor.getString(cursor.getColumnIndex("cal_link")));
		evento.setDireccion(cursor.getString(cursor.getColumnIndex("cal_direccion")));
		return evento;
	}

}
