/*
 * Tests the registration screen. Devices in groups 5 and 6 are published, and the menu is started
 * once so the app's own device exists. ViewRegistro must then: open the privacy page in
 * ViewCondiciones; keep its button disabled until the checkbox is clicked; reject a nick already
 * held by another device in the same group; and accept a nick held only in another group,
 * finishing and saving the nick and mail on its own device row.
 */
package com.ralneno.plantilla.views.registro;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.views.menu.ViewMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewRegistroTest {

    @Test
    public void muestraLaPoliticaRechazaElNickDeOtroDispositivoDelGrupoYAceptaUnoLibre() throws Exception {
        PruebasServidor.arrancar();
        // OTRO holds its nick in group 5 and AJENO holds its nick in group 6. The app's own device
        // is in group 5, as the final query assumes.
        PruebasServidor.publicar("dispositivos", fila("clave", "OTRO", "nick", "Ana", "grupo", "5", "deleted", "0"),
                fila("clave", "AJENO", "nick", "Luis", "grupo", "6", "deleted", "0"));
        // The menu is built only for its start-up effects; the activity itself is not kept.
        Robolectric.buildActivity(ViewMenu.class).setup();
        PruebasServidor.esperar();
        ViewRegistro registro = Robolectric.buildActivity(ViewRegistro.class).setup().get();

        registro.findViewById(R.id.vista_edit_usuario_privacidad).performClick();
        Intent intent = shadowOf(registro).getNextStartedActivity();
        // The started intent is handed to ViewCondiciones, and the shadow WebView reports the last
        // URL it was asked to load.
        ViewCondiciones condiciones = Robolectric.buildActivity(ViewCondiciones.class, intent).setup().get();
        WebView webView = (WebView) condiciones.findViewById(R.id.webview_condiciones);
        assertEquals("http://www.condiciones-servicio.example/web/politica.html", shadowOf(webView).getLastLoadedUrl());

        assertFalse(registro.findViewById(R.id.vista_edit_usuario_button).isEnabled());
        registro.findViewById(R.id.registro_checkbox).performClick();
        assertTrue(registro.findViewById(R.id.vista_edit_usuario_button).isEnabled());
        ((EditText) registro.findViewById(R.id.vista_edit_email)).setText("ana@correo.example");
        ((EditText) registro.findViewById(R.id.vista_edit_nic)).setText("Ana");
        registro.findViewById(R.id.vista_edit_usuario_button).performClick();
        PruebasServidor.esperar();
        // Reusing OTRO's nick shows the duplicate toast and leaves the activity open.
        assertEquals(registro.getString(R.string.nic_no_valido_duplicado), ShadowToast.getTextOfLatestToast());
        assertFalse(registro.isFinishing());

        ((EditText) registro.findViewById(R.id.vista_edit_nic)).setText("Luis");
        registro.findViewById(R.id.vista_edit_usuario_button).performClick();
        PruebasServidor.esperar();
        assertTrue(registro.isFinishing());
        // The own device is found by group 5 while excluding OTRO, taking the first such row.
        JSONObject propio = PruebasServidor.filas("dispositivos", "and grupo='5' and clave<>'OTRO'").getJSONObject(0);
        assertEquals("Luis", propio.getString("nick"));
        assertEquals("ana@correo.example", propio.getString("mail"));
    }
}
