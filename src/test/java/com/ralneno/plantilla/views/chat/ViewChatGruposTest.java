package com.ralneno.plantilla.views.chat;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.filas;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ViewChatGruposTest {

    @Test
    public void suscribeYDaDeBajaUnGrupoPublico() throws Exception {
        PruebasServidor.arrancar();
        publicar("grupos_chat", fila("clave", "G1", "descripcion", "Pádel", "tipo", "1", "grupo", "5", "deleted", "0"));
        publicar("mensajes", fila("clave", "M1", "grupo_chat", "G1", "dispositivo", "OTRO", "mensaje", "Hola", "deleted", "0"));
        // The first opening creates the private group (tipo 0) on the server. M2 needs that
        // group's key, so it is published afterwards.
        PruebasChat.abrirChat();
        // Each group gets one unread message from another device, so both counters are expected to
        // read "1".
        publicar("mensajes", fila("clave", "M2", "grupo_chat", filas("grupos_chat", "and tipo='0'").getJSONObject(0).getString("clave"),
                "dispositivo", "OTRO", "mensaje", "Hola", "deleted", "0"));

        // The first press on the mark subscribes to G1.
        pulsarGrupo(PruebasChat.abrirChat());
        JSONObject suscripcion = filas("dispositivos_grupos_chat", "").getJSONObject(0);
        assertEquals("G1", suscripcion.getString("grupo_chat"));
        assertEquals(PruebasChat.idDispositivo(), suscripcion.getString("dispositivo"));
        assertEquals("0", suscripcion.getString("deleted"));
        ViewChatMenu chat = PruebasChat.abrirChat();
        // Administración is the private group, and Pádel shows up only once subscribed.
        assertEquals(Arrays.asList("Administración", "Pádel"), PruebasChat.textos(chat, R.id.group_list, R.id.chat_grupo_descripcion));
        assertEquals(Arrays.asList("1", "1"), PruebasChat.textos(chat, R.id.group_list, R.id.chat_grupo_num_no_leidos));

        // The second press unsubscribes by setting deleted=1 on the same row, without adding a
        // second one.
        pulsarGrupo(PruebasChat.abrirChat());
        assertEquals(1, filas("dispositivos_grupos_chat", "").length());
        assertEquals("1", filas("dispositivos_grupos_chat", "").getJSONObject(0).getString("deleted"));
        assertEquals(Arrays.asList("Administración"),
                PruebasChat.textos(PruebasChat.abrirChat(), R.id.group_list, R.id.chat_grupo_descripcion));
    }

    /** Abre la pantalla de grupos desde el menú de opciones, pulsa la marca del grupo y vuelve atrás. */
    private static void pulsarGrupo(ViewChatMenu chat) {
        RoboMenu menu = new RoboMenu(chat);
        // The options menu is filled into a RoboMenu by hand so that the action_add item can be
        // clicked.
        chat.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.action_add)).click();
        ViewChatGrupos grupos = Robolectric.buildActivity(ViewChatGrupos.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        PruebasServidor.esperar();
        ListView lista = (ListView) grupos.findViewById(R.id.group_list);
        shadowOf(lista).populateItems();
        lista.getChildAt(0).findViewById(R.id.chat_grupo_selected).performClick();
        // Server rows are read only after going back and waiting.
        grupos.onBackPressed();
        PruebasServidor.esperar();
        assertTrue(grupos.isFinishing());
    }
}
