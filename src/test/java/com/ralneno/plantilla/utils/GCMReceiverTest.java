/*
 * Checks that a push broadcast makes an open chat fetch new messages. The chat group view is
 * already loaded when a message from another device is published to the first chat group, so its
 * list is still empty. The test then sends a c2dm RECEIVE broadcast with the app's package as its
 * category, waits for the background work, and reads the message rows again.
 */
package com.ralneno.plantilla.utils;

import static com.ralneno.plantilla.PruebasServidor.fila;
import static com.ralneno.plantilla.PruebasServidor.filas;
import static com.ralneno.plantilla.PruebasServidor.publicar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.PruebasServidor;
import com.ralneno.plantilla.views.chat.PruebasChat;
import com.ralneno.plantilla.views.chat.ViewChat;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMReceiverTest {

    @Test
    public void elAvisoPushRefrescaElChatAbierto() throws Exception {
        PruebasServidor.arrancar();
        PruebasChat.ponerNick("ana");
        ViewChat vista = PruebasChat.abrirGrupo(PruebasChat.abrirChat(), 0);
        publicar("mensajes", fila("clave", "M1", "grupo_chat", filas("grupos_chat", "").getJSONObject(0).getString("clave"),
                "dispositivo", "OTRO", "nick", "admin", "mensaje", "¿Qué tal?", "fecha", "2026-01-01 10:00:00", "deleted", "0"));
        assertEquals(Collections.emptyList(), PruebasChat.textos(vista, R.id.list_mensajes, R.id.mensaje_mensaje));

        vista.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ralneno.laysa"));
        PruebasServidor.esperar();
        // idleFor also runs main-thread tasks posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("¿Qué tal?"), PruebasChat.textos(vista, R.id.list_mensajes, R.id.mensaje_mensaje));
    }
}
