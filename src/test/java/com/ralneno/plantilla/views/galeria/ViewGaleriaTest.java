/*
 * Robolectric tests of the gallery screen and its photo pager. In local mode, a comma-separated
 * list of file names must map to drawables named without their extension, one button each. In
 * streaming mode, the screen lists the server's photo rows that are not marked deleted and loads
 * their images from the web root. abrirFoto clicks a button, checks that the index travels in the
 * intent extra and selects the pager page, then returns the page fragment showing that photo.
 */
package com.ralneno.plantilla.views.galeria;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasModulo;
import com.ralneno.plantilla.PruebasServidor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewGaleriaTest {

    @Test
    public void fotosLocalesAbrenLaGaleriaEnLaFotoPulsadaYCentrada() throws Exception {
        Intent intent = PruebasModulo.pulsar("galeria", fila("streaming", 0, "fotos", "foto1.jpg,foto2.png,foto3.jpg"));
        ViewGaleria galeria = Robolectric.buildActivity(ViewGaleria.class, intent).setup().get();
        // Each name maps to the drawable of the same name with its extension dropped, whether it
        // was jpg or png.
        int[] esperadas = {R.drawable.foto1, R.drawable.foto2, R.drawable.foto3};
        assertEquals(3, galeria.listaBotones.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(esperadas[i], shadowOf(galeria.listaBotones.get(i).getDrawable()).getCreatedFromResId());
        }

        VistaGaleriaImagen pagina = abrirFoto(galeria, 1);
        assertEquals("foto2", pagina.foto.getFoto());
        // The expected horizontal offset is half the screen width minus the whole photo width. For
        // example, a 480-pixel screen and a 100-pixel photo give 140, and the assertion allows no
        // tolerance.
        int anchoPantalla = galeria.getWindowManager().getDefaultDisplay().getWidth();
        int anchoFoto = BitmapFactory.decodeResource(galeria.getResources(), R.drawable.foto2).getWidth();
        float[] valores = new float[9];
        pagina.matrix.getValues(valores);
        assertEquals(anchoPantalla / 2 - anchoFoto, valores[Matrix.MTRANS_X], 0f);
    }

    @Test
    public void enStreamingListaLasFotosDelServidor() throws Exception {
        // arrancar returns the stub server, and the image folder is created under its web root.
        File carpeta = new File(PruebasServidor.arrancar().getWebRoot(), "web/_lib/file/img13");
        carpeta.mkdirs();
        // Both served files are copies of a real PNG from the app resources, so they decode as
        // images.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/foto1.png"));
        Files.write(new File(carpeta, "a.png").toPath(), png);
        Files.write(new File(carpeta, "b.png").toPath(), png);
        // The middle row is deleted, so two buttons are expected and index 1 refers to the third
        // row.
        PruebasServidor.publicar("fotos", fila("clave", "f1", "tipo", "evento", "foto", "a.png", "deleted", "0"),
                fila("clave", "f2", "tipo", "evento", "foto", "borrada.png", "deleted", "1"),
                fila("clave", "f3", "tipo", "evento", "foto", "b.png", "deleted", "0"));

        Intent intent = PruebasModulo.pulsar("galeria", fila("streaming", 1, "fotos", ""));
        ViewGaleria galeria = Robolectric.buildActivity(ViewGaleria.class, intent).setup().get();
        PruebasServidor.esperar();
        assertEquals(2, galeria.listaBotones.size());

        VistaGaleriaImagen pagina = abrirFoto(galeria, 1);
        // A streaming photo is identified by its full address on the backend host.
        assertEquals("http://www.backend.example/web/_lib/file/img13/b.png", pagina.foto.getFoto());
        // Thumbnails load in the background, so the loop sleeps and idles the main looper, up to
        // 100 rounds, until the first button has a drawable.
        for (int i = 0; i < 100 && galeria.listaBotones.get(0).getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(galeria.listaBotones.get(0).getDrawable());
    }

    private static VistaGaleriaImagen abrirFoto(ViewGaleria galeria, int indice) {
        galeria.listaBotones.get(indice).performClick();
        Intent intent = shadowOf(galeria).getNextStartedActivity();
        assertEquals(indice, intent.getIntExtra("index", -1));
        VistaGaleria vista = Robolectric.buildActivity(VistaGaleria.class, intent).setup().get();
        assertEquals(indice, ((ViewPager) vista.findViewById(R.id.galeria_pager)).getCurrentItem());
        // Several page fragments can be alive around the current one, so the right page is found
        // by comparing each page's photo with the gallery's own list.
        for (Fragment fragment : vista.getSupportFragmentManager().getFragments()) {
            VistaGaleriaImagen pagina = (VistaGaleriaImagen) fragment;
            if (pagina.foto.getFoto().equals(galeria.fotos.get(indice).getFoto())) {
                return pagina;
            }
        }
        throw new AssertionError("sin página de la foto " + indice);
    }
}
