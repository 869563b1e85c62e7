/*
 * Keeps the user's profile in the dispositivos table. That table is read with moveToFirst and
 * updated without a where clause, so the code treats it as a single row. Profile changes set
 * enviado=0 and are then pushed with the helper's enviaDatos. Client data lives in the clientes
 * table, which traspasaDispositivoToCliente fills through the client DAO when it is empty and
 * cerrarSesion empties. The helper is initialised with the database name in the constructor, and
 * its dbHelper serves every query.
 */
package com.ralneno.plantilla.dao.usuario;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Usuario;

/**
 * Datos del usuario guardados en la única fila de la tabla dispositivos.
 */
public class DAOUsuarioSQLite implements DAOUsuario {

    private static final String URL_INSERTA_CAMPO = "http://www.appsync.example/web/inserta_campo.php";

    Context context;
    SincronizationHelper sincronizationHelper;

    public DAOUsuarioSQLite(Context context) {
        this.context = context;
        sincronizationHelper = new SincronizationHelper(context);
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
    }

    @Override
    public Usuario getUsuarioFromDispositivo() {
        SQLiteDatabase db = sincronizationHelper.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select clave, nombre, nick, mail, telefono, f_nacimi, admin, cliente, notificaciones from dispositivos", null);
        // When there is no row, every field falls back to "" through texto, so callers always get
        // a Usuario, never null.
        boolean hayDispositivo = cursor.moveToFirst();

        Usuario usuario = new Usuario();
        usuario.setClave(texto(cursor, hayDispositivo, "clave"));
        usuario.setNombre(texto(cursor, hayDispositivo, "nombre"));
        usuario.setNick(texto(cursor, hayDispositivo, "nick"));
        usuario.setEmail(texto(cursor, hayDispositivo, "mail"));
        usuario.setTelefono(texto(cursor, hayDispositivo, "telefono"));
        usuario.setFechaNacimiento(texto(cursor, hayDispositivo, "f_nacimi"));
        usuario.setClaveCliente(texto(cursor, hayDispositivo, "cliente"));
        String admin = texto(cursor, hayDispositivo, "admin");
        // An empty admin value becomes "0".
        usuario.setAdmin(admin.equals("") ? "0" : admin);
        // Notifications count as on only when the stored value is exactly "1".
        usuario.setNotificacionesChat(texto(cursor, hayDispositivo, "notificaciones").equals("1"));

        cursor.close();
        return usuario;
    }

    @Override
    public void updateDatosUsuario(Usuario usuario) {
        SQLiteDatabase db = sincronizationHelper.dbHelper.getWritableDatabase();
        // Every row of dispositivos is updated. coalesce keeps the stored admin flag when
        // getAdmin() is null. notificaciones is saved as "1" only for Boolean.TRUE, so null is
        // saved as "0".
        db.execSQL("update dispositivos set nombre=?, nick=?, mail=?, telefono=?, f_nacimi=?, notificaciones=?, admin=coalesce(?, admin), enviado=0",
                new Object[]{usuario.getNombre(), usuario.getNick(), usuario.getEmail(), usuario.getTelefono(),
                        usuario.getFechaNacimiento(), Boolean.TRUE.equals(usuario.getNotificacionesChat()) ? "1" : "0",
                        usuario.getAdmin()});
        sincronizationHelper.enviaDatos(context.getString(R.string.app_name), "dispositivos", URL_INSERTA_CAMPO);
    }

    @Override
    public void traspasaDispositivoToCliente() {
        Usuario usuario = getUsuarioFromDispositivo();
        // Without a stored mail the method returns early, because the client lookup below uses the
        // mail.
        if (usuario.getEmail().equals("")) {
            return;
        }

        SQLiteDatabase db = sincronizationHelper.dbHelper.getReadableDatabase();
        // count(*) always yields exactly one row, so moveToFirst needs no check.
        Cursor cursor = db.rawQuery("select count(*) from clientes", null);
        cursor.moveToFirst();
        boolean hayClientes = cursor.getInt(0) > 0;
        cursor.close();

        // The lookup runs only when clientes is empty. The password comes from shared preferences
        // and is null if it was never saved.
        if (!hayClientes) {
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            String password = preferences.getString(context.getString(R.string.preference_reserva_password), null);
            new DAOFactory(context).getDaoClientes().getClienteDataFromEmailAndGroup(usuario.getEmail(), password);
        }
    }

    @Override
    public void updateCliente(Usuario usuario) {
        SQLiteDatabase db = sincronizationHelper.dbHelper.getWritableDatabase();
        db.execSQL("update clientes set nombre=?, apellidos=?, fecha_nacimiento=?, sexo=?, telefono=?, mail=? where clave=?",
                new Object[]{usuario.getNombre(), usuario.getApellidos(), usuario.getFechaNacimiento(),
                        usuario.getSexo(), usuario.getTelefono(), usuario.getEmail(), usuario.getClaveCliente()});
        // The device is linked to the client key and marked unsent, but no send is started here.
        db.execSQL("update dispositivos set cliente=?, enviado=0", new Object[]{usuario.getClaveCliente()});
    }

    @Override
    public void cerrarSesion() {
        SQLiteDatabase db = sincronizationHelper.dbHelper.getWritableDatabase();
        // Client rows are deleted, and the device's personal fields are blanked and marked unsent.
        // Nick, admin and notificaciones keep their values.
        db.execSQL("delete from clientes");
        db.execSQL("update dispositivos set cliente='', mail='', nombre='', f_nacimi='', telefono='', enviado=0");
        sincronizationHelper.enviaDatos(context.getString(R.string.app_name), "dispositivos", URL_INSERTA_CAMPO);
    }

    private String texto(Cursor cursor, boolean hayDispositivo, String columna) {
        // hayDispositivo prevents reading from a cursor with no row. A SQL NULL also becomes "".
        String valor = hayDispositivo ? cursor.getString(cursor.getColumnIndex(columna)) : null;
        return valor == null ? "" : valor;
    }
}
