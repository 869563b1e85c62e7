/*
 * Checks how module rows become Intents: "html" rows, and "url" rows with interno 1, open ViewWeb
 * on their URL, while "url" with interno 0 gives an ACTION_VIEW with no component.
 */
package com.ralneno.plantilla.views.webview;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasModulo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewWebTest {

    @Test
    public void htmlYUrlInternaAbrenViewWebYUrlExternaElNavegador() throws Exception {
        assertEquals("http://www.laysa.example/html.html",
                cargada(PruebasModulo.pulsar("html", fila("url", "http://www.laysa.example/html.html"))));
        assertEquals("http://www.laysa.example/interna.html",
                cargada(PruebasModulo.pulsar("url", fila("url", "http://www.laysa.example/interna.html", "interno", "1"))));

        Intent externa = PruebasModulo.pulsar("url", fila("url", "http://www.laysa.example/externa.html", "interno", "0"));
        assertEquals(Intent.ACTION_VIEW, externa.getAction());
        assertEquals(Uri.parse("http://www.laysa.example/externa.html"), externa.getData());
        // A null component means no class in this app is targeted, so the system picks the
        // handler.
        assertNull(externa.getComponent());
    }

    /**
     * Fails unless the Intent targets ViewWeb, then returns the URL the WebView last loaded after
     * setup.
     */
    private static String cargada(Intent intent) {
        assertEquals(ViewWeb.class.getName(), intent.getComponent().getClassName());
        ViewWeb web = Robolectric.buildActivity(ViewWeb.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
