/*
 * Tests the activity list and the activity detail screens against the stub server, reaching them
 * through a one-module menu. Before each test, three activities are published and ViewMenu starts
 * once, so the first sync and device registration finish. The tests cover the list in each row
 * style, a favourite reaching the server and being removed, sharing, the registration redirect
 * when the group requires it, and closing the list while sync is held back.
 */
package com.ralneno.plantilla.views.actividades;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasModulo;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.views.menu.ViewMenu;
import com.ralneno.plantilla.views.reservas.ViewReservasRegister;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewListActividadesTest {

    @Before
    public void arrancar() throws Exception {
        PruebasServidor.arrancar();
        // Only A1 and A2 are in group 5; the list checks expect exactly these two rows.
        PruebasServidor.publicar("actividades",
                actividad("A1", "Yoga", "2", "5"), actividad("A2", "Pilates", "1", "5"), actividad("A3", "Otra", "3", "6"));
        Robolectric.buildActivity(ViewMenu.class).setup();
        PruebasServidor.esperar();
    }

    @Test
    public void laListaSeSincronizaYSeMuestraEnCadaEstilo() throws Exception {
        // Each tipo_item from 0 to 4 must show the same two rows, Yoga (orden 2) above Pilates
        // (orden 1).
        for (int tipo = 0; tipo <= 4; tipo++) {
            ListView listView = (ListView) abrirLista(tipo).findViewById(R.id.list_actividades);
            assertEquals("tipo " + tipo, 2, listView.getChildCount());
            assertEquals("Yoga", texto(listView, 0));
            assertEquals("Pilates", texto(listView, 1));
        }
    }

    @Test
    public void elFavoritoLlegaAlServidorYSeComparte() throws Exception {
        // The device row registered when ViewMenu started in arrancar; the favourite must carry
        // this key.
        String dispositivo = PruebasServidor.filas("dispositivos", "").getJSONObject(0).getString("clave");

        ActivityController<ViewActividadSimple> detalle = abrirDetalle();
        assertEquals("Yoga", ((TextView) detalle.get().findViewById(R.id.actividad_titulo)).getText().toString());
        assertEquals(R.drawable.favorito_off, estrella(detalle.get(), R.id.actividad_estrella));
        detalle.get().findViewById(R.id.actividad_estrella).performClick();
        assertEquals(R.drawable.favorito_on, estrella(detalle.get(), R.id.actividad_estrella));
        // Pausing and stopping the detail screen is what this test uses to push the favourite;
        // esperar then lets that background send finish.
        detalle.pause().stop();
        PruebasServidor.esperar();
        JSONArray favoritos = PruebasServidor.filas("dispositivos_actividades", "and actividad='A1' and deleted='0'");
        assertEquals(dispositivo, favoritos.getJSONObject(0).getString("dispositivo"));

        detalle = abrirDetalle();
        assertEquals(R.drawable.favorito_on, estrella(detalle.get(), R.id.actividad_estrella));
        // A second control toggles the same favourite off, and the server records that as deleted
        // "1".
        detalle.get().findViewById(R.id.actividad_favoritos).performClick();
        detalle.pause().stop();
        PruebasServidor.esperar();
        assertEquals("1", PruebasServidor.filas("dispositivos_actividades", "").getJSONObject(0).getString("deleted"));

        detalle.get().findViewById(R.id.actividad_share).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
        Intent compartir = shadowOf(detalle.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).contains("Yoga"));
    }

    @Test
    public void conRegistroObligatorioYSinClienteAbreElRegistro() throws Exception {
        PruebasServidor.publicar("cfg_grupo", fila("clave", "C1", "grupo", "5", "interesa_registro", "1", "deleted", "0"));
        // A second menu start syncs the new cfg_grupo row that makes registration required for
        // group 5.
        Robolectric.buildActivity(ViewMenu.class).setup();
        PruebasServidor.esperar();
        ViewActividadSimple detalle = abrirDetalle().get();
        detalle.findViewById(R.id.actividad_estrella).performClick();

        assertEquals(ViewReservasRegister.class.getName(),
                shadowOf(detalle).getNextStartedActivity().getComponent().getClassName());
        assertEquals(detalle.getString(R.string.es_necesario_registrarse), ShadowToast.getTextOfLatestToast());
        assertTrue(detalle.isFinishing());
        assertEquals(R.drawable.favorito_off, estrella(detalle, R.id.actividad_estrella));
    }

    @Test
    public void cerrarLaListaAntesDeSincronizarCierraElDialogo() throws Exception {
        // Occupies the single background thread, so the list's sync cannot run while the list is
        // built and destroyed.
        CountDownLatch espera = bloquearSegundoPlano();
        Intent intent = PruebasModulo.pulsar("actividades", fila("cabecera", 0, "cabecera_imagen", "", "fondo_celda", "", "tipo_item", 0));
        Robolectric.buildActivity(ViewListActividades.class, intent).setup().destroy();
        // The dialog state is read before the latch is released, so it reflects what destroy did
        // rather than the end of the sync.
        boolean abierto = ShadowDialog.getLatestDialog().isShowing();
        espera.countDown();
        PruebasServidor.esperar();
        assertFalse(abierto);
    }

    private ViewListActividades abrirLista(int tipoItem) throws Exception {
        // Properties shaped as the actividades module receives them: header on, header image, cell
        // background name and row style.
        Intent intent = PruebasModulo.pulsar("actividades", new JSONObject().put("cabecera", 1)
                .put("cabecera_imagen", "cabecera_actividades").put("fondo_celda", "fondo_celda").put("tipo_item", tipoItem));
        ViewListActividades lista = Robolectric.buildActivity(ViewListActividades.class, intent).setup().get();
        PruebasServidor.esperar();
        return lista;
    }

    private ActivityController<ViewActividadSimple> abrirDetalle() throws Exception {
        ViewListActividades lista = abrirLista(0);
        ListView listView = (ListView) lista.findViewById(R.id.list_actividades);
        // Clicks the first row, Yoga, and builds the detail screen from the intent that click
        // started.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(ViewActividadSimple.class, shadowOf(lista).getNextStartedActivity()).setup();
    }

    public static JSONObject actividad(String clave, String descorta, String orden, String grupo) throws Exception {
        // descripcion wraps the name in a paragraph tag, and the file names come from the key, for
        // example A1.png and A1.jpg.
        return fila("clave", clave, "descorta", descorta, "descripcion", "<p>" + descorta + "</p>", "icono", clave + ".png",
                "imagen", clave + ".jpg", "visible", "1", "orden", orden, "grupo", grupo, "deleted", "0");
    }

    private static String texto(ListView listView, int fila) {
        return ((TextView) listView.getChildAt(fila).findViewById(R.id.actividad_descorta)).getText().toString();
    }

    /** Detiene las AsyncTask de la app, que corren en serie, hasta que se suelte el cerrojo. */
    public static CountDownLatch bloquearSegundoPlano() {
        // Works because PruebasServidor.arrancar sets a one-thread executor for AsyncTask, so the
        // app's tasks queue behind this one.
        CountDownLatch espera = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    espera.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }
        }.execute();
        return espera;
    }

    /** Recurso del icono de la estrella de favorito que se ve. */
    public static int estrella(Activity activity, int id) {
        // getCreatedFromResId gives the resource the button's drawable was built from, for example
        // R.drawable.favorito_on.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
