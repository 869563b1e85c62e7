/*
 * End-to-end test of offers. It publishes four offers, opens the menu, starts ViewOfertas from
 * button4, and checks that only offers within their emission and limit dates are listed. It then
 * opens the first offer's detail and toggles the favourite three times, reading
 * dispositivos_ofertas on the server after each toggle. Finally it checks the share text.
 * pulsarFavorito builds a new detail activity from the same intent each time, so every toggle
 * starts from stored state.
 */
package com.ralneno.plantilla.views.ofertas;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.model.Oferta;
import com.ralneno.plantilla.views.menu.ViewMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewOfertasTest {

    @Test
    public void listaLasVigentesYMarcaFavoritaYComparte() throws Exception {
        PruebasServidor.arrancar();
        // o1 (limit far ahead) and o2 (empty limit) should be listed in that order. o3 is past its
        // limit and o4 is not yet issued, so neither should appear.
        PruebasServidor.publicar("ofertas",
                oferta("o1", "Vigente", "2000-01-01 00:00:00", "2099-12-31 23:59:59"),
                oferta("o2", "Sin límite", "2000-01-01 00:00:00", ""),
                oferta("o3", "Caducada", "2000-01-01 00:00:00", "2001-01-01 00:00:00"),
                oferta("o4", "Futura", "2099-01-01 00:00:00", ""));
        ViewMenu menu = Robolectric.buildActivity(ViewMenu.class).setup().get();
        PruebasServidor.esperar();
        menu.findViewById(R.id.button4).performClick();
        // ViewOfertas is built from the intent the menu actually started, so any extras the menu
        // sets reach it.
        ViewOfertas ofertas = Robolectric.buildActivity(ViewOfertas.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        PruebasServidor.esperar();

        ListView lista = (ListView) ofertas.findViewById(R.id.list_ofertas);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            titulos.add(((Oferta) lista.getAdapter().getItem(i)).getTitulo());
        }
        assertEquals("[Vigente, Sin límite]", titulos.toString());

        shadowOf(lista).performItemClick(0);
        Intent detalle = shadowOf(ofertas).getNextStartedActivity();
        // The device key comes from the first server row in dispositivos, which is the device
        // registered when the menu started.
        String dispositivo = PruebasServidor.filas("dispositivos", "").getJSONObject(0).getString("clave");

        // The first click marks the favourite: a row with deleted 0, and the button now offers
        // removal. The second click sets deleted to 1 on that same row. The third sets it back to
        // 0. Because the list always holds one entry, no duplicate row is ever added.
        pulsarFavorito(detalle, "Ya no me interesa");
        assertEquals("[o1 " + dispositivo + " 0]", favoritas());
        ViewOfertaDetalles vista = pulsarFavorito(detalle, "Me interesa");
        assertEquals("Vigente", ((TextView) vista.findViewById(R.id.oferta_titulo)).getText().toString());
        assertEquals("[o1 " + dispositivo + " 1]", favoritas());
        pulsarFavorito(detalle, "Ya no me interesa");
        assertEquals("[o1 " + dispositivo + " 0]", favoritas());

        vista.findViewById(R.id.oferta_share).performClick();
        // The share click starts a chooser, and its EXTRA_INTENT text is built from the offer's
        // title and the link set in oferta.
        Intent compartir = shadowOf(vista).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("OFERTA Laysa: Vigente. Más información en http://www.laysa.example/o1",
                compartir.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The server is only read after pause().stop() and esperar, so the favourite change must have
     * reached it by then. The stopped activity is returned so callers can still read its views.
     */
    private static ViewOfertaDetalles pulsarFavorito(Intent detalle, String textoTras) {
        ActivityController<ViewOfertaDetalles> controller = Robolectric.buildActivity(ViewOfertaDetalles.class, detalle).setup();
        Button favorito = (Button) controller.get().findViewById(R.id.oferta_favoritos);
        favorito.performClick();
        assertEquals(textoTras, favorito.getText().toString());
        controller.pause().stop();
        PruebasServidor.esperar();
        return controller.get();
    }

    /**
     * Each row is formatted as "oferta dispositivo deleted", and List.toString joins the rows, for
     * example "[o1 KEY 0]".
     */
    private static String favoritas() throws Exception {
        List<String> filas = new ArrayList<>();
        JSONArray json = PruebasServidor.filas("dispositivos_ofertas", "");
        for (int i = 0; i < json.length(); i++) {
            JSONObject f = json.getJSONObject(i);
            filas.add(f.getString("oferta") + " " + f.getString("dispositivo") + " " + f.getString("deleted"));
        }
        return filas.toString();
    }

    /**
     * Builds a complete offer row. The link ends in the clave, which the share text later uses,
     * and every offer is in grupo 5 and not deleted.
     */
    private static JSONObject oferta(String clave, String titulo, String emision, String limite) throws Exception {
        return fila("clave", clave, "titulo", titulo, "descripcion", "<p>" + titulo + "</p>", "imagen", "",
                "link", "http://www.laysa.example/" + clave, "fecha_emision", emision, "fecha_limite", limite,
                "grupo", "5", "deleted", "0");
    }
}
