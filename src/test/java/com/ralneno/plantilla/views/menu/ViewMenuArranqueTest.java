/*
 * Checks what starting ViewMenu does against the test server: registering the device and its push
 * id, applying published SQL versions, reading group configuration, reporting uncaught failures
 * and linking the device to a client. Each test starts the server and publishes rows. It then
 * starts the menu with arrancarMenu, which calls esperar before the checks read local data or
 * server tables.
 */
package com.ralneno.plantilla.views.menu;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.filas;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Cliente;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewMenuArranqueTest {

    @Test
    public void elDispositivoYLuegoSuIdDePushLleganAlServidor() throws Exception {
        PruebasServidor.arrancar();
        ViewMenu menu = arrancarMenu();

        JSONArray dispositivos = filas("dispositivos", "");
        assertEquals(1, dispositivos.length());
        JSONObject dispositivo = dispositivos.getJSONObject(0);
        assertEquals(new DAOFactory(menu).getDaoUsuario().getUsuarioFromDispositivo().getClave(), dispositivo.getString("clave"));
        assertEquals("5", dispositivo.getString("grupo"));
        // The id must equal what GoogleCloudMessaging registration with this sender id returns in
        // the test environment.
        assertEquals(GoogleCloudMessaging.getInstance(menu).register("123456789012"), dispositivo.getString("id"));
    }

    @Test
    public void lasActualizacionesDelServidorSeAplicanEnOrdenYSubenLaVersion() throws Exception {
        PruebasServidor.arrancar();
        // Rows are published out of order. The text ends as "segunda" only if they run by version,
        // then by orden: v2a creates the table, v2b inserts "primera" and v3 updates it. In
        // published order, v3 would meet a table that does not exist yet.
        publicar("versiones",
                fila("clave", "v3", "version", "3", "sql", "update novedades set texto='segunda'", "orden", "1"),
                fila("clave", "v2b", "version", "2", "sql", "insert into novedades (clave, texto) values ('n1', 'primera')", "orden", "2"),
                fila("clave", "v2a", "version", "2", "sql", "create table novedades (clave, texto)", "orden", "1"));
        ViewMenu menu = arrancarMenu();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(menu.getDatabasePath("laysa.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("segunda", valor(db, "select texto from novedades"));
        assertEquals("3", valor(db, "select max(version) from versiones"));
        db.close();
    }

    @Test
    public void laConfiguracionDelGrupoDeLaAppPideRegistro() throws Exception {
        PruebasServidor.arrancar();
        // Only group 5's row asks for registration, and 5 is the grupo the device reports, so a
        // true result shows that row was used and group 6's was not.
        publicar("cfg_grupo",
                fila("clave", "c5", "grupo", "5", "interesa_registro", "1", "deleted", "0"),
                fila("clave", "c6", "grupo", "6", "interesa_registro", "0", "deleted", "0"));
        ViewMenu menu = arrancarMenu();

        assertTrue(new DAOFactory(menu).getDaoConfig().mandatoryRegisterMeInteresa());
    }

    /**
     * The previous default handler is swapped for one that records errors and is restored in
     * finally. The menu starts twice before the failing thread, yet the previous handler must
     * receive the error once. A third start uploads a single errores row with the message and this
     * device's key.
     */
    @Test
    public void unFalloNoCapturadoSeGuardaUnaVezYLlegaAlServidorEnElSiguienteArranque() throws Exception {
        Thread.UncaughtExceptionHandler previo = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> alAnterior = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((hilo, error) -> alAnterior.add(error));
        try {
            PruebasServidor.arrancar();
            arrancarMenu();
            arrancarMenu();
            Thread hilo = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("fallo de prueba");
                }
            });
            hilo.start();
            // join returns only after the thread has died and its uncaught error has been handled.
            hilo.join();
            arrancarMenu();

            JSONArray errores = filas("errores", "");
            assertEquals(1, errores.length());
            assertTrue(errores.getJSONObject(0).getString("error").contains("fallo de prueba"));
            assertEquals(filas("dispositivos", "").getJSONObject(0).getString("clave"), errores.getJSONObject(0).getString("dispositivo"));
            assertEquals(1, alAnterior.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previo);
        }
    }

    /**
     * A device whose mail matches a published client becomes that client on the next start,
     * keeping password "secreta". After cerrarSesion, the same mail and another start no longer
     * link it, so the link happens once.
     */
    @Test
    public void elDispositivoConCorreoPasaACliente_unaSolaVez() throws Exception {
        PruebasServidor.arrancar();
        publicar("clientes", fila("clave", "cli1", "nombre", "Ana", "apellidos", "Pérez", "fecha_nacimiento", "1990-05-17",
                "sexo", "1", "telefono", "600000000", "mail", "ana@correo.example", "password", "secreta", "grupo_alt", "7"));
        Context app = RuntimeEnvironment.getApplication();
        SincronizationHelper helper = new SincronizationHelper(app);
        helper.registerDevice();
        helper.updateDatosDispositivo("ana", "ana@correo.example");
        // commit writes the preference synchronously, so it is in place before the menu starts.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.preference_reserva_password), "secreta").commit();
        PruebasServidor.esperar();

        DAOFactory daos = new DAOFactory(arrancarMenu());
        Cliente cliente = daos.getDaoClientes().getClienteFromDispositivo();
        assertEquals("cli1", cliente.getClave());
        assertEquals("secreta", cliente.getPassword());
        assertEquals("cli1", daos.getDaoUsuario().getUsuarioFromDispositivo().getClaveCliente());

        daos.getDaoUsuario().cerrarSesion();
        helper.updateDatosDispositivo("ana", "ana@correo.example");
        arrancarMenu();
        assertNull(daos.getDaoClientes().getClienteFromDispositivo());
    }

    private static ViewMenu arrancarMenu() {
        ViewMenu menu = Robolectric.buildActivity(ViewMenu.class).setup().get();
        PruebasServidor.esperar();
        return menu;
    }

    /**
     * Reads the first column of the first row; each query used here yields one row.
     */
    private static String valor(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String valor = c.getString(0);
        c.close();
        return valor;
    }
}
