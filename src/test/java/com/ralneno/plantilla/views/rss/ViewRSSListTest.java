/*
 * Checks ViewRSSList against a feed file written into the web root given by
 * PruebasServidor.arrancar(). Each test builds the module Intent with PruebasModulo.pulsar, starts
 * the activity under Robolectric and waits with PruebasServidor.esperar before reading the list.
 * The tests cover row titles and dates, opening ViewRSSDescripcion and its share text, items with
 * no title or date, and closing the list while the load is still blocked.
 */
package com.ralneno.plantilla.views.rss;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasModulo;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.views.actividades.ViewListActividadesTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewRSSListTest {

    @Test
    public void listaLasNoticiasDelFeedConSuFechaYComparteUna() throws Exception {
        // The second item's date carries a +0200 offset, so the expected instant must be shifted
        // to UTC.
        String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Noticias</title><link>http://www.noticias.example/</link><description>Canal</description>"
                + item("Primera", "1", "&lt;p&gt;Texto uno&lt;/p&gt;", "Tue, 10 Jun 2025 10:00:00 +0000")
                + item("Segunda", "2", "&lt;p&gt;Texto &lt;b&gt;dos&lt;/b&gt;&lt;/p&gt;", "Wed, 11 Jun 2025 10:30:00 +0200")
                + "</channel></rss>";
        ViewRSSList lista = abrir(rss);

        ListView listView = (ListView) lista.findViewById(R.id.list_rss);
        assertEquals(2, listView.getAdapter().getCount());
        assertFila(listView, 0, "Primera", "2025-06-10T10:00:00Z");
        // 10:30 at +0200 is 08:30 UTC, which gives 2025-06-11T08:30:00Z.
        assertFila(listView, 1, "Segunda", "2025-06-11T08:30:00Z");

        // Clicking position 1 starts the detail screen, and the Intent it starts is fed straight
        // into buildActivity.
        shadowOf(listView).performItemClick(1);
        ViewRSSDescripcion detalle = Robolectric.buildActivity(ViewRSSDescripcion.class,
                shadowOf(lista).getNextStartedActivity()).setup().get();
        assertEquals("Segunda", ((TextView) detalle.findViewById(R.id.rss_descripcion_titulo)).getText().toString());

        detalle.findViewById(R.id.rss_descripcion_share).performClick();
        // The started Intent wraps the real send Intent in EXTRA_INTENT, and the text is read from
        // that inner Intent.
        Intent compartir = shadowOf(detalle).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text holds the description with its HTML tags gone ("Texto dos") and the
        // item's own link.
        assertEquals("Consulta la información sobre Texto dos en http://www.noticias.example/2",
                compartir.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unaNoticiaSinTituloNiFechaSeMuestraSinEllos() throws Exception {
        String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Noticias</title>"
                + item("Primera", "1", "Uno", "Tue, 10 Jun 2025 10:00:00 +0000") + "<item><description>Dos</description></item></channel></rss>";
        ViewRSSList lista = abrir(rss);

        ListView listView = (ListView) lista.findViewById(R.id.list_rss);
        // Row 0's view is passed in as the convertView for row 1. The check therefore proves that
        // a reused row filled with "Primera" and its date is blanked, not just left empty.
        View fila = listView.getAdapter().getView(1, listView.getAdapter().getView(0, null, listView), listView);
        assertEquals("", ((TextView) fila.findViewById(R.id.evento_titulo)).getText().toString());
        assertEquals("", ((TextView) fila.findViewById(R.id.evento_fecha)).getText().toString());
    }

    private static ViewRSSList abrir(String rss) throws Exception {
        // The row's url points at rss.xml, so this file is the feed the list loads.
        Files.write(new File(PruebasServidor.arrancar().getWebRoot(), "rss.xml").toPath(), rss.getBytes(StandardCharsets.UTF_8));

        Intent intent = PruebasModulo.pulsar("lista_rss", fila("cabecera", 1, "url", "http://www.noticias.example/rss.xml",
                "cabecera_imagen", "cabecera_noticias", "fondo_celda", "fondo_celda"));
        ViewRSSList lista = Robolectric.buildActivity(ViewRSSList.class, intent).setup().get();
        // Waiting after setup lets the load that setup started finish before any assertion reads
        // the list.
        PruebasServidor.esperar();
        return lista;
    }

    private static void assertFila(ListView listView, int posicion, String titulo, String instante) {
        View fila = listView.getAdapter().getView(posicion, null, listView);
        assertEquals(titulo, ((TextView) fila.findViewById(R.id.evento_titulo)).getText().toString());
        // The expected text is formatted in the JVM's default time zone, so the check holds on any
        // machine. For example, 08:30Z in a UTC+2 zone expects "11/06/2025 10:30".
        String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(Instant.parse(instante).toEpochMilli()));
        assertEquals(fecha, ((TextView) fila.findViewById(R.id.evento_fecha)).getText().toString());
    }

    /**
     * The description is inserted as given, so callers pass HTML already escaped as entities.
     */
    private static String item(String titulo, String n, String descripcion, String fecha) {
        return "<item><title>" + titulo + "</title><link>http://www.noticias.example/" + n + "</link><description>"
                + descripcion + "</description><pubDate>" + fecha + "</pubDate></item>";
    }

    @Test
    public void cerrarLaListaAntesDeCargarCierraElDialogo() throws Exception {
        PruebasServidor.arrancar();
        // The latch holds background work back, so the load cannot finish before destroy runs.
        CountDownLatch espera = ViewListActividadesTest.bloquearSegundoPlano();
        Intent intent = PruebasModulo.pulsar("lista_rss", fila("cabecera", 0, "url", "http://www.noticias.example/rss.xml",
                "cabecera_imagen", "", "fondo_celda", ""));
        Robolectric.buildActivity(ViewRSSList.class, intent).setup().destroy();
        // The dialog state is read before the latch is released, so it reflects destroy alone and
        // not a finished load.
        boolean abierto = ShadowDialog.getLatestDialog().isShowing();
        espera.countDown();
        PruebasServidor.esperar();
        // The assertion comes after the latch is released and the wait, so a failure here leaves
        // no blocked task behind for later tests.
        assertFalse(abierto);
    }
}
