/*
 * Robolectric tests of the chat group menu against the test server. The first test expects the
 * first chat opening to create exactly one private group row for this device, and a second opening
 * not to add another. The second test checks that a message from another device shows as unread,
 * both in the main menu banner and in the group list, until that group is opened. Each test starts
 * the server, drives the screens through the chat helpers, and reads rows back with the server
 * query helpers.
 */
package com.ralneno.plantilla.views.chat;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.filas;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.views.menu.ViewMenu;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewChatMenuTest {

    @Test
    public void laPrimeraEntradaCreaElGrupoPrivadoEnElServidor() throws Exception {
        PruebasServidor.arrancar();
        ViewChatMenu chat = PruebasChat.abrirChat();

        JSONArray grupos = filas("grupos_chat", "");
        assertEquals(1, grupos.length());
        // Type "0" marks the private group, and the list shows it under the administration label.
        assertEquals("0", grupos.getJSONObject(0).getString("tipo"));
        assertEquals(PruebasChat.idDispositivo(), grupos.getJSONObject(0).getString("dispositivo"));
        assertEquals(Arrays.asList("Administración"), PruebasChat.textos(chat, R.id.group_list, R.id.chat_grupo_tipo));

        // A second opening must reuse the existing private group, so the row count stays at one.
        PruebasChat.abrirChat();
        assertEquals(1, filas("grupos_chat", "").length());
    }

    @Test
    public void elMensajeDeOtroDispositivoCuentaHastaQueSeAbreElGrupo() throws Exception {
        PruebasServidor.arrancar();
        PruebasChat.ponerNick("ana");
        PruebasChat.abrirChat();
        // The message goes to the group key created by the first opening and comes from a
        // different device key, so it counts as unread for this device.
        String grupo = filas("grupos_chat", "").getJSONObject(0).getString("clave");
        publicar("mensajes", fila("clave", "M1", "grupo_chat", grupo, "dispositivo", "OTRO", "nick", "admin",
                "mensaje", "Hola Ana", "fecha", "2026-01-01 10:00:00", "deleted", "0"));

        ViewMenu menu = PruebasChat.abrirMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.messages_pending).getVisibility());
        assertEquals("Mensajes sin leer: 1", ((TextView) menu.findViewById(R.id.messages_number)).getText().toString());

        ViewChatMenu chat = PruebasChat.abrirChat();
        assertEquals(Arrays.asList("1"), PruebasChat.textos(chat, R.id.group_list, R.id.chat_grupo_num_no_leidos));
        // Opening the group marks the message as read. Afterwards the menu banner is gone and the
        // unread column holds an empty string.
        ViewChat vista = PruebasChat.abrirGrupo(chat, 0);
        assertEquals(Arrays.asList("Hola Ana"), PruebasChat.textos(vista, R.id.list_mensajes, R.id.mensaje_mensaje));

        assertEquals(View.GONE, PruebasChat.abrirMenu().findViewById(R.id.messages_pending).getVisibility());
        assertEquals(Arrays.asList(""), PruebasChat.textos(PruebasChat.abrirChat(), R.id.group_list, R.id.chat_grupo_num_no_leidos));
    }
}
