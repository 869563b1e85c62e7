/*
 * Tests SincronizationHelper against the stub server. The first test syncs activities twice. It
 * checks that the second request, made from the newest local timestamp, brings only the changed
 * row, and that a row marked deleted drops out of the DAO's list. The second test checks that a
 * request to a missing page throws JSONException. It also checks that a pending row keeps enviado
 * at "0" after a failed send and gets "1" only after a send the server stores.
 */
package com.ralneno.plantilla.dao.sincronizacion;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.DatabaseUtils;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.dao.actividades.DAOActividades;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.model.Actividad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SincronizationHelperTest {

    private static final String NO_EXISTE = "http://www.backend.example/web/no_existe.php";

    @Test
    public void laSegundaPeticionTraeSoloLoCambiadoYLoBorradoSaleDeLaLista() throws Exception {
        PruebasServidor.arrancar();
        Context app = RuntimeEnvironment.getApplication();
        publicar("actividades", actividad("a1", "2", "0"), actividad("a2", "1", "0"));
        SincronizationHelper helper = new SincronizationHelper(app);
        helper.initHelperClass(app.getString(R.string.database_name));
        DAOActividades actividades = new DAOFactory(app).getDaoActividades();

        // Both rows are new, so the first request brings 2 tuples and the list holds a1 and a2.
        assertEquals(2, pedir(helper));
        assertEquals("[a1, a2]", claves(actividades.getAllActividades()));

        // El servidor sella el timestamp por segundos
        Thread.sleep(1100);
        publicar("actividades", actividad("a2", "1", "1"));
        // Only a2 changed after the stored timestamp, so 1 tuple comes back, and with deleted "1"
        // it leaves the list as [a1].
        assertEquals(1, pedir(helper));
        assertEquals("[a1]", claves(actividades.getAllActividades()));
    }

    @Test
    public void unaRespuestaFallidaNoMarcaLoPendienteNiDejaLaTablaAnterior() throws Exception {
        PruebasServidor.arrancar();
        Context app = RuntimeEnvironment.getApplication();
        publicar("actividades", actividad("a1", "1", "0"));
        final SincronizationHelper helper = new SincronizationHelper(app);
        helper.initHelperClass(app.getString(R.string.database_name));
        assertEquals(1, pedir(helper));
        // The test expects the JSONException that parsing a non-JSON response raises.
        assertThrows(JSONException.class, () -> helper.pideDatos("ofertas", "00-00-00", NO_EXISTE, ""));

        GeneralTableTupla error = new GeneralTableTupla();
        error.addCampo("clave", "e1");
        error.addCampo("error", "fallo");
        error.addCampo("deleted", "0");
        error.addCampo("enviado", "0");
        // enviado "0" marks the row as pending for enviaDatos.
        helper.insertTupla("errores", error, false);
        helper.enviaDatos("pruebas", "errores", NO_EXISTE);
        assertEquals("0", enviado(app));
        helper.enviaDatos("pruebas", "errores", "http://www.backend.example/web/inserta_campo.php");
        assertEquals("1", enviado(app));
        assertEquals("fallo", PruebasServidor.filas("errores", "").getJSONObject(0).getString("error"));
    }

    private static String enviado(Context app) {
        // Reads the enviado column of local row e1 directly from the app's database.
        return DatabaseUtils.stringForQuery(new DBHelper(app).getReadableDatabase(), "select enviado from errores where clave=?", new String[]{"e1"});
    }

    /**
     * Asks for rows newer than the highest local timestamp, narrowed to the app's group by an
     * extra SQL fragment, and writes them to the local table. The return value is the number of
     * tuples that one request brought.
     */
    private static int pedir(SincronizationHelper helper) throws Exception {
        helper.pideDatos("actividades", helper.getMaxTimestamp("actividades", ""), "http://www.backend.example/web/actualiza.php",
                "and grupo=" + helper.getIdGrupoApp());
        helper.actualizaTabla("actividades");
        return helper.table.getTuplas().size();
    }

    private static JSONObject actividad(String clave, String orden, String deleted) throws Exception {
        return fila("clave", clave, "descorta", "Actividad " + clave, "descripcion", "", "icono", "", "imagen", "",
                "visible", "1", "orden", orden, "grupo", "5", "deleted", deleted);
    }

    private static String claves(List<Actividad> lista) {
        List<String> claves = new ArrayList<>();
        for (Actividad actividad : lista) {
            claves.add(actividad.getClave());
        }
        return claves.toString();
    }
}
