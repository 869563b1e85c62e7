/*
 * Robolectric tests of the chat conversation screen. A sent message must appear in the list under
 * the sender's nick and be stored on the server with this device and its private group key. A
 * device with an active ban row must instead get a toast naming the end of the ban, and nothing is
 * stored. The escribir helper types into the comment box and presses send, and callers wait on the
 * server before asserting.
 */
package com.ralneno.plantilla.views.chat;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.filas;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewChatTest {

    @Test
    public void elMensajeEnviadoSeVeYLlegaAlServidor() throws Exception {
        PruebasServidor.arrancar();
        PruebasChat.ponerNick("ana");
        ViewChat vista = PruebasChat.abrirGrupo(PruebasChat.abrirChat(), 0);

        escribir(vista, "Buenas tardes");
        // Sending goes through the server, so the list and the rows are checked only after the
        // wait.
        PruebasServidor.esperar();

        assertEquals(Arrays.asList("Buenas tardes"), PruebasChat.textos(vista, R.id.list_mensajes, R.id.mensaje_mensaje));
        assertEquals(Arrays.asList("ana"), PruebasChat.textos(vista, R.id.list_mensajes, R.id.mensaje_nick));
        JSONArray mensajes = filas("mensajes", "");
        assertEquals(1, mensajes.length());
        JSONObject mensaje = mensajes.getJSONObject(0);
        assertEquals("Buenas tardes", mensaje.getString("mensaje"));
        assertEquals("ana", mensaje.getString("nick"));
        assertEquals(PruebasChat.idDispositivo(), mensaje.getString("dispositivo"));
        assertEquals(filas("grupos_chat", "").getJSONObject(0).getString("clave"), mensaje.getString("grupo_chat"));
    }

    @Test
    public void unDispositivoBaneadoNoPuedeEnviarYVeCuandoAcaba() throws Exception {
        PruebasServidor.arrancar();
        PruebasChat.ponerNick("ana");
        ViewChatMenu chat = PruebasChat.abrirChat();
        // The ban row is published after the menu is open but before the group is entered, so the
        // ban is met at send time. Its end lies far ahead, so the ban is still active.
        publicar("banear", fila("clave", "B1", "clave_dispositivo", PruebasChat.idDispositivo(),
                "fechafinalbaneo", "2099-01-01 10:30:00", "deleted", "0"));
        ViewChat vista = PruebasChat.abrirGrupo(chat, 0);

        escribir(vista, "Hola");
        PruebasServidor.esperar();

        // The toast shows the ban end turned from the stored year-first form into day/month/year
        // and hour:minute, with the seconds dropped.
        assertEquals("No puedes escribir en el chat hasta el 01/01/2099 10:30", ShadowToast.getTextOfLatestToast());
        assertEquals(0, filas("mensajes", "").length());
    }

    private static void escribir(ViewChat vista, String texto) {
        ((EditText) vista.findViewById(R.id.input_comentario)).setText(texto);
        vista.findViewById(R.id.enviar_comentario).performClick();
    }
}
