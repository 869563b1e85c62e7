/*
 * Robolectric tests of the user data screen. The first test checks that saving is refused with a
 * toast while the chosen nick belongs to another device row. Once a free nick is entered, the
 * screen must finish and the device row must hold the new nick and name. The second test walks the
 * administrator flow: a wrong password leaves the admin box unchecked and the right one checks it.
 * After saving, the group menu shows a search box and lists other devices' private groups, and
 * restarting the menu picks up a group published in the meantime.
 */
package com.ralneno.plantilla.views.chat;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.filas;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;

import java.util.Arrays;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewDatosUsuarioTest {

    @Test
    public void guardaLosDatosYRechazaElNickDeOtroDispositivo() throws Exception {
        PruebasServidor.arrancar();
        // Another device in group "5" already owns the nick the test tries first.
        publicar("dispositivos", fila("clave", "OTRO", "nick", "pepe", "grupo", "5", "deleted", "0"));
        ViewDatosUsuario datos = PruebasChat.abrirDatos();
        escribir(datos, R.id.usuario_nombre, "Ana López");
        escribir(datos, R.id.usuario_nick, "pepe");
        datos.findViewById(R.id.usuario_actualizar).performClick();
        PruebasServidor.esperar();
        assertEquals("Ese nick ya está en uso, elige otro", ShadowToast.getTextOfLatestToast());
        // The screen not finishing means it stays open so the user can choose another nick.
        assertFalse(datos.isFinishing());

        escribir(datos, R.id.usuario_nick, "ana");
        datos.findViewById(R.id.usuario_actualizar).performClick();
        PruebasServidor.esperar();
        assertTrue(datos.isFinishing());
        // The extra filter is appended to the helper's query, with the device key quoted as a
        // string literal.
        JSONObject guardado = filas("dispositivos", "and clave=" + "'" + PruebasChat.idDispositivo() + "'").getJSONObject(0);
        assertEquals("ana", guardado.getString("nick"));
        assertEquals("Ana López", guardado.getString("nombre"));
    }

    @Test
    public void elAdministradorEntraConSuClaveYVeTodosLosGrupos() throws Exception {
        PruebasServidor.arrancar();
        // Group "5" is shared by the admin account, both chat groups and the other device.
        publicar("admins_chat", fila("clave", "A1", "usuario", "jefe", "password", "clave1", "grupo", "5"));
        publicar("grupos_chat", fila("clave", "G1", "descripcion", "Pádel", "tipo", "1", "grupo", "5", "deleted", "0"),
                fila("clave", "P2", "descripcion", "Administración", "tipo", "0", "dispositivo", "OTRO", "nick", "",
                        "nombre", "", "grupo", "5", "deleted", "0"));
        publicar("dispositivos", fila("clave", "OTRO", "nick", "luis", "nombre", "Luis Pérez", "grupo", "5", "deleted", "0"));
        PruebasChat.abrirChat();
        ViewDatosUsuario datos = PruebasChat.abrirDatos();
        CheckBox admin = (CheckBox) datos.findViewById(R.id.usuario_admin);

        // Clicking the box is expected to bring up the login dialog that entrarComoAdmin fills in.
        admin.performClick();
        entrarComoAdmin("jefe", "mala");
        assertEquals("Usuario o contraseña de administrador incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(admin.isChecked());
        entrarComoAdmin("jefe", "clave1");
        assertEquals("Ahora eres administrador del chat", ShadowToast.getTextOfLatestToast());
        assertTrue(admin.isChecked());
        datos.findViewById(R.id.usuario_actualizar).performClick();
        PruebasServidor.esperar();

        ViewChatMenu chat = PruebasChat.abrirChat();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.group_search_container).getVisibility());
        // Three rows are expected. The search below then matches the other device's private group
        // by its stored full name, not by its nick.
        assertEquals(Arrays.asList("Grupo", "", "luis"), PruebasChat.textos(chat, R.id.group_list, R.id.chat_grupo_tipo));
        ((EditText) chat.findViewById(R.id.group_search)).setText("Luis");
        assertEquals(Arrays.asList("Luis Pérez"), PruebasChat.textos(chat, R.id.group_list, R.id.chat_grupo_descripcion));

        datos = PruebasChat.abrirDatos();
        admin = (CheckBox) datos.findViewById(R.id.usuario_admin);
        // The box is toggled twice before a failed login. The assertion below only requires the
        // chat menu to open and stay open afterwards.
        admin.performClick();
        admin.performClick();
        entrarComoAdmin("jefe", "mala");
        chat = PruebasChat.abrirChat();
        assertFalse(chat.isFinishing());

        publicar("grupos_chat", fila("clave", "G2", "descripcion", "Tenis", "tipo", "1", "grupo", "5", "deleted", "0"));
        // Stopping, restarting and starting the menu by hand runs its restart path. The test
        // expects that path to reload the groups, so the newly published group can be found by
        // search after the wait.
        Instrumentation instrumentacion = InstrumentationRegistry.getInstrumentation();
        instrumentacion.callActivityOnStop(chat);
        instrumentacion.callActivityOnRestart(chat);
        instrumentacion.callActivityOnStart(chat);
        PruebasServidor.esperar();
        ((EditText) chat.findViewById(R.id.group_search)).setText("Tenis");
        assertEquals(Arrays.asList("Tenis"), PruebasChat.textos(chat, R.id.group_list, R.id.chat_grupo_descripcion));
    }

    private static void entrarComoAdmin(String usuario, String password) {
        // This takes the most recently shown dialog, so it must be called right after the click
        // that opens the login dialog.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.dialog_chat_admin_user)).setText(usuario);
        ((EditText) dialogo.findViewById(R.id.dialog_chat_admin_password)).setText(password);
        dialogo.findViewById(R.id.dialog_chat_admin_check).performClick();
        // The credentials are checked through the server, so the wait comes before any toast or
        // checkbox assertion.
        PruebasServidor.esperar();
    }

    private static void escribir(ViewDatosUsuario datos, int id, String texto) {
        ((EditText) datos.findViewById(id)).setText(texto);
    }
}
