package com.ralneno.plantilla.views.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.views.menu.ViewMenu;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Ayuda de los tests del chat: llega a cada pantalla como lo hace el usuario desde el menú. */
public final class PruebasChat {

    private PruebasChat() {
    }

    /**
     * Each call builds a fresh menu. The wait lets the sync it starts finish before callers read
     * the server or the screen.
     */
    public static ViewMenu abrirMenu() {
        ViewMenu menu = Robolectric.buildActivity(ViewMenu.class).setup().get();
        PruebasServidor.esperar();
        return menu;
    }

    /** Pulsa el botón del chat (casilla 6 de config_menu.json) y abre la lista de conversaciones. */
    public static ViewChatMenu abrirChat() {
        ViewMenu menu = abrirMenu();
        menu.findViewById(R.id.button6).performClick();
        // The chat screen is built from the intent the click started, just as the real click would
        // launch it.
        ViewChatMenu chat = Robolectric.buildActivity(ViewChatMenu.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        PruebasServidor.esperar();
        return chat;
    }

    /**
     * There is no wait here; callers wait after their own clicks on this screen.
     */
    public static ViewDatosUsuario abrirDatos() {
        ViewMenu menu = abrirMenu();
        menu.findViewById(R.id.menu_settings).performClick();
        return Robolectric.buildActivity(ViewDatosUsuario.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    public static void ponerNick(String nick) {
        ViewDatosUsuario datos = abrirDatos();
        ((EditText) datos.findViewById(R.id.usuario_nick)).setText(nick);
        // Updating sends the nick to the server, so the wait must follow before anything reads it.
        datos.findViewById(R.id.usuario_actualizar).performClick();
        PruebasServidor.esperar();
    }

    /** Pulsa la fila de un grupo y abre la conversación que lanza. */
    public static ViewChat abrirGrupo(ViewChatMenu chat, int posicion) {
        ListView lista = (ListView) chat.findViewById(R.id.group_list);
        // The shadow ListView has no child rows until populateItems, and getChildAt would return
        // null.
        shadowOf(lista).populateItems();
        lista.performItemClick(lista.getChildAt(posicion), posicion, posicion);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        ViewChat vista = Robolectric.buildActivity(ViewChat.class, intent).setup().get();
        PruebasServidor.esperar();
        return vista;
    }

    public static String idDispositivo() throws Exception {
        // Filtering by plataforma skips the rows tests publish for other devices, which carry no
        // platform.
        return PruebasServidor.filas("dispositivos", "and plataforma='android'").getJSONObject(0).getString("clave");
    }

    /** Textos que muestra la vista idTexto en cada fila visible de la lista. */
    public static List<String> textos(Activity pantalla, int idLista, int idTexto) {
        ListView lista = (ListView) pantalla.findViewById(idLista);
        shadowOf(lista).populateItems();
        List<String> textos = new ArrayList<>();
        // Counts only the child rows that were created, not every adapter item.
        for (int i = 0; i < lista.getChildCount(); i++) {
            textos.add(((TextView) lista.getChildAt(i).findViewById(idTexto)).getText().toString());
        }
        return textos;
    }
}
