/*
 * Stores a Comentario in the local comentarios table, then starts sending that table to the remote
 * insert endpoint.
 */
package com.ralneno.plantilla.dao.comentarios;

import android.content.Context;
import android.util.Log;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Comentario;

public class DAOComentariosLibSincronizacion implements
		DAOComentarios {
	Context context;
	SincronizationHelper sincronizationHelper;

	/**
	 * Binds the sync helper to the database named in the app resources before any insert runs.
	 */
	public DAOComentariosLibSincronizacion(Context context) {
		this.context = context;
		sincronizationHelper = new SincronizationHelper(context);
		sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
	}

	@Override
	public void postComentario(Comentario comentario) {
		// Each value is turned into text and has its quotes doubled by escapa before going inside
		// a single-quoted literal; for example a comment it's becomes 'it''s'.
		String sql="INSERT INTO comentarios(clave,id_calendario,fecha_hora,timestamp,deleted,comentario,id_dispositivo,enviado) VALUES ('"+escapa(String.valueOf(comentario.getClave()))+"','"+escapa(String.valueOf(comentario.getId_calendario()))+"','"+escapa(String.valueOf(comentario.getFecha_hora()))+"','"+escapa(String.valueOf(comentario.getTimestamp()))+"','"+escapa(String.valueOf(comentario.getDeleted()))+"','"+escapa(comentario.getComentario())+"','"+escapa(String.valueOf(comentario.getId_dispositivo()))+"','"+escapa(String.valueOf(comentario.getEnviado()))+"')";
		Log.e("sql", sql);
		sincronizationHelper.sqlHandler.executeQuery(sql);
		// Sending runs after the insert so the new row is already in the table when the table is
		// read for sending.
		sincronizationHelper.new EnviaDatosOperation().execute(context.getString(R.string.app_name),
				"comentarios", "http://www.sync-server.example/web/inserta_campo.php");
	}

	// Duplica las comillas simples para que el texto no rompa el literal SQL
	private String escapa(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

}
