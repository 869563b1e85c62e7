package com.ralneno.plantilla.dao.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.GeneralTableTupla;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.GrupoChat;
import com.ralneno.plantilla.model.Mensaje;
import com.ralneno.plantilla.model.Usuario;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * Grupos de chat, suscripciones y mensajes sobre las tablas locales grupos_chat,
 * dispositivos_grupos_chat y mensajes. La marca de leído de cada grupo se guarda solo en el
 * dispositivo (SharedPreferences), nunca en una columna sincronizada.
 */
public class DAOChatSQLite implements DAOChat {

    private static final String URL_ACTUALIZA = "http://www.sync-server.example/web/actualiza.php";
    private static final String URL_INSERTA_CAMPO = "http://www.sync-server.example/web/inserta_campo.php";
    /**
     * Key prefix for the per-group read mark in SharedPreferences; the group clave is appended, so
     * group "abc" is stored under "chat_leido_abc".
     */
    private static final String PREFERENCIA_LEIDO = "chat_leido_";
    /**
     * Returned by maxTimestamp when a table has no matching rows, and passed as the date when
     * every row of a table is wanted.
     */
    private static final String SIN_FECHA = "00-00-00";

    Context context;
    DBHelper dbHelper;
    SincronizationHelper sincronizationHelper;

    public DAOChatSQLite(Context context) {
        this.context = context;
        sincronizationHelper = new SincronizationHelper(context);
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
        dbHelper = new DBHelper(context);
    }

    /**
     * Public groups are refreshed first, then only this device's subscription rows, starting from
     * the newest subscription this device already holds.
     */
    @Override
    public void sincronizarGruposChat() {
        sincronizarGruposPublicos();
        sincronizar("dispositivos_grupos_chat",
                maxTimestamp("select max(timestamp) from dispositivos_grupos_chat where dispositivo=?", idDispositivo()),
                "and dispositivo=" + DatabaseUtils.sqlEscapeString(idDispositivo()));
    }

    /**
     * The starting point skips this device's own private group, whose timestamp is local. If the
     * app group id cannot be read, the group sync is skipped but owner names are still refreshed.
     */
    @Override
    public void sincronizarGruposChatAsAdmin() {
        try {
            sincronizar("grupos_chat",
                    maxTimestamp("select max(timestamp) from grupos_chat where tipo='0' and dispositivo<>?", idDispositivo()),
                    "and grupo=" + DatabaseUtils.sqlEscapeString(sincronizationHelper.getIdGrupoApp()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        actualizarUsuariosGruposPrivados();
    }

    @Override
    public void updateMensajes() {
        List<String> claves = new ArrayList<>();
        // An admin collects every non-deleted group; any other user collects only the groups
        // getGruposChat shows them.
        if (new DAOFactory(context).getDaoUsuario().getUsuarioFromDispositivo().getAdmin().equals("1")) {
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select clave from grupos_chat where deleted=0", null);
            while (cursor.moveToNext()) {
                claves.add(cursor.getString(0));
            }
            cursor.close();
        } else {
            for (GrupoChat grupoChat : getGruposChat()) {
                claves.add(grupoChat.getClave());
            }
        }
        // With no groups there is nothing to ask for, and the filter would otherwise be an empty
        // "in ()".
        if (claves.isEmpty()) {
            return;
        }
        // Se pide desde el grupo menos actualizado; los mensajes propios no cuentan, porque su
        // timestamp es el del dispositivo y no el del servidor.
        String fecha = null;
        String filtro = "";
        for (String clave : claves) {
            String maximo = maxTimestamp("select max(timestamp) from mensajes where grupo_chat=? and dispositivo<>?", clave, idDispositivo());
            // The smallest per-group maximum wins, so no group misses messages. A group with no
            // messages from other devices gives SIN_FECHA, and that becomes the starting point for
            // all groups.
            if (fecha == null || maximo.compareTo(fecha) < 0) {
                fecha = maximo;
            }
            // Builds a quoted, comma-separated list; keys a and b give 'a','b'.
            filtro += (filtro.equals("") ? "" : ",") + DatabaseUtils.sqlEscapeString(clave);
        }
        sincronizar("mensajes", fecha, "and grupo_chat in (" + filtro + ")");
    }

    @Override
    public List<GrupoChat> getGruposChat() {
        String idDispositivo = idDispositivo();
        // Shows this device's own private group plus the public groups it has an active
        // subscription to. Private groups come first because '0' sorts before '1'.
        return getGrupos("select * from grupos_chat where deleted=0 and ((tipo='0' and dispositivo=?) or (tipo='1' and clave in "
                + "(select grupo_chat from dispositivos_grupos_chat where deleted=0 and dispositivo=?))) order by tipo, descripcion",
                idDispositivo, idDispositivo);
    }

    @Override
    public List<GrupoChat> getGruposChatAsAdmin() {
        // Public groups ('1') come first because of "tipo desc".
        return getGrupos("select * from grupos_chat where deleted=0 order by tipo desc, descripcion, nick");
    }

    @Override
    public List<GrupoChat> getMoreGruposChat() {
        // Refreshes public groups before listing, so groups created on other devices can be
        // offered for subscription.
        sincronizarGruposPublicos();
        return getGrupos("select * from grupos_chat where deleted=0 and tipo='1' order by descripcion");
    }

    @Override
    public void insertarMensaje(Mensaje mensaje) {
        // One value fills both fecha and timestamp. The message is only stored here with enviado
        // '0'; it reaches the server when enviarMensaje runs.
        String ahora = sincronizationHelper.getTimestamp();
        dbHelper.getWritableDatabase().execSQL("insert into mensajes (clave, grupo_chat, dispositivo, nick, mensaje, fecha, deleted, timestamp, enviado) "
                        + "values (?, ?, ?, ?, ?, ?, '0', ?, '0')",
                new Object[]{UUID.randomUUID().toString(), mensaje.getClaveGrupo(), idDispositivo(),
                        new DAOFactory(context).getDaoUsuario().getUsuarioFromDispositivo().getNick(), mensaje.getMensaje(), ahora, ahora});
    }

    @Override
    public void enviarMensaje() {
        sincronizationHelper.enviaDatos(context.getString(R.string.app_name), "mensajes", URL_INSERTA_CAMPO);
    }

    @Override
    public void insertarNuevoGrupoChat(GrupoChat grupoChat) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String idDispositivo = idDispositivo();
        String ahora = sincronizationHelper.getTimestamp();
        // A subscription row for this device and group is reused if one exists, including one
        // marked deleted, so re-subscribing never adds a duplicate row.
        Cursor cursor = db.rawQuery("select count(*) from dispositivos_grupos_chat where dispositivo=? and grupo_chat=?",
                new String[]{idDispositivo, grupoChat.getClave()});
        cursor.moveToFirst();
        boolean existe = cursor.getInt(0) > 0;
        cursor.close();
        if (existe) {
            // A fresh timestamp and enviado '0' make the revived row go out to the server again.
            db.execSQL("update dispositivos_grupos_chat set deleted='0', timestamp=?, enviado='0' where dispositivo=? and grupo_chat=?",
                    new Object[]{ahora, idDispositivo, grupoChat.getClave()});
        } else {
            db.execSQL("insert into dispositivos_grupos_chat (clave, dispositivo, grupo_chat, deleted, timestamp, enviado) values (?, ?, ?, '0', ?, '0')",
                    new Object[]{UUID.randomUUID().toString(), idDispositivo, grupoChat.getClave(), ahora});
        }
        sincronizationHelper.enviaDatos(context.getString(R.string.app_name), "dispositivos_grupos_chat", URL_INSERTA_CAMPO);
    }

    @Override
    public void eliminarGrupoChat(GrupoChat grupoChat) {
        // Unsubscribing is a soft delete, so the change can sync. insertarNuevoGrupoChat later
        // revives this same row.
        dbHelper.getWritableDatabase().execSQL("update dispositivos_grupos_chat set deleted='1', timestamp=?, enviado='0' where dispositivo=? and grupo_chat=?",
                new Object[]{sincronizationHelper.getTimestamp(), idDispositivo(), grupoChat.getClave()});
        sincronizationHelper.enviaDatos(context.getString(R.string.app_name), "dispositivos_grupos_chat", URL_INSERTA_CAMPO);
    }

    @Override
    public Boolean isPrivateGroupCreated() {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(*) from grupos_chat where tipo='0' and deleted=0 and dispositivo=?",
                new String[]{idDispositivo()});
        cursor.moveToFirst();
        boolean creado = cursor.getInt(0) > 0;
        cursor.close();
        return creado;
    }

    @Override
    public void createPrivateGroup() {
        // Nick and name are copied now; actualizarUsuariosGruposPrivados replaces them with
        // current values. Nothing here checks isPrivateGroupCreated, so each call inserts another
        // private group.
        Usuario usuario = new DAOFactory(context).getDaoUsuario().getUsuarioFromDispositivo();
        try {
            dbHelper.getWritableDatabase().execSQL("insert into grupos_chat (clave, descripcion, tipo, dispositivo, nick, nombre, grupo, deleted, timestamp, enviado) "
                            + "values (?, ?, '0', ?, ?, ?, ?, '0', ?, '0')",
                    new Object[]{UUID.randomUUID().toString(), context.getString(R.string.tipo_chat_admin), idDispositivo(),
                            usuario.getNick(), usuario.getNombre(), sincronizationHelper.getIdGrupoApp(), sincronizationHelper.getTimestamp()});
        } catch (JSONException e) {
            e.printStackTrace();
            // Without the app group id nothing is inserted and nothing is sent.
            return;
        }
        sincronizationHelper.enviaDatos(context.getString(R.string.app_name), "grupos_chat", URL_INSERTA_CAMPO);
    }

    @Override
    public void revokeAdminGruposChat() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String idDispositivo = idDispositivo();
        // Messages go first because the subquery reads grupos_chat. Deleting the groups first
        // would leave these messages behind. Both deletes are local only and keep this device's
        // own private group.
        db.execSQL("delete from mensajes where grupo_chat in (select clave from grupos_chat where tipo='0' and dispositivo<>?)", new Object[]{idDispositivo});
        db.execSQL("delete from grupos_chat where tipo='0' and dispositivo<>?", new Object[]{idDispositivo});
    }

    @Override
    public List<Mensaje> getMensajesFromGrupoChat(GrupoChat grupoChat) {
        List<Mensaje> mensajes = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from mensajes where grupo_chat=? and deleted=0 order by fecha",
                new String[]{grupoChat.getClave()});
        while (cursor.moveToNext()) {
            Mensaje mensaje = new Mensaje();
            mensaje.setClave(cursor.getString(cursor.getColumnIndex("clave")));
            mensaje.setClaveGrupo(cursor.getString(cursor.getColumnIndex("grupo_chat")));
            mensaje.setDispositivoRemitente(cursor.getString(cursor.getColumnIndex("dispositivo")));
            mensaje.setNick(cursor.getString(cursor.getColumnIndex("nick")));
            mensaje.setMensaje(cursor.getString(cursor.getColumnIndex("mensaje")));
            mensaje.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
            mensajes.add(mensaje);
        }
        cursor.close();
        return mensajes;
    }

    @Override
    public void setMensajesLeidosFromGrupoChat(GrupoChat grupoChat) {
        // The mark is the newest timestamp among other devices' messages, the same set noLeidos
        // counts. It only ever moves forward.
        String leido = maxTimestamp("select max(timestamp) from mensajes where grupo_chat=? and dispositivo<>?", grupoChat.getClave(), idDispositivo());
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        if (leido.compareTo(preferences.getString(PREFERENCIA_LEIDO + grupoChat.getClave(), "")) > 0) {
            // commit writes synchronously, so a following noLeidos sees the new mark.
            preferences.edit().putString(PREFERENCIA_LEIDO + grupoChat.getClave(), leido).commit();
        }
    }

    private void sincronizarGruposPublicos() {
        try {
            // One starting point covers all public groups. The filter limits the server to this
            // app's group and to tipo '1'.
            sincronizar("grupos_chat",
                    maxTimestamp("select max(timestamp) from grupos_chat where tipo='1'"),
                    "and grupo=" + DatabaseUtils.sqlEscapeString(sincronizationHelper.getIdGrupoApp()) + " and tipo=" + DatabaseUtils.sqlEscapeString("1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * El nick y el nombre de un grupo privado se copian al crearlo; aquí se ponen los actuales, los
     * de la fila de su dispositivo en el servidor.
     */
    private void actualizarUsuariosGruposPrivados() {
        String filtro = "";
        // Only private-group owners are asked for; with none, no request is made.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select distinct dispositivo from grupos_chat where tipo='0' and deleted=0", null);
        while (cursor.moveToNext()) {
            filtro += (filtro.equals("") ? "" : ",") + DatabaseUtils.sqlEscapeString(cursor.getString(0));
        }
        cursor.close();
        if (filtro.equals("")) {
            return;
        }
        try {
            // Every row of those devices is requested. The result is applied only to grupos_chat
            // and is not stored in a dispositivos table. On failure the copied names stay.
            sincronizationHelper.pideDatos("dispositivos", SIN_FECHA, URL_ACTUALIZA, "and clave in (" + filtro + ")");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // getTable holds the rows of the last pideDatos call, so nothing may request other data
        // between the two.
        for (GeneralTableTupla dispositivo : sincronizationHelper.getTable().getTuplas()) {
            db.execSQL("update grupos_chat set nick=?, nombre=? where tipo='0' and dispositivo=?",
                    new Object[]{dispositivo.getKey("nick"), dispositivo.getKey("nombre"), dispositivo.getKey("clave")});
        }
    }

    /**
     * The local table is applied only after a successful request. Errors are logged and swallowed,
     * so callers carry on with whatever is stored locally.
     */
    private void sincronizar(String tabla, String fecha, String filtro) {
        try {
            sincronizationHelper.pideDatos(tabla, fecha, URL_ACTUALIZA, filtro);
            sincronizationHelper.actualizaTabla(tabla);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<GrupoChat> getGrupos(String sql, String... args) {
        List<GrupoChat> grupoChats = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            GrupoChat grupoChat = new GrupoChat();
            grupoChat.setClave(cursor.getString(cursor.getColumnIndex("clave")));
            grupoChat.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
            grupoChat.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
            // Only non-public groups get an owner built from the row's device columns; public
            // groups leave it unset.
            if (!"1".equals(grupoChat.getTipo())) {
                Usuario usuario = new Usuario();
                usuario.setClave(cursor.getString(cursor.getColumnIndex("dispositivo")));
                usuario.setNick(cursor.getString(cursor.getColumnIndex("nick")));
                usuario.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
                grupoChat.setDispositivo(usuario);
            }
            // Runs one count query for each group row.
            grupoChat.setNoLeidos(noLeidos(grupoChat.getClave()));
            grupoChats.add(grupoChat);
        }
        cursor.close();
        return grupoChats;
    }

    private String noLeidos(String claveGrupo) {
        String leido = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getString(PREFERENCIA_LEIDO + claveGrupo, "");
        // Counts non-deleted messages from other devices that are newer than the stored mark. The
        // timestamps are compared as text.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(*) from mensajes where grupo_chat=? and dispositivo<>? and deleted=0 and timestamp>?",
                new String[]{claveGrupo, idDispositivo(), leido});
        cursor.moveToFirst();
        String noLeidos = String.valueOf(cursor.getInt(0));
        cursor.close();
        return noLeidos;
    }

    private String maxTimestamp(String sql, String... args) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        // max() on no matching rows still returns one row, holding NULL, which becomes SIN_FECHA.
        String timestamp = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return timestamp == null ? SIN_FECHA : timestamp;
    }

    private String idDispositivo() {
        return sincronizationHelper.getIdDispositivo();
    }
}
