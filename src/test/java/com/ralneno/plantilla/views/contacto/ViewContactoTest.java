/*
 * Robolectric test of the contact screen. The screen is built from module data that has one empty
 * field. Its list must hold one localized label per filled field, in a fixed order, and clicking
 * each row must start the matching intent. The pulsar helper clicks a row and returns the started
 * intent's action and data joined by a space.
 */
package com.ralneno.plantilla.views.contacto;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasModulo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewContactoTest {

    @Test
    public void unaFilaPorDatoYCadaUnaArrancaSuIntent() throws Exception {
        // The last field is empty, so five rows are expected: one each for phone, email, web,
        // address and social page. The background and company name fields give no row.
        Intent intent = PruebasModulo.pulsar("contacto", fila("background", "fondo_contacto", "nombre_empresa", "Laysa",
                "web", "http://www.laysa.example", "email", "info@laysa.example", "telefono", "600000000",
                "localizacion", "Calle Mayor 1", "pagina_facebook", "laysa", "cuenta_twitter", ""));
        ViewContacto contacto = Robolectric.buildActivity(ViewContacto.class, intent).setup().get();
        ListView lista = (ListView) contacto.findViewById(R.id.list_contacto);

        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            filas.add((String) lista.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList(contacto.getString(R.string.contacto_llamar),
                contacto.getString(R.string.contacto_correo_electronico), contacto.getString(R.string.contacto_web),
                contacto.getString(R.string.contacto_donde_estamos), contacto.getString(R.string.contacto_facebook)), filas);

        assertEquals(Intent.ACTION_CALL + " tel:600000000", pulsar(contacto, lista, 0));
        // The mail row goes through a chooser whose own data is null, so only its action can be
        // told apart.
        assertEquals(Intent.ACTION_CHOOSER + " null", pulsar(contacto, lista, 1));
        assertEquals(Intent.ACTION_VIEW + " http://www.laysa.example", pulsar(contacto, lista, 2));
        // The map row builds a geo query from the address exactly as given, with its spaces left
        // unencoded.
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=Calle Mayor 1", pulsar(contacto, lista, 3));
        assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/laysa", pulsar(contacto, lista, 4));
    }

    private static String pulsar(ViewContacto contacto, ListView lista, int posicion) {
        shadowOf(lista).performItemClick(posicion);
        Intent intent = shadowOf(contacto).getNextStartedActivity();
        // Concatenating a null Uri gives the text "null", which the mail row relies on.
        return intent.getAction() + " " + intent.getData();
    }
}
