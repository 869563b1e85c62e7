/*
 * Robolectric tests of the events list and event detail screens. Setup starts the server and
 * publishes one activity and four events, dated a year and two months on either side of today,
 * then opens the main menu once and waits. Helpers open a list through the menu module with a
 * chosen list type, item style and comments flag. abrirEvento clicks the first row of the upcoming
 * list to build the detail activity. Tests cover list contents per style, tabs and intents,
 * favourites and sharing, comments and photo uploads that need a registered nick, and cleanup when
 * screens are destroyed.
 */
package com.ralneno.plantilla.views.eventos;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.views.actividades.ViewListActividadesTest.estrella;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasModulo;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.stubs.ServidorStub;
import com.ralneno.plantilla.views.actividades.ViewListActividadesTest;
import com.ralneno.plantilla.views.menu.ViewMenu;
import com.ralneno.plantilla.views.registro.ViewRegistro;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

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
public class ViewListEventosTest {

    @Before
    public void arrancar() throws Exception {
        PruebasServidor.arrancar();
        PruebasServidor.publicar("actividades", ViewListActividadesTest.actividad("A1", "Yoga", "1", "5"));
        // The month offsets -12 and -2 put two events in the past, and 2 and 12 put two in the
        // future.
        PruebasServidor.publicar("calendario", evento("E1", "Hace un año", -12), evento("E2", "Hace dos meses", -2),
                evento("E3", "Dentro de dos meses", 2), evento("E4", "Dentro de un año", 12));
        // Building the main menu and waiting leaves a device row on the server, which the
        // favourite test reads back.
        Robolectric.buildActivity(ViewMenu.class).setup();
        PruebasServidor.esperar();
    }

    @Test
    public void cadaListaMuestraSusEventosEnCadaEstilo() throws Exception {
        // Expected titles for each list index. List 0 shows past events, newest first. List 1
        // shows upcoming events, soonest first. List 2 shows all four in date order. List 5 shows
        // the two events nearest today, the upcoming one first.
        List<List<String>> esperados = Arrays.asList(
                Arrays.asList("Hace dos meses", "Hace un año"),
                Arrays.asList("Dentro de dos meses", "Dentro de un año"),
                Arrays.asList("Hace un año", "Hace dos meses", "Dentro de dos meses", "Dentro de un año"),
                Arrays.asList("Dentro de dos meses", "Hace dos meses"));
        int[] listas = {0, 1, 2, 5};
        // Item styles 0 to 5 each run once. tipoItem % 4 pairs them with lists 0, 1, 2, 5, 0 and
        // 1, so styles 4 and 5 reuse the first two lists.
        for (int tipoItem = 0; tipoItem <= 5; tipoItem++) {
            int l = tipoItem % listas.length;
            ViewListEventos lista = abrirLista(listas[l], tipoItem, 1);
            assertEquals("lista " + listas[l] + " tipo " + tipoItem, esperados.get(l), titulos(lista));
        }
    }

    @Test
    public void conComentariosTienePestanasYSinEllosSoloLaInformacionConSusIntents() throws Exception {
        // With comments enabled, abrirEvento(1) opens the first upcoming event, the one two months
        // ahead.
        ViewEvento evento = abrirEvento(1).get();
        assertEquals("Dentro de dos meses", ((TextView) evento.findViewById(R.id.evento_titulo)).getText().toString());
        assertEquals(View.VISIBLE, evento.findViewById(R.id.container_sections).getVisibility());
        evento.findViewById(R.id.boton_comentarios).performClick();
        // The comments button must move the pager to its second page.
        assertEquals(1, ((ViewPager) evento.findViewById(R.id.pager)).getCurrentItem());

        evento = abrirEvento(0).get();
        assertEquals(View.GONE, evento.findViewById(R.id.container_sections).getVisibility());
        // Without comments, the section bar is hidden and the pager holds only the information
        // page.
        assertEquals(1, ((ViewPager) evento.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Descripción de Dentro de dos meses",
                ((TextView) evento.findViewById(R.id.evento_descripcion)).getText().toString());
        evento.findViewById(R.id.evento_agenda).performClick();
        Intent calendario = shadowOf(evento).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendario.getAction());
        assertEquals("Dentro de dos meses", calendario.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(evento.getString(R.string.evento_agenda), ShadowToast.getTextOfLatestToast());
        evento.findViewById(R.id.evento_mapa).performClick();
        // The map link embeds the event address unencoded.
        assertEquals("http://maps.google.com/maps?q=Calle Mayor 1", shadowOf(evento).getNextStartedActivity().getDataString());
        evento.findViewById(R.id.evento_enlace).performClick();
        // The stored link has no scheme, and the opened address carries one in front of it.
        assertEquals("http://www.eventos.example/E3", shadowOf(evento).getNextStartedActivity().getDataString());
    }

    @Test
    public void elFavoritoLlegaAlServidorYSeComparte() throws Exception {
        // This is read before the event opens because the favourite row must name this device.
        String dispositivo = PruebasServidor.filas("dispositivos", "").getJSONObject(0).getString("clave");
        ActivityController<ViewEvento> evento = abrirEvento(0);
        assertEquals(R.drawable.favorito_off, estrella(evento.get(), R.id.evento_estrella));
        evento.get().findViewById(R.id.evento_estrella).performClick();
        assertEquals(R.drawable.favorito_on, estrella(evento.get(), R.id.evento_estrella));
        // The favourite is checked on the server only after pause and stop, which is when the test
        // expects it to be sent.
        evento.pause().stop();
        PruebasServidor.esperar();
        assertEquals(dispositivo, PruebasServidor.filas("dispositivos_eventos", "and evento='E3' and deleted='0'")
                .getJSONObject(0).getString("dispositivo"));

        evento = abrirEvento(0);
        // On reopening, the favourite must be read back, so the star starts on.
        assertEquals(R.drawable.favorito_on, estrella(evento.get(), R.id.evento_estrella));
        evento.get().findViewById(R.id.evento_favoritos).performClick();
        evento.pause().stop();
        PruebasServidor.esperar();
        // After the favourites button, the first row must come back with deleted "1" instead of
        // vanishing.
        assertEquals("1", PruebasServidor.filas("dispositivos_eventos", "").getJSONObject(0).getString("deleted"));

        evento.get().findViewById(R.id.evento_share).performClick();
        // Sharing starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        Intent compartir = shadowOf(evento.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        // The text joins the title, the stored horario text and the link exactly as stored.
        assertEquals("Consulta la información sobre Dentro de dos meses, De 18:30 a 20:00 en www.eventos.example/E3",
                compartir.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sinNickAbreElRegistroYElComentarioLlegaALaPagina() throws Exception {
        ViewEvento evento = abrirEvento(1).get();
        // The test switches to the comments page before typing, so the comment input and send
        // button are the ones used.
        evento.findViewById(R.id.boton_comentarios).performClick();
        ((EditText) evento.findViewById(R.id.input_comentario)).setText("Muy buena clase");
        // Without a nick, the first press only opens registration, so the comment is sent by the
        // second press below.
        registrarNick(evento, R.id.enviar_comentario);

        evento.findViewById(R.id.enviar_comentario).performClick();
        PruebasServidor.esperar();
        JSONObject comentario = PruebasServidor.filas("comentarios", "").getJSONObject(0);
        assertEquals("Muy buena clase", comentario.getString("comentario"));
        // E3 is the event two months ahead, the first row of the upcoming list.
        assertEquals("E3", comentario.getString("id_calendario"));
        String pagina = paginaComentarios(evento);
        assertTrue(pagina.contains("Muy buena clase"));
        assertTrue(pagina.contains("Ana"));
    }

    @Test
    public void unaFotoSubidaLlegaALaWebYSusFilasAlServidor() throws Exception {
        ViewEvento evento = abrirEvento(1).get();
        // Registration comes first because, without a nick, the upload button only opens
        // registration.
        registrarNick(evento, R.id.button_sube_foto);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 4x4 JPEG is written to the file behind a media store entry, so the upload reads
        // genuine image bytes from the path the store reports.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ContentValues valores = new ContentValues();
        valores.put(MediaStore.Images.Media.DISPLAY_NAME, "foto.jpg");
        Uri uri = evento.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);
        // The DATA column gives the file path behind the inserted uri. Its folders are created
        // before writing.
        Cursor galeria = evento.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        galeria.moveToFirst();
        File fichero = new File(galeria.getString(0));
        fichero.getParentFile().mkdirs();
        Files.write(fichero.toPath(), jpeg.toByteArray());

        evento.findViewById(R.id.button_sube_foto).performClick();
        Intent elegir = shadowOf(evento).getNextStartedActivity();
        // Returning the chosen uri as the result of the picker request is what starts the upload.
        shadowOf(evento).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(uri));
        PruebasServidor.esperar();

        JSONObject foto = PruebasServidor.filas("fotos", "and tipo='evento'").getJSONObject(0);
        // The stored name is resolved under the stub server's web root. The bytes must match
        // exactly, so the image may not be re-encoded on the way.
        File subida = new File(ServidorStub.iniciar().getWebRoot(), "web/_lib/file/img13/" + foto.getString("foto"));
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(subida.toPath()));
        JSONObject comentario = PruebasServidor.filas("comentarios", "").getJSONObject(0);
        // The photo row's foreign key must equal the key of the comment row created for it.
        assertEquals(foto.getString("id_foranea"), comentario.getString("clave"));
        assertEquals("E3", comentario.getString("id_calendario"));
        assertTrue(paginaComentarios(evento).contains("img13/" + foto.getString("foto")));
    }

    @Test
    public void unaFotoDeOtraAplicacionTambienSeSube() throws Exception {
        ViewEvento evento = abrirEvento(1).get();
        registrarNick(evento, R.id.button_sube_foto);
        // Three arbitrary bytes are enough here. The uri is served only through a registered input
        // stream, with no file path, and the bytes must arrive unchanged.
        byte[] jpeg = {1, 2, 3};
        Uri uri = Uri.parse("content://fotos.nube.example/foto/1");
        shadowOf(evento.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg));

        evento.findViewById(R.id.button_sube_foto).performClick();
        shadowOf(evento).receiveResult(shadowOf(evento).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        PruebasServidor.esperar();

        JSONObject foto = PruebasServidor.filas("fotos", "and tipo='evento'").getJSONObject(0);
        File subida = new File(ServidorStub.iniciar().getWebRoot(), "web/_lib/file/img13/" + foto.getString("foto"));
        assertArrayEquals(jpeg, Files.readAllBytes(subida.toPath()));
    }

    @Test
    public void cerrarLaPantallaCierraSuDialogoYSuTemporizador() throws Exception {
        // The latch is counted down only after the dialog check, so background loading stays held
        // while the screen is built and destroyed.
        CountDownLatch espera = ViewListActividadesTest.bloquearSegundoPlano();
        Intent intent = PruebasModulo.pulsar("eventos", fila("cabecera", 0, "cabecera_imagen", "", "fondo_celda", "",
                "tipo_item", 0, "tipo_lista", 1, "comentarios", 1));
        Robolectric.buildActivity(ViewListEventos.class, intent).setup().destroy();
        boolean abierto = ShadowDialog.getLatestDialog().isShowing();
        espera.countDown();
        PruebasServidor.esperar();
        assertFalse(abierto);

        // Timer threads are counted before the event opens, so the check covers only timers that
        // the detail screen leaves behind.
        long antes = temporizadores();
        abrirEvento(1).pause().stop().destroy();
        // Timer threads can take a moment to end, so the count is polled up to 50 times at 20 ms,
        // about one second in all.
        for (int i = 0; i < 50 && temporizadores() > antes; i++) {
            Thread.sleep(20);
        }
        assertEquals(antes, temporizadores());
    }

    private static long temporizadores() {
        // java.util.Timer names its threads "Timer-" plus a number by default, so this counts the
        // live timers.
        return Thread.getAllStackTraces().keySet().stream().filter(h -> h.getName().startsWith("Timer-")).count();
    }

    /** Pulsa el botón sin nick, que abre el registro, y registra un nick libre. */
    private static void registrarNick(ViewEvento evento, int boton) {
        // The press must be refused with the registration toast and must start ViewRegistro. The
        // form is then filled with the fixed nick that paginaComentarios looks up, and it must
        // finish once the server answers.
        evento.findViewById(boton).performClick();
        assertEquals(evento.getString(R.string.debes_registrarte), ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(evento).getNextStartedActivity();
        assertEquals(ViewRegistro.class.getName(), intent.getComponent().getClassName());
        ViewRegistro registro = Robolectric.buildActivity(ViewRegistro.class, intent).setup().get();
        registro.findViewById(R.id.registro_checkbox).performClick();
        ((EditText) registro.findViewById(R.id.vista_edit_nic)).setText("Ana");
        ((EditText) registro.findViewById(R.id.vista_edit_email)).setText("ana@correo.example");
        registro.findViewById(R.id.vista_edit_usuario_button).performClick();
        PruebasServidor.esperar();
        assertTrue(registro.isFinishing());
    }

    /** La página que carga la web de comentarios tras su refresco. */
    private static String paginaComentarios(ViewEvento evento) throws Exception {
        // The main looper is advanced one second so the web view's delayed refresh has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String url = shadowOf((WebView) evento.findViewById(R.id.webview_directo)).getLastLoadedUrl();
        String dispositivo = PruebasServidor.filas("dispositivos", "and nick='Ana'").getJSONObject(0).getString("clave");
        // The address carries the event key and the key of the device found by the registered
        // nick.
        assertEquals("http://backend.example/web/comentarios/index.php?id_calendario=E3&id_usuario=" + dispositivo, url);
        // The page is fetched from the stub server and decoded as UTF-8, so accented text compares
        // correctly.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Abre desde el menú la lista de los próximos eventos y pulsa el primero. */
    private ActivityController<ViewEvento> abrirEvento(int comentarios) throws Exception {
        ViewListEventos lista = abrirLista(1, 0, comentarios);
        ListView listView = (ListView) lista.findViewById(R.id.list_eventos);
        // This clicks position 0, the soonest upcoming event, and the started intent then builds
        // the detail screen.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(ViewEvento.class, shadowOf(lista).getNextStartedActivity()).setup();
    }

    /** Abre desde el menú la lista de eventos con esas propiedades. */
    private ViewListEventos abrirLista(int tipoLista, int tipoItem, int comentarios) throws Exception {
        // The header flag and the resource names stay fixed, while the list type, item style and
        // comments flag vary per call.
        Intent intent = PruebasModulo.pulsar("eventos", new JSONObject().put("cabecera", 0)
                .put("cabecera_imagen", "cabecera_eventos").put("fondo_celda", "fondo_celda").put("tipo_item", tipoItem)
                .put("tipo_lista", tipoLista).put("comentarios", comentarios));
        ViewListEventos lista = Robolectric.buildActivity(ViewListEventos.class, intent).setup().get();
        PruebasServidor.esperar();
        return lista;
    }

    /**
     * Start and end share one date, the given number of months from today, with fixed hours. The
     * link ends with the key, so each event's link differs.
     */
    private static JSONObject evento(String clave, String titulo, int meses) throws Exception {
        return fila("clave", clave, "actividad", "A1", "titulo", titulo, "descripcion", "Descripción de " + titulo,
                "fecha_inicio", fecha(meses), "fecha_final", fecha(meses), "hora_inicio", "18:30:00",
                "hora_final", "20:00:00", "horario", "De 18:30 a 20:00", "link", "www.eventos.example/" + clave,
                "direccion", "Calle Mayor 1", "grupo", "5", "deleted", "0");
    }

    private static String fecha(int meses) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over into the year, so -12 lands on the same day one year earlier.
        calendar.add(Calendar.MONTH, meses);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static List<String> titulos(Activity lista) {
        ListView listView = (ListView) lista.findViewById(R.id.list_eventos);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View fila = listView.getChildAt(i);
            TextView titulo = (TextView) fila.findViewById(R.id.evento_titulo);
            // Some item styles have no title view, so the short description is read instead.
            if (titulo == null) {
                titulo = (TextView) fila.findViewById(R.id.evento_descorta);
            }
            titulos.add(titulo.getText().toString());
        }
        return titulos;
    }
}
